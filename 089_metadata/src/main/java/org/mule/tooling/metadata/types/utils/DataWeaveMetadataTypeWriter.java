/*
 * Turns a metadata type into DataWeave type syntax. toString adds the header line and the "type
 * name = " declaration around the result of the static write. write recurses through objects,
 * arrays, unions and intersections down to simple type names. Unions and intersections are written
 * in full, though DataWeaveTypeReader keeps only their first member when it reads them back.
 */
package org.mule.tooling.metadata.types.utils;

import java.util.stream.Collectors;

import org.mule.metadata.api.TypeWriter;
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
import org.mule.metadata.api.model.TimeType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.model.impl.DefaultSimpleType;
import org.mule.tooling.client.metadata.MetadataTypeProxy;

/**
 * Writes a metadata type as a DataWeave script declaring it under the given name, e.g.
 * "%dw 2.0\ntype order = {id: Number, lines?: Array<String>}". {@link DataWeaveTypeReader} reads it back.
 */
public class DataWeaveMetadataTypeWriter implements TypeWriter {

    static final String HEADER = "%dw 2.0";

    private final String typeName;

    public DataWeaveMetadataTypeWriter(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String toString(MetadataType type) {
        // The line separator depends on the platform; the reader splits lines on \n with an
        // optional \r, so either form reads back. The header line is ignored there because it does
        // not start with "type ".
        return HEADER + System.lineSeparator() + "type " + typeName + " = " + write(type);
    }

    static String write(MetadataType metadataType) {
        // The instanceof checks below run on whatever unwrapIfProxy returns, not on the argument
        // itself.
        MetadataType type = MetadataTypeProxy.unwrapIfProxy(metadataType);
        if (type instanceof ObjectType) {
            return ((ObjectType) type).getFields().stream().map(DataWeaveMetadataTypeWriter::field)
                    .collect(Collectors.joining(", ", "{", "}"));
        }
        if (type instanceof ArrayType) {
            return "Array<" + write(((ArrayType) type).getType()) + ">";
        }
        if (type instanceof UnionType) {
            // Members are written in their order, so a union of String and Number gives "String |
            // Number"; a member that is an object or array recurses through write.
            return ((UnionType) type).getTypes().stream().map(DataWeaveMetadataTypeWriter::write).collect(Collectors.joining(" | "));
        }
        if (type instanceof IntersectionType) {
            return ((IntersectionType) type).getTypes().stream().map(DataWeaveMetadataTypeWriter::write)
                    .collect(Collectors.joining(" & "));
        }
        return simpleName(type);
    }

    private static String field(ObjectFieldType field) {
        String key = field.getKeyName();
        // A key that is not a plain identifier is put in quotes, with any quote inside it preceded
        // by a backslash. For example, order-id becomes "order-id". The reader's quoted() drops
        // the backslash again.
        if (!key.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            key = "\"" + key.replace("\"", "\\\"") + "\"";
        }
        // An optional field gets "?" after its key, so an optional field lines holding strings is
        // written as lines?: Array<String>.
        return key + (field.isRequired() ? "" : "?") + ": " + write(field.getValue());
    }

    private static String simpleName(MetadataType type) {
        if (type instanceof StringType) {
            return "String";
        } else if (type instanceof NumberType) {
            return "Number";
        } else if (type instanceof BooleanType) {
            return "Boolean";
        } else if (type instanceof DateTimeType) {
            return "DateTime";
        } else if (type instanceof DateType) {
            return "Date";
        } else if (type instanceof TimeType) {
            return "Time";
        } else if (type instanceof BinaryType) {
            return "Binary";
        } else if (type instanceof NullType) {
            return "Null";
        } else if (type instanceof AnyType) {
            return "Any";
        } else if (type instanceof DefaultSimpleType) {
            // Any other DefaultSimpleType is written by its kind unchanged, or as Any when the
            // kind is null or empty.
            return DataWeaveTypeReader.dataWeaveName(((DefaultSimpleType) type).getKind());
        }
        // A type matched by none of the checks above is written as Any, which the reader loads as
        // an any type.
        return "Any";
    }
}
