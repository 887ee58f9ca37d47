// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import javax.xml.namespace.QName;

/** An XML document of the given root element. */
public interface XmlMetaDataModel extends MetaDataModel {

  QName getRootElement();

  void setExample(String example);
}
