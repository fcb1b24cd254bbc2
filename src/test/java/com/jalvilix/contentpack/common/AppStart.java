package com.jalvilix.contentpack.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.widget.TextView;

import app.resource.AppDirs;
import packinfo.ViewIds;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start under Robolectric (README): not a test, and not part of the plain test run.
 * The phone mounts its storage with 1 GB free and the user grants the storage permission; the
 * app is opened through its launch intent, and what the screen shows, the files under the data
 * directory and the documents provider's rows are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ContentPackActivity activity = Phone.installed();

        System.out.println("=== Screen");
        System.out.println("[title] " + text(activity, ViewIds.title_text));
        System.out.println("[info]\n" + text(activity, ViewIds.info_text));
        System.out.println("[log]\n" + text(activity, ViewIds.logView));
        Dialog dialog = Phone.dialogOnTop();
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog shown = shadowOf((android.app.AlertDialog) dialog);
            CharSequence message = shown.getMessage();
            System.out.println("[dialog] " + shown.getTitle() + (message == null || message.length() == 0 ? "" : "\n" + message));
        }

        System.out.println("=== Files under " + AppDirs.dataDir);
        list(AppDirs.dataDir, "");

        String authority = activity.getPackageName() + ".docs";
        System.out.println("=== Documents provider " + authority);
        String rootDocument = query(DocumentsContract.buildRootsUri(authority));
        query(DocumentsContract.buildChildDocumentsUri(authority, rootDocument));
        query(DocumentsContract.buildChildDocumentsUri(authority, "assets:samples"));
        query(DocumentsContract.buildChildDocumentsUri(authority, "assets:samples%XX%Classic Drums"));
    }

    private static String text(ContentPackActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void list(File dir, String indent) {
        File[] files = dir.listFiles();
        java.util.Arrays.sort(files);
        for (File file : files) {
            System.out.println(indent + file.getName() + (file.isDirectory() ? "/" : "  " + file.length() + " bytes"));
            if (file.isDirectory()) list(file, indent + "    ");
        }
    }

    /** Prints the rows the provider gives for the URI; returns the first row's document id. */
    private static String query(Uri uri) {
        System.out.println("[" + uri + "]");
        String firstDocument = null;
        try (Cursor cursor = Phone.app().getContentResolver().query(uri, null, (Bundle) null, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder("  ");
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(cursor.getColumnName(i)).append('=')
                       .append(String.valueOf(cursor.getString(i)).replace('\n', ',')).append("; ");
                }
                System.out.println(row);
                if (firstDocument == null) {
                    firstDocument = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID));
                }
            }
        }
        return firstDocument;
    }
}
