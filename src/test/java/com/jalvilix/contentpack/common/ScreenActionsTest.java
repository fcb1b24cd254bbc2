/*
 * Robolectric tests for the installer screen's two buttons and its back key. Browsing should open
 * a chooser for a view intent on the pack's own document root. When activity checking is on and a
 * document picker is registered, it should instead ask that picker for a file and pass the picked
 * document on to a viewer chooser with read access. Exit and back should both show a confirmation
 * dialog first. Confirming should finish the activity, and destroying it should clear the AppDirs
 * fields and kill the process.
 */
package com.jalvilix.contentpack.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Process;
import android.provider.DocumentsContract;
import android.view.KeyEvent;

import app.resource.AppDirs;
import app.resource.FileUtils;
import packinfo.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ScreenActionsTest {

    /**
     * Both browse tests compare against this root: the data of the view intent, and the picker's
     * initial URI in the fallback path.
     */
    static final Uri PACK_ROOT = Uri.parse("content://com.jalvilix.gstompertrclassics.docs/document/ClassicsPack");

    /**
     * Fails the test unless the topmost alert is the showing exit prompt, so callers use it as an
     * assertion and as a way to reach the dialog's buttons.
     */
    static AlertDialog exitDialog() {
        AlertDialog dialog = InstallTest.alertOnTop();
        assertEquals("Exit the installer?", InstallTest.title(dialog));
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void browseOpensThePacksOwnProvider() throws Exception {
        ContentPackActivity activity = Phone.launch().get();
        activity.findViewById(ViewIds.primary_button).performClick();

        // With activity checking at its default, the chooser starts even though nothing resolves
        // it, so the first started intent is the chooser itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PACK_ROOT, view.getData());
    }

    @Test
    public void browseFallsBackToTheSystemPickerAndHandsThePickOnToAViewer() throws Exception {
        ContentPackActivity activity = Phone.launch().get();
        // No app takes the chooser here; the system's document picker takes ACTION_OPEN_DOCUMENT.
        shadowOf(Phone.app()).checkActivities(true);
        // The filter matches ACTION_OPEN_DOCUMENT with the default and openable categories and any
        // MIME type, so the fallback's pick intent resolves to this activity.
        ShadowPackageManager packages = shadowOf(Phone.app().getPackageManager());
        ComponentName picker = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addDataType("*/*");
        packages.addActivityIfNotPresent(picker);
        packages.addIntentFilterForActivity(picker, filter);
        activity.findViewById(ViewIds.primary_button).performClick();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // Both results below are delivered with this pick intent, so the activity has to recognise
        // the request by this code.
        assertEquals(201, pick.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertTrue(pick.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        assertArrayEquals(FileUtils.getAllMimeTypes(), pick.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertEquals(PACK_ROOT, pick.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.class));

        // Checking is turned off again so the viewer chooser started from the result does not need
        // a matching activity. Clearing the queue means only starts caused by the results are
        // seen.
        shadowOf(Phone.app()).checkActivities(false);
        shadow.clearNextStartedActivities();
        // A cancelled pick must start nothing.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        Uri picked = DocumentsContract.buildDocumentUri("com.jalvilix.gstompertrclassics.docs", "assets:samples%XX%Classic Drums%XX%Kick.wav");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(picked, view.getData());
        // Without the read grant, the chosen viewer could not open the document behind the picked
        // URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void exitButtonAsksFirstThenEndsTheApp() throws Exception {
        ActivityController<? extends ContentPackActivity> controller = Phone.launch();
        ContentPackActivity activity = controller.get();

        activity.findViewById(ViewIds.secondary_button).performClick();
        AlertDialog dialog = exitDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the queued main-looper work so the dismissal has taken effect before the asserts.
        Phone.idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(ViewIds.secondary_button).performClick();
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(activity.isFinishing());

        // The AppDirs fields are only expected to be null, and the process killed, once the whole
        // lifecycle has run to destroy.
        controller.pause().stop().destroy();
        assertNull(AppDirs.dataDir);
        assertNull(AppDirs.storage);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backKeyAsksToExit() throws Exception {
        ContentPackActivity activity = Phone.launch().get();
        // The back key must raise the same exit prompt and leave the activity running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        exitDialog();
        assertFalse(activity.isFinishing());
    }
}
