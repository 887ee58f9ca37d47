/*
 * Null-aware inequality test: two nulls count as equal, one null counts as different, and
 * otherwise equals decides.
 */
package org.mule.tooling.ui.widgets.util;

public class ComparatorUtils {

    public static <T> boolean different(T value1, T value2) {
        if (value1 == null || value2 == null) {
            if (value1 != value2) {
                return true;
            }
        } else {
            return !value1.equals(value2);
        }
        return false;
    }

}
