package packinfo;

/**
 * Fixed layout ids of the progress dialogs and the main screen.
 */
public final class PackResourceIds {
    public static final int progressBarLayout = 2130968576;
    public static final int mainLayout = 2130968577;
    public static final int progressSpinnerLayout = 2130968578;
}
