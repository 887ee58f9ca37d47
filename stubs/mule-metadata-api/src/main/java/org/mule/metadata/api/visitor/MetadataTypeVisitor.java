// Stand-in for outside code: org.mule.metadata.api.visitor.MetadataTypeVisitor, with the members its callers use.
package org.mule.metadata.api.visitor;

import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.AttributeKeyType;
import org.mule.metadata.api.model.BinaryType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.DateType;
import org.mule.metadata.api.model.IntersectionType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NothingType;
import org.mule.metadata.api.model.NullType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectKeyType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.SimpleType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.model.TimeType;
import org.mule.metadata.api.model.TupleType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.model.VoidType;

/**
 * Visits a type by its kind; the simple kinds not overridden go to {@link #visitSimpleType}, every other kind not
 * overridden goes to {@link #defaultVisit}, which does nothing.
 */
public abstract class MetadataTypeVisitor {

  protected void defaultVisit(MetadataType metadataType) {}

  /** A type of no kind below (a plain type made by the builders) goes to {@link #defaultVisit}. */
  public final void visitOther(MetadataType metadataType) {
    defaultVisit(metadataType);
  }

  public void visitSimpleType(SimpleType simpleType) { defaultVisit(simpleType); }

  public void visitAnyType(AnyType anyType) { defaultVisit(anyType); }

  public void visitArrayType(ArrayType arrayType) { defaultVisit(arrayType); }

  public void visitBinaryType(BinaryType binaryType) { visitSimpleType(binaryType); }

  public void visitBoolean(BooleanType booleanType) { visitSimpleType(booleanType); }

  public void visitDateTime(DateTimeType dateTimeType) { visitSimpleType(dateTimeType); }

  public void visitDate(DateType dateType) { visitSimpleType(dateType); }

  public void visitNothing(NothingType nothingType) { defaultVisit(nothingType); }

  public void visitNull(NullType nullType) { defaultVisit(nullType); }

  public void visitVoid(VoidType voidType) { defaultVisit(voidType); }

  public void visitNumber(NumberType numberType) { visitSimpleType(numberType); }

  public void visitObject(ObjectType objectType) { defaultVisit(objectType); }

  public void visitObjectField(ObjectFieldType objectFieldType) { defaultVisit(objectFieldType); }

  public void visitAttributeField(AttributeFieldType attributeFieldType) { defaultVisit(attributeFieldType); }

  public void visitAttributeKey(AttributeKeyType attributeKeyType) { defaultVisit(attributeKeyType); }

  public void visitObjectKey(ObjectKeyType objectKeyType) { defaultVisit(objectKeyType); }

  public void visitString(StringType stringType) { visitSimpleType(stringType); }

  public void visitTime(TimeType timeType) { visitSimpleType(timeType); }

  public void visitTuple(TupleType tupleType) { defaultVisit(tupleType); }

  public void visitUnion(UnionType unionType) { defaultVisit(unionType); }

  public void visitIntersection(IntersectionType intersectionType) { defaultVisit(intersectionType); }
}
