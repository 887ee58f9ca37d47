/*
 * Holds one span of source text as a start and end line plus a start and end column. The four
 * values are set only in the constructor, and the ILineLocation getters only read them back.
 */
package org.mule.tooling.core.dom.location.impl;

import org.mule.tooling.core.dom.location.ILineLocation;

public class DefaultLineLocation implements ILineLocation {

    private int lineNumber;
    private int endLineNumber;
    private int columnNumber;
    private int endColumnNumber;

    /**
     * Note the argument order: both line numbers come first, then both column numbers. The fields
     * do not pair each line with its column.
     */
    public DefaultLineLocation(int lineNumber, int endLineNumber, int columnNumber, int endColumnNumber) {
        this.lineNumber = lineNumber;
        this.endLineNumber = endLineNumber;
        this.columnNumber = columnNumber;
        this.endColumnNumber = endColumnNumber;
    }

    @Override
    public int getLineNumber() {
        return this.lineNumber;
    }

    @Override
    public int getEndLineNumber() {
        return this.endLineNumber;
    }

    @Override
    public int getColumnNumber() {
        return this.columnNumber;
    }

    @Override
    public int getEndColumnNumber() {
        return this.endColumnNumber;
    }
}
