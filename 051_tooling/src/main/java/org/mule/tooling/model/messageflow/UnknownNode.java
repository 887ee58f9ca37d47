/*
 * Holds an index, a raw content string and a boolean description flag for one flow entity. Each
 * setter notifies observers under its property name only when the value changes. A visitor is
 * dispatched to visitUnknownNode.
 */
package org.mule.tooling.model.messageflow;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;

public class UnknownNode extends MessageFlowEntity {
  protected int index;
  protected String content;
  protected boolean description;

  public UnknownNode() {
    // Passes a null element, so this instance has no backing element.
    this(null);
  }

  public UnknownNode(IElementWrapper element) {
    super(element);
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int value) {
    if (different(index, value)) {
      index = value;
      notifyChanged("index");
    }
  }

  public String getContent() {
    return content;
  }

  public void setContent(String value) {
    if (different(content, value)) {
      content = value;
      notifyChanged("content");
    }
  }

  /**
   * Unlike the String description on nodes, this description is only a boolean flag.
   */
  public void setDescription(boolean value) {
    if (different(description, value)) {
      description = value;
      notifyChanged("description");
    }
  }

  public boolean getDescription() {
    return description;
  }

  @Override
  public void accept(MessageFlowEntityVisitor visitor) {
    visitor.visitUnknownNode(this);
  }

}
