/*
 * Zeroes the activity's shared progress, closes the current dialog and opens a fresh 0–100 one
 * titled with the task's progressText.
 */
package com.jalvilix.contentpack.common;

class ProgressResetRunnable implements Runnable
{
     final ContentInstallTask task;

    ProgressResetRunnable(ContentInstallTask contentInstallTask)
    {
         task = contentInstallTask;
    }

    public void run()
    {
         task.activity.progress = 0.0F;
        task.activity.progressDialog.dismissDialog();
         task.activity.progressDialog.showProgress(100, task.progressText);
    }

}
