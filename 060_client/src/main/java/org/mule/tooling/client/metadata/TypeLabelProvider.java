/*
 * Builds a short text label for a MetadataType by walking it with a visitor that appends to a
 * single StringBuilder. getLabel first asks MetadataFactory whether the type is undefined and
 * answers "Unknown" without visiting. Otherwise it creates a fresh visitor, lets the type accept
 * it, and copies out what the visitor accumulated. Array, tuple, union and intersection visits
 * recurse into their member types on the same visitor, so nested labels such as
 * "Array<Union<String, Number>>" come out in reading order.
 */
package org.mule.tooling.client.metadata;

import java.util.Iterator;
import java.util.List;

import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.AttributeFieldType;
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
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.model.TimeType;
import org.mule.metadata.api.model.TupleType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.model.VoidType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;

/**
 * Renders a label/display string for a {@link MetadataType}.
 */
public final class TypeLabelProvider {

    /**
     * The class holds only a static method, so construction is blocked.
     */
    private TypeLabelProvider() {}

    /**
     * Returns a human-readable label for the given metadata type.
     *
     * @param metadataType the type to render
     * @return label string; returns "Unknown" for undefined types
     */
    public static String getLabel(MetadataType metadataType) {
        final StringBuilder labelBuilder = new StringBuilder();
        // Undefined types are filtered here, so the visitor is only ever handed a type that
        // MetadataFactory considers defined.
        if (MetadataFactory.isUndefined(metadataType)) {
            labelBuilder.append("Unknown");
        } else {
            // A new visitor per call is needed because it keeps its text in an instance builder;
            // reusing one would prepend the previous label to the next.
            final TypeMetadataTypeVisitor visitor = new TypeMetadataTypeVisitor();
            metadataType.accept(visitor);
            labelBuilder.append(visitor.getLabelBuilder());
        }
        return labelBuilder.toString();
    }

    /**
     * Each visit method appends its own fragment to the shared builder, and container visits call
     * accept(this) on their members, so recursion writes into the same buffer in depth-first
     * order.
     */
    private static class TypeMetadataTypeVisitor extends MetadataTypeVisitor {

        /**
         * Accumulates the whole label across all recursive visits of one getLabel call.
         */
        private final StringBuilder builder = new StringBuilder();

        @Override
        public void visitAnyType(AnyType anyType) {
            builder.append("Any");
        }

        /**
         * Hands back the live builder rather than a copy; getLabel only reads it once visiting has
         * finished.
         */
        public StringBuilder getLabelBuilder() {
            return builder;
        }

        @Override
        public void visitArrayType(ArrayType arrayType) {
            // Opening text, element label, then closing bracket: an array of strings renders as
            // "Array<String>", and an array of arrays of numbers renders as
            // "Array<Array<Number>>".
            builder.append("Array<");
            arrayType.getType().accept(this);
            builder.append(">");
        }

        @Override
        public void visitBinaryType(BinaryType binaryType) {
            builder.append("Binary");
        }

        @Override
        public void visitBoolean(BooleanType booleanType) {
            builder.append("Boolean");
        }

        @Override
        public void visitDateTime(DateTimeType dateTimeType) {
            builder.append("DateTime");
        }

        @Override
        public void visitDate(DateType dateType) {
            builder.append("Date");
        }

        @Override
        public void visitNothing(NothingType nothingType) {
            builder.append("Nothing");
        }

        @Override
        public void visitNull(NullType nullType) {
            builder.append("Null");
        }

        @Override
        public void visitVoid(VoidType voidType) {
            builder.append("Void");
        }

        @Override
        public void visitNumber(NumberType numberType) {
            builder.append("Number");
        }

        @Override
        public void visitObjectField(ObjectFieldType objectFieldType) {
            // The value type is written first and markers are appended after it, "*" before "?": a
            // repeated, non-required string field renders as "String*?", a required single one as
            // just "String".
            objectFieldType.getValue().accept(this);
            if (objectFieldType.isRepeated()) {
                builder.append("*");
            }
            if (!objectFieldType.isRequired()) {
                builder.append("?");
            }
        }

        @Override
        public void visitAttributeField(AttributeFieldType attributeFieldType) {
            // Attribute fields carry only the optional marker, so a non-required number attribute
            // becomes "Number?" and there is no repetition suffix.
            attributeFieldType.getValue().accept(this);
            if (!attributeFieldType.isRequired()) {
                builder.append("?");
            }
        }

        @Override
        public void visitObject(ObjectType objectType) {
            // Object types are labelled with the bare word only; their fields are not visited, so
            // field markers never appear for an object's contents through this path.
            builder.append("Object");
        }

        @Override
        public void visitString(StringType stringType) {
            builder.append("String");
        }

        @Override
        public void visitTime(TimeType timeType) {
            builder.append("Time");
        }

        @Override
        public void visitTuple(TupleType tupleType) {
            builder.append("Tuple<");
            // Members are written comma-separated between the brackets, e.g. a tuple of String and
            // Boolean gives "Tuple<String, Boolean>".
            visitTypes(tupleType.getTypes());
            builder.append(">");
        }

        @Override
        public void visitUnion(UnionType unionType) {
            builder.append("Union<");
            visitTypes(unionType.getTypes());
            builder.append(">");
        }

        @Override
        public void visitIntersection(IntersectionType intersectionType) {
            builder.append("Intersection<");
            visitTypes(intersectionType.getTypes());
            builder.append(">");
        }

        /**
         * Writes each member's label and adds ", " only when another member follows, so there is
         * no trailing separator; a two-member list [String, Number] yields "String, Number" and an
         * empty list yields nothing, giving "Union<>" for an empty union.
         */
        private void visitTypes(List<MetadataType> types) {
            final Iterator<MetadataType> iterator = types.iterator();
            while (iterator.hasNext()) {
                final MetadataType type = iterator.next();
                type.accept(this);
                if (iterator.hasNext()) {
                    builder.append(", ");
                }
            }
        }
    }
}
