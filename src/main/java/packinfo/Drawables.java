package packinfo;

import com.jalvilix.gstompertrclassics.R;

/**
 * Drawable ids of the pack icon and the progress bar layers.
 */
public final class Drawables {
    public static final int icon = R.drawable.icon;
    public static final int progressFill = R.drawable.progress_fill;
    public static final int progressSecondaryFill = R.drawable.progress_secondary_fill;
    public static final int progressLayers = R.drawable.progress_layers;
    public static final int progressBackground = R.drawable.progress_background;
}
