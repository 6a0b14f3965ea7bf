package unnamed;

/** A caption between lists. */
public final class CaptionItem extends ListItem {
}
