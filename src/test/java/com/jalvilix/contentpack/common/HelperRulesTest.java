package com.jalvilix.contentpack.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.progress.ProgressDialog;
import app.resource.AppDirectories;
import app.resource.AppDirs;
import app.resource.FileUtils;
import app.resource.ProgressDialogHelper;
import packinfo.ViewIds;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void pathRulesOfTheDocumentIds() {
        assertEquals("assets:samples", FileUtils.joinPath("assets:", "samples"));
        assertEquals("/data", FileUtils.joinPath("/", "data"));
        assertEquals("assets:", FileUtils.getParentPath("assets:samples"));
        assertEquals("/", FileUtils.getParentPath("/data"));
        assertEquals("", FileUtils.getExtension("samples/.nomedia"));
        assertEquals(".wav", FileUtils.getExtension("assets:samples/Kick.wav"));
        assertEquals(".nomedia", FileUtils.getBaseName("samples/.nomedia"));
        assertEquals("Kick", FileUtils.getBaseName("assets:Kick.wav"));
        assertEquals("Kick.wav", FileUtils.getFileName("assets:Kick.wav"));
        assertEquals("audio/x-aiff", FileUtils.getMimeType("a/b.aif"));
        assertEquals("application/gsn", FileUtils.getMimeType("a/b.gsn"));
        assertNull(FileUtils.getMimeType("a.b/c"));
        assertEquals(20, FileUtils.getAllMimeTypes().length);
        assertFalse(Arrays.asList(FileUtils.getAllMimeTypes()).contains(null));
    }

    @Test
    public void progressBarShowsItsPercentAndOnlyMovesForwardAndTheSpinnerItsMessage() throws Exception {
        ContentPackActivity activity = Phone.launch().get();
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(1);
        dialog.setMax(200);
        dialog.show();
        dialog.setProgress(50);
        Phone.idle();
        assertEquals(50, dialog.getProgress());
        assertEquals("25%", ((TextView) dialog.findViewById(ViewIds.progressPercent)).getText().toString());
        dialog.dismiss();

        // Progress set before the dialog shows reaches the bar when it does.
        ProgressDialog early = new ProgressDialog(activity);
        early.setProgressStyle(1);
        early.setMax(200);
        early.setProgress(50);
        early.show();
        Phone.idle();
        assertEquals(50, early.getProgress());
        early.dismiss();

        ProgressDialogHelper helper = new ProgressDialogHelper(activity);
        helper.showProgress(100, null);
        helper.setProgress(40);
        helper.setProgress(30);
        ProgressDialog bar = (ProgressDialog) Phone.dialogOnTop();
        assertEquals(40, bar.getProgress());
        // The bar wears the pack's own layers: its background is the pack's image.
        LayerDrawable layers = (LayerDrawable) ((ProgressBar) bar.findViewById(ViewIds.progressBar)).getProgressDrawable();
        assertTrue(layers.findDrawableByLayerId(android.R.id.background) instanceof BitmapDrawable);
        helper.showIndeterminate("Un-Installing Content ...");
        Phone.idle();
        assertFalse(bar.isShowing());
        ProgressDialog spinner = (ProgressDialog) Phone.dialogOnTop();
        assertTrue(spinner.isIndeterminate());
        assertEquals("Un-Installing Content ...", ((TextView) spinner.findViewById(ViewIds.progressMessage)).getText().toString());
    }

    @Test
    public void dataDirReplacesAFileOfTheSameName() throws Exception {
        File dataDir = AppDirs.dataDir;
        dataDir.getParentFile().mkdirs();
        assertTrue(dataDir.createNewFile());

        assertEquals(dataDir, AppDirectories.getDataDir());
        assertTrue(dataDir.isDirectory());
        assertTrue(new File(AppDirectories.getSamplePacksDir(), ".nomedia").isFile());
    }
}
