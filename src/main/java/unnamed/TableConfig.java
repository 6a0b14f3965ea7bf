package unnamed;

/**
 * A table's settings: its price type ("ordinary", "rating", "chips", "jagmoney", "command"), the
 * bid, the match limit, the limit value and maximum, and the currency mode.
 */
public final class TableConfig {

	public String type = "ordinary";
	public int bid;
	public Integer limit;
	public Integer limitValue;
	public Integer maxValue;
	public boolean convertible;
	public int convertMode;
}
