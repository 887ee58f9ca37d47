/*
 * Holds a text position (column, offset, length) inside an Eclipse IDocument, and can extract the
 * covered source text.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

import org.eclipse.jface.text.IDocument;

public class MELLocation {
    /**
     * Marks a node without a real position; its null document makes getCode return an empty
     * string.
     */
    public static final MELLocation UNKNOWN_LOCATION = new MELLocation(-1, 0, 0, null);
    private int column;
    private int offset;
    private int length;
    private IDocument document;

    public MELLocation(int column, int offset, int length, IDocument document) {
        this.column = column;
        this.offset = offset;
        this.length = length;
        this.document = document;
    }

    public int getColumn() {
        return column;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public IDocument getDocument() {
        return document;
    }

    public String getCode() {
        if (document == null) {
            return "";
        }
        String scriptCode = document.get();
        // The offset and length must lie inside the document text, or substring throws
        // StringIndexOutOfBoundsException.
        return scriptCode.substring(getOffset(), getOffset() + getLength());
    }
}
