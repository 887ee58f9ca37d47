// Stand-in for outside code: the flat-file lexical layer's field type format.
package com.garletia.flatfile.lexical;

/** How a field's value is written: its kind and its width limits. */
public class TypeFormat {

    private final TypeFormatConstants.GenericType genericType;
    private final int minLength;
    private final int maxLength;

    public TypeFormat(TypeFormatConstants.GenericType genericType, int minLength, int maxLength) {
        this.genericType = genericType;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    public TypeFormatConstants.GenericType genericType() {
        return genericType;
    }

    public int minLength() {
        return minLength;
    }

    public int maxLength() {
        return maxLength;
    }

    /** The code naming the format in a schema (String, Integer, ...); formats of the schema layer give their own. */
    public String typeCode() {
        return genericType.name();
    }
}
