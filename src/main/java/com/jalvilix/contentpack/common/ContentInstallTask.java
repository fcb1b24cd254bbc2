/*
 * Reports back to the UI through the activity's message handler, sending messages and posting
 * runnables to it. An install first adds up the sizes of seven asset folders and checks them
 * against free storage. If they don't fit, it clears any pack subdirectories and posts a result
 * dialog. Otherwise it copies the folders in a fixed key order and removes pack subdirectories
 * that end up empty. An uninstall removes the same folders and then deletes the pack
 * subdirectories outright.
 */
package com.jalvilix.contentpack.common;

import app.resource.AppDirectories;
import app.resource.AppDirs;
import app.resource.StorageUtils;

import java.io.File;

/**
 * Runs one install or uninstall pass for the pack, then asks the handler to dismiss the progress
 * dialog and show the help dialog.
 */
class ContentInstallTask implements Runnable {
    final ContentPackActivity activity;
    final boolean install;

    /**
     * Read only to decide whether a fresh progress bar is posted before copying.
     */
    final int fileCount;
    final String progressText;

    ContentInstallTask(ContentPackActivity activity, boolean install, int fileCount, String progressText) {
        this.activity = activity;

        this.install = install;
        this.fileCount = fileCount;
        this.progressText = progressText;
    }

    @Override
    public void run() {
        ContentPackActivity act = activity;

        // A pending install clears its flag and keeps the current log. Any other run sends message
        // 99, which empties the log view.
        if(act.pendingInstall)
            act.pendingInstall = false;
        else
            act.messageHandler.sendEmptyMessage(99);
        
        if(install) {
            act.logHeading("Checking required Storage");

            // Free space in whole megabytes, compared below against the summed asset sizes.
            int storageFreeMB
                    = StorageUtils.getAvailableMegabytes(act);

            act.logLine("Free Storage: "+storageFreeMB+"mb");
            // Each folder key is measured in bytes, and the install pass below handles the same
            // seven keys.
            long sizeSamplePacks = act.measureAssetFolder(5);
            long sizeSoundSets = act.measureAssetFolder(3);
            long sizePatterns = act.measureAssetFolder(0);
            long sizePatternSets = act.measureAssetFolder(2);
            long sizeRhythmPatterns = act.measureAssetFolder(7);
            long sizeSynthPatterns = act.measureAssetFolder(6);
            long sizeSynthPresets = act.measureAssetFolder(4);

            // Integer division turns bytes into whole megabytes, then 10 MB of headroom is added.
            // For example, 52,428,800 bytes gives 50 + 10 = 60.
            int totalSize = (int) ((
                    sizeSamplePacks +
                    sizeSoundSets +
                    sizePatterns +
                    sizePatternSets +
                    sizeRhythmPatterns +
                    sizeSynthPatterns +
                    sizeSynthPresets) / 1048576) + 10;

            act.logLine("Required Storage: "+totalSize+"mb");

            // The comparison is strict, so a requirement exactly equal to the free space still
            // goes ahead.
            if(totalSize > storageFreeMB) {      // too less storage space detected !

                // Deletes any pack subdirectory in the sample pack, sound set and synth preset
                // dirs, whether it is empty or not.
                String path = AppDirectories.getSamplePacksDir().getAbsolutePath();
                File f = new File(path + "/" + act.packDirName);
                if(f.exists())
                    AppDirs.storage.deleteResource(f.getAbsolutePath(), true);
                path = AppDirectories.getSoundSetsDir().getAbsolutePath();
                f = new File(path + "/" + act.packDirName);
                if(f.exists())
                    AppDirs.storage.deleteResource(f.getAbsolutePath(), true);
                path = AppDirectories.getSynthPresetsDir().getAbsolutePath();
                f = new File(path + "/" + act.packDirName);
                if(f.exists())
                    AppDirs.storage.deleteResource(f.getAbsolutePath(), true);

                // Returns before message 1000, so the help dialog is not shown on this path. The
                // result dialog gets the free and required sizes.
                act.messageHandler.post(new ResultDialogRunnable(this, storageFreeMB, totalSize));
                return;
            }

            // With more than one file, the storage-check bar is replaced by a fresh one before the
            // copy.
            if(fileCount > 1) {
                act.messageHandler.post(new ProgressResetRunnable(this));
            }
            
            // Folders are installed in the order 5, 3, 0, 2, 7, 6, 4. After keys 5, 3 and 4, the
            // pack subdirectory in the sample pack, sound set or synth preset dir is deleted if it
            // holds nothing.
            act.installFolder(5);
            String path = AppDirectories.getSamplePacksDir().getAbsolutePath();
            File f = new File(path + "/" + act.packDirName);
            if (f.exists()) {
                String[] files = f.list();
                // File.list returns null when the path is not a directory or cannot be read, and
                // that case is handled like an empty folder.
                if (files == null || files.length == 0)
                    AppDirs.storage.deleteResource(f.getAbsolutePath(), true);
            }
            act.installFolder(3);
            path = AppDirectories.getSoundSetsDir().getAbsolutePath();
            f = new File(path + "/" + act.packDirName);
            if(f.exists()) {
            	String[] files = f.list();
            	if(files == null || files.length == 0)
                    AppDirs.storage.deleteResource(f.getAbsolutePath(), true);
            }
            act.installFolder(0);
            act.installFolder(2);
            act.installFolder(7);
            act.installFolder(6);
            act.installFolder(4);
            path = AppDirectories.getSynthPresetsDir().getAbsolutePath();
            f = new File(path + "/" + act.packDirName);
            if(f.exists()) {
            	String[] files = f.list();
            	if(files == null || files.length == 0)
                    AppDirs.storage.deleteResource(f.getAbsolutePath(), true);
            }
            act.logLine("Installation complete");
        }
        else {
            // Uninstall removes the same keys in the same order, then deletes the pack
            // subdirectories without checking whether they are empty.
            act.removeFolder(5);
            String path = AppDirectories.getSamplePacksDir().getAbsolutePath();
            File f = new File(path + "/" + act.packDirName);
            if(f.exists())
                AppDirs.storage.deleteResource(f.getAbsolutePath(), true);
            act.removeFolder(3);
            path = AppDirectories.getSoundSetsDir().getAbsolutePath();
            f = new File(path + "/" + act.packDirName);
            if(f.exists())
                AppDirs.storage.deleteResource(f.getAbsolutePath(), true);
            act.removeFolder(0);
            act.removeFolder(2);
            act.removeFolder(7);
            act.removeFolder(6);
            act.removeFolder(4);
            path = AppDirectories.getSynthPresetsDir().getAbsolutePath();
            f = new File(path + "/" + act.packDirName);
            if(f.exists())
                AppDirs.storage.deleteResource(f.getAbsolutePath(), true);
            act.logLine("Un-Installation complete");
        }
        
        // Message 1000 makes the handler dismiss the progress dialog and show the help dialog, on
        // the UI thread and so after a progress reset that is still pending.
        act.messageHandler.sendEmptyMessage(1000);
    }
}
