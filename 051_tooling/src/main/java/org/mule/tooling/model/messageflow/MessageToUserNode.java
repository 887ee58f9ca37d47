/*
 * Flow entity with no backing XML element that holds a text for the user and notifies observers
 * when the text changes.
 */
package org.mule.tooling.model.messageflow;

public class MessageToUserNode extends MessageFlowEntity {
  protected String text;

  public MessageToUserNode() {
    super(null);
  }

  public String getText() {
    return text;
  }

  public void setText(String value) {
    if (different(text, value)) {
      text = value;
      notifyChanged("text");
    }
  }
}
