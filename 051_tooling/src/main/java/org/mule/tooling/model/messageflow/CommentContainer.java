package org.mule.tooling.model.messageflow;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;

/**
 * An XML comment of a configuration shown on the canvas: standalone when it stands at the top level of the
 * configuration (beside the flows), else inside a flow's lane. Its element is the comment itself.
 */
public class CommentContainer extends Container {

  private final boolean standalone;

  public CommentContainer(INodeNameProvider nameProvider, IElementWrapper element, boolean standalone) {
    super(nameProvider, element);
    this.standalone = standalone;
  }

  public boolean isStandalone() {
    return standalone;
  }

  /**
   * The comment's text, as the configuration holds it.
   */
  public String getComment() {
    return getElement().getText();
  }

  /**
   * Rewrites the comment's text in the configuration and tells the observers.
   */
  public void updateComment(String comment) {
    if (different(getComment(), comment)) {
      getElement().setNodeValue(comment);
      notifyChanged("comment");
    }
  }

  @Override
  public void accept(MessageFlowEntityVisitor visitor) {
    visitor.visitCommentNode(this);
  }
}
