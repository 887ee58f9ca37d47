// Stand-in for outside code: org.mule.weave.v2.parser.Message, with the members its callers use.
package org.mule.weave.v2.parser;

/** A parser diagnostic. */
public class Message {

  private final String message;

  public Message(String message) {
    this.message = message;
  }

  public String message() {
    return message;
  }
}
