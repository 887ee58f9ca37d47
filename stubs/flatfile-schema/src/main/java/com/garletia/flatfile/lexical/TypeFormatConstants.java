// Stand-in for outside code: the flat-file lexical layer's type constants.
package com.garletia.flatfile.lexical;

public final class TypeFormatConstants {

    private TypeFormatConstants() {
    }

    /** The value kinds a field's type format reads and writes. */
    public enum GenericType {
        BINARY, BOOLEAN, DATE, DATETIME, INTEGER, LIST, REAL, STRING, TIME
    }

    /** How a value shorter than its field is placed: left or right justified, zero-filled on the left, or as it is. */
    public enum FillMode {
        LEFT, RIGHT, ZEROES, NONE
    }

    /** Whether a number carries its sign: a leading minus only when negative, or never (unsigned). */
    public enum NumberSign {
        OPTIONAL, UNSIGNED
    }
}
