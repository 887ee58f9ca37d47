// Stand-in for outside code: org.mule.weave.v2.runtime.DataWeaveResult, with the members its callers use.
package org.mule.weave.v2.runtime;

/** A script's result written in its output data format. */
public class DataWeaveResult {

  private final Object content;

  DataWeaveResult(Object content) {
    this.content = content;
  }

  /** The written result: its text. */
  public Object getContent() {
    return content;
  }
}
