package com.jalvilix.contentpack.common;

/**
 * Holds one pack's state; the string fields stay null until set.
 */
class PackSettings {
    String packageName = null;

    boolean installed;
    String title = null;
    String path = null;
    String checksum = null;
}
