/*
 * Supplies a value from call(), which may throw any exception.
 */
package org.mule.tooling.utils;

public interface FailingProducer<T> {
    T call() throws Exception;
}
