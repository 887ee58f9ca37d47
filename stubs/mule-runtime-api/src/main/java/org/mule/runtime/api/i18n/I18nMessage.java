// Stand-in for outside code: a message for people.
package org.mule.runtime.api.i18n;

public class I18nMessage {

  private final String message;

  public I18nMessage(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  /** The message's number in its bundle; a plain message has none (-1). */
  public int getCode() {
    return -1;
  }

  /** The values the message was made from; a plain message has none. */
  public Object[] getArgs() {
    return new Object[0];
  }

  @Override
  public String toString() {
    return message;
  }
}
