package org.mule.tooling.metadata.utils;

import java.io.IOException;
import java.net.URL;

import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * XML schemas compiled into the type system that the metadata of an XML format is made from.
 */
public final class XmlSchemaUtils {

  private XmlSchemaUtils() {}

  /** The schemas are compiled together, so one may refer to another's types; one that does not compile fails. */
  public static SchemaTypeSystem getSchemaTypeSystem(URL[] schemas) throws XmlException, IOException {
    XmlOptions options = new XmlOptions();
    options.setCompileNoUpaRule();
    XmlObject[] parsed = new XmlObject[schemas.length];
    for (int i = 0; i < schemas.length; i++) {
      parsed[i] = XmlObject.Factory.parse(schemas[i], new XmlOptions().setLoadLineNumbers());
    }
    return XmlBeans.compileXsd(parsed, XmlBeans.getBuiltinTypeSystem(), options);
  }
}
