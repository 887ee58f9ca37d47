/*
 * Builds a fresh map from each of seven generic atom types to a metadata type for the given
 * format, so each caller owns its own map. BOOLEAN, DATE, DATETIME and STRING map to the matching
 * base types, INTEGER to an integer number, REAL to a number with id "double", and LIST to an
 * array of objects. A generic type not listed here has no entry, so a lookup for it returns null.
 */
package org.mule.flatfile.metadata.schema;

import com.garletia.flatfile.lexical.TypeFormatConstants;

import java.util.HashMap;
import java.util.Map;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/**
 * Builds type converters to map core atom types to Mule base types.
 *
 *
 */
public final class TypeConverterFactory
{
    private TypeConverterFactory() {}


    public static Map<TypeFormatConstants.GenericType, MetadataType> buildTypeConverter(MetadataFormat format)
    {
        Map<TypeFormatConstants.GenericType, MetadataType> typeConvert = new HashMap<TypeFormatConstants.GenericType, MetadataType>();
        // One builder for the format creates every entry, so all types in the map share that
        // format.
        BaseTypeBuilder typeBuilder = new BaseTypeBuilder(format);
        typeConvert.put(TypeFormatConstants.GenericType.BOOLEAN,
                typeBuilder.booleanType().build());
        typeConvert.put(TypeFormatConstants.GenericType.DATE,
                typeBuilder.dateType().build());
        typeConvert.put(TypeFormatConstants.GenericType.DATETIME,
                typeBuilder.dateTimeType().build());
        typeConvert.put(TypeFormatConstants.GenericType.INTEGER,
                typeBuilder.numberType().integer().build());
        typeConvert.put(TypeFormatConstants.GenericType.LIST,
                typeBuilder.arrayType().of(typeBuilder.objectType()).build());
        typeConvert.put(TypeFormatConstants.GenericType.REAL,
                typeBuilder.numberType().id("double").build());
        typeConvert.put(TypeFormatConstants.GenericType.STRING,
                typeBuilder.stringType().build());

        return typeConvert;
    }
}
