// Stand-in for outside code: org.mule.weave.v2.module.core.csv.CSVDataFormat, with the members its callers use.
package org.mule.weave.v2.module.core.csv;

import org.mule.weave.v2.module.DataFormat;

/** The engine's csv data format. */
public class CSVDataFormat extends DataFormat<Object, Object> {

  public CSVDataFormat() {
    super("csv");
  }
}
