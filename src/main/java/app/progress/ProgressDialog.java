/*
 * A dialog that shows progress in one of two layouts chosen by style. Value setters called before
 * onCreate store their values in fields. onCreate inflates the layout, finds the bar, and then
 * replays the stored values onto it. Once the bar exists, setters go straight to it. In the bar
 * style, each change queues message 0 on a ProgressHandler, which redraws the percent label from
 * the bar's current values. onStart and onStop toggle a showing flag that only setProgress
 * consults.
 */
package app.progress;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import packinfo.PackResourceIds;
import packinfo.ViewIds;

import java.text.NumberFormat;

/**
 * setProgressStyle must be called before the dialog is created, because onCreate reads style once
 * to pick the layout and to decide whether an update handler exists.
 */
public class ProgressDialog extends AlertDialog {

    /**
     * The percent formatter is made here, so ProgressHandler has it from the first update.
     */
    public ProgressDialog(Context context) {
        super(context);
        initPercentFormat();
    }

    // style 1 shows a horizontal bar with a percent label, any other style a spinner with a message
    private int style = 0;

    /**
     * These hold values given while no bar exists; getters fall back to them and onCreate replays
     * them.
     */
    private int max;
    private int progress;
    private int secondaryProgress;
    /**
     * Increments accumulate, so incrementProgress(3) then incrementProgress(4) before creation
     * apply as one increment of 7.
     */
    private int pendingIncrement;
    private int pendingSecondaryIncrement;
    private boolean indeterminate;

    /**
     * Package-private so ProgressHandler can read the bar, label and formatter; the bar stays null
     * until onCreate, and most setters test that null to choose between applying and storing.
     */
    ProgressBar progressBar;
    private TextView messageView;
    TextView percentView;
    NumberFormat percentFormat;

    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;

    private CharSequence pendingMessage;

    /**
     * True from onStart until onStop.
     */
    private boolean showing;

    /**
     * Created only for the bar style, so it stays null for the spinner.
     */
    private Handler updateHandler;

    private void initPercentFormat() {
        percentFormat = NumberFormat.getPercentInstance();
        // The percent instance multiplies by 100, and with no fraction digits 0.5 formats as a
        // whole "50%" in the default locale.
        percentFormat.setMaximumFractionDigits(0);
    }

    /**
     * Coalesces redraws: while message 0 is still queued no second one is sent, so a burst of
     * changes yields one redraw, which reads the latest values.
     */
    private void notifyProgressChanged() {
        if (style == 1) {
            if (updateHandler != null && !updateHandler.hasMessages(0)) {
                updateHandler.sendEmptyMessage(0);
            }
        }
    }

    public int getProgress() {
        if (progressBar != null) { return progressBar.getProgress(); }
        return progress;
    }

    /**
     * With a bar, the change is applied and a redraw is queued; without one, it adds to
     * pendingIncrement.
     */
    public void incrementProgress(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            notifyProgressChanged();
        } else {
            pendingIncrement += diff;
        }
    }

    public void incrementSecondaryProgress(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            notifyProgressChanged();
        } else {
            pendingSecondaryIncrement += diff;
        }
    }

    public boolean isIndeterminate() {
        if (progressBar != null) { return progressBar.isIndeterminate(); }
        return indeterminate;
    }

    /**
     * The stored flag is always reapplied in onCreate, so false is replayed as well as true.
     */
    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    public void setIndeterminateDrawable(Drawable drawable) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(drawable);
        } else {
            indeterminateDrawable = drawable;
        }
    }

    /**
     * onCreate replays a stored max only when it is above 0.
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            notifyProgressChanged();
        } else {
            this.max = max;
        }
    }

    /**
     * Gated on showing rather than on progressBar; before the dialog starts, the value lands in
     * the progress field.
     */
    public void setProgress(int value) {
        if (showing) {
            progressBar.setProgress(value);
            notifyProgressChanged();
        } else {
            progress = value;
        }
    }

    public void setProgressDrawable(Drawable drawable) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(drawable);
        } else {
            progressDrawable = drawable;
        }
    }

    public void setProgressStyle(int style) {
        this.style = style;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view;
        if (style == 1) {
            updateHandler = new ProgressHandler(this);
            view = inflater.inflate(PackResourceIds.progressBarLayout, null);
            progressBar = view.findViewById(ViewIds.progressBar);
            percentView = view.findViewById(ViewIds.progressPercent);
            setView(view);
        } else {
            view = inflater.inflate(PackResourceIds.progressSpinnerLayout, null);
            progressBar = view.findViewById(ViewIds.progressBar);
            messageView = view.findViewById(ViewIds.progressMessage);
            setView(view);
        }
        // Replay skips zero or negative numbers and null drawables and message, so defaults stay
        // untouched.
        if (max > 0) { setMax(max); }
        // setProgress is gated on showing, which onStart sets only after this, so the bar takes
        // the stored progress directly.
        if (progress > 0) { progressBar.setProgress(progress); }
        if (secondaryProgress > 0) { setSecondaryProgress(secondaryProgress); }
        // Increments run after the absolute value, so a stored progress of 10 plus a pending
        // increment of 5 ends at 15.
        if (pendingIncrement > 0) { incrementProgress(pendingIncrement); }
        if (pendingSecondaryIncrement > 0) { incrementSecondaryProgress(pendingSecondaryIncrement); }
        if (progressDrawable != null) { setProgressDrawable(progressDrawable); }
        if (indeterminateDrawable != null) { setIndeterminateDrawable(indeterminateDrawable); }
        if (pendingMessage != null) { setMessage(pendingMessage); }
        setIndeterminate(indeterminate);
        // One more redraw request, so the percent label reflects the restored values even when
        // nothing above queued one.
        notifyProgressChanged();
        // setView has to come before super.onCreate, which lays out the alert content with that
        // view.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        showing = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        showing = false;
    }

    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            notifyProgressChanged();
        } else {
            this.secondaryProgress = secondaryProgress;
        }
    }

    /**
     * Sets a message to be displayed in a progress dialog.
     * @param msg the message
     **/
    @Override
    public void setMessage(CharSequence msg) {
        // The bar style routes the text to the AlertDialog's own message area, the spinner layout
        // to its messageView; before creation it waits in pendingMessage.
        if (progressBar != null) {
            if (style == 1) {
                super.setMessage(msg);
            } else {
                messageView.setText(msg);
            }
        } else {
            pendingMessage = msg;
        }
    }
}
