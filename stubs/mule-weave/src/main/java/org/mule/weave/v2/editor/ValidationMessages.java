// Stand-in for outside code: org.mule.weave.v2.editor.ValidationMessages, with the members its callers use.
package org.mule.weave.v2.editor;

/** The errors and warnings of a check. */
public class ValidationMessages {

  private final ValidationMessage[] errorMessage;
  private final ValidationMessage[] warningMessage;

  public ValidationMessages(ValidationMessage[] errorMessage, ValidationMessage[] warningMessage) {
    this.errorMessage = errorMessage;
    this.warningMessage = warningMessage;
  }

  public ValidationMessage[] errorMessage() {
    return errorMessage;
  }

  public ValidationMessage[] warningMessage() {
    return warningMessage;
  }
}
