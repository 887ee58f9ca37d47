package org.mule.tooling.ui.widgets.errors;

/**
 * An issue given by type, title, message and location, as IErrorCalculator and
 * IErrorListCalculator report them; the message is also its description.
 */
public class ErrorDescription extends ErrorItem {

    public ErrorDescription(ErrorType type, String title, String message, String location) {
        super(ErrorItem.builder().withErrorType(type).withTitle(title).withMessage(message).withDescription(message).withLocation(location));
    }
}
