// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.builder;

import javax.xml.namespace.QName;

import org.mule.common.metadata.MetaDataModel;

/** Starts a model (a list, a POJO, a map of known fields, an XML document); build gives the model last started. */
public class DefaultMetaDataBuilder {

  private MetaDataBuilder<?> root;

  public ListMetaDataBuilder<DefaultMetaDataBuilder> createList() {
    return start(new ListMetaDataBuilder<>(this));
  }

  public PojoMetaDataBuilder<DefaultMetaDataBuilder> createPojo(Class<?> pojoClass) {
    return start(new PojoMetaDataBuilder<>(this, pojoClass));
  }

  public DynamicObjectBuilder<DefaultMetaDataBuilder> createDynamicObject(String name) {
    return start(new DynamicObjectBuilder<>(this, name));
  }

  public XmlMetaDataBuilder<DefaultMetaDataBuilder> createXmlObject(QName rootElement) {
    return start(new XmlMetaDataBuilder<>(this, rootElement));
  }

  public MetaDataModel build() {
    if (root == null) {
      throw new IllegalStateException("No model was started");
    }
    return root.build();
  }

  private <B extends MetaDataBuilder<?>> B start(B builder) {
    root = builder;
    return builder;
  }
}
