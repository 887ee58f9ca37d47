/*
 * Copies an existing MetadataType tree into a BaseTypeBuilder by visiting each node and calling
 * the matching builder factory method. Each visitor instance fills one builder slot. For arrays
 * and for object fields it creates a new visitor aimed at the nested slot, so nested structures
 * are copied recursively, depth first. Where a handler copies annotations, it adds them to the new
 * builder in the source type's order. Any type kind without an override here reaches defaultVisit,
 * which throws, so callers must be ready for a RuntimeException when the tree contains such a
 * kind.
 */
package org.mule.tooling.metadata.api.utils;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.AnyTypeBuilder;
import org.mule.metadata.api.builder.ArrayTypeBuilder;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.BinaryTypeBuilder;
import org.mule.metadata.api.builder.BooleanTypeBuilder;
import org.mule.metadata.api.builder.DateTimeBuilder;
import org.mule.metadata.api.builder.DateTypeBuilder;
import org.mule.metadata.api.builder.IntersectionTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.BinaryType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.DateType;
import org.mule.metadata.api.model.IntersectionType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NullType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;

public class MetadataToBuilder extends MetadataTypeVisitor {

    /**
     * The slot this visitor fills; each visit method selects the type kind by calling one factory
     * on it, such as arrayType() or objectType().
     */
    private final BaseTypeBuilder valueTypeBuilder;

    public MetadataToBuilder(BaseTypeBuilder valueTypeBuilder) {
        this.valueTypeBuilder = valueTypeBuilder;
    }

    @Override
    protected void defaultVisit(MetadataType metadataType) {
        // Reached for every type kind not overridden below; the message names the concrete class
        // so the unsupported kind is visible in the error.
        throw new RuntimeException("Unhandled Type [" + metadataType.getClass().getName() + "]");
    }

    @Override
    public void visitAnyType(AnyType anyType) {
        final AnyTypeBuilder typeBuilder = valueTypeBuilder.anyType();
        // Adds each annotation of the source type to the new builder, one with() call per
        // annotation.
        for (TypeAnnotation annotation : anyType.getAnnotations()) {
            typeBuilder.with(annotation);
        }
    }

    @Override
    public void visitArrayType(ArrayType arrayType) {
        final ArrayTypeBuilder typeBuilder = valueTypeBuilder.arrayType();
        for (TypeAnnotation annotation : arrayType.getAnnotations()) {
            typeBuilder.with(annotation);
        }
        // typeBuilder.of() yields the builder slot for the element type, and a fresh visitor fills
        // it. For example, an array of strings calls arrayType(), then stringType() in the element
        // slot.
        arrayType.getType().accept(new MetadataToBuilder(typeBuilder.of()));
    }

    @Override
    public void visitBinaryType(BinaryType binaryType) {
        final BinaryTypeBuilder typeBuilder = valueTypeBuilder.binaryType();
        for (TypeAnnotation annotation : binaryType.getAnnotations()) {
            typeBuilder.with(annotation);
        }
    }

    @Override
    public void visitBoolean(BooleanType booleanType) {
        final BooleanTypeBuilder typeBuilder = valueTypeBuilder.booleanType();
        for (TypeAnnotation annotation : booleanType.getAnnotations()) {
            typeBuilder.with(annotation);
        }
    }

    @Override
    public void visitDateTime(DateTimeType dateTimeType) {
        final DateTimeBuilder typeBuilder = valueTypeBuilder.dateTimeType();
        for (TypeAnnotation annotation : dateTimeType.getAnnotations()) {
            typeBuilder.with(annotation);
        }
    }

    @Override
    public void visitDate(DateType dateType) {
        final DateTypeBuilder typeBuilder = valueTypeBuilder.dateType();
        for (TypeAnnotation annotation : dateType.getAnnotations()) {
            typeBuilder.with(annotation);
        }
    }

    @Override
    public void visitIntersection(IntersectionType intersectionType) {
        final IntersectionTypeBuilder typeBuilder = valueTypeBuilder.intersectionType();
        for (TypeAnnotation annotation : intersectionType.getAnnotations()) {
            typeBuilder.with(annotation);
        }
    }

    @Override
    public void visitNull(NullType nullType) {
        valueTypeBuilder.nullType();
    }

    @Override
    public void visitNumber(NumberType numberType) {
        valueTypeBuilder.numberType();
    }

    @Override
    public void visitObject(ObjectType objectType) {
        final ObjectTypeBuilder typeBuilder = valueTypeBuilder.objectType();
        for (TypeAnnotation annotation : objectType.getAnnotations()) {
            typeBuilder.with(annotation);
        }
        // Each field gets its own builder from addField(), keyed by the field key's name, and a
        // fresh visitor copies its value type into fieldBuilder.value(). For example, {id: Number,
        // tags: [String]} yields two fields, and the second recurses through visitArrayType.
        for (ObjectFieldType field : objectType.getFields()) {
            final ObjectFieldTypeBuilder fieldBuilder = typeBuilder.addField();
            fieldBuilder.key(field.getKey().getName());
            field.getValue().accept(new MetadataToBuilder(fieldBuilder.value()));
        }
    }

    @Override
    public void visitString(StringType stringType) {
        valueTypeBuilder.stringType();
    }
}
