/*
 * Holds the outcome of a connection validation as fixed values: a pass flag and, for failures, a
 * message, error type and exception text. The private constructor means instances come only from
 * the static factories. success leaves the three failure fields null, and the Throwable overload
 * turns its cause into stack trace text.
 */
package org.mule.tooling.agent.rest.client;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.mule.runtime.api.message.ErrorType;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;

public final class ImmutableConnectionValidationResult implements ConnectionValidationResult {

    private final boolean validationStatus;

    private final String message;

    private final ErrorType errorType;

    /**
     * Stored as text rather than a Throwable, so getException returns either a rendered stack
     * trace or whatever string the caller passed in.
     */
    private final String exception;

    private ImmutableConnectionValidationResult(boolean validationStatus, String message, ErrorType errorType, String exception) {
        this.validationStatus = validationStatus;
        this.message = message;
        this.errorType = errorType;
        this.exception = exception;
    }

    public static ImmutableConnectionValidationResult success() {
        return new ImmutableConnectionValidationResult(true, null, null, null);
    }

    public static ImmutableConnectionValidationResult failure(String message, ErrorType errorType, String exception) {
        return new ImmutableConnectionValidationResult(false, message, errorType, exception);
    }

    /**
     * ExceptionUtils.getStackTrace renders the full printed trace of the cause, including nested
     * causes, as one string.
     */
    public static ImmutableConnectionValidationResult failure(String message, ErrorType errorType, Throwable cause) {
        return new ImmutableConnectionValidationResult(false, message, errorType, ExceptionUtils.getStackTrace(cause));
    }

    @Override
    public boolean isValid() {
        return validationStatus;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public ErrorType getErrorType() {
        return errorType;
    }

    @Override
    public String getException() {
        return exception;
    }
}
