/*
 * Resolves the app's data directory from AppDirs.dataDir, creating it when needed, and builds
 * named subfolders beneath it. Each getter goes through getSubDir, which calls getDataDir first,
 * so the data directory exists before any subfolder does. AppDirs.dataDir must be set beforehand,
 * or a RuntimeException is thrown. When mkdirs fails, the code waits 200 ms and checks once more
 * before giving up. A plain file that holds the directory's name is deleted and the lookup is
 * retried.
 */
package app.resource;

import java.io.File;

public final class AppDirectories
{

    public static final File getSynthPresetsDir() {
        return getSubDir( "spsynthpresets" );
    }

    public static File getDataDir() {
        if ( AppDirs.dataDir == null ) { throw new RuntimeException( "Error: The dataDir is not defined!" ); }
        if ( !AppDirs.dataDir.exists() )
        {
            // mkdirs returns false if the directory already exists by then, so existence is
            // checked again after a pause instead of failing at once.
            if ( !AppDirs.dataDir.mkdirs() )
            {
                ThreadUtils.sleep( 200 );
                if ( !AppDirs.dataDir.exists() ) { throw new RuntimeException( "ERROR: could not create dataDir '" + AppDirs.dataDir.getAbsolutePath() + "'" ); }
            }
            return AppDirs.dataDir;
        }
        if ( !AppDirs.dataDir.isDirectory() ) { // file with same name exists?
            // After a successful delete, the recursive call goes through the creation path above.
            // If the delete fails, the method throws instead of looping.
            if ( AppDirs.dataDir.delete() ) { return getDataDir(); } else { throw new RuntimeException( "Error: There is a file with the dataDirName which cannot be deleted!" ); }
        }
        return AppDirs.dataDir;
    }

    private static File getSubDir(String dirName) {
        File dir = new File( getDataDir().getAbsolutePath() + "/" + dirName );
        if ( !dir.exists() )
        {
            if ( !dir.mkdirs() )
            {
                ThreadUtils.sleep( 200 );
                if ( !dir.exists() ) { throw new RuntimeException( "ERROR: could not create " + dirName ); }
            }
            return dir; // has been created
        }
        if ( !dir.isDirectory() ) { // file with same name exists?
            if ( dir.delete() ) { return getSubDir( dirName ); } else { throw new RuntimeException( "Error: There is a file named '" + dirName + "' which cannot be deleted!" ); }
        }
        return dir; // was already there
    }

    public static final File getPatternSetsDir() {
        return getSubDir( "patternsets" );
    }

    public static final File getPatternsDir() {
        return getSubDir( "patterns" );
    }

    public static final File getRhythmPatternsDir() {
        return getSubDir( "rhythmpatterns" );
    }

    public static final File getSoundSetsDir() {
        return getSubDir( "spsoundsets" );
    }

    public static final File getSamplePacksDir() {
        // Only the sample-packs folder gets a .nomedia marker. The marker is checked on every
        // call, and creation is skipped once it exists.
        File sp = getSubDir( "samplepacks" );
        createNoMedia( sp );
        return sp;
    }
    
    /*
     * Places an empty ".nomedia" marker file in the given folder (errors are ignored).
     */
    private static void createNoMedia(File sd) {
        sd = new File( sd.getAbsolutePath() + "/.nomedia" );
        if ( !sd.exists() ) {
            try {
                sd.createNewFile();
            } catch (Exception e) {}
        }
    }

    public static final File getSynthPatternsDir() { 
        return getSubDir( "synthpatterns" );
    }

}
