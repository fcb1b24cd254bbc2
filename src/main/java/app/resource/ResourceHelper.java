/*
 * Copies, deletes and measures files and directories named by path strings. A leading "assets:"
 * prefix routes to asset access supplied by subclasses; any other path goes to java.io.File.
 * listEntries, openStream and stripPrefix pass each path through resolve before checking the
 * prefix; resolve returns its input unchanged here and may be overridden. The recursive methods
 * decide whether a source is a directory, then either recurse over listEntries or fall to the
 * single-file method. Failures mostly surface as RuntimeException, except getSize, which returns
 * 0, and exists, which returns true.
 */
package app.resource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("JavaDoc")
public abstract class ResourceHelper {
    
    /**
     * File.list gives null when the path is not a readable directory, and that null is returned as
     * is.
     */
    protected static String [] listFiles(String path) {
        File dir = new File(path);
        return dir.list();
    }
    protected static InputStream openFile(String path) throws FileNotFoundException {
        File file = new File(path);
        return new FileInputStream(file);
    }

    /**
     * append false truncates an existing file. The stream is buffered, so data reaches the file
     * only on flush or close.
     */
    public static DataOutputStream openWriter(String path, boolean append) {
        File file = new File(path);
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file, append);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Unable to create/access file for writing: '" + path + "'.");
        }
        return new DataOutputStream(new BufferedOutputStream(fileOutputStream));
    }

    public String resolve(String path) {
        return path;
    }

    public void copyFile(String srcFile, String dstFile) {
        // Asset paths count as directories when exists() is true, that is, when no stream opens;
        // file paths use File.isDirectory.
        boolean isDirectory = srcFile.startsWith("assets:")
                              ? exists(srcFile)
                              : (new File(srcFile)).isDirectory();
        if (isDirectory) {
            throw new RuntimeException("ERROR: '" + srcFile + "' is a directory! " +
                                       "Use copyResource instead!");
        }
        try (InputStream input = openStream(srcFile);
             OutputStream output = openWriter(dstFile, false)) {
            // Copies in 16384-byte chunks.
            byte [] buffer = new byte[16384];
            int bytes;
            // A read of 0 or -1 ends the loop. Both streams are closed on success and on failure.
            while ((bytes = input.read(buffer)) > 0) {
                output.write(buffer, 0, bytes);
            }
        } catch (IOException e) {
            throw new RuntimeException("ERROR: Could not copy FileResource '" + srcFile +
                                       "' to '" + dstFile + "'!", e);
        }
    }

    /**
     * Recurses per entry, so for a directory "assets:x" with entries "a" and "b", "assets:x/a" is
     * copied to destination + "/a". Only the last level is made by mkdir, and an existing
     * destination directory is reused.
     */
    public void copyResource(String source, String destination) {
        boolean isDirectory = source.startsWith("assets:")
                              ? exists(source)
                              : (new File(source)).isDirectory();
        if (isDirectory) {
            File destinationFile = new File(destination);
            if (!destinationFile.exists()) {
                if (!destinationFile.mkdir()) {
                    throw new RuntimeException("ERROR: Could not copy Resource '" + source +
                                               "' to '" + destination + "'!");
                }
            }
            String [] entries = listEntries(source);
            for (int i = 0; i < entries.length; i++) {
                copyResource(source + '/' + entries[i], destination + '/' + entries[i]);
            }
            return;
        }
        copyFile(source, destination);
    }

    /**
     * Works on file paths only. Children are removed before their directory, since File.delete
     * fails on a non-empty directory. Without the recursive flag, any entry aborts the delete,
     * while an empty directory is still deleted.
     */
    public void deleteResource(String source, boolean recursively) {
        File refFile = new File(source);
        if (refFile.isDirectory()) {
            // delete all sub-files and sub-folders
            String [] subFiles = refFile.list();
            for (int i = 0; i < subFiles.length; i++) {
                if (recursively) {
                    deleteResource(refFile + "/" + subFiles[i], recursively);
                } else {
                    throw new RuntimeException("ERROR: The directory is not empty! " +
                                               "Use the recursive flag to delete recursively!");
                }
            }
        }
        if (!refFile.delete()) {
            throw new RuntimeException("ERROR: Could not delete resource '" + source + "'!");
        }
    }

    /**
     * Positive when the source is larger: a 1000-byte source against a 400-byte destination gives
     * 600. A missing destination counts as 0. The source size is what available() reports on the
     * opened stream.
     */
    public long getSizeDifference(String source, String destination) {
        boolean isDirectory = source.startsWith("assets:")
                              ? exists(source)
                              : (new File(source)).isDirectory();
        if (isDirectory) {
            throw new RuntimeException("ERROR: '" + source + "' is a directory! " +
                                       "Use copyResource instead!");
        }
        long sourceSize = 0;
        long destinationSize = 0;
        File destinationFile = new File(destination);
        if (destinationFile.exists()) {
            destinationSize = destinationFile.length();
        }
        try (InputStream input = openStream(source)) {
            sourceSize = input.available();
        } catch (IOException e) {
            throw new RuntimeException("ERROR: Could not get the size of FileResource '" + source + "!", e);
        }
        return sourceSize - destinationSize;
    }

    /**
     * Any failure, including a missing source, yields 0 rather than an exception.
     */
    public long getSize(String source) {
        InputStream input = null;
        try {
            input = openStream(source);
            return input.available();
        } catch (Exception e) {
            return 0;
        } finally {
            if (input != null) {
                try { input.close(); } catch (IOException e) { /* ignore */ }
            }
        }
    }

    /**
     * Sums per-file differences over the tree, so entries where the destination is larger subtract
     * from the total.
     */
    public long getTreeSizeDifference(String source, String destination) {
        boolean isDirectory = source.startsWith("assets:")
                              ? exists(source)
                              : (new File(source)).isDirectory();
        if (isDirectory) {
            String [] entries = listEntries(source);
            long totalSize = 0;
            for (int i = 0; i < entries.length; i++) {
                totalSize +=
                    getTreeSizeDifference(source + '/' + entries[i], destination + '/' + entries[i]);
            }
            return totalSize;
        }
        return getSizeDifference(source, destination);
    }

    // true when no stream can be opened for the source, as is the case for asset directories
    public boolean exists(String source) {
        InputStream input = null;
        try {
            input = openStream(source);
            // openStream either throws or returns a new wrapper, so this yields false when opening
            // works, and the catch gives true when it fails.
            return input == null;
        } catch (Exception e) {
            return true;
        } finally {
            if (input != null) {
                try { input.close(); } catch (Exception e) { /* ignore */ }
            }
        }
    }

    /* abstract */
    protected abstract String [] listAssets(String path) throws IOException;
    /**
     * 7 is the length of "assets:", so listAssets gets the path after the prefix; an IOException
     * from it becomes unchecked.
     */
    public String [] listEntries(String source) {
        try {
            source = resolve(source);
            return source.startsWith("assets:")
                   ? listAssets(source.substring(7))
                   : listFiles(source);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected abstract InputStream openAssetStream(String path) throws IOException;
    /**
     * Both sources are wrapped the same way, so callers get a buffered DataInputStream whatever
     * the origin.
     */
    public DataInputStream openStream(String source) {
        try {
            source = resolve(source);
            InputStream input =
                source.startsWith("assets:")
                ? openAssetStream(source.substring(7))
                : openFile(source);
            return new DataInputStream(new BufferedInputStream(input));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resolves first, so the returned path is the resolved one with any "assets:" prefix removed.
     */
    public String stripPrefix(String source) {
        source = resolve(source);
        if (source.startsWith("assets:")) {
            source = source.substring(7);
        }
        return source;
    }

}
