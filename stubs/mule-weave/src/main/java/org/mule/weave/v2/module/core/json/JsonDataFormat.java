// Stand-in for outside code: org.mule.weave.v2.module.core.json.JsonDataFormat, with the members its callers use.
package org.mule.weave.v2.module.core.json;

import org.mule.weave.v2.module.DataFormat;

/** The engine's json data format. */
public class JsonDataFormat extends DataFormat<Object, Object> {

  public JsonDataFormat() {
    super("json");
  }
}
