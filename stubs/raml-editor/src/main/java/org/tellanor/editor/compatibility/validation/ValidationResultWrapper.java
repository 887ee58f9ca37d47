// Stand-in for outside code: one error found in a RAML document or in a file it includes.
package org.tellanor.editor.compatibility.validation;

public class ValidationResultWrapper {

    private final String message;
    private final ErrorInfoWrapper errorInfo;

    public ValidationResultWrapper(String message, ErrorInfoWrapper errorInfo) {
        this.message = message;
        this.errorInfo = errorInfo;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Whether the error lies in an included file rather than in the root document.
     */
    public boolean isInclude() {
        return errorInfo.getIncludeName() != null;
    }

    public ErrorInfoWrapper getErrorInfo() {
        return errorInfo;
    }

    @Override
    public String toString() {
        return message;
    }
}
