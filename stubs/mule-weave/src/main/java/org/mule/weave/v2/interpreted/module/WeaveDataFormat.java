// Stand-in for outside code: org.mule.weave.v2.interpreted.module.WeaveDataFormat, with the members its callers use.
package org.mule.weave.v2.interpreted.module;

import org.mule.weave.v2.module.DataFormat;

/** The engine's dw data format. */
public class WeaveDataFormat extends DataFormat<Object, Object> {

  public WeaveDataFormat() {
    super("dw");
  }
}
