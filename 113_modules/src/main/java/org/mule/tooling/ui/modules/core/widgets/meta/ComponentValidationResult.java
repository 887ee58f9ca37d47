package org.mule.tooling.ui.modules.core.widgets.meta;

/**
 * Holds a validation message and an int mark type. Both stay mutable through the setters after
 * construction.
 */
public class ComponentValidationResult {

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
        validationMessage = message;
        validationMarkType = type;
    }
}
