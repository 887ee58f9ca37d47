// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

/** An XML document of the given root element. */
public interface XmlMetaDataModel extends MetaDataModel {

  String getRootElement();

  void setExample(String example);
}
