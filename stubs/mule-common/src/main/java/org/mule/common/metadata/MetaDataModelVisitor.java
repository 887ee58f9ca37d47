// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

/** Walks a metadata model: one method a kind of model. */
public interface MetaDataModelVisitor {

  void visitPojoModel(PojoMetaDataModel pojoMetaDataModel);

  void visitListMetaDataModel(ListMetaDataModel listMetaDataModel);

  void visitSimpleMetaDataModel(SimpleMetaDataModel simpleMetaDataModel);

  void visitStaticMapModel(ParameterizedMapMetaDataModel parameterizedMapMetaDataModel);

  void visitDynamicMapModel(DefinedMapMetaDataModel definedMapMetaDataModel);

  void visitXmlMetaDataModel(XmlMetaDataModel xmlMetaDataModel);

  void visitUnknownMetaDataModel(UnknownMetaDataModel unknownMetaDataModel);
}
