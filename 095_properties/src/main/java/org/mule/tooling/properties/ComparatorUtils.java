/*
 * Null-safe inequality test: two nulls are equal, exactly one null is different, otherwise the
 * result negates equals.
 */
package org.mule.tooling.properties;

public class ComparatorUtils {

    public static <T> boolean different(T value1, T value2) {
        if (value1 == null || value2 == null) {
            if (value1 != value2) {
                return true;
            } else {
                return false;
            }
        } else {
            return (!value1.equals(value2));
        }
    }


}
