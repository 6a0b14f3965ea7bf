package unnamed;

/** Requests about the table's settings: 1 change the currency mode, 2 add a buy-in. */
public final class TableRequests {

	public static void send(Integer request, TableConfig config) {
		Connection.request(Connection.TABLE_REQUEST, null, request,
				new byte[] { (byte) config.convertMode }, null);
	}
}
