package com.jalvilix.contentpack.common;

import android.app.AlertDialog;

import packinfo.StringIds;

/**
 * Posted to the UI thread when the task finishes: it closes the progress dialog and shows how many
 * of the total items were transferred.
 */
class ResultDialogRunnable implements Runnable
{
     final ContentInstallTask task;
    final int transferCount;
    final int totalCount;

    ResultDialogRunnable(ContentInstallTask contentInstallTask, int transferCount, int totalCount)
    {
         task = contentInstallTask;
        this.transferCount = transferCount;
        this.totalCount = totalCount;
    }

    public void run()
    {
         // The progress dialog must be dismissed before the result dialog opens, or both stay on
         // screen.
         task.activity.progressDialog.dismissDialog();
        (new AlertDialog.Builder(task.activity))
                .setTitle(task.activity.getString(StringIds.result_title))
                .setMessage(task.activity.getString(StringIds.result_message, Integer.valueOf(transferCount), Integer.valueOf(totalCount)))
                .setPositiveButton(task.activity.getString(StringIds.button_ok), new DismissClickListener(this)).show();
    }

}
