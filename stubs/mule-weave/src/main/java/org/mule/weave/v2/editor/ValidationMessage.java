// Stand-in for outside code: org.mule.weave.v2.editor.ValidationMessage, with the members its callers use.
package org.mule.weave.v2.editor;

import org.mule.weave.v2.parser.Message;
import org.mule.weave.v2.parser.location.WeaveLocation;

/** One finding of a check: where, what, and the fixes offered for it. */
public class ValidationMessage {

  private final WeaveLocation location;
  private final Message message;
  private final QuickFix[] quickFix;

  public ValidationMessage(WeaveLocation location, Message message, QuickFix[] quickFix) {
    this.location = location;
    this.message = message;
    this.quickFix = quickFix;
  }

  public WeaveLocation location() {
    return location;
  }

  public Message message() {
    return message;
  }

  public QuickFix[] quickFix() {
    return quickFix;
  }
}
