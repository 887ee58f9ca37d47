// Stand-in for outside code: org.mule.metadata.api.builder.ObjectTypeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import java.util.ArrayList;
import java.util.List;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectType;

public class ObjectTypeBuilder implements TypeBuilder<DefaultObjectType>, WithAnnotation<ObjectTypeBuilder> {

  private final MetadataFormat format;
  private final List<ObjectFieldTypeBuilder> fields = new ArrayList<>();
  private String id;
  private String label;
  private final java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations = new java.util.LinkedHashSet<>();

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

  /** Annotations are kept on the builder; the stand-in object type carries none. */
  public ObjectTypeBuilder with(org.mule.metadata.api.annotation.TypeAnnotation annotation) {
    annotations.add(annotation);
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
    // The label is kept on the builder but not on the built type in this stub, whereas the
    // library's builder attaches it as an annotation.
    return new DefaultObjectType(format, id, built);
  }
}
