package org.mule.tooling.dfl.ui.datasense;

/**
 * The part of the script selected in the graphical view: its line, offset and length. EMPTY selects nothing.
 */
public class SelectionRange {

    public static final SelectionRange EMPTY = new SelectionRange(-1, -1, 0);

    private final int line;
    private final int offset;
    private final int length;

    public SelectionRange(int line, int offset, int length) {
        this.line = line;
        this.offset = offset;
        this.length = length;
    }

    public int getLine() {
        return line;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }
}
