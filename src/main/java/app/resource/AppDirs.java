/*
 * Static state shared by the resource classes. reset sets the directories and storage to null but
 * leaves ready unchanged.
 */
package app.resource;

import java.io.File;

public final class AppDirs
{

	
    public static File tempDir;
    public static boolean ready;
	public static ResourceHelper storage;
    public static File dataDir;
	

	public static void reset() {
		dataDir = null;
		tempDir = null;
        storage = null;
	}
	
}
