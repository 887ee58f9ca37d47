// Stand-in for outside code: org.mule.metadata.api.builder.BaseTypeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/** Starts a type of one format; the kind is chosen by the first call. */
public class BaseTypeBuilder implements TypeBuilder<MetadataType> {

  private final MetadataFormat format;
  private TypeBuilder<? extends MetadataType> chosen;

  public BaseTypeBuilder(MetadataFormat format) {
    this.format = format;
  }

  public static BaseTypeBuilder create(MetadataFormat format) {
    return new BaseTypeBuilder(format);
  }

  public BaseTypeBuilder withFormat(MetadataFormat format) {
    return new BaseTypeBuilder(format);
  }

  public ObjectTypeBuilder objectType() {
    return choose(new ObjectTypeBuilder(format));
  }

  public StringTypeBuilder stringType() {
    return choose(new StringTypeBuilder(format));
  }

  public BooleanTypeBuilder booleanType() {
    return choose(new BooleanTypeBuilder(format));
  }

  public NumberTypeBuilder numberType() {
    return choose(new NumberTypeBuilder(format));
  }

  public DateTypeBuilder dateType() {
    return choose(new DateTypeBuilder(format));
  }

  public DateTimeBuilder dateTimeType() {
    return choose(new DateTimeBuilder(format));
  }

  public TimeTypeBuilder timeType() {
    return choose(new TimeTypeBuilder(format));
  }

  public AnyTypeBuilder anyType() {
    return choose(new AnyTypeBuilder(format));
  }

  public NullTypeBuilder nullType() {
    return choose(new NullTypeBuilder(format));
  }

  public BinaryTypeBuilder binaryType() {
    return choose(new BinaryTypeBuilder(format));
  }

  public IntersectionTypeBuilder intersectionType() {
    return choose(new IntersectionTypeBuilder(format));
  }

  public ArrayTypeBuilder arrayType() {
    return choose(new ArrayTypeBuilder(format));
  }

  private <B extends TypeBuilder<? extends MetadataType>> B choose(B builder) {
    this.chosen = builder;
    return builder;
  }

  @Override
  public MetadataType build() {
    if (chosen == null) {
      throw new IllegalStateException("No type was chosen");
    }
    return chosen.build();
  }
}
