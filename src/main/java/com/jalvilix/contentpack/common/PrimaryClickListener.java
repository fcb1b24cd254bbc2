/*
 * A view click handler that sends the main button's click to the activity's file browsing.
 */
package com.jalvilix.contentpack.common;

import android.view.View;

class PrimaryClickListener implements View.OnClickListener {
    final ContentPackActivity activity;

    PrimaryClickListener(ContentPackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.browseFiles();
    }
}
