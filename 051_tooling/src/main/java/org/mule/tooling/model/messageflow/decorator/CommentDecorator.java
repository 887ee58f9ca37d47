/*
 * Wraps a CommentContainer in the generic entity decorator and adds no behaviour of its own.
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.model.messageflow.CommentContainer;

public class CommentDecorator extends EntityDecorator<CommentContainer> {

  public CommentDecorator(CommentContainer entity) {
    super(entity);
  }

}
