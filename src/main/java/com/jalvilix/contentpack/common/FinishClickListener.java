/*
 * A dialog button that finishes the activity, whichever button index was pressed, and so leaves
 * the screen.
 */
package com.jalvilix.contentpack.common;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final ContentPackActivity activity;

    FinishClickListener(ContentPackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
