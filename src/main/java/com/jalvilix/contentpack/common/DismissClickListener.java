/*
 * The OK button handler for the storage result dialog; onClick does nothing, so pressing it just
 * closes the dialog.
 */
package com.jalvilix.contentpack.common;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final ResultDialogRunnable owner;

    DismissClickListener(ResultDialogRunnable resultDialogRunnable) {
        owner = resultDialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
