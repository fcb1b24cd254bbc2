package packinfo;

import com.jalvilix.gstompertrclassics.R;

/**
 * View ids of the main screen and the progress dialog layouts.
 */
public final class ViewIds {
    public static final int title_text = R.id.title_text;
    public static final int info_text = R.id.info_text;
    public static final int primary_button = R.id.primary_button;
    public static final int secondary_button = R.id.secondary_button;
    public static final int logView = R.id.logView;
    public static final int scrollView = R.id.scrollView;
    public static final int progressBar = R.id.progressBar;
    public static final int progressPercent = R.id.progressPercent;
    public static final int progressMessage = R.id.progressMessage;
}
