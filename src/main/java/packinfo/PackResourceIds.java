package packinfo;

/**
 * Fixed resource ids, set once when the class loads.
 */
public final class PackResourceIds {
    public static final int primaryId;
    public static final int secondaryId;
    public static final int tertiaryId;

    static {
        primaryId   = 2130968576;
        secondaryId = 2130968577;
        tertiaryId  = 2130968578;
    }
}
