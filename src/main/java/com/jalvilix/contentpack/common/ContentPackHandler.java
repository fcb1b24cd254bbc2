/*
 * Carries out the UI work for the install flow on the handler's thread, picking an action by
 * message code. Codes 1 and 99 change the log text and then, after a 100 ms delay, come back
 * through code 2 to scroll the log to its end.
 */
package com.jalvilix.contentpack.common;

import android.os.Handler;
import android.os.Message;
import android.widget.ScrollView;
import android.widget.TextView;

import packinfo.ViewIds;

class ContentPackHandler extends Handler {
    final ContentPackActivity activity;

    ContentPackHandler(ContentPackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Unknown codes are ignored.
        switch (msg.what) {
            case 0: // show permission dialog
                activity.progressDialog.dismissDialog();
                activity.showPermissionDialog();
                break;
            case 1:
                TextView textView = activity.findViewById(ViewIds.logView);
                // The message object must be a String, or the cast throws.
                textView.append((String) msg.obj);
                // The delay lets the scroll read the log view's height after the new text has been
                // laid out.
                postDelayed(new ScrollAfterAppendTask(this), 100);
                break;
            case 2:
                ScrollView scrollView = activity.findViewById(ViewIds.scrollView);
                TextView textView2 = activity.findViewById(ViewIds.logView);
                // The extra 200 pixels puts the target past the end of the text.
                scrollView.scrollTo(0, textView2.getHeight() + 200);
                break;
            case 99:
                TextView textView3 = activity.findViewById(ViewIds.logView);
                textView3.setText("");
                postDelayed(new ScrollAfterClearTask(this), 100);
                break;
            // Sent last by the install task, so it runs after any progress reset posted earlier to
            // this handler.
            case 1000:
                activity.progressDialog.dismissDialog();
                activity.showHelpDialog();
                break;
            default:
                break;
        }
    }
}
