/*
 * An activity that shows what a content pack holds, and copies that content between the pack's
 * assets and the host app's directories or deletes it again. onCreate waits for the static AppDirs
 * fields that the application fills in, then builds the info text, which also fixes packType and
 * contentCount. It then sets packDirName and asks for storage permission; a grant leads to
 * startInstall, which shows a progress dialog and starts a ContentInstallTask on a new thread. For
 * each content type, getFolderSpec gives the source and target folders that measureAssetFolder,
 * installFolder and removeFolder walk, each moving the shared progress field toward 100 and
 * reporting lines through messageHandler. Browsing opens this pack's own documents provider first
 * and falls back to the system file picker.
 */
package com.jalvilix.contentpack.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import app.resource.AppDirectories;
import app.resource.AppDirs;
import app.resource.FileUtils;
import app.resource.ProgressDialogHelper;
import app.resource.StorageUtils;
import app.resource.ThreadUtils;
import packinfo.Drawables;
import packinfo.PackResourceIds;
import packinfo.StringIds;
import packinfo.ViewIds;

import java.io.File;

public class ContentPackActivity extends Activity {

    /**
     * Printed in the required-versions part of the info text; the Producer line uses
     * minProducerVersion and every other app line uses minAppVersion.
     */
    static private String minAppVersion = "5.8.7.1";
    static private String minProducerVersion = "5.8.7.1";

    /**
     * Chosen by buildInfoText: 1 or 2 when synth content (types 4 or 6) exists, 3 or 0 when it
     * doesn't, taking the second of each pair when types 7, 5 or 3 are also present; stays -1
     * until then.
     */
    private int packType = -1;
    private boolean hasSamples = false;

    /**
     * Receives log text from logHeading and logLine as what = 1 messages, and the
     * storage-not-ready signal from startInstall as what = 0.
     */
    protected Handler messageHandler = new ContentPackHandler(this);
    protected ProgressDialogHelper progressDialog;

    /**
     * Percent shown in the progress dialog, added up across all folder passes; startInstall and
     * ProgressResetRunnable set it back to 0.
     */
    float progress = 0f;
    /**
     * Number of content types present, recomputed by buildInfoText; each folder pass gets 100 /
     * contentCount percent of the bar.
     */
    int contentCount = 7;
    protected boolean pendingInstall = false;
    /**
     * Name of the per-pack sub-directory for types 5, 3 and 4; onCreate sets it to the package
     * name or the manifest override before any install starts.
     */
    String packDirName;
    /**
     * Set only by finish, so onDestroy can tell a requested exit from other destruction before it
     * resets AppDirs and kills the process.
     */
    boolean exitRequested = false;

    /**
     * Installs at once when write access is already granted; otherwise requests it under code 1,
     * which onRequestPermissionsResult answers by installing or by showing the permission dialog.
     * AppDirs.ready is passed as the install direction, and CpkApplication sets it to true.
     */
    final void checkPermissionAndInstall() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
           startInstall(AppDirs.ready);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * runFinalizersOnExit is gone from newer runtimes, so it is looked up by reflection and any
     * failure, its absence included, is swallowed; this is only a best effort before the process
     * is killed.
     */
    private void forceFinalizers() {
        try {
            System.class.getMethod("runFinalizersOnExit", boolean.class).invoke(null, true);
        } catch(Exception e) { }
    }


    /**
     * Besides returning the text for info_text, this sets hasSamples, contentCount and packType,
     * which the later install passes rely on, so it must run before any install; each hasContent
     * call lists that asset folder again.
     */
    private String buildInfoText() {
        StringBuffer infoText = new StringBuffer();

        boolean hasSamples = hasContent(5);
        this.hasSamples = hasSamples;
        boolean hasSoundSets = hasContent(3);
        boolean hasPatterns = hasContent(0);
        boolean hasPatternSets = hasContent(2);
        boolean hasSynthPresets = hasContent(4);
        boolean hasSynthPatterns = hasContent(6);
        boolean hasRhythmPatterns = hasContent(7);

        // Example: a pack holding only samples and synth presets gives contentCount 2 and, below,
        // packType 2.
        contentCount = 0;
        if (hasSamples) contentCount++;
        if (hasSoundSets) contentCount++;
        if (hasPatterns) contentCount++;
        if (hasPatternSets) contentCount++;
        if (hasSynthPresets) contentCount++;
        if (hasSynthPatterns) contentCount++;
        if (hasRhythmPatterns) contentCount++;

        if (hasSynthPresets || hasSynthPatterns)        // packs with synth
        {
            if (!hasRhythmPatterns && !hasSamples && !hasSoundSets) {
                packType = 1;
            } else {
                packType = 2;
            }

        } else                                    // packs without synth
        {
            if (!hasRhythmPatterns && !hasSamples && !hasSoundSets) {
                packType = 3;
            } else {
                packType = 0;
            }
        }

        // One intro sentence per packType; -1 cannot reach here because both branches above assign
        // a type.
        switch (packType) {
            case 3: // packs without synth and without rhythm
                infoText.append("This is a Content-Pack Add-On for G-Stomper Studio/Producer (full version).");
                break;

            case 0: // packs without synth but with rhythm
                infoText.append("This is a Content-Pack Add-On for G-Stomper Studio/Producer (full version) and G-Stomper Rhythm (free).");
                break;

            case 1: // packs with synth but without rhythm
                infoText.append("This is a Content-Pack Add-On for G-Stomper Studio/Producer (full version) and G-Stomper VA-Beast Synthesizer (full version).");
                break;

            case 2: // packs with synth and rhythm
                infoText.append("This is a Content-Pack Add-On for G-Stomper Studio/Producer (full version), G-Stomper Rhythm (free) and G-Stomper VA-Beast Synthesizer (full version).");
                break;
        }

        infoText.append("\n\nCONTENTS OF THIS PACK:");

        if (hasSamples) {
            infoText.append("\n\u2022 Audio Samples");
        }

        if (hasSoundSets) {
            infoText.append("\n\u2022 G-Stomper Sound Sets");
        }

        if (hasPatterns) {
            infoText.append("\n\u2022 G-Stomper Studio Patterns");
        }

        if (hasPatternSets) {
            infoText.append("\n\u2022 G-Stomper Studio Pattern Sets");
        }

        if (hasRhythmPatterns) {
            infoText.append("\n\u2022 G-Stomper Rhythm Patterns");
        }

        if (hasSynthPatterns) {
            infoText.append("\n\u2022 G-Stomper VA-Beast Patterns");
        }

        if (hasSynthPresets) {
            infoText.append("\n\u2022 VA-Beast Presets");
        }

        // Turns the last comma in the text built so far into " and"; lastIndexOf returns -1 when
        // there is none, which j > 0 skips.
        int j = infoText.lastIndexOf(",");
        if (j > 0) {
            infoText.replace(j, j + 1, " and");
        }


        infoText.append("\n\nMINIMUM REQUIRED APP VERSIONS:");

        // Same four cases as the intro, giving a minimum version for each app that can load that
        // type.
        switch (packType) {
            case 3: // packs without synth and without rhythm
                infoText.append("\n\u2022 G-Stomper Studio (full version) " + minAppVersion);
                infoText.append("\n\u2022 G-Stomper Producer (full version) " + minProducerVersion);
                break;

            case 0: // packs without synth but with rhythm
                infoText.append("\n\u2022 G-Stomper Studio (full version) " + minAppVersion);
                infoText.append("\n\u2022 G-Stomper Producer (full version) " + minProducerVersion);
                infoText.append("\n\u2022 G-Stomper Rhythm (free) " + minAppVersion);
                break;

            case 1: // packs with synth but without rhythm
                infoText.append("\n\u2022 G-Stomper Studio (full version) " + minAppVersion);
                infoText.append("\n\u2022 G-Stomper Producer (full version) " + minProducerVersion);
                infoText.append("\n\u2022 G-Stomper VA-Beast Synthesizer (full version) " + minAppVersion);
                break;

            case 2: // packs with synth and rhythm
                infoText.append("\n\u2022 G-Stomper Studio (full version) " + minAppVersion);
                infoText.append("\n\u2022 G-Stomper Producer (full version) " + minProducerVersion);
                infoText.append("\n\u2022 G-Stomper VA-Beast Synthesizer (full version) " + minAppVersion);
                infoText.append("\n\u2022 G-Stomper Rhythm (free) " + minAppVersion + " or higher");
                break;
        }

        infoText.append("\n\nAny older versions of the apps will NOT see the contents of this pack!");


        // Loading hints follow only for the content types present, and the three pattern types
        // share one hint.
        if (hasSamples) {
            infoText.append("\n\nLOAD A SAMPLE:");
            infoText.append("\nShow up the 'Track Menu', select the 'Load' tab and long press 'User Sample'.");
        }


        if (hasSoundSets) {
            infoText.append("\n\nLOAD A SOUND SET:");
            infoText.append("\nShow up the 'Main Menu', select the 'Load' tab and long press 'User Sound Set' in G-Stomper Studio/Producer, and long press 'Factory Sound Set' in G-Stomper Rhythm.");
        }


        if (hasPatterns || hasSynthPatterns || hasRhythmPatterns) {
            infoText.append("\n\nLOAD A PATTERN:");
            infoText.append("\nShow up the 'Main Menu', select the 'Load' tab and long press 'Pattern'.");
        }


        if (hasPatternSets) {
            infoText.append("\n\nLOAD A PATTERN SET:");
            infoText.append("\nShow up the 'Main Menu', select the 'Load' tab and long press /'Pattern Set'.");
        }


        if (hasSynthPresets) {
            infoText.append("\n\nLOAD A VA-BEAST PRESET:");
            infoText.append("\nShow up the 'Track Menu', select the 'Load' tab and long press 'VA User Preset'.");
        }


        // The browsing and navigation help is appended whatever the pack holds.
        infoText.append("\n\nPREVIEW FILES:");
        infoText.append("\nPress the button above to browse the contents of the pack, and to preview samples.");


        infoText.append("\n\nFILEBROWSER NAVIGATION:");
        infoText.append("\nDepending on your Android version and the location where you start the file browser, you might not be dropped at the pack location when the file browser shows up. In that case press the menu button in the upper left corner of the file browser (the 3 horizontal lines) to show up a list of all available packs. Then just select the desired pack from the list.");

        infoText.append("\n");

        return infoText.toString();
    }

    /**
     * Busy-waits in 200 ms steps until CpkApplication has set dataDir and storage; there is no
     * timeout, so the calling thread blocks until then. The data dir returned is the root that
     * document URIs point at.
     */
    private static String getPackRootPath() {
        // waits until the application has set up the directories and the storage
        while ((AppDirs.dataDir == null) || (AppDirs.storage == null)) {
            ThreadUtils.sleep(200);
        }
        return AppDirectories.getDataDir().getAbsolutePath();
    }

    /**
     * Same wait, keyed on tempDir; onCreate calls it only for the wait and drops the path.
     */
    private static String getAppDataPath() {
        // waits until the application has set up the directories and the storage
        while ((AppDirs.tempDir == null) || (AppDirs.storage == null)) {
            ThreadUtils.sleep(200);
        }
        return AppDirs.tempDir.getAbsolutePath();
    }

    /**
     * True when the user has refused once without choosing never to be asked again;
     * showPermissionDialog then adds its neutral button.
     */
    private boolean shouldShowStorageRationale() {
        return shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * Wraps the text in dashed rule lines and sends it as a what = 1 message, so messageHandler,
     * not the caller, deals with the text.
     */
    protected void logHeading(String text) {
        Message msg = new Message();
        StringBuffer buf = new StringBuffer();

        buf.append("------------------------------------" + "\n");
        buf.append(text + "..." + "\n");
        buf.append("------------------------------------" + "\n");

        msg.obj = buf.toString();
        msg.what = 1;
        messageHandler.sendMessage(msg);
    }


    /**
     * Single-line form of logHeading with the same message code; an empty string gives a blank
     * line.
     */
    protected void logLine(String text) {
        Message msg = new Message();
        msg.obj = text + "\n";
        msg.what = 1;
        messageHandler.sendMessage(msg);
    }


    /**
     * Adds up what storage.getSizeDifference or getTreeSizeDifference reports for each asset entry
     * against where installFolder would put it, using the same loose-file and sub-folder rules,
     * and moves the bar as it goes. Returns 0 without touching progress when the type has no
     * content.
     */
    final long measureAssetFolder(int folderType) {
        PackSettings settings = getFolderSpec(folderType);

        if (!hasContent(folderType)) {
            return 0L;
        }

        long size = 0L;

        // Source paths take an "assets:" prefix, the same form that installFolder and removeFolder
        // build.
        String srcPath = "assets:" + settings.assetFolder;
        String[] list = AppDirs.storage.listEntries(srcPath);
        float count = list.length;
        // Each folder pass owns 100 / contentCount percent, split evenly over its entries: with
        // contentCount 4 and 5 entries, each entry adds 5.
        float progressInc = 100f / contentCount / count;

        for (int i = 0; i < list.length; i++) {
            String filename = list[i];

            // A loose file directly under the asset folder is accepted only for types marked
            // looseFilesAllowed; the other types require sub-folders.
            if (FileUtils.matchesFolderType(filename, folderType)) {
                if (settings.looseFilesAllowed) {
                    String fromAssetPath = srcPath + "/" + filename;
                    String toPath = settings.targetDir + "/" + filename;
                    size += AppDirs.storage.getSizeDifference(fromAssetPath, toPath);
                } else {
                    // The throw ends the whole measurement; nothing in this method catches it.
                    throw new RuntimeException("ERROR: In 'assets/" + settings.assetFolder + "' it's mandatory to place the files into sub-folders, rather than placing the files directly into  'assets/" + settings.assetFolder + "'.");
                }

            } else if (AppDirs.storage.exists(srcPath + "/" + filename)) {
                String fromAssetPath = srcPath + "/" + filename;
                String checkPath = settings.subFolderTargetDir + "/" + filename;
                size += AppDirs.storage.getTreeSizeDifference(fromAssetPath, checkPath);
            }

            progress += progressInc;
            // The cast truncates, so the bar moves in whole percent, while the float total keeps
            // the fractional steps from being lost.
            progressDialog.setProgress((int) progress);
        }

        return size;
    }

    /**
     * Counts entries in the type's asset folder that either match the type's file pattern or exist
     * as a path under it; an entry matching the pattern counts even when exists would be false.
     */
    final int countFiles(int folderType) {
        int count = 0;

        String srcPath = FileUtils.getAssetsPath(folderType);
        for (String filename : AppDirs.storage.listEntries(srcPath)) {
            if (FileUtils.matchesFolderType(filename, folderType) || AppDirs.storage.exists(srcPath + "/" + filename)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Flags the exit before finishing so that onDestroy tears the process down.
     */
    public void finish() {
        exitRequested = true;
        super.finish();
    }

    /**
     * assetFolder names the asset sub-folder, targetDir the directory that loose files are copied
     * into, and subFolderTargetDir the directory that sub-folders are copied into. Types 5, 3 and 4
     * create a per-pack sub-directory named after packDirName, so packDirName must be set first.
     */
    PackSettings getFolderSpec(int folderType) {
        String displayName;
        String targetDir;
        String assetFolder;
        boolean looseFilesAllowed;
        String subFolderTargetDir;

        switch (folderType) {
            // For type 5 both targets are the per-pack dir under the sample packs dir; loose files
            // are refused anyway.
            case 5:
                targetDir = AppDirectories.getSamplePacksDir().getAbsolutePath();
                File packDir = new File(targetDir + "/" + packDirName);
                // mkdirs runs on every call, including the one made before hasContent, so the
                // per-pack dir exists even when the type has no content; an existing dir is left
                // as it is.
                packDir.mkdirs();
                targetDir = packDir.getAbsolutePath();
                displayName = "Samples";
                assetFolder = "samples";
                looseFilesAllowed = false;
                subFolderTargetDir = targetDir;
                break;

            // For type 3, loose files go straight into the sound sets dir, while sub-folders go
            // under its per-pack dir: asset soundsets/kit lands in the sound sets dir's
            // packDirName/kit, and a loose file f lands in the sound sets dir as f.
            case 3:
                targetDir = AppDirectories.getSoundSetsDir().getAbsolutePath();

                packDir = new File(targetDir + "/" + packDirName);
                packDir.mkdirs();
                displayName = "G-Stomper SoundSets";
                assetFolder = "soundsets";
                looseFilesAllowed = true;
                subFolderTargetDir = packDir.getAbsolutePath();
                break;

            // Types 0, 2, 6 and 7 use one shared dir for both kinds of entry, with no per-pack
            // level.
            case 0:
                targetDir = AppDirectories.getPatternsDir().getAbsolutePath();
                displayName = "G-Stomper Studio Patterns";
                assetFolder = "patterns";
                looseFilesAllowed = true;
                subFolderTargetDir = targetDir;
                break;

            case 2:
                targetDir = AppDirectories.getPatternSetsDir().getAbsolutePath();
                displayName = "G-Stomper Studio Pattern Sets";
                assetFolder = "patternsets";
                looseFilesAllowed = true;
                subFolderTargetDir = targetDir;
                break;

            case 4:
                targetDir = AppDirectories.getSynthPresetsDir().getAbsolutePath();

                packDir = new File(targetDir + "/" + packDirName);
                packDir.mkdirs();
                targetDir = packDir.getAbsolutePath();
                displayName = "VA-Beast Presets";
                assetFolder = "synthpresets";
                looseFilesAllowed = false;
                subFolderTargetDir = targetDir;
                break;

            case 6:
                targetDir = AppDirectories.getSynthPatternsDir().getAbsolutePath();
                displayName = "G-Stomper VA-Beast Patterns";
                assetFolder = "synthpatterns";
                looseFilesAllowed = true;
                subFolderTargetDir = targetDir;
                break;

            case 7:
                targetDir = AppDirectories.getRhythmPatternsDir().getAbsolutePath();
                displayName = "G-Stomper Rhythm Patterns";
                assetFolder = "rhythmpatterns";
                looseFilesAllowed = true;
                subFolderTargetDir = targetDir;
                break;

            // Any other type fails at once; the callers in this class pass only 0 and 2 to 7.
            default:
                throw new RuntimeException("ERROR: Unsupported folder type: " + folderType);
        }

        PackSettings settings = new PackSettings();
        settings.displayName = displayName;
        settings.assetFolder = assetFolder;
        settings.targetDir = targetDir;
        settings.subFolderTargetDir = subFolderTargetDir;
        settings.looseFilesAllowed = looseFilesAllowed;

        return settings;
    }

    /**
     * Copies this type's asset entries into place: loose files one by one into targetDir,
     * sub-folders whole into subFolderTargetDir, logging each name and moving the bar as
     * measureAssetFolder does. Returns without logging or progress when the type is empty.
     */
    final void installFolder(int folderType) {
        PackSettings settings = getFolderSpec(folderType);

        if (!hasContent(folderType)) {
            return;
        }

        logHeading("Installing '" + settings.displayName);

        String srcPath = "assets:" + settings.assetFolder;

        String[] list = AppDirs.storage.listEntries(srcPath);
        float count = list.length;
        float progressInc = 100f / contentCount / count;

        for (int i = 0; i < list.length; i++) {
            String filename = list[i];

            if (FileUtils.matchesFolderType(filename, folderType)) {
                if (settings.looseFilesAllowed) {
                    String fromAssetPath = srcPath + "/" + filename;
                    String toPath = settings.targetDir + "/" + filename;

                    logLine(filename);
                    AppDirs.storage.copyFile(fromAssetPath, toPath);

                } else {
                    // A loose file in a type that forbids them stops the install part-way; entries
                    // handled earlier in the list stay copied.
                    throw new RuntimeException("ERROR: In 'assets/" + settings.assetFolder + "' it's mandatory to place the files into sub-folders, rather than placing the files directly into  'assets/" + settings.assetFolder + "'.");
                }

            } else if (AppDirs.storage.exists(srcPath + "/" + filename)) {
                String fromAssetPath = srcPath + "/" + filename;
                String toPath = settings.subFolderTargetDir + "/" + filename;

                // One log line per sub-folder, tagged when it holds more than one entry.
                logLine(filename + (AppDirs.storage.listEntries(fromAssetPath).length > 1 ? " (multiple files)" : ""));
                AppDirs.storage.copyResource(fromAssetPath, toPath);
            }

            progress += progressInc;
            progressDialog.setProgress((int) progress);
        }

        logLine("");
    }

    /**
     * Content exists when countFiles finds at least one entry; nothing is cached, so each call
     * lists the asset folder again.
     */
    final boolean hasContent(int folderType) {
        return (countFiles(folderType) > 0);
    }

    /**
     * Does nothing in this class; subclasses may override it.
     */
    protected void onInstallDone() {
    }

    /**
     * Handles the picker result from launchFilePicker (request 201) by offering the chosen
     * document to any app that can view it, with read access granted to that app; cancelled or
     * empty results are ignored.
     */
    public void onActivityResult(int appRequestCode, int resultCode, Intent resultData) {
        if (appRequestCode == 201 && resultCode == Activity.RESULT_OK && resultData != null)
        {
            Uri uri = resultData.getData();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setData(uri);
            Resources res = getResources();
            startActivity(Intent.createChooser(intent, res.getString(StringIds.open_with_title)));
        }
    }

    /**
     * Order matters here: the wait for AppDirs comes before anything lists assets, buildInfoText
     * comes before any install because it sets contentCount, and packDirName is set before
     * checkPermissionAndInstall because getFolderSpec builds the per-pack dirs from it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Apply the layout
        setContentView(PackResourceIds.mainLayout);

        // Blocks the UI thread until CpkApplication has set tempDir and storage.
        getAppDataPath();       // waits until the directories are set up
        Resources res = getResources();

        progressDialog = new ProgressDialogHelper(this);

        String packName = getPackageName();
        ((TextView) findViewById(ViewIds.title_text)).setText(res.getString(StringIds.pack_title));
        ((TextView) findViewById(ViewIds.info_text)).setText(buildInfoText());

        // Custom content-pack folder name from the manifest meta-data
        String customPackName = null;

        // When the manifest has no meta-data, info.metaData is null; the NullPointerException
        // catch treats that like a missing key, so the package name stays in use.
        try {
            ApplicationInfo info = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            // Search for our custom meta-data from the manifest
            customPackName = info.metaData.getString(
                    "com.jalvilix.contentpack.override_contentpack_dir");

        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            ; // Do nothing
        }

        // Check to make sure we have a custom name set
        if (customPackName != null && customPackName.trim().length() > 0) {
            packName = customPackName;
        }

        packDirName = packName;

        ((Button) findViewById(ViewIds.primary_button)).setOnClickListener(new PrimaryClickListener(this));
        ((Button) findViewById(ViewIds.secondary_button)).setOnClickListener(new SecondaryClickListener(this));
        // Installing starts right away on every creation, once permission is granted.
        checkPermissionAndInstall();
    }

    /**
     * On a requested exit, AppDirs is reset and the dialog closed before super.onDestroy, and the
     * process is killed afterwards. Other destruction, such as a configuration change, only
     * dismisses the dialog.
     */
    protected void onDestroy() {

        if (exitRequested) {
            AppDirs.reset();
        }

        if (progressDialog != null) {
            progressDialog.dismissDialog();
        }

        super.onDestroy();

        if (exitRequested) {
            forceFinalizers();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Back opens the exit confirmation instead of closing, and returning true consumes the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, from checkPermissionAndInstall, is handled; other codes are
        // ignored.
        switch (requestCode) {
            case 1:
                // Assumes a single requested permission; an empty grantResults array, as on an
                // interrupted request, counts as refused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startInstall(AppDirs.ready);
                } else {
                    showPermissionDialog();
                }
            }
    }

    /**
     * Shown after a refusal. The neutral button, wired to ActionClickListener, appears only while
     * the system would still show the request again, and cancelling goes to EmptyCancelListener.
     */
    void showPermissionDialog() {
        Resources res = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(Drawables.icon)
                .setTitle(res.getString(StringIds.permission_title))
                .setMessage(res.getString(StringIds.permission_message))
                .setPositiveButton(res.getString(StringIds.permission_button), new EmptyDialogClickListener(this));
        if (shouldShowStorageRationale()) {
            builder.setNeutralButton(res.getString(StringIds.permission_neutral_button), new ActionClickListener(this));
        }

        AlertDialog dlg = builder.create();
        dlg.setOnCancelListener(new EmptyCancelListener(this));
        dlg.show();
    }

    /**
     * Tries to open the pack's data dir in this app's own documents provider, whose authority is
     * the package name plus ".docs". Any exception, including no app able to view it, returns
     * false so that browseFiles falls back to the picker. getPackRootPath may block first.
     */
    protected boolean openDocumentsProvider() {
        try {
            Uri uri = DocumentsContract.buildDocumentUri(
                    getPackageName() + ".docs",
                    AbsDocumentProvider.encodeDocumentId(getPackRootPath()));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(Intent.createChooser(intent, null));
            return true;

        } catch (Exception e) {
            return false;

        }
    }

    /**
     * Opens the system document picker at the same provider root, limited to
     * FileUtils.getAllMimeTypes; the result returns to onActivityResult under code 201.
     */
    protected void launchFilePicker() {
        Intent openDoc = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        openDoc.addCategory(Intent.CATEGORY_OPENABLE);
        openDoc.setType("*/*");
        openDoc.putExtra(Intent.EXTRA_MIME_TYPES, FileUtils.getAllMimeTypes());

        // Opens right at the pack's root folder
        openDoc.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                DocumentsContract.buildDocumentUri(
                getPackageName() + ".docs",
                AbsDocumentProvider.encodeDocumentId(getPackRootPath())));

        startActivityForResult(openDoc, 201);
    }

    /**
     * Confirms leaving: OK goes to FinishClickListener and Cancel to EmptyClickListener.
     */
    void showExitDialog() {
        Resources res = getResources();
        new AlertDialog.Builder(this)
                .setTitle(res.getString(StringIds.exit_title))
                .setPositiveButton(res.getString(StringIds.button_ok), new FinishClickListener(this))
                .setNegativeButton(res.getString(StringIds.button_cancel), new EmptyClickListener(this))
                .show();
    }

    /**
     * Uses the provider view when it opens, and the picker only when it doesn't.
     */
    protected void browseFiles() {

        if (openDocumentsProvider()) {
            return;
        }

        launchFilePicker();
    }

    /**
     * A help dialog with only a title and an OK button; cancelling goes to ActivityCancelListener.
     */
    void showHelpDialog() {
        Resources res = getResources();
        new AlertDialog.Builder(this)
                .setTitle(res.getString(StringIds.help_title))
                .setPositiveButton(res.getString(StringIds.button_ok), new CancelDialogClickListener(this))
                .setOnCancelListener(new ActivityCancelListener(this))
                .show();
    }

    /**
     * Mirrors installFolder: for each asset entry of the type, it deletes the matching path under
     * targetDir or subFolderTargetDir, so other files in shared dirs are left alone. Loose files
     * in a type that forbids them throw, as in installFolder.
     */
    final void removeFolder(int folderType) {
        PackSettings settings = getFolderSpec(folderType);

        if (!hasContent(folderType)) {
            return;
        }

        logHeading("Un-Installing '" + settings.displayName);

        String srcPath = "assets:" + settings.assetFolder;
        String[] list = AppDirs.storage.listEntries(srcPath);
        float count = list.length;
        float progressInc = 100f / contentCount / count;

        for (int i = 0; i < list.length; i++) {
            String filename = list[i];

            if (FileUtils.matchesFolderType(filename, folderType)) {
                if (settings.looseFilesAllowed) {
                    String toPath = settings.targetDir + "/" + filename;

                    logLine(filename);
                    File file = new File(toPath);
                    // Missing targets are skipped, so removing twice, or removing content that was
                    // never installed, does nothing further.
                    if (file.exists()) {
                        AppDirs.storage.deleteResource(file.getAbsolutePath(), true);
                    }

                } else {
                    throw new RuntimeException("ERROR: In 'assets/" + settings.assetFolder + "' it's mandatory to place the files into sub-folders, rather than placing the files directly into  'assets/" + settings.assetFolder + "'.");
                }

            } else if (AppDirs.storage.exists(srcPath + "/" + filename)) {
                String fromAssetPath = srcPath + "/" + filename;
                String toPath = settings.subFolderTargetDir + "/" + filename;

                logLine(filename + (AppDirs.storage.listEntries(fromAssetPath).length > 1 ? " (multiple files)" : ""));
                File file = new File(toPath);
                if (file.exists()) {
                    AppDirs.storage.deleteResource(file.getAbsolutePath(), true);
                }
            }

            progress += progressInc;
            progressDialog.setProgress((int) progress);
        }

        logLine("");
    }

    /**
     * toInstall chooses between installing and removing. If external storage isn't ready, this
     * only sends message 0; otherwise it resets progress, counts the entries of all seven types
     * and starts ContentInstallTask on a new thread with that count and text.
     */
    void startInstall(boolean toInstall) {

        if (!StorageUtils.isExternalStorageReady(this)) {
            messageHandler.sendEmptyMessage(0);
            return;
        }

        progress = 0f;

        String progressText = (toInstall ? "Installing" : "Un-Installing") + " Content ...";
        int fileCount = countFiles(5)
                + countFiles(3)
                + countFiles(0)
                + countFiles(2)
                + countFiles(7)
                + countFiles(6)
                + countFiles(4);

        // With more than one entry the dialog gets a 0–100 bar, titled as a storage check when
        // installing, which ProgressResetRunnable can restart under progressText; with one entry
        // or none it shows a spinner.
        if (fileCount > 1) {
            progressDialog.showProgress(100, toInstall ? "Checking required Storage ..." : progressText);
        } else {
            progressDialog.showIndeterminate(progressText);
        }

        new Thread(new ContentInstallTask(this, toInstall, fileCount, progressText)).start();
    }

}
