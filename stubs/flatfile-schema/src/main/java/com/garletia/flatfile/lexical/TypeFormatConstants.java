// Stand-in for outside code: the flat-file lexical layer's type constants.
package com.garletia.flatfile.lexical;

public final class TypeFormatConstants {

    private TypeFormatConstants() {
    }

    /** The value kinds a field's type format reads and writes. */
    public enum GenericType {
        BINARY, BOOLEAN, DATE, DATETIME, INTEGER, LIST, REAL, STRING, TIME
    }
}
