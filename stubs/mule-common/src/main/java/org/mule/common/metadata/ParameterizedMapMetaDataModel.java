// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

/** A map whose keys are not known, of one key model and one value model. */
public interface ParameterizedMapMetaDataModel extends MetaDataModel {

  String getName();

  MetaDataModel getKeyMetaDataModel();

  MetaDataModel getValueMetaDataModel();
}
