package unnamed;

/** A game type: its code and the options the table was created with. */
public final class GameTypeCode {

	public int code;
	public GameOption[] options;

	/** One option of a game type; kind 4 is a flag. */
	public static final class GameOption {
		public String name;
		public int kind;
		public OptionValue value = new OptionValue();
	}

	public static final class OptionValue {
		public Boolean flag;
	}
}
