/*
 * A view click handler that asks the activity to show its exit confirmation dialog.
 */
package com.jalvilix.contentpack.common;

import android.view.View;

class SecondaryClickListener implements View.OnClickListener {
    final ContentPackActivity activity;

    SecondaryClickListener(ContentPackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showExitDialog();
    }
}
