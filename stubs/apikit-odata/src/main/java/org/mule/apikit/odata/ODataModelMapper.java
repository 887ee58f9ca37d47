// Stand-in for outside code: the API kit's reading of a CSDL document into its OData model, in plain form: the
// names of the entity container's entity sets.
package org.mule.apikit.odata;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ODataModelMapper {

  public List<String> entitySets(File csdl) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    NodeList sets = factory.newDocumentBuilder().parse(csdl).getElementsByTagNameNS("*", "EntitySet");
    List<String> names = new ArrayList<>();
    for (int i = 0; i < sets.getLength(); i++) {
      names.add(((Element) sets.item(i)).getAttribute("Name"));
    }
    return names;
  }
}
