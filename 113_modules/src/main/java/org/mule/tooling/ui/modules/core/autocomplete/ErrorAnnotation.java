package org.mule.tooling.ui.modules.core.autocomplete;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;

/**
 * An error in an expression, at a position of the document and on a line counted from one, as
 * AnnotationHover reads it.
 */
public class ErrorAnnotation extends Annotation {

    public static final String ERROR_TYPE = "Error";

    private final int line;
    private final Position position;

    public ErrorAnnotation(int line, String text, Position position) {
        super(ERROR_TYPE, false, text);
        this.line = line;
        this.position = position;
    }

    public int getLine() {
        return line;
    }

    public Position getPosition() {
        return position;
    }
}
