package com.jalvilix.contentpack.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import app.progress.ProgressDialog;
import app.resource.AppDirectories;
import app.resource.AppDirs;
import packinfo.ViewIds;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    static final String PACKAGE = "com.jalvilix.gstompertrclassics";
    static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    static String log(ContentPackActivity activity) {
        return ((TextView) activity.findViewById(ViewIds.logView)).getText().toString();
    }

    static byte[] asset(String path) throws Exception {
        try (InputStream in = Phone.app().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    static AlertDialog alertOnTop() {
        return (AlertDialog) Phone.dialogOnTop();
    }

    static String title(Dialog dialog) {
        return String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
    }

    @Test
    public void openingTheAppInstallsThePack() throws Exception {
        ContentPackActivity activity = Phone.installed();

        List<String> bars = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) bars.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
        assertEquals(List.of("Checking required Storage ...", "Installing Content ..."), bars);

        String log = log(activity);
        for (String line : new String[] { "Checking required Storage...", "Free Storage: 1024mb",
                "Required Storage: 10mb", "Installing 'Samples...", "Classic Drums (multiple files)",
                "Classic Percussion (multiple files)", "Installing 'G-Stomper SoundSets...",
                "Classics Basic.gsn", "Classics Full.gsn", "Classics Kit (multiple files)" }) {
            assertTrue(line + " in\n" + log, log.contains(line + "\n"));
        }
        assertTrue(log, log.endsWith("\nInstallation complete\n"));

        File samples = new File(AppDirs.dataDir, "samplepacks/" + PACKAGE);
        File soundSets = new File(AppDirs.dataDir, "spsoundsets");
        for (String name : new String[] { "Classic Drums/Kick.wav", "Classic Drums/Snare.wav",
                "Classic Drums/HiHat.wav", "Classic Percussion/Clap.wav", "Classic Percussion/Tom.wav" }) {
            assertArrayEquals(name, asset("samples/" + name), Files.readAllBytes(new File(samples, name).toPath()));
        }
        assertArrayEquals(asset("soundsets/Classics Basic.gsn"), Files.readAllBytes(new File(soundSets, "Classics Basic.gsn").toPath()));
        assertArrayEquals(asset("soundsets/Classics Full.gsn"), Files.readAllBytes(new File(soundSets, "Classics Full.gsn").toPath()));
        assertArrayEquals(asset("soundsets/Classics Kit/HiHat.wav"),
                Files.readAllBytes(new File(soundSets, PACKAGE + "/Classics Kit/HiHat.wav").toPath()));

        AlertDialog help = alertOnTop();
        assertEquals("Done. The text above tells how to load the content.", title(help));
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertFalse(help.isShowing());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    @Test
    public void storageCheckCountsOnlyWhatIsMissing() throws Exception {
        Phone.installed();
        File drums = new File(AppDirs.dataDir, "samplepacks/" + PACKAGE + "/Classic Drums");

        assertEquals(0L, AppDirs.storage.getTreeSizeDifference("assets:samples/Classic Drums", drums.getPath()));
        new File(drums, "Kick.wav").delete();
        assertEquals(asset("samples/Classic Drums/Kick.wav").length,
                AppDirs.storage.getTreeSizeDifference("assets:samples/Classic Drums", drums.getPath()));
    }

    @Test
    public void tooLittleSpaceRemovesThePackFoldersAndShowsTheSizes() throws Exception {
        ContentPackActivity activity = Phone.open(Environment.MEDIA_MOUNTED, 5);

        AlertDialog result = alertOnTop();
        assertEquals("Not enough storage", title(result));
        assertEquals("Free storage: 5 MB\nRequired storage: 10 MB", shadowOf(result).getMessage().toString());
        assertFalse(new File(AppDirectories.getSamplePacksDir(), PACKAGE).exists());
        assertFalse(new File(AppDirectories.getSoundSetsDir(), PACKAGE).exists());
        assertFalse(new File(AppDirectories.getSoundSetsDir(), "Classics Basic.gsn").exists());
        assertFalse(log(activity).contains("Installation complete"));
    }

    @Test
    public void refusedPermissionShowsThePermissionDialog() throws Exception {
        ContentPackActivity activity = Phone.launch().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);

        // While Android still allows a rationale, the dialog also offers to ask again.
        shadowOf(Phone.app().getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        Phone.answerStoragePermission(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = alertOnTop();
        assertEquals("Storage permission", title(dialog));
        assertEquals("The pack needs access to the storage to install its content.", shadowOf(dialog).getMessage().toString());
        assertEquals(packinfo.Drawables.icon, shadowOf(dialog).getIconId());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Phone.idle();
        assertNotSame(asked, shadow.getLastRequestedPermission());
        assertArrayEquals(PERMISSIONS, shadow.getLastRequestedPermission().requestedPermissions);

        shadowOf(Phone.app().getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], false);
        Phone.answerStoragePermission(activity, PackageManager.PERMISSION_DENIED);
        dialog = alertOnTop();
        assertEquals("Storage permission", title(dialog));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        // An interrupted request comes back with no results and counts as refused.
        dialog.dismiss();
        shadow.internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_CANCELED, null);
        assertNotSame(dialog, alertOnTop());
        assertEquals("Storage permission", title(alertOnTop()));
    }

    @Test
    public void storageThatIsNotWritableShowsThePermissionDialog() throws Exception {
        ContentPackActivity activity = Phone.open(Environment.MEDIA_MOUNTED_READ_ONLY, 1024);

        assertEquals("Storage permission", title(alertOnTop()));
        assertFalse(new File(AppDirectories.getSamplePacksDir(), PACKAGE).exists());
        assertEquals("", log(activity));
    }

    @Test
    public void removalDeletesWhatTheInstallPutThere() throws Exception {
        ContentPackActivity activity = Phone.installed();
        File samples = new File(AppDirectories.getSamplePacksDir(), PACKAGE);
        File soundSets = AppDirectories.getSoundSetsDir();
        assertTrue(new File(samples, "Classic Drums/Kick.wav").exists());

        activity.startInstall(false);
        Phone.runUntil(Phone::runEnded);

        assertFalse(samples.exists());
        assertFalse(new File(soundSets, PACKAGE).exists());
        assertFalse(new File(soundSets, "Classics Basic.gsn").exists());
        assertFalse(new File(soundSets, "Classics Full.gsn").exists());
        String log = log(activity);
        for (String line : new String[] { "Un-Installing 'Samples...", "Classic Drums (multiple files)",
                "Un-Installing 'G-Stomper SoundSets...", "Classics Basic.gsn", "Classics Kit (multiple files)" }) {
            assertTrue(line + " in\n" + log, log.contains(line + "\n"));
        }
        assertFalse(log, log.contains("Free Storage"));
        assertTrue(log, log.endsWith("\nUn-Installation complete\n"));
        assertNotNull(alertOnTop());
    }
}
