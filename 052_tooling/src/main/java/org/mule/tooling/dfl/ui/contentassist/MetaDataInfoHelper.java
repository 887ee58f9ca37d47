package org.mule.tooling.dfl.ui.contentassist;

import javax.xml.namespace.QName;

public class MetaDataInfoHelper {

  /**
   * 
   * @param name
   * @return the namespace URI of the name, or a default one when it has none
   */
  public static String getNamespace(QName name) {
    // Fallback returned for a null name, or for a name whose namespace URI is null.
    String namespace = "http://localhost/";

    if (name == null || name.getNamespaceURI() == null)
      return namespace;
    else
      namespace = name.getNamespaceURI();

    return namespace;
  }

}
