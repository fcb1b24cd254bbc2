package com.jalvilix.contentpack.common;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import app.progress.ProgressDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays the device's part under Robolectric: storage state, free space, the user's answer to the
 * permission request, and a main thread that keeps running while the app's own threads work.
 */
final class Phone {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void storage(String state, int freeMegabytes) {
        File dir = app().getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageState(dir, state);
        int blocks = freeMegabytes * (1048576 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(dir, blocks, blocks, blocks);
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The user's answer to the app's pending storage permission request, as the system hands it on. */
    static void answerStoragePermission(Activity activity, int result) {
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE })
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { result });
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
    }

    /** Starts the launcher activity through the package's launch intent, as the home screen does. */
    static ActivityController<? extends ContentPackActivity> launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends ContentPackActivity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(ContentPackActivity.class);
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    static Dialog dialogOnTop() {
        return ShadowDialog.getLatestDialog();
    }

    /** True once a dialog other than a progress dialog is on top: the end of a run. */
    static boolean runEnded() {
        Dialog dialog = dialogOnTop();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, as a phone's main thread does, until the condition holds, then a
     * little longer for the log's delayed scroll messages.
     */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            idle();
            Thread.sleep(1);
        }
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(5);
        }
    }

    /**
     * Opens the app on a phone whose storage is in the given state with the given free space,
     * with the storage permission granted, and runs it until the run ends.
     */
    static ContentPackActivity open(String storageState, int freeMegabytes) throws Exception {
        storage(storageState, freeMegabytes);
        grantStorage();
        ContentPackActivity activity = launch().get();
        runUntil(Phone::runEnded);
        return activity;
    }

    /** A phone with mounted storage and 1 GB free, as most are. */
    static ContentPackActivity installed() throws Exception {
        return open(Environment.MEDIA_MOUNTED, 1024);
    }
}
