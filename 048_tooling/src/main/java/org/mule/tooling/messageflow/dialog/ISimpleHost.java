/*
 * Describes a minimal host that offers the node being edited, a sink for validation messages, and
 * access to its page composites and contributed pages.
 */
package org.mule.tooling.messageflow.dialog;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;

public interface ISimpleHost {

  IMessageFlowNode getNode();

  void setMessages(List<Message> messages);

  public Composite[] getAllPages();

  List<MessageFlowNodeComposite> getContributedPages();

}
