/*
 * Infers XML Schema text from a sample XML instance file using the XMLBeans instance-to-schema
 * tool. The public method parses the file and passes it to the private overload, which returns one
 * pretty-printed schema string per generated schema document.
 */
package org.mule.tooling.mule.xml.schemas;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.inst2xsd.Inst2Xsd;
import org.apache.xmlbeans.impl.inst2xsd.Inst2XsdOptions;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.mule.tooling.mule.xml.exception.MuleXmlException;

public class XSDGeneratorUtils {

  public static List<String> generateXSD(File xmlFile) throws MuleXmlException, IOException {
    try {
      return generateXSD((XmlObject) XmlObject.Factory.parse(xmlFile));
    } catch (Exception e) {
      throw new MuleXmlException(e);
    }
  }

  private static List<String> generateXSD(XmlObject xmlInstance) throws XmlException, IOException {
    List<String> schemas = new ArrayList<String>();
    Inst2XsdOptions options = new Inst2XsdOptions();
    // Russian-doll design nests local declarations inside their parent elements.
    options.setDesign(Inst2XsdOptions.DESIGN_RUSSIAN_DOLL);
    SchemaDocument[] inst2xsd = Inst2Xsd.inst2xsd(new XmlObject[] {xmlInstance}, options);
    for (SchemaDocument schemaDocument : inst2xsd) {
      Writer writer = new StringWriter();
      XmlOptions xmlOptions = new XmlOptions();
      schemaDocument.save(writer, xmlOptions.setSavePrettyPrint());
      schemas.add(writer.toString());
    }
    return schemas;
  }


}
