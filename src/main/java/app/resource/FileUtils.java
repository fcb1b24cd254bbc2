/*
 * Path-string helpers, folder-type lookups and directory listing for app resources. A path is
 * either a local file path or an "assets:" path served by AppDirs.storage; isFilePath tells them
 * apart, and listEntriesSorted sends local paths to listLocalFiles and asset paths through
 * storage. Integer folder types select MIME types, labels, asset roots and name filters through
 * parallel switch statements, so a new type must be added to each switch or those methods throw.
 * Listings are filtered by matchesFolderType and sorted by name, or by an optional _order.txt when
 * asked.
 */
package app.resource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

public final class FileUtils
{
    public static final Comparator NAME_COMPARATOR = new CaseInsensitiveComparator();
    
    private static final String[] audioMimeTypes = { "audio/x-wav", "audio/wav", "audio/x-aiff", "audio/aiff" };
    private static final String[] gspMimeTypes = { "application/gspe", "application/gsp" }; // xxx use constants
    private static final String[] rypMimeTypes = { "application/rype", "application/ryp" }; // xxx use constants
    private static final String[] vapMimeTypes = { "application/vape", "application/vap" }; // xxx use constants
    private static final String[] gssMimeTypes = { "application/gsse", "application/gss" }; // xxx use constants
    private static final String[] gsnMimeTypes = { "application/gsne", "application/gsn" }; // xxx use constants
    private static final String[] gsyMimeTypes = { "application/gsye", "application/gsy" }; // xxx use constants
    private static final String[] gppMimeTypes = { "application/gppe", "application/gpp" }; // xxx use constants
    private static final String[] gpcMimeTypes = { "application/gpce", "application/gpc" }; // xxx use constants
    static String[] allMimeTypes = null;


    /**
     * A parent ending in ':' or equal to "/" already ends in a separator. For example,
     * joinPath("assets:", "x") gives "assets:x" and joinPath("/a", "x") gives "/a/x".
     */
    public static String joinPath(String parent, String appended) {
        if ( parent.endsWith(":") || parent.equals("/") ) return parent + appended;
        else return parent + "/" + appended;
    }

    /**
     * Returns the last dot and everything after it, but only when that dot comes after the final
     * slash and has at least one character before it; otherwise it returns "". For example,
     * "/a/song.wav" gives ".wav", while "/a/.hidden" and "/a.b/c" give "".
     */
    public static String getExtension(String path) {
        int p = path.lastIndexOf('/');
        String ext = "";
        if ( p < 0 ) { // no slash
            if ( path.lastIndexOf('.') > p + 1 ) ext = path.substring(path.lastIndexOf('.')); 
        } else {
            if ( path.lastIndexOf('.') > p + 1 ) ext = path.substring(path.lastIndexOf('.')); 
        }
        return ext;
    }

    /**
     * Takes the text after the last '/', or after the last ':' when there is no slash. So
     * "assets:samples" gives "samples", and "kick.wav" is returned whole.
     */
    public static String getFileName(String path) {
        int p = path.lastIndexOf('/');
        String name = p < 0 ? path.substring(path.lastIndexOf(':') + 1) : path.substring(p + 1);
        return name;
    }

    /**
     * Only the exact lower-case extensions .wav, .aif and .aiff map to audio types. Any other
     * extension becomes "application/<ext>", so "x.gsp" gives "application/gsp". Null is returned
     * when there is no extension, using the same rule as getExtension.
     */
    public static String getMimeType(String path) {
        int pPath = path.lastIndexOf('/');
        int pExt = path.lastIndexOf('.');
        if ( pExt > pPath + 1 ) { // include file extension?
            String mimeType = path.substring(pExt); // = "extension"
            if ( ".wav".equals(mimeType) ) return "audio/x-wav";
            else if ( ".aif".equals(mimeType) || ".aiff".equals(mimeType) ) return "audio/x-aiff";
            else return "application/" + path.substring(pExt + 1);
        } else return null;
    }


    /**
     * Examples: "/a/b" gives "/a", "/b" gives "/", "assets:samples" gives "assets:", and "name"
     * gives "".
     */
    public static String getParentPath(String path) {
        
        int p = path.lastIndexOf('/');
        String parent = "";
        if ( p > 0 ) { // path with slash?
            parent = path.substring(0, p);
        } else if ( p == 0 ) { // absolute path with slash?
            parent = "/"; // root dir
        } else { // no slash?
            p = path.lastIndexOf(':');
            parent = path.substring(0, p + 1); // root dir (relative)
        }
        return parent;
    }

    /**
     * Strips the directory or asset prefix and the extension, so "/a/kick.wav" gives "kick". A
     * leading dot is not treated as an extension, so "/a/.hidden" gives ".hidden".
     */
    public static String getBaseName(String path) {
        int pSep = path.lastIndexOf('/');
        if ( pSep < 0 ) pSep = path.lastIndexOf(':');
        int pExt = path.lastIndexOf('.');
        String filePart = pExt > pSep + 1 ? path.substring(pSep + 1, pExt) : path.substring(pSep + 1); 
        return filePart; 
    }

    /**
     * Types 0 and 2 to 9 each map to a two-entry array, except type 5, which maps to four entries;
     * any other value, including 21 and 23, throws. The internal array itself is returned, so
     * callers must not modify it.
     */
    public static String[] getMimeTypesForFolder(int folder) {
        switch (folder) { // xxx use all-max data structure
            case 2: return gssMimeTypes;
            case 3: return gsnMimeTypes;
            case 4: return gsyMimeTypes;
            case 5: return audioMimeTypes;
            case 6: return vapMimeTypes;
            case 7: return rypMimeTypes;
            case 0: return gspMimeTypes;
            case 8: return gppMimeTypes;
            case 9: return gpcMimeTypes;
            default: throw new RuntimeException("ERROR: Unsupported folder type: " + folder);
        }
    }

    /**
     * The HashSet merges duplicates, and the order of the result is not defined. An empty input
     * gives only application/octet-stream when includeOctetStream is set, and an empty array
     * otherwise. An unsupported type throws before anything is returned.
     */
    public static String[] getMimeTypesForFolders(int[] directories, boolean includeOctetStream) {
        HashSet mimeTypesSet = new HashSet();
        for (int i = 0; i < directories.length; i++) {
            String[] itemMimeTypes = getMimeTypesForFolder(directories[i]);
            for (int mi = 0; mi < itemMimeTypes.length; mi++) 
                mimeTypesSet.add(itemMimeTypes[mi]);
        }
        if ( includeOctetStream ) mimeTypesSet.add("application/octet-stream");
        String[] mimeTypes = new String[mimeTypesSet.size()];
        mimeTypesSet.toArray(mimeTypes);
        return mimeTypes;
    }

    /**
     * The total length must match the copied arrays, or mimeTypes overflows or keeps null slots.
     */
    public static String[] getAllMimeTypes() {
        // Eight two-entry arrays plus four audio types give 20 slots.
        if ( allMimeTypes == null ) {
            String[] mimeTypes = new String[
                    gspMimeTypes.length + gssMimeTypes.length + gsnMimeTypes.length + gsyMimeTypes.length
                    + audioMimeTypes.length + vapMimeTypes.length + rypMimeTypes.length
                    + gppMimeTypes.length + gpcMimeTypes.length];
            int pos = 0;
            for (String mimeType: gspMimeTypes) mimeTypes[pos++] = mimeType;
            for (String mimeType: gssMimeTypes) mimeTypes[pos++] = mimeType;
            for (String mimeType: gsnMimeTypes) mimeTypes[pos++] = mimeType;
            for (String mimeType: gsyMimeTypes) mimeTypes[pos++] = mimeType;
            for (String mimeType: audioMimeTypes) mimeTypes[pos++] = mimeType;
            for (String mimeType: vapMimeTypes) mimeTypes[pos++] = mimeType;
            for (String mimeType: rypMimeTypes) mimeTypes[pos++] = mimeType;
            for (String mimeType: gppMimeTypes) mimeTypes[pos++] = mimeType;
            for (String mimeType: gpcMimeTypes) mimeTypes[pos++] = mimeType;
            allMimeTypes = mimeTypes;
        }
        return allMimeTypes;
    }


    /**
     * Still sorts by name, but never reads _order.txt.
     */
    public static String[] listEntries(String folder, int folderType) {
        return listEntriesSorted(folder, folderType, false);
    }


    public static String[] listEntriesSorted(String folder, int folderType, boolean sort)
    {
        // Any path not starting with "assets:" is listed from the local file system. Asset paths
        // need AppDirs.storage to be set.
        if ( FileUtils.isFilePath(folder) ) { // real file?
            return listLocalFiles(new File(folder), folderType, sort, true);
        } else { // assets:samples?
            String[] files = AppDirs.storage.listEntries(folder);
            // Storage can give null here, and null is passed on; the local branch returns an empty
            // array instead.
            if ( files == null ) return null; // xxx could have a non-silent flag for this..
            ArrayList results = new ArrayList( files.length );
            for ( String fileName: files )
            {
                switch (folderType)
                {
                    case 21: // directories
                        // storage.exists on the joined path decides which entries are kept: type
                        // 21 keeps names for which it is true, and every other type keeps names
                        // for which it is false.
                        if ( AppDirs.storage.exists(FileUtils.joinPath(folder, fileName)) && FileUtils.matchesFolderType(fileName, folderType) ) results.add( fileName );
                        break;

                    case 23:
                        if ( !AppDirs.storage.exists(FileUtils.joinPath(folder, fileName)) && FileUtils.matchesFolderType(fileName, folderType) ) results.add( fileName );
                        break;

                    default:
                        if ( !AppDirs.storage.exists(FileUtils.joinPath(folder, fileName)) && FileUtils.matchesFolderType(fileName, folderType) ) results.add( fileName );
                        break;
                }
            }
            String[] r = (String[])results.toArray( new String[ results.size() ] );
            // An empty result is not sorted. With sort set, the folder's _order.txt decides the
            // order, and name order is the fallback when that file is missing or has no lines.
            if ( r.length > 0 )
            {
                if ( sort )
                {
                    ArrayList order = readOrderFile(folder);
                    Arrays.sort( r, order != null ? new OrderedComparator(order) : NAME_COMPARATOR );
                } else Arrays.sort( r, NAME_COMPARATOR );
            }
            return r;
        }
    }
    

    /**
     * A null from listFiles, for a non-directory or an unreadable one, becomes an empty array, so
     * this method never returns null. Type 21 keeps subdirectories, type 23 keeps files not
     * starting with a dot, and other types keep files with a matching extension. When
     * withFileSuffix is false, the last extension is removed, so "kick.wav" becomes "kick".
     */
    private static String[] listLocalFiles(File folder, int folderType, boolean sort, boolean withFileSuffix) {
        File[] files = folder.listFiles();
        if ( files == null ) files = new File[] {};
        ArrayList results = new ArrayList( files.length );
        for (File file: files) {
            String fileName = file.getName();
            switch (folderType) {
                case 21: // directories
                    if ( file.isDirectory() && FileUtils.matchesFolderType(fileName, folderType) ) results.add( fileName );
                    break;
                    
                case 23:
                    if ( file.isFile() && FileUtils.matchesFolderType(fileName, folderType) ) results.add( fileName );
                    break;
                    
                default:
                    if ( file.isFile() && FileUtils.matchesFolderType(fileName, folderType) )
                    {
                        if ( withFileSuffix ) results.add( fileName );
                        else results.add( fileName.substring( 0, fileName.lastIndexOf(".") ) );
                    }
                    break;
            }
        }
        String[] r = (String[])results.toArray( new String[ results.size() ] );
        if ( r.length > 0 )
        {
            if ( sort )
            {
                // The order file is read through AppDirs.storage, even for a local folder, using
                // the folder's absolute path.
                ArrayList order = readOrderFile( folder.getAbsolutePath() );
                Arrays.sort( r, order != null ? new OrderedComparator(order) : NAME_COMPARATOR );
            }
            else Arrays.sort( r, NAME_COMPARATOR );
        }
        return r;
    }


    /**
     * Non-breaking spaces and a non-breaking hyphen keep each label on one line. Setting others
     * adds "(Embedded Samples)" for every type except 5, and types 0, 6 and 7 share the label
     * "Pattern".
     */
    public static String getFolderTypeLabel(int folder, boolean others) {
        switch (folder) {
            case 2: return others ? "Pattern\u00a0Set\u00a0(Embedded\u00a0Samples)" : "Pattern\u00a0Set";
            case 3: return others ? "Sound\u00a0Set\u00a0(Embedded\u00a0Samples)" : "Sound\u00a0Set";
            case 4: return others ? "VA\u2011Beast\u00a0Preset\u00a0(Embedded\u00a0Samples)" : "VA\u2011Beast\u00a0Preset";
            case 5: return "Sample";
            case 6: return others ? "Pattern\u00a0(Embedded\u00a0Samples)" : "Pattern";
            case 7: return others ? "Pattern\u00a0(Embedded\u00a0Samples)" : "Pattern";
            case 8: return others ? "Project\u00a0(Embedded\u00a0Samples)" : "Project";
            case 9: return others ? "Scene\u00a0(Embedded\u00a0Samples)" : "Scene";
            case 0: return others ? "Pattern\u00a0(Embedded\u00a0Samples)" : "Pattern";
            default: throw new RuntimeException("ERROR: Unsupported folder type: " + folder);
        }
    }


    /**
     * Each root starts with "assets:", so isFilePath is false for it and its listings go through
     * AppDirs.storage.
     */
    public static String getAssetsPath(int folderType) {
        switch (folderType) {
            case 2: return "assets:patternsets";
            case 3: return "assets:soundsets";
            case 4: return "assets:synthpresets";
            case 5: return "assets:samples";
            case 6: return "assets:synthpatterns";
            case 7: return "assets:rhythmpatterns";
            case 8: return "assets:gprdprojects";
            case 9: return "assets:grpdscenes";
            case 0: return "assets:patterns";
            default: throw new RuntimeException("ERROR: Unsupported folder type: " + folderType);
        }
    }


    /**
     * Declared to return a String but only throws, so it can be used where an expression is
     * expected.
     */
    public static String unsupportedFolderType(int folderType) {
        throw new RuntimeException("ERROR: Unsupported folder type: " + folderType);
    }


    public static boolean isFilePath(String path) {
        return !path.startsWith("assets:");
    }


    /**
     * Types 21 and 23 accept any name not starting with a dot. The content types match a
     * case-insensitive suffix and also accept the extension with an added "e", for example ".gss"
     * or ".gsse" for type 2; type 5 has no such variant. The fixed English locale keeps
     * lower-casing independent of the device locale.
     */
    public static boolean matchesFolderType(String entry, int folder) {
        switch (folder) 
        {
            case 21:
                return !entry.startsWith(".");

            case 23:
                return !entry.startsWith(".");
                
            case 2:
                return entry.toLowerCase(Locales.ENGLISH).endsWith( ".gss" ) || entry.toLowerCase(Locales.ENGLISH).endsWith( ".gsse" );

            case 3:
                return entry.toLowerCase(Locales.ENGLISH).endsWith( ".gsn" ) || entry.toLowerCase(Locales.ENGLISH).endsWith( ".gsne" );

            case 4:
                return entry.toLowerCase(Locales.ENGLISH).endsWith( ".gsy" ) || entry.toLowerCase(Locales.ENGLISH).endsWith( ".gsye" );
                
            case 5:
                return entry.toLowerCase(Locales.ENGLISH).endsWith( ".wav" ) || entry.toLowerCase(Locales.ENGLISH).endsWith( ".aif" ) ||
                        entry.toLowerCase(Locales.ENGLISH).endsWith( ".aiff" );

            case 6:
                return entry.toLowerCase(Locales.ENGLISH).endsWith( ".vap" ) || entry.toLowerCase(Locales.ENGLISH).endsWith( ".vape" );

            case 7:
                return entry.toLowerCase(Locales.ENGLISH).endsWith( ".ryp" ) || entry.toLowerCase(Locales.ENGLISH).endsWith( ".rype" );

            case 8:
                return entry.toLowerCase(Locales.ENGLISH).endsWith( ".gpp" ) || entry.toLowerCase(Locales.ENGLISH).endsWith( ".gppe" );

            case 9:
                return entry.toLowerCase(Locales.ENGLISH).endsWith( ".gpc" ) || entry.toLowerCase(Locales.ENGLISH).endsWith( ".gpce" );

            case 0:
                return entry.toLowerCase(Locales.ENGLISH).endsWith( ".gsp" ) || entry.toLowerCase(Locales.ENGLISH).endsWith( ".gspe" );
                
            default: throw new RuntimeException("ERROR: Unsupported folder type: " + folder);
        }
    }


    /**
     * Reads one trimmed name per line, in file order. A missing or unreadable file, or one with no
     * lines, gives null. A file with only blank lines gives a list of empty strings. Both the
     * reader and the stream are closed in finally.
     */
    private static ArrayList readOrderFile(String dataPath) {
        ArrayList order;
        BufferedReader in = null;
        InputStream inStream = null;
        try {
            String path = FileUtils.joinPath( dataPath, "_order.txt" );
            inStream = AppDirs.storage.openStream(path);
            in = new BufferedReader(new InputStreamReader(inStream));
            order = new ArrayList();
            String line;
            while ((line = in.readLine()) != null) order.add(line.trim());
            if (order.size() == 0) return null;
            return order;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (inStream != null) inStream.close();
            } catch (IOException e1) {}
        }
    }

    
}
