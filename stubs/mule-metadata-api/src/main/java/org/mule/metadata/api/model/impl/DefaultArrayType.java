// Stand-in for outside code: org.mule.metadata.api.model.impl.DefaultArrayType, with the members its callers use.
package org.mule.metadata.api.model.impl;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/** An array whose items have one type; the item type is supplied lazily so that types may refer to themselves. */
public class DefaultArrayType implements org.mule.metadata.api.model.ArrayType {

  private Supplier<MetadataType> type;
  private MetadataFormat metadataFormat;
  private Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations;

  public DefaultArrayType(Supplier<MetadataType> type, MetadataFormat metadataFormat,
                          Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
    this.type = type;
    this.metadataFormat = metadataFormat;
    this.annotations = annotations;
  }

  public MetadataType getType() {
    return type.get();
  }

  /** An item type already known, supplied as it is (a named class, so that the array can be serialized field by field). */
  public static final class Known implements Supplier<MetadataType> {

    private final MetadataType type;

    public Known(MetadataType type) {
      this.type = type;
    }

    @Override
    public MetadataType get() {
      return type;
    }
  }

  @Override
  public MetadataFormat getMetadataFormat() {
    return metadataFormat;
  }

  @Override
  public Set<TypeAnnotation> getAnnotations() {
    return new HashSet<>(annotations.values());
  }

  /** Equal when of the same format, item type and kinds of annotation. */
  @Override
  public boolean equals(Object other) {
    if (!(other instanceof DefaultArrayType)) {
      return false;
    }
    DefaultArrayType that = (DefaultArrayType) other;
    return Objects.equals(metadataFormat, that.metadataFormat) && Objects.equals(getType(), that.getType())
        && annotations.keySet().equals(that.annotations.keySet());
  }

  @Override
  public int hashCode() {
    return Objects.hash(metadataFormat, getType());
  }
}
