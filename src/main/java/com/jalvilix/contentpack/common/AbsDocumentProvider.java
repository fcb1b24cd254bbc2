/*
 * Exposes app storage to the platform document picker as one root, through the DocumentsProvider
 * callbacks. Document ids are paths relative to AppDirs.tempDir, or "assets:" paths, with each
 * slash replaced by "%XX%". resolvePath turns an id back into a path, and encodeDocumentId does
 * the reverse. Each folder key from the subclass's PackDescriptor is a sub-root: findRootIndex
 * maps an id to the key whose root path is its longest prefix, or to -999 at the top level.
 * Queries fill MatrixCursor rows through addRow, and openDocument copies assets into a cache under
 * the data directory before handing out a descriptor. Every path lookup blocks until AppDirs is
 * populated.
 */
package com.jalvilix.contentpack.common;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import app.resource.AppDirectories;
import app.resource.AppDirs;
import app.resource.FileUtils;
import app.resource.Locales;
import app.resource.ResourceHelper;
import app.resource.ThreadUtils;
import packinfo.PackDescriptor;
import packinfo.StringIds;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses supply getProviderInfo; its folderKeys set the sub-roots, and its packageName and
 * iconRes shape the one root row.
 */
@SuppressWarnings("JavaDoc")
public abstract class AbsDocumentProvider extends DocumentsProvider {
    
    /**
     * Set once queryChildDocuments has classified rootIds; until then the two flags below are not
     * meaningful.
     */
    private volatile boolean rootsScanned = false;
    private boolean hasFileRoots = false;
    private boolean hasAssetRoots = false;

    // Use these as the default columns to return information about a root if no specific
    // columns are requested in a query.
    private final static String [] rootProjection =
        new String[] { Root.COLUMN_ROOT_ID, Root.COLUMN_ICON, Root.COLUMN_TITLE, Root.COLUMN_SUMMARY,
                       Root.COLUMN_MIME_TYPES, Root.COLUMN_FLAGS, Root.COLUMN_DOCUMENT_ID };

    // Use these as the default columns to return information about a document if no specific
    // columns are requested in a query.
    private final static String [] documentProjection =
        new String[] { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_ICON,
                       Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SUMMARY,
                       Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS,
                       Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED };

    /**
     * Filled in onCreate and only read afterwards.
     */
    private int [] rootIds;
    private String rootKey;
    private String rootId;
    private String mimeTypes;
    private int rootIcon;
    private String rootTitle;
    
    /**
     * Add a representation of a file to a cursor.
     *
     * @param result the cursor to add the row to
     * @param resolvedPath the resolved path of the file or directory
     * @param displaySpec the display name, or null to derive it from the path
     * @param folderType the folder type provided before the root path
     * @throws java.io.FileNotFoundException
     */
    private void addRow(MatrixCursor result, String resolvedPath, String displaySpec, int folderType)
                        throws FileNotFoundException {
        boolean isDirectory;
        boolean exists;
        long size;
        long lastModified;
        // File paths are measured through java.io.File. Asset paths go through storage, where
        // exists() (true when no stream opens) stands for a directory, existence is assumed, and a
        // modification time of 0 means unknown.
        if (FileUtils.isFilePath(resolvedPath)) {
            File file = new File(resolvedPath);
            isDirectory = file.isDirectory();
            exists = file.exists();
            size = file.length();
            lastModified = file.lastModified();
        } else {
            isDirectory = AppDirs.storage.exists(resolvedPath);
            exists = true;
            size = AppDirs.storage.getSize(resolvedPath);
            lastModified = 0;
        }
        // Only file paths can fail here, since asset paths are assumed to exist.
        if (!exists) {
            throw new FileNotFoundException("ERROR: File or Directory not found");
        }
        String shortDescX = null;
        String descX = null;
        String mimeType = null;
        // -999 marks the top level, which gets no summary; a key missing from the switch also
        // leaves both labels null.
        if (folderType != -999) {
            switch (folderType) {
                case 0:
                case 2:
                    // Each case puts a fixed label before the folder type label, and descX is the
                    // same text with an 's' appended, the plural used for directories.
                    shortDescX = "G-Stomper Studio " + FileUtils.getFolderTypeLabel(folderType, false);
                    descX = shortDescX + 's';
                    break;
                case 3:
                case 4:
                    shortDescX = "G-Stomper " + FileUtils.getFolderTypeLabel(folderType, false);
                    descX = shortDescX + 's';
                    break;
                case 6:
                    shortDescX = "G-Stomper VA-Beast " + FileUtils.getFolderTypeLabel(folderType, false);
                    descX = shortDescX + 's';
                    break;
                case 7:
                    shortDescX = "G-Stomper Rhythm " + FileUtils.getFolderTypeLabel(folderType, false);
                    descX = shortDescX + 's';
                    break;
                case 8:
                case 9:
                    shortDescX = "G-Stomper Producer " + FileUtils.getFolderTypeLabel(folderType, false);
                    descX = shortDescX + 's';
                    break;
            }
        }
        String displayName;
        if (isDirectory) {
            displayName = displaySpec==null ? FileUtils.getFileName(resolvedPath) : displaySpec;
            mimeType = Document.MIME_TYPE_DIR;
        } else {
            displayName = displaySpec == null
                          ? FileUtils.getBaseName(resolvedPath) + FileUtils.getExtension(resolvedPath)
                          : displaySpec;
            mimeType = FileUtils.getMimeType(resolvedPath);
            // Files with a known type other than WAV or AIFF get the singular label as summary;
            // those two types and unknown types get none.
            if (mimeType != null &&
                !mimeType.equals("audio/x-wav") && !mimeType.equals("audio/x-aiff")) {
                descX = shortDescX;
            } else {
                descX = null;
            }
        }
        // File paths are made relative to the base path before encoding, so ids never carry the
        // absolute prefix.
        String documentId = encodeDocumentId(resolvedPath);
        String summary = descX;
        MatrixCursor.RowBuilder row = result.newRow();
        // These columns are required
        row.add(Document.COLUMN_DOCUMENT_ID, documentId);
        row.add(Document.COLUMN_ICON, null);
        row.add(Document.COLUMN_DISPLAY_NAME, displayName);
        row.add(Document.COLUMN_SUMMARY, summary);
        row.add(Document.COLUMN_MIME_TYPE, mimeType);
        // No flags are set, so nothing beyond reading is advertised for any document.
        int flags = 0;
        row.add(Document.COLUMN_FLAGS, flags);
        // COLUMN_SIZE is required, but can be null
        row.add(Document.COLUMN_SIZE, size == 0 ? null : size);
        // COLUMN_LAST_MODIFIED is required, but can be null
        row.add(Document.COLUMN_LAST_MODIFIED, lastModified == 0 ? null : lastModified);
    }

    /**
     * Rejects any id containing a ".." segment, after decoding and turning backslashes into
     * slashes: "a%XX%..%XX%b" decodes to "a/../b" and is refused. It reports this as not found.
     */
    private static void checkPathSegments(String documentId) throws FileNotFoundException {
        String path = decodeSeparators(documentId).replace('\\', '/');
        if (path.startsWith("assets:")) {
            path = path.substring(7);
        }
        for (String segment : path.split("/")) {
            if (segment.equals("..")) {
                throw new FileNotFoundException("ERROR: File or Directory not found");
            }
        }
    }

    /**
     * Asset ids come back as the decoded "assets:" path; all others are joined onto the base path,
     * so "x%XX%y" becomes the base path joined with "x/y".
     */
    private static String resolvePath(String documentId) {
        String basePath = getBasePath();
        String path = decodeSeparators(documentId);
        if (path.startsWith("assets:")) {
            return path;
        } else {
            return FileUtils.joinPath(basePath, path);
        }
    }

    /**
     * Look up the mapped root the path contained in the given document id.
     *
     * @param documentId the document id containing the path.
     * @return the mapped root
     */
    private int findRootIndex(String documentId) {
        // waits until the directories are available
        getBasePath();
        String docIdNormalized = decodeSeparators(documentId);
        int result = -999;
        int rootLength = 0;
        // File roots are matched as rootId, a slash and the key's unsupportedFolderType text;
        // asset roots are matched by their path resolved through storage.
        String idAndSep = rootId + '/';
        for (int type : rootIds) {
            String path = FileUtils.getAssetsPath(type);
            String rootPath =
                FileUtils.isFilePath(path)
                ? idAndSep + FileUtils.unsupportedFolderType(type)
                : AppDirs.storage.resolve(path);
            int rootLengthToTest = rootPath.length(); 
            // The longest matching root wins: with roots "r/a" and "r/a/b", the id "r/a/b/c"
            // matches both, and length 5 beats 3.
            if (rootLengthToTest > rootLength && docIdNormalized.startsWith(rootPath)) {
                result = type;
                rootLength = rootLengthToTest;
            }
        }
        return result;
    }

    /**
     * @param documentId the encoded documentId
     * @return the original path containing dedicated separators
     */
    public static String decodeSeparators(String documentId) {
        // replaceAll takes a regex, but "%XX%" has no special characters, so it matches literally.
        return documentId.replaceAll("%XX%", "/");
    }

    /**
     * @param path The canonical system path
     * @return the encoded path without special characters and
     *         relative path, ready for further processing
     */
    public static String encodeDocumentId(String path) {
        // For file paths, backslashes in both the base path and the path become slashes. The base
        // path plus '/' is then cut when it is a prefix: with base "/t", "/t/a/b" becomes "a/b"
        // and is encoded as "a%XX%b". Asset paths skip that cut.
        if (!path.startsWith("assets:")) {
            String basePath;
            basePath = getBasePath();
            basePath += '/';
            // The regex "\\\\" matches one backslash.
            basePath = basePath.replaceAll("\\\\", "/");
            path = path.replaceAll("\\\\", "/");
            if (path.indexOf(basePath) == 0) {
                path = path.substring(basePath.length());
            }
        }
        return encodeSeparators(path);
    }

    /**
     * @param path The path containing dedicated separators
     * @return An encoded path without special characters, ready for prefix processing
     */
    public static String encodeSeparators(String path) {
        return path.replaceAll("/", "%XX%");
    }

    //--------------------------------------------------------------------------------------------//
    // Vitals

    protected abstract PackDescriptor getProviderInfo();

    /**
     * Polls every 200 ms with no time limit until AppDirs.dataDir and storage are set, then
     * returns the path from AppDirectories.getDataDir rather than the polled field.
     */
    private static String getAssetCachePath() {
        File dataDir = AppDirs.dataDir;
        ResourceHelper storage = AppDirs.storage;
        while (dataDir == null || storage == null) {
            ThreadUtils.sleep(200);
            dataDir = AppDirs.dataDir;
            storage = AppDirs.storage;
        }
        File dataDirCanonical = AppDirectories.getDataDir();
        return dataDirCanonical.getAbsolutePath();
    }

    /**
     * Polls the same way for tempDir and storage, and returns tempDir's absolute path.
     */
    private static String getBasePath() {
        File tempDir = AppDirs.tempDir;
        ResourceHelper storage = AppDirs.storage;
        while (tempDir == null || storage == null) {
            ThreadUtils.sleep(200);
            tempDir = AppDirs.tempDir;
            storage = AppDirs.storage;
        }
        AppDirectories.getDataDir();
        return tempDir.getAbsolutePath();
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        Resources resources = context.getResources();
        PackDescriptor providerInfo = getProviderInfo();
        int [] folderKeys = providerInfo.folderKeys;
        this.rootIds = folderKeys;
        // The MIME types are joined with '\n' only between items, so ["a","b"] gives "a\nb", the
        // form a root's MIME types column takes for several types.
        String [] types = FileUtils.getMimeTypesForFolders(folderKeys, false);
        StringBuffer allTypes = new StringBuffer();
        int typeCount = types.length;
        for (int i = 0; i < typeCount; i++) {
            if (allTypes.length()>0) {
                allTypes.append('\n');
            }
            allTypes.append(types[i]);
        }
        this.mimeTypes = allTypes.toString();
        this.rootId = resources.getString(StringIds.rootDocumentId);
        // A package "p" with root id "r" gives the root key "p_r".
        this.rootKey = providerInfo.packageName + '_' + rootId;
        this.rootIcon = providerInfo.iconRes;
        this.rootTitle = resources.getString(StringIds.rootTitle);
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // Create a cursor with either the requested fields, or the default projection if
        // "projection" is null.
        final MatrixCursor result = new MatrixCursor(projection == null ? rootProjection : projection);
        // Add Home directory
        MatrixCursor.RowBuilder row = result.newRow();
        // These columns are required
        row.add(Root.COLUMN_ROOT_ID, rootKey);
        row.add(Root.COLUMN_ICON, rootIcon);
        row.add(Root.COLUMN_TITLE, rootTitle);
        // Root.COLUMN_SUMMARY is optional
        row.add(Root.COLUMN_SUMMARY, null);
        // FLAG_LOCAL_ONLY marks the root as local to the device.
        // FLAG_SUPPORTS_SEARCH allows users to search within that document tree.
        int flags = Root.FLAG_LOCAL_ONLY | Root.FLAG_SUPPORTS_SEARCH;
        row.add(Root.COLUMN_FLAGS, flags);
        // COLUMN_MIME_TYPE is required. This doesn't declare explicitly what mime types are
        // available, but it can be used to restrict the mime types returned from
        // queryChildDocuments.
        row.add(Root.COLUMN_MIME_TYPES, mimeTypes);
        // Root.COLUMN_DOCUMENT_ID is optional.
        row.add(Root.COLUMN_DOCUMENT_ID, rootId);
        return result;
    }

    @Override
    public Cursor queryRecentDocuments(String rootId, String[] projection)
                                                          throws FileNotFoundException {
        return super.queryRecentDocuments(rootId, projection);
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection)
                                   throws FileNotFoundException {
        // Create a cursor with either the requested fields, or the default projection if
        // "projection" is null.
        MatrixCursor result = new MatrixCursor(projection==null ? documentProjection : projection);
        checkPathSegments(documentId);
        // The sub-root key is passed as the folder type, so the summary depends on which sub-root
        // holds the document.
        addRow(result, resolvePath(documentId), null, findRootIndex(documentId));
        return result;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        // Create a cursor with either the requested fields, or the default projection if
        // "projection" is null.
        final MatrixCursor result = new MatrixCursor(projection == null ? documentProjection : projection);
        checkPathSegments(parentDocumentId);
        String resolvedPath = resolvePath(parentDocumentId);
        int rootIndex = findRootIndex(parentDocumentId);
        String [] preList, postList;
        boolean isDirectory;
        boolean exists = true;
        // As in addRow, asset paths are taken to exist, and exists() stands for "is a directory".
        if (FileUtils.isFilePath(resolvedPath)) {
            File file = new File(resolvedPath);
            isDirectory = file.isDirectory();
            exists = file.exists();
        } else {
            isDirectory = AppDirs.storage.exists(resolvedPath);
        }
        if (!exists) {
            throw new FileNotFoundException("ERROR: Directory not found");
        }
        if (!isDirectory) {
            throw new FileNotFoundException("ERROR: Directory not found : File with the same name found instead");
        }
        // -999 means the parent is the top level, so its children are the sub-roots themselves
        // rather than a plain listing.
        if (rootIndex == -999) {
            // Which kinds of roots exist depends only on rootIds, so the scan runs once and is
            // cached; the flag is set last, so another thread that sees it also sees the kinds.
            if (!rootsScanned) {
                boolean hasFileRoots = false;
                boolean hasAssetRoots = false;
                for (int type : this.rootIds) {
                    if (FileUtils.isFilePath(FileUtils.getAssetsPath(type))) {
                        hasFileRoots = true;
                    } else {
                        hasAssetRoots = true;
                    }
                }
                this.hasFileRoots = hasFileRoots;
                this.hasAssetRoots = hasAssetRoots;
                this.rootsScanned = true;
            }
            List<String> entries = new ArrayList<>();
            String fileRootIdDir = rootId + '/';
            if (hasFileRoots) {
                preList = FileUtils.listEntries(resolvedPath, 21);
                int length = preList.length;
                for (int i = 0; i < length; i++) {
                    String fileRootId = preList[i];
                    String unencodedPath = fileRootIdDir + fileRootId;
                    String candidate = encodeSeparators(unencodedPath);
                    // A file entry is kept only when rootId, a slash and the entry map to some
                    // sub-root.
                    if (findRootIndex(candidate) != -999) {
                        entries.add(fileRootId);
                    }
                }
            }
            if (hasAssetRoots) {
                // Asset entries are checked and then kept with their "assets:" prefix, so later
                // steps can tell them apart.
                String [] assetPreList = FileUtils.listEntries("assets:", 21);
                int length = assetPreList.length;
                for (int i = 0; i < length; i++) {
                    String assetRootId = assetPreList[i];
                    String fullId = FileUtils.joinPath("assets:", assetRootId);
                    String encoded = encodeSeparators(fullId);
                    if (findRootIndex(encoded) != -999) {
                        entries.add(fullId);
                    }
                }
            }
            preList = new String [entries.size()];
            entries.toArray(preList);
            // The top level has no second listing.
            postList = new String[] {  };
        } else {
            // Inside a sub-root, two listings are shown, the one for key 21 first and then the one
            // for the sub-root's own key.
            preList = FileUtils.listEntries(resolvedPath, 21);
            postList = FileUtils.listEntries(resolvedPath, rootIndex);
        }
        for (String entry : preList) {
            boolean isTopLevel = rootIndex == -999;
            // Inside a sub-root, every entry is joined onto the parent path. At the top level, an
            // "assets:" entry is already a full path, and its display name drops the first 7
            // characters.
            boolean isFile = !entry.startsWith("assets:") || !isTopLevel;
            if (isFile) {
                String path = FileUtils.joinPath(resolvedPath, entry);
                addRow(result, path, entry, rootIndex);
            } else {
                String path = entry;
                String displaySpec = entry.substring(7);
                addRow(result, path, displaySpec, rootIndex);
            }
        }
        for (String entry : postList) {
            String path = FileUtils.joinPath(resolvedPath, entry);
            addRow(result, path, entry, rootIndex);
        }
        return result;
    }

    @Override
    public Cursor querySearchDocuments(String rootId, String query, String[] projection)
            throws FileNotFoundException {
        // Create a cursor with either the requested fields, or the default projection if
        // "projection" is null.
        final MatrixCursor result = new MatrixCursor(projection == null ? documentProjection : projection);
        // Both the query and each name are lowercased with an English locale, so matching ignores
        // case: "kick" matches "Kick_01".
        String lowerQuery = query.toLowerCase(Locales.ENGLISH);
        for (int typeKey : this.rootIds) {
            String rootAssetPath = FileUtils.getAssetsPath(typeKey);
            // Each sub-root is searched from its own path, with asset roots resolved through
            // storage first.
            String rootFilePath = !FileUtils.isFilePath(rootAssetPath)
                                  ? AppDirs.storage.resolve(rootAssetPath)
                                  : rootAssetPath;
            searchDirectory(rootFilePath, lowerQuery, typeKey, result);
        }
        return result;
    }

    /**
     * Depth first: the entries listed for key 21 are descended into before this directory's own
     * matches are added. An empty query matches every entry listed for key 23, since indexOf("")
     * is 0.
     */
    void searchDirectory(String resolvedPath, String query, int rootIndex, MatrixCursor result)
                         throws FileNotFoundException {
        final String [] preList = FileUtils.listEntries(resolvedPath, 21);
        final String [] postList = FileUtils.listEntries(resolvedPath, 23);
        for (String preEntry : preList) {
            String path = FileUtils.joinPath(resolvedPath, preEntry);
            searchDirectory(path, query, rootIndex, result);
        }
        for (String entry : postList) {
            String caseNeutral = entry.toLowerCase(Locales.ENGLISH);
            boolean matches = caseNeutral.indexOf(query) >= 0;
            if (matches) {
                String path = FileUtils.joinPath(resolvedPath, entry);
                addRow(result, path, entry, rootIndex);
            }
        }
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode,
                                             CancellationSignal signal) throws FileNotFoundException {
        checkPathSegments(documentId);
        String resolvedPath = resolvePath(documentId);
        // File documents open directly with the requested mode, and a missing file is reported as
        // not found.
        if (FileUtils.isFilePath(resolvedPath)) {
            File file = new File(resolvedPath);
            if (!file.exists()) {
                throw new FileNotFoundException("ERROR: File not found");
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        } else {
            // An asset is copied to "fsassets" under the data directory at its stripped path. A
            // copy already there is reused unchanged, so the copy happens only on first open. Any
            // failure becomes FileNotFoundException.
            String fileName;
            try {
                fileName = AppDirs.storage.stripPrefix(resolvedPath);
                String cachePathLocal = "fsassets";
                String cacheDirectory = FileUtils.joinPath(getAssetCachePath(), cachePathLocal);
                String targetPath = FileUtils.joinPath(cacheDirectory, fileName);
                String parentPath = FileUtils.getParentPath(targetPath);
                File parentDir = new File(parentPath);
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                File target = new File(targetPath);
                if (!target.exists()) {
                    AppDirs.storage.copyFile(resolvedPath, targetPath);
                }
                return ParcelFileDescriptor.open(target, ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                throw new FileNotFoundException("ERROR: Asset not found");
            }
        }
    }

    //--------------------------------------------------------------------------------------------//
    // Unmanaged

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder, CancellationSignal cancellationSignal) {
        // This and the methods below pass straight to the DocumentsProvider defaults.
        return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return super.isChildDocument(parentDocumentId, documentId);
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
                                    throws FileNotFoundException {
        return super.createDocument(parentDocumentId, mimeType, displayName);
    }

    @Override
    public String renameDocument(String documentId, String displayName)
                                    throws FileNotFoundException {
        return super.renameDocument(documentId, displayName);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        super.deleteDocument(documentId);
    }

    @Override
    public String copyDocument(String sourceDocumentId, String targetParentDocumentId)
            throws FileNotFoundException {
        return super.copyDocument(sourceDocumentId, targetParentDocumentId);
    }

    @Override
    public String moveDocument(String sourceDocumentId, String sourceParentDocumentId,
                               String targetParentDocumentId)
                               throws FileNotFoundException {
        return super.moveDocument(sourceDocumentId, sourceParentDocumentId, targetParentDocumentId);
    }

    @Override
    public void removeDocument(String documentId, String parentDocumentId)
            throws FileNotFoundException {
        super.removeDocument(documentId, parentDocumentId);
    }

    @Override
    public DocumentsContract.Path findDocumentPath(String parentDocumentId, String childDocumentId) {
        // Ids are full relative paths, so they are listed and never joined: the child alone, or
        // the parent and then the child.
        String [] ids = (parentDocumentId == null || parentDocumentId.length()<=0 || parentDocumentId.equals(childDocumentId))
                        ? new String[] { childDocumentId }
                        : new String[] { parentDocumentId, childDocumentId };
        // rootKey matches the root id reported by queryRoots. A parent "a" and child "a%XX%b" give
        // ["a", "a%XX%b"].
        return new DocumentsContract.Path(rootKey, Arrays.asList(ids));
    }

}
