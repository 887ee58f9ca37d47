/*
 * Holds the outcome of a DataWeave run or validation in final fields, with two factories. One maps
 * a preview response; the other keeps only the error-severity messages of a validation result.
 * Both factories set the classpath-error flag to false, and isExceptionError always returns false.
 */
package org.mule.tooling.client.agent.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.tooling.client.ToolingDataWeaveExecutionError;
import org.mule.tooling.client.api.DataWeaveExecutionError;
import org.mule.tooling.client.api.DataWeaveExecutionResponse;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewResponse;
import org.mule.tooling.client.api.el.Location;
import org.mule.tooling.client.api.el.Position;
import org.mule.tooling.client.api.el.Severity;
import org.mule.tooling.client.api.el.ValidationMessage;
import org.mule.tooling.client.api.el.ValidationResult;

public class DefaultAgentDataWeaveExecutionResponse implements DataWeaveExecutionResponse {

    private final boolean valid;
    private final Optional<String> result;
    private final boolean classpathError;
    private final List<DataWeaveExecutionError> errors;

    /**
     * Values are stored as passed, and getErrors returns the same list object without copying it.
     */
    public DefaultAgentDataWeaveExecutionResponse(boolean valid, Optional<String> result, boolean classpathError, List<DataWeaveExecutionError> errors) {
        this.valid = valid;
        this.result = result;
        this.classpathError = classpathError;
        this.errors = errors;
    }

    @Override
    public Optional<String> getResult() {
        return result;
    }

    @Override
    public boolean isSuccess() {
        return valid;
    }

    @Override
    public boolean isClasspathError() {
        return classpathError;
    }

    @Override
    public boolean isExceptionError() {
        return false;
    }

    @Override
    public List<DataWeaveExecutionError> getErrors() {
        return errors;
    }

    /**
     * A null preview result becomes an empty Optional. A valid preview has no errors, while an
     * invalid one gets a single error that carries only the preview's error message, without
     * positions.
     */
    public static DefaultAgentDataWeaveExecutionResponse from(DataWeavePreviewResponse previewResponse) {
        return new DefaultAgentDataWeaveExecutionResponse(previewResponse.isValid(), Optional.ofNullable(previewResponse.getResult()), false, previewResponse.isValid() ?
                Collections.emptyList() :
                Arrays.asList(new DataWeaveExecutionError[]{ToolingDataWeaveExecutionError.builder().withMessage(previewResponse.getErrorMessage()).build()}
                )
        );
    }

    public static DefaultAgentDataWeaveExecutionResponse from(ValidationResult validationResponse) {
        // Success means there are no ERROR-severity messages. For example, two warnings and one
        // error give an unsuccessful response with one error, and the warnings are dropped;
        // warnings alone give success. The result is always empty here.
        List<ValidationMessage> errors = validationResponse.getMessages().stream().filter(message -> Severity.ERROR.equals(message.getSeverity())).collect(Collectors.toList());
        return new DefaultAgentDataWeaveExecutionResponse(errors.isEmpty(), Optional.empty(), false, errors.stream().map(DefaultAgentDataWeaveExecutionResponse::toDataWeaveExecutionError).collect(Collectors.toList()));
    }

    /**
     * Copies the message text plus the start offset, the start line and the end offset from the
     * message's location; no end line is set.
     */
    private static ToolingDataWeaveExecutionError toDataWeaveExecutionError(ValidationMessage validationError) {
        Location location = validationError.getLocation();
        Position startPosition = location.getStartPosition();
        Position endPosition = location.getEndPosition();
        return ToolingDataWeaveExecutionError.builder()
                .withStartIndex(startPosition.getOffset())
                .withStartLine(startPosition.getLine())
                .withEndIndex(endPosition.getOffset())
                .withMessage(validationError.getMessage())
                .build();
    }
}
