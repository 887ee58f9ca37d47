// Stand-in for outside code: org.mule.tooling.client.api.datasense.I18nMessage, with the members its callers use.
package org.mule.tooling.client.api.datasense;

import java.io.Serializable;

/** A message of DataSense, with its code and the arguments it was made from. */
public class I18nMessage implements Serializable {

  private final String message;
  private final int code;
  private final Object[] args;

  public I18nMessage(String message, int code, Object[] args) {
    this.message = message;
    this.code = code;
    this.args = args;
  }

  public String getMessage() {
    return message;
  }

  public int getCode() {
    return code;
  }

  public Object[] getArgs() {
    return args;
  }
}
