package org.mule.tooling.utils;

import java.util.concurrent.Callable;

/**
 * Allows safe, silent running of code.
 *
 */
public class SilentRunner {

    /**
     * Shared handler that prints stack traces to stderr instead of logging through the plugin.
     */
    public static final ExceptionHandler silentHandler = new SilentHandler();

    /**
     * Runs the supplied {@link Callable} and catches any {@link Exception} it throws. In such case, exception is
     * handled using the supplied {@link ExceptionHandler} and a default return value is provided.
     */

    public static <T> T run(Callable<T> call, T defaultReturn, ExceptionHandler exceptionHandler) {
        // Only Exception is caught in these runners, so Errors still reach the caller.
        try {
            return call.call();
        } catch (Exception e) {
            exceptionHandler.handleException(e);
            return defaultReturn;
        }
    }

    /**
     * Runs the supplied {@link Callable} and catches any {@link Exception} it throws. In such case, exception is
     * logged through {@link #handleException(Exception)} and a default return value is provided.
     */
    public static <T> T run(Callable<T> call, T defaultReturn) {

        try {
            return call.call();
        } catch (Exception e) {
            handleException(e);
            // The default is returned as given on failure, even if it is null.
            return defaultReturn;
        }
    }

    /**
     * Runs the supplied {@link Callable} and catches any {@link Exception} it throws. In such case, exception is
     * logged through {@link #handleException(Exception)} and a given return value producer is used to
     * "eventually" return a value (that is, only if needed).
     */
    public static <T> T runOrElse(Callable<T> call, Producer<T> defaultReturn) {
        try {
            return call.call();
        } catch (Exception e) {
            handleException(e);
            // The fallback runs only after a failure. Exceptions thrown by the producer itself
            // propagate.
            return defaultReturn.call();
        }
    }

    /**
     * Runs the supplied {@link VoidCallable}, catching any {@link Exception} it throws. In such case, exception is
     * logged through {@link #handleException(Exception)}.
     */
    public static void run(VoidCallable runnable) {
        try {
            runnable.call();
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Runs the supplied {@link VoidCallable}, logging any {@link Exception} it throws together with the given
     * operation description.
     */
    public static void exec(VoidCallable runnable, String operationDescription) {
        try {
            runnable.call();
        } catch (Exception e) {
            handleException(operationDescription, e);
        }
    }

    /**
     * Handles a {@link Exception} which was thrown when doing some operation. Default implementation logs the
     * exception as an error through {@link UtilsPlugin}, mentioning the operation in which it happened.
     */
    protected static void handleException(String operationDescription, Exception e) {
        UtilsPlugin.logError("Error while doing " + operationDescription, e);
    }

    /**
     * Logs an unexpected {@link Exception} as an error through {@link UtilsPlugin}.
     */
    protected static void handleException(Exception e) {
        UtilsPlugin.logError("Unexpected error.", e);
    }

    /**
     * Handler of {@link Exception}s occuring on a {@link Callable}.
     */
    public interface ExceptionHandler {

        /**
         * Receives the exception after a call has failed. The runner then returns its default
         * value.
         */
        void handleException(Exception e);
    }


    /**
     * An {@link ExceptionHandler} which is silent; that is, it just prints the exception stack to stderr and no-op
     * once that's done.
     */
    public static class SilentHandler implements ExceptionHandler {

        @Override
        public void handleException(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of Runnable that may throw checked exceptions.
     */
    @FunctionalInterface
    public interface VoidCallable {

        void call() throws Exception;
    }
}
