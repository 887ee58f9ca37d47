// Stand-in for outside code: org.mule.metadata.api.builder.ObjectTypeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import java.util.ArrayList;
import java.util.List;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectType;

public class ObjectTypeBuilder implements TypeBuilder<DefaultObjectType> {

  private final MetadataFormat format;
  private final List<ObjectFieldTypeBuilder> fields = new ArrayList<>();
  private String id;
  private String label;

  public ObjectTypeBuilder(MetadataFormat format) {
    this.format = format;
  }

  public ObjectTypeBuilder id(String id) {
    this.id = id;
    return this;
  }

  public ObjectTypeBuilder label(String label) {
    this.label = label;
    return this;
  }

  public ObjectFieldTypeBuilder addField() {
    ObjectFieldTypeBuilder field = new ObjectFieldTypeBuilder(format);
    fields.add(field);
    return field;
  }

  @Override
  public DefaultObjectType build() {
    List<ObjectFieldType> built = new ArrayList<>();
    fields.forEach(f -> built.add(f.build()));
    return new DefaultObjectType(format, id, built);
  }
}
