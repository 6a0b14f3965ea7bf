package unnamed;

/** The fields of saved GameState bytes, as BattleGameLogic.loadGameState reads them. */
final class SaveData {

	Integer gameState;
	Integer userState;
	Integer battleType;
	byte[] boardBytes;
	Integer selectionX;
	Integer selectionY;
	Integer shipsLeft;
	byte[] enemyBoardBytes;
	Integer enemySelectionX;
	Integer enemySelectionY;
	Integer enemyShipsLeft;
	Boolean enemyFieldReceived;
	ShipSet shipSet;
}
