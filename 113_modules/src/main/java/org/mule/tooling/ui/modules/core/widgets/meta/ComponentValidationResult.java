package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Collections;

import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.Severity;

/**
 * Holds a validation message and an int mark type. Both stay mutable through the setters after
 * construction. As a Message it carries the text and the severity of that mark type.
 */
public class ComponentValidationResult extends Message {

    private String validationMessage;
    private int validationMarkType;

    public String getValidationMessage() {
        return validationMessage;
    }

    public void setValidationMessage(String validationMessage) {
        this.validationMessage = validationMessage;
    }

    public int getValidationMarkType() {
        return validationMarkType;
    }

    public void setValidationMarkType(int validationMarkType) {
        this.validationMarkType = validationMarkType;
    }
    
    public ComponentValidationResult(String message, int type) {
        super(message, Severity.fromCode(type), null, -1, Collections.<String, Object>emptyMap(), null);
        validationMessage = message;
        validationMarkType = type;
    }
}
