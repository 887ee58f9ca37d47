// Stand-in for outside code: org.mule.tooling.client.api.el.ValidationResult, with the members its callers use.
package org.mule.tooling.client.api.el;

import java.io.Serializable;
import java.util.List;

/** What checking a script found, in the order found. */
public class ValidationResult implements Serializable {

  private final List<ValidationMessage> messages;

  public ValidationResult(List<ValidationMessage> messages) {
    this.messages = messages;
  }

  public List<ValidationMessage> getMessages() {
    return messages;
  }
}
