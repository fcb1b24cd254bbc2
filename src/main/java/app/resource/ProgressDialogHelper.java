/*
 * Shows one modal, non-cancelable progress dialog at a time for an Activity, either indeterminate
 * or as a horizontal bar. The bar's drawable is built once in the constructor from the app's
 * drawable resources. Each show call dismisses the current dialog before creating a new one.
 * dismissDialog clears the reference, so later setProgress calls have no effect.
 */
package app.resource;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.ProgressBar;

import app.progress.ProgressDialog;
import packinfo.Drawables;
import packinfo.ViewIds;

public class ProgressDialogHelper {

	private static int sdkVersion = android.os.Build.VERSION.SDK_INT;
	ProgressDialog dialog;
	Activity activity; // xxx should we instead build with context?
	Drawable progressDrawable;
	
	public ProgressDialogHelper(Activity a) {
		this.activity = a;
		this.progressDrawable = buildProgressDrawable( a.getResources() );
	}

	/**
	 * API 21 added getDrawable(id, theme); older versions fall back to the one-argument form.
	 */
	@TargetApi(21)
	public static Drawable getDrawable(Resources resources, int id) {
		if (sdkVersion >= 21) return resources.getDrawable(id, null);
		else return resources.getDrawable(id);
	}

	/**
	 * The fill layers are wrapped in left-anchored horizontal ClipDrawables so that only the
	 * filled fraction is drawn. They then replace the layers at the standard background, progress
	 * and secondaryProgress ids.
	 */
	Drawable buildProgressDrawable(Resources res) {
		Drawable fill = new ClipDrawable( getDrawable( res, Drawables.progressFill ), Gravity.LEFT, ClipDrawable.HORIZONTAL );
		Drawable secondaryFill = new ClipDrawable( getDrawable( res, Drawables.progressSecondaryFill ), Gravity.LEFT, ClipDrawable.HORIZONTAL );
		LayerDrawable drawable = (LayerDrawable)getDrawable( res, Drawables.progressLayers );
		drawable.setDrawableByLayerId(android.R.id.background, getDrawable( res, Drawables.progressBackground ));
		drawable.setDrawableByLayerId(android.R.id.progress, fill );
		drawable.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryFill);
		return drawable;
	}
	
	public void dismissDialog() {
		if (dialog != null) {
			try { dialog.dismiss(); } catch (Exception e) {}
			dialog = null; // xxx redundant when no try block?
		}
	}

	public void showIndeterminate(String msg) {
		if (dialog != null) dismissDialog();
		dialog = new ProgressDialog(activity); // create new one
		dialog.setMessage( msg != null ? msg : "Please wait ..." );
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
	}

	public void showProgress(int maxProgress, String msg) {
		if (dialog != null) dismissDialog();
		dialog = new ProgressDialog(activity); // create new one
		dialog.setMessage( msg != null ? msg : "Please wait ..." );
		dialog.setProgressStyle(1); // horizontal bar
		dialog.setMax(maxProgress);
		dialog.setProgress(0);
		dialog.setCancelable(false);
		dialog.show();
		
		try {
			// Any failure while applying the custom drawable is ignored, so the dialog keeps its
			// default bar.
			ProgressBar bar = dialog.findViewById( ViewIds.progressBar );
			if ( progressDrawable != null ) { bar.setProgressDrawable( progressDrawable ); }
		} catch(Exception e) {}
	}
	
	public void setProgress(int progress) {
		// Progress only moves forward. Values not above the current one are ignored, as are calls
		// with no dialog or an indeterminate one.
		if ( dialog != null && !dialog.isIndeterminate() && progress > dialog.getProgress() ) dialog.setProgress(progress);
	}
}
