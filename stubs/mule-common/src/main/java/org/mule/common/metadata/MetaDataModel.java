// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.List;

import org.mule.common.metadata.datatype.DataType;

/** The structure of a value. */
public interface MetaDataModel {

  DataType getDataType();

  String getImplementationClass();

  List<MetaDataModelProperty> getProperties();

  boolean addProperty(MetaDataModelProperty property);

  /** The model's first property of the given kind, or null. */
  default <T extends MetaDataModelProperty> T getProperty(Class<T> type) {
    for (MetaDataModelProperty property : getProperties()) {
      if (type.isInstance(property)) {
        return type.cast(property);
      }
    }
    return null;
  }

  /** This model seen as the given kind of model. */
  default <T extends MetaDataModel> T as(Class<T> type) {
    return type.cast(this);
  }

  /** Calls the visitor's method for this model's kind. */
  default void accept(MetaDataModelVisitor visitor) {
    if (this instanceof PojoMetaDataModel) {
      visitor.visitPojoModel((PojoMetaDataModel) this);
    } else if (this instanceof ListMetaDataModel) {
      visitor.visitListMetaDataModel((ListMetaDataModel) this);
    } else if (this instanceof ParameterizedMapMetaDataModel) {
      visitor.visitStaticMapModel((ParameterizedMapMetaDataModel) this);
    } else if (this instanceof DefinedMapMetaDataModel) {
      visitor.visitDynamicMapModel((DefinedMapMetaDataModel) this);
    } else if (this instanceof XmlMetaDataModel) {
      visitor.visitXmlMetaDataModel((XmlMetaDataModel) this);
    } else if (this instanceof SimpleMetaDataModel) {
      visitor.visitSimpleMetaDataModel((SimpleMetaDataModel) this);
    } else {
      visitor.visitUnknownMetaDataModel(this instanceof UnknownMetaDataModel ? (UnknownMetaDataModel) this
          : new DefaultUnknownMetaDataModel());
    }
  }
}
