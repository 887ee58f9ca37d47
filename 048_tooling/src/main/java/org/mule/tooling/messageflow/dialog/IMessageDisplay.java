/*
 * Declares a single operation for anything that can show a list of validation messages.
 */
package org.mule.tooling.messageflow.dialog;

import java.util.List;

import org.mule.tooling.core.validation.Message;

public interface IMessageDisplay {

  void setMessages(List<Message> messages);

}
