package app.progress;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

/**
 * Refreshes the percent label from the bar's current state; every message reads fresh values, so
 * messages with no arguments are enough.
 */
class ProgressHandler extends Handler {
    
    final ProgressDialog dialog;

    ProgressHandler(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int progress = dialog.progressBar.getProgress();
        int max = dialog.progressBar.getMax();
        if (dialog.percentFormat != null) {
            // With max 0 the division gives NaN or infinity, and the label shows that text.
            // Example: 25 of 200 gives 0.125, which formats as "12%" with no fraction digits, as
            // NumberFormat rounds half to even.
            double percent = (double) progress / (double) max;
            SpannableString string = new SpannableString(dialog.percentFormat.format(percent));
            string.setSpan(new StyleSpan(Typeface.BOLD), 0, string.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialog.percentView.setText(string);
        } else {
            dialog.percentView.setText("");
        }
    }
}
