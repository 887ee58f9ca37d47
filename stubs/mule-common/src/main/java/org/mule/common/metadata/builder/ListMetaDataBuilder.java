// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.builder;

import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.ListMetaDataModel;

/** A list of elements of one model, given by ofList or ofPojo; endList returns to the builder it belongs to. */
public class ListMetaDataBuilder<P> implements MetaDataBuilder<ListMetaDataModel> {

  private final P parent;
  private MetaDataBuilder<?> element;

  ListMetaDataBuilder(P parent) {
    this.parent = parent;
  }

  public ListMetaDataBuilder<ListMetaDataBuilder<P>> ofList() {
    ListMetaDataBuilder<ListMetaDataBuilder<P>> list = new ListMetaDataBuilder<>(this);
    element = list;
    return list;
  }

  public PojoMetaDataBuilder<ListMetaDataBuilder<P>> ofPojo(Class<?> pojoClass) {
    PojoMetaDataBuilder<ListMetaDataBuilder<P>> pojo = new PojoMetaDataBuilder<>(this, pojoClass);
    element = pojo;
    return pojo;
  }

  public P endList() {
    return parent;
  }

  public ListMetaDataModel build() {
    return new DefaultListMetaDataModel(element == null ? new DefaultUnknownMetaDataModel() : element.build());
  }
}
