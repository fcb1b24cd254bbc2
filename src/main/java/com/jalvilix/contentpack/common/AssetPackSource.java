/*
 * Lets the shared resource helper read the pack's bundled assets through the application's asset
 * manager, for both directory listing and file opening.
 */
package com.jalvilix.contentpack.common;

import android.content.res.AssetManager;

import app.resource.ResourceHelper;

import java.io.IOException;
import java.io.InputStream;

class AssetPackSource extends ResourceHelper {
    final CpkApplication application;
    /**
     * Taken once from the application at construction and reused for every listing and open.
     */
    AssetManager assets;

    AssetPackSource(CpkApplication app) {
        this.application = app;
        assets = app.getAssets();
    }

    @Override
    protected String[] listAssets(String path) throws IOException {
        // The asset manager gives each entry's name relative to path, not the full path.
        return assets.list(path);
    }

    @Override
    public InputStream openAssetStream(String filePath) throws IOException {
        return assets.open(filePath);
    }
}
