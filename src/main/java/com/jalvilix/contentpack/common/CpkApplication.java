/*
 * Runs at process start to fill the static AppDirs fields that the activity polls for: the
 * external dir as tempDir, a named data dir inside it, ready set to true, and an AssetPackSource
 * as storage.
 */
package com.jalvilix.contentpack.common;

import android.app.Application;
import android.content.res.Resources;

import app.resource.AppDirs;
import app.resource.FileUtils;
import app.resource.StorageUtils;
import packinfo.StringIds;

import java.io.File;

/*
 *  Sets up the content-pack directories and the asset storage
 *  when the content-pack app is launched.
 */

public class CpkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Resources res = getResources();
        File tempDir = StorageUtils.getExternalDir(this);
        AppDirs.tempDir = tempDir;
        AppDirs.dataDir = new File(FileUtils.joinPath(tempDir.getAbsolutePath(), res.getString(StringIds.data_dir_name)));
        AppDirs.ready = true;
        // Set last; the activity's wait loops also check storage, so they go on only once it is
        // set.
        AppDirs.storage = new AssetPackSource(this);
    }

}
