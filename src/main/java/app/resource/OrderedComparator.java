/*
 * Orders names by their position in a list read from _order.txt. Listed names come first, in list
 * order, and unlisted names follow in case-insensitive order; with a null list, every name is
 * compared case-insensitively. indexOf matches exactly and is case-sensitive, and it scans the
 * whole list on each comparison.
 */
package app.resource;

import java.util.ArrayList;
import java.util.Comparator;

class OrderedComparator implements Comparator {

    ArrayList order;

    OrderedComparator(ArrayList order) {
        this.order = order;
    }

    public int compareByOrder(String s1, String s2) {
        if ( order == null ) {
            return s1.compareToIgnoreCase(s2);
        } else {
            int i1 = order.indexOf(s1), i2 = order.indexOf(s2);
            if ( i1 == -1 && i2 == -1 ) { 
                return s1.compareToIgnoreCase(s2.toLowerCase(Locales.ENGLISH));
            } else if ( i1 == -1 ) {
                return 1;
            } else if ( i2 == -1 ) {
                return -1;
            } else if ( i1 == i2 ) {
                return 0;
            } else if ( i1 > i2 ) {
                return 1;
            } else {
                return -1;
            }
        }
    }
 
    public int compare(Object s1, Object s2) {
        return compareByOrder((String)s1, (String)s2);
    }

}
