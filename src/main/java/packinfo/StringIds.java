package packinfo;

import com.jalvilix.gstompertrclassics.R;

/**
 * String resource ids of the pack.
 */
public final class StringIds {
    public static final int data_dir_name = R.string.data_dir_name;
    public static final int pack_title = R.string.pack_title;
    public static final int open_with_title = R.string.open_with_title;
    public static final int permission_title = R.string.permission_title;
    public static final int permission_message = R.string.permission_message;
    public static final int permission_button = R.string.permission_button;
    public static final int permission_neutral_button = R.string.permission_neutral_button;
    public static final int exit_title = R.string.exit_title;
    public static final int button_ok = R.string.button_ok;
    public static final int button_cancel = R.string.button_cancel;
    public static final int help_title = R.string.help_title;
    public static final int result_title = R.string.result_title;
    public static final int result_message = R.string.result_message;
    public static final int rootDocumentId = R.string.rootDocumentId;
    public static final int rootTitle = R.string.rootTitle;
}
