// Stand-in for outside code: org.mule.weave.v2.module.core.xml.XmlDataFormat, with the members its callers use.
package org.mule.weave.v2.module.core.xml;

import org.mule.weave.v2.module.DataFormat;

/** The engine's xml data format. */
public class XmlDataFormat extends DataFormat<Object, Object> {

  public XmlDataFormat() {
    super("xml");
  }
}
