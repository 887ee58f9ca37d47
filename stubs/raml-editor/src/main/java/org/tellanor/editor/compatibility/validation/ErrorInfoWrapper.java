// Stand-in for outside code: where a RAML validation message points (an include's name, its line and column, -1 when unknown).
package org.tellanor.editor.compatibility.validation;

public class ErrorInfoWrapper {

    private final String includeName;
    private final int startLine;
    private final int startColumn;

    public ErrorInfoWrapper(String includeName, int startLine, int startColumn) {
        this.includeName = includeName;
        this.startLine = startLine;
        this.startColumn = startColumn;
    }

    public String getIncludeName() {
        return includeName;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getStartColumn() {
        return startColumn;
    }
}
