/*
 * Implements IHost with no behaviour at all: every getter returns an empty array, an empty list or
 * null, and every mutator does nothing. Callers get no pages, node or control from it, and
 * messages passed to it are discarded.
 */
package org.mule.tooling.messageflow.dialog;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.MessageFlowNode;

public class HostAdapter implements IHost {

  @Override
  public Composite[] getAllPages() {
    return new Composite[0];
  }

  @Override
  public void addPage(String id, MessageFlowNodeComposite page) {

  }

  @Override
  public MessageFlowNodeComposite getPage(String id) {
    // No page is ever stored, so every lookup returns null.
    return null;
  }

  @Override
  public void setMessage(String message) {

  }

  @Override
  public List<MessageFlowNodeComposite> getContributedPages() {
    return Collections.emptyList();
  }

  @Override
  public Composite createBlankControl() {
    // No control is created, so callers receive null here.
    return null;
  }

  @Override
  public MessageFlowNode getNode() {
    return null;
  }

  @Override
  public void setMessages(List<Message> messages) {}

  @Override
  public void retainFrom(Set<String> keySet) {

  }

  @Override
  public Collection<String> getNotExitingPages(Set<String> keySet) {
    // Always empty, whatever key set is given.
    return Collections.emptyList();
  }
}
