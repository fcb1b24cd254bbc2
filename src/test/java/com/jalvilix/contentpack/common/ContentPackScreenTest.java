package com.jalvilix.contentpack.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import packinfo.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentPackScreenTest {

    @Test
    public void launcherOpensThePackScreen() throws Exception {
        ContentPackActivity activity = Phone.launch().get();

        assertEquals("Classics Content Pack", ((TextView) activity.findViewById(ViewIds.title_text)).getText().toString());
        String info = ((TextView) activity.findViewById(ViewIds.info_text)).getText().toString();
        assertTrue(info, info.contains("CONTENTS OF THIS PACK:\n\u2022 Audio Samples\n\u2022 G-Stomper Sound Sets\n\n"));
        assertTrue(info, info.contains("LOAD A SAMPLE:") && info.contains("LOAD A SOUND SET:"));
    }
}
