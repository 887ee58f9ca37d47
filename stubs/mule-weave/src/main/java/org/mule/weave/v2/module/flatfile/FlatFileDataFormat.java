// Stand-in for outside code: org.mule.weave.v2.module.flatfile.FlatFileDataFormat, with the members its callers use.
package org.mule.weave.v2.module.flatfile;

import org.mule.weave.v2.module.DataFormat;

/** The engine's flat file data format. */
public class FlatFileDataFormat extends DataFormat<Object, Object> {

  public FlatFileDataFormat() {
    super("flatfile");
  }
}
