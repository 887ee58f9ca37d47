/*
 * Runs a Callable and turns any exception into a return value through the handler, except
 * ToolingException, which is rethrown unchanged instead.
 */
package org.mule.tooling.client.internal.utils;

import java.util.concurrent.Callable;
import java.util.function.Function;

import org.mule.tooling.client.api.exception.ToolingException;

public class FunctionalUtils {

    public static <T> T executeHandling(Callable<T> callable, Function<Exception, T> exceptionHandler) {
        try {
            return callable.call();
        } catch (ToolingException e) {
            throw e;
        } catch (Exception e) {
            return exceptionHandler.apply(e);
        }
    }
}
