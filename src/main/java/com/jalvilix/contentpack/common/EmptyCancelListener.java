/*
 * A cancel listener that deliberately does nothing, so cancelling the dialog just closes it
 * without side effects.
 */
package com.jalvilix.contentpack.common;

import android.content.DialogInterface;

class EmptyCancelListener implements DialogInterface.OnCancelListener {
    final ContentPackActivity activity;

    EmptyCancelListener(ContentPackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // do nothing
    }
}
