// Stand-in for outside code: org.mule.metadata.api.builder.ArrayTypeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import java.util.HashMap;
import java.util.Map;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.impl.DefaultArrayType;

/** An array whose element type is given by of(). */
public class ArrayTypeBuilder extends AbstractBuilder<MetadataType> {

  private final MetadataFormat format;
  private TypeBuilder<? extends MetadataType> elementBuilder;
  private MetadataType elementType;

  public ArrayTypeBuilder(MetadataFormat format) {
    this.format = format;
  }

  public ArrayTypeBuilder id(String id) {
    this.id = id;
    return this;
  }

  public ArrayTypeBuilder label(String label) {
    this.label = label;
    return this;
  }

  @Override
  public ArrayTypeBuilder with(TypeAnnotation annotation) {
    annotations.add(annotation);
    return this;
  }

  public BaseTypeBuilder of() {
    BaseTypeBuilder builder = new BaseTypeBuilder(format);
    this.elementBuilder = builder;
    return builder;
  }

  public ArrayTypeBuilder of(TypeBuilder<? extends MetadataType> builder) {
    this.elementBuilder = builder;
    return this;
  }

  public ArrayTypeBuilder of(MetadataType type) {
    this.elementType = type;
    return this;
  }

  @Override
  public org.mule.metadata.api.model.ArrayType build() {
    MetadataType element = elementType != null ? elementType : elementBuilder.build();
    Map<Class<? extends TypeAnnotation>, TypeAnnotation> byClass = new HashMap<>();
    annotations.forEach(annotation -> byClass.put(annotation.getClass(), annotation));
    // The id and label set above are not passed to the built array in this stub, whereas the
    // library's builder attaches them to the type as annotations.
    return new DefaultArrayType(new DefaultArrayType.Known(element), format, byClass);
  }
}
