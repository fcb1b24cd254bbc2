/*
 * A second no-op button listener, with the same behaviour: pressing the button only closes the
 * dialog.
 */
package com.jalvilix.contentpack.common;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final ContentPackActivity activity;

    EmptyDialogClickListener(ContentPackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
