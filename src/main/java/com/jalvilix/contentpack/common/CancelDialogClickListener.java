/*
 * Makes a dialog button behave like a cancel, so the dialog's cancel listener runs as well.
 */
package com.jalvilix.contentpack.common;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final ContentPackActivity activity;

    CancelDialogClickListener(ContentPackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Unlike dismiss, cancel also fires any cancel listener on the dialog, such as one that
        // ends the install flow.
        dialog.cancel();
    }
}
