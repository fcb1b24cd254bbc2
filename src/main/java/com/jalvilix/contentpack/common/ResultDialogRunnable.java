package com.jalvilix.contentpack.common;

import android.app.AlertDialog;

import packinfo.StringIds;

/**
 * Posted to the UI thread when the storage is too small: it closes the progress dialog and shows
 * the free and the required storage in megabytes.
 */
class ResultDialogRunnable implements Runnable
{
     final ContentInstallTask task;
    final int freeMegabytes;
    final int requiredMegabytes;

    ResultDialogRunnable(ContentInstallTask contentInstallTask, int freeMegabytes, int requiredMegabytes)
    {
         task = contentInstallTask;
        this.freeMegabytes = freeMegabytes;
        this.requiredMegabytes = requiredMegabytes;
    }

    public void run()
    {
         // The progress dialog must be dismissed before the result dialog opens, or both stay on
         // screen.
         task.activity.progressDialog.dismissDialog();
        (new AlertDialog.Builder(task.activity))
                .setTitle(task.activity.getString(StringIds.result_title))
                .setMessage(task.activity.getString(StringIds.result_message, freeMegabytes, requiredMegabytes))
                .setPositiveButton(task.activity.getString(StringIds.button_ok), new DismissClickListener(this)).show();
    }

}
