/*
 * Relays the positive button of an install prompt to the activity, which checks permission and
 * then starts the install.
 */
package com.jalvilix.contentpack.common;

import android.content.DialogInterface;

/**
 * A dialog button that calls the activity's permission check and install, whichever button index
 * was pressed.
 */
class ActionClickListener implements DialogInterface.OnClickListener {
    final ContentPackActivity activity;

    ActionClickListener(ContentPackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.checkPermissionAndInstall();
    }
}
