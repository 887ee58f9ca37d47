// Stand-in for outside code: org.mule.weave.v2.ts.AnyType, with the members its callers use.
package org.mule.weave.v2.ts;

/** The type every value has. */
public class AnyType extends WeaveType {

  public AnyType() {
    super("Any");
  }
}
