// Stand-in for outside code: org.mule.weave.v2.runtime.ExecuteResult, with the members its callers use.
package org.mule.weave.v2.runtime;

/** The result of a script run. */
public class ExecuteResult {

  private final DataWeaveValue value;

  ExecuteResult(DataWeaveValue value) {
    this.value = value;
  }

  public DataWeaveValue asDWValue() {
    return value;
  }
}
