/*
 * When a dialog is cancelled, it tells the activity that the install flow is done, without looking
 * at the dialog itself.
 */
package com.jalvilix.contentpack.common;

import android.content.DialogInterface;

/**
 * Treats any cancel of the dialog it is attached to, back key or outside tap, as the end of the
 * install.
 */
class ActivityCancelListener implements DialogInterface.OnCancelListener {
    final ContentPackActivity activity;

    ActivityCancelListener(ContentPackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.onInstallDone();
    }
}
