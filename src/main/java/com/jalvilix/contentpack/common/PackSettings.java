package com.jalvilix.contentpack.common;

/**
 * Where one folder type's assets come from and go to; the string fields stay null until set.
 */
class PackSettings {
    String displayName = null;

    boolean looseFilesAllowed;
    String assetFolder = null;
    String targetDir = null;
    String subFolderTargetDir = null;
}
