// Stand-in for outside code: org.mule.weave.v2.module.excel.ExcelDataFormat, with the members its callers use.
package org.mule.weave.v2.module.excel;

import org.mule.weave.v2.module.DataFormat;

/** The engine's excel data format. */
public class ExcelDataFormat extends DataFormat<Object, Object> {

  public ExcelDataFormat() {
    super("excel");
  }
}
