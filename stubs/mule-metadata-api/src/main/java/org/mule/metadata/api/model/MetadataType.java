// Stand-in for outside code: org.mule.metadata.api.model.MetadataType, with the members its callers use.
package org.mule.metadata.api.model;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import org.mule.metadata.api.annotation.TypeAnnotation;

public interface MetadataType {

  MetadataFormat getMetadataFormat();

  /** The annotations of this type; a type built without any has none. */
  default Set<TypeAnnotation> getAnnotations() {
    return Collections.emptySet();
  }

  /** The annotation of the given kind, if this type carries one. */
  default <T extends TypeAnnotation> Optional<T> getAnnotation(Class<T> annotation) {
    return getAnnotations().stream().filter(annotation::isInstance).map(annotation::cast).findFirst();
  }

  /** Hands this type to the visitor's method for its kind. */
  default void accept(org.mule.metadata.api.visitor.MetadataTypeVisitor visitor) {
    // This stub picks the visitor method with an instanceof chain in this fixed order, so a type
    // of two kinds gets the first match, such as visitObjectKey before visitObject. In the
    // library, each type class calls its own visitor method.
    if (this instanceof ObjectKeyType) {
      visitor.visitObjectKey((ObjectKeyType) this);
    } else if (this instanceof ObjectType) {
      visitor.visitObject((ObjectType) this);
    } else if (this instanceof ObjectFieldType) {
      visitor.visitObjectField((ObjectFieldType) this);
    } else if (this instanceof AttributeFieldType) {
      visitor.visitAttributeField((AttributeFieldType) this);
    } else if (this instanceof AttributeKeyType) {
      visitor.visitAttributeKey((AttributeKeyType) this);
    } else if (this instanceof ArrayType) {
      visitor.visitArrayType((ArrayType) this);
    } else if (this instanceof TupleType) {
      visitor.visitTuple((TupleType) this);
    } else if (this instanceof UnionType) {
      visitor.visitUnion((UnionType) this);
    } else if (this instanceof IntersectionType) {
      visitor.visitIntersection((IntersectionType) this);
    } else if (this instanceof StringType) {
      visitor.visitString((StringType) this);
    } else if (this instanceof NumberType) {
      visitor.visitNumber((NumberType) this);
    } else if (this instanceof BooleanType) {
      visitor.visitBoolean((BooleanType) this);
    } else if (this instanceof DateTimeType) {
      visitor.visitDateTime((DateTimeType) this);
    } else if (this instanceof DateType) {
      visitor.visitDate((DateType) this);
    } else if (this instanceof TimeType) {
      visitor.visitTime((TimeType) this);
    } else if (this instanceof BinaryType) {
      visitor.visitBinaryType((BinaryType) this);
    } else if (this instanceof NullType) {
      visitor.visitNull((NullType) this);
    } else if (this instanceof VoidType) {
      visitor.visitVoid((VoidType) this);
    } else if (this instanceof NothingType) {
      visitor.visitNothing((NothingType) this);
    } else if (this instanceof AnyType) {
      visitor.visitAnyType((AnyType) this);
    } else if (this instanceof SimpleType) {
      visitor.visitSimpleType((SimpleType) this);
    } else {
      visitor.visitOther(this);
    }
  }
}
