/*
 * Orders file-list entries, each a HashMap with a String under "filename", by that name.
 */
package ru.pelberia.wififilesender;

import java.util.Comparator;
import java.util.HashMap;

/**
 * <p>Class used to sort list of files in alphabetical order.</p>
 */
class FileNameComparator implements Comparator {
    /**
     * <p>Actual comparator function where alphabetical sorting is performed.</p>
     *
     * @param fn1 file entry 1
     * @param fn2 file entry 2
     * @return result of comparison
     */
    public int compareFileNames(HashMap fn1, HashMap fn2) {

        String s1 = (String) fn1.get("filename");
        String s2 = (String) fn2.get("filename");

        // String.compareTo compares UTF-16 code units, so the order is case-sensitive: "Zeta"
        // sorts before "apple" because 'Z' is 90 and 'a' is 97. An entry with no "filename" makes
        // this throw NullPointerException.
        return s1.compareTo(s2);
    }

    /**
     * <p>Common comparator used just to override standard behavior.</p>
     *
     * @param obj1 generilized firt operand
     * @param obj2 generilized second operand
     * @return result of comparison
     */
    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object obj1, Object obj2) {

        return compareFileNames((HashMap) obj1, (HashMap) obj2);
    }
}
