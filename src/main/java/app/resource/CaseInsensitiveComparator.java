/*
 * Orders strings with compareToIgnoreCase. compare casts its arguments, so a non-String element
 * throws ClassCastException.
 */
package app.resource;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator {

    public int compareIgnoreCase(String s1, String s2) {
        return s1.compareToIgnoreCase(s2);
    }

    public int compare(Object s1, Object s2) {
        return this.compareIgnoreCase((String)s1, (String)s2);
    }

}
