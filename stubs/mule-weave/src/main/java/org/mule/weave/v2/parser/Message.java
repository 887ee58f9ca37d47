// Stand-in for outside code: org.mule.weave.v2.parser.Message, with the members its callers use.
package org.mule.weave.v2.parser;

/** A parser diagnostic. */
public class Message {

  private final String message;
  private final MessageCategory category;

  public Message(String message) {
    this(message, MessageCategory.SYNTAX);
  }

  public Message(String message, MessageCategory category) {
    this.message = message;
    this.category = category;
  }

  public MessageCategory category() {
    return category;
  }

  public String message() {
    return message;
  }
}
