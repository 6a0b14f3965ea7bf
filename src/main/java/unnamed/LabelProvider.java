package unnamed;

/** The keys of the chat settings. */
public final class LabelProvider {

	public static final String IM_SHOW_STATUSES = "imshowstatuses";
	public static final String IM_NOTIFY_PRIVATE = "imnotifyprivatemsgs";
}
