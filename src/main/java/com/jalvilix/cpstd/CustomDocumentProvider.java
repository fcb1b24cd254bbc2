/*
 * Gives the shared document provider this pack's package name, launcher icon and the folder keys
 * it exposes, as a new descriptor on each call.
 */
package com.jalvilix.cpstd;

import com.jalvilix.contentpack.common.AbsDocumentProvider;
import com.jalvilix.gstompertrclassics.R;

import packinfo.PackDescriptor;

public class CustomDocumentProvider extends AbsDocumentProvider {
    @Override
    protected PackDescriptor getProviderInfo() {

        PackDescriptor descriptor = new PackDescriptor();

        descriptor.packageName = "com.jalvilix.gstompertrclassics";
        descriptor.iconRes = R.mipmap.pack_gssgsr_fl;

        // Only keys 5 and 3 are listed here.
        descriptor.folderKeys = new int[] { 5, 3 };

        return descriptor;
    }
}
