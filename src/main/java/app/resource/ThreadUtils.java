/*
 * Sleeps the current thread, turning an interrupt into an unchecked RuntimeException.
 */
package app.resource;

public final class ThreadUtils {
    
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

}
