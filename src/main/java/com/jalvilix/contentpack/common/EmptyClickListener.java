/*
 * A button listener that does nothing, so pressing the button only closes the dialog in the usual
 * way.
 */
package com.jalvilix.contentpack.common;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
    final ContentPackActivity activity;

    EmptyClickListener(ContentPackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
