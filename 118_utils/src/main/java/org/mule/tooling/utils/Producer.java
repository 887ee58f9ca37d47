/*
 * Supplies a value from call() without declaring checked exceptions.
 */
package org.mule.tooling.utils;

public interface Producer<T> {
    T call();
}
