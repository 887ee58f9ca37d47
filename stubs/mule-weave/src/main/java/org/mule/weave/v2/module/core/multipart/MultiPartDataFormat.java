// Stand-in for outside code: org.mule.weave.v2.module.core.multipart.MultiPartDataFormat, with the members its callers use.
package org.mule.weave.v2.module.core.multipart;

import org.mule.weave.v2.module.DataFormat;

/** The engine's multipart data format. */
public class MultiPartDataFormat extends DataFormat<Object, Object> {

  public MultiPartDataFormat() {
    super("multipart");
  }
}
