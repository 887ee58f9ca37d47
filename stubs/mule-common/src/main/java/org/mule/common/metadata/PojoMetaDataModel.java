// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

/** A Java object of the class that getImplementationClass names. */
public interface PojoMetaDataModel extends MetaDataModel {

  default String getClassName() {
    return getImplementationClass();
  }
}
