/*
 * Holds the fixed Locale used for case conversion when matching and ordering file names.
 */
package app.resource;

import java.util.Locale;

public final class Locales {

    public static final Locale ENGLISH = Locale.ENGLISH;

}
