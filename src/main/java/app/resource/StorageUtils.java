/*
 * Queries the app-specific external files directory given by getExternalFilesDir(null): its free
 * space in megabytes, and whether its storage is mounted writable. Each query looks up the
 * directory again.
 */
package app.resource;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class StorageUtils
{

    public static String RINGTONES_DIR = Environment.DIRECTORY_RINGTONES;
    public static String ALARMS_DIR = Environment.DIRECTORY_ALARMS;
    public static String NOTIFICATIONS_DIR = Environment.DIRECTORY_NOTIFICATIONS;
    public static String MUSIC_DIR = Environment.DIRECTORY_MUSIC;


    public static int getAvailableMegabytes(Context context)
    {
        final StatFs stat = createStatFs(context);
        return calcAvailableMegabytes(stat);
    }


    private static int calcAvailableMegabytes(final StatFs stat)
    {
        final long count = stat.getAvailableBlocksLong();
        final long size = stat.getBlockSizeLong();
        // The product is computed as a long before dividing by 1048576 (1024 × 1024). For example,
        // 250,000 blocks of 4096 bytes is 1,024,000,000 bytes, which gives 976 MB.
        return (int)((count * size) / 1048576);
    }


    public static File getExternalDir(Context context) {
        return queryExternalFilesDir(context);
    }


    private static StatFs createStatFs(Context context)
    {
		final File dir = getExternalDir(context);
		return new StatFs(dir.getAbsolutePath());
    }

    
    private static File queryExternalFilesDir(Context context) { return context.getExternalFilesDir(null); }

    
    public static boolean isExternalStorageReady(Context context)
    {
    	return isStorageMounted( getExternalDir(context) );
    }

    
	private static boolean isStorageMounted(File path)
	{
	    final String state = Environment.getExternalStorageState(path);
	    boolean mExternalStorageAvailable = false;
	    boolean mExternalStorageWriteable = false;
	    if ( Environment.MEDIA_MOUNTED.equals(state) )
		{
	        // We can read and write the media
	        mExternalStorageAvailable = mExternalStorageWriteable = true;
	    } else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) )
		{
	        // We can only read the media
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } else
		{
	        // Something else is wrong. It may be one of many other states, but all we need
	        //  to know is we can neither read nor write
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }
	    // Only media that is mounted and writable counts as ready; read-only media returns false.
	    return mExternalStorageAvailable && mExternalStorageWriteable;
	}
    
}
