// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.builder;

import java.util.ArrayList;
import java.util.List;

import org.mule.common.metadata.DefaultMetaDataField;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.field.property.MetaDataFieldProperty;
import org.mule.common.metadata.property.DescriptionMetaDataProperty;
import org.mule.common.metadata.property.LabelMetaDataProperty;
import org.mule.common.metadata.property.TextBasedExampleMetaDataModelProperty;

/** A field of a dynamic object: its description and label go to the field, its example to its model. */
public abstract class FieldMetaDataBuilder<B extends FieldMetaDataBuilder<B>> {

  private final String name;
  private String description;
  private String label;
  private String example;

  FieldMetaDataBuilder(String name) {
    this.name = name;
  }

  public B setDescription(String description) {
    this.description = description;
    return self();
  }

  public B setLabel(String label) {
    this.label = label;
    return self();
  }

  public B setExample(String example) {
    this.example = example;
    return self();
  }

  protected abstract MetaDataModel buildModel();

  @SuppressWarnings("unchecked")
  private B self() {
    return (B) this;
  }

  MetaDataField buildField() {
    MetaDataModel model = buildModel();
    if (example != null) {
      model.addProperty(new TextBasedExampleMetaDataModelProperty(example));
    }
    List<MetaDataFieldProperty> properties = new ArrayList<>();
    if (description != null) {
      properties.add(new DescriptionMetaDataProperty(description));
    }
    if (label != null) {
      properties.add(new LabelMetaDataProperty(label));
    }
    return new DefaultMetaDataField(name, model, properties);
  }
}
