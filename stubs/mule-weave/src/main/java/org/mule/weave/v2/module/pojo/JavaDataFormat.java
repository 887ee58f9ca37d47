// Stand-in for outside code: org.mule.weave.v2.module.pojo.JavaDataFormat, with the members its callers use.
package org.mule.weave.v2.module.pojo;

import org.mule.weave.v2.module.DataFormat;

/** The engine's java data format. */
public class JavaDataFormat extends DataFormat<Object, Object> {

  public JavaDataFormat() {
    super("java");
  }
}
