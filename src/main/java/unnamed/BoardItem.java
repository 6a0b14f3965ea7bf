package unnamed;

/** Something drawn on the board over the cells. */
public abstract class BoardItem {
}
