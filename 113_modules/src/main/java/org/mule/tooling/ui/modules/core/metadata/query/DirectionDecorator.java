/*
 * Maps the library's sort `Direction` to the text a query uses for it, so "ASCENDING" or
 * "DESCENDING", and adds a `NONE` entry with a null direction and empty text; `toString` returns
 * that text.
 */
package org.mule.tooling.ui.modules.core.metadata.query;

import org.mule.common.query.expression.Direction;

public enum DirectionDecorator {
    ASC(Direction.ASC, "ASCENDING"), DESC(Direction.DESC, "DESCENDING"), NONE(null, "");

    private final Direction direction;
    private final String queryValue;

    private DirectionDecorator(Direction direction, String queryValue) {
        this.direction = direction;
        this.queryValue = queryValue;
    }

    public Direction getDirection() {
        return direction;
    }

    public String getQueryValue() {
        return queryValue;
    }

    @Override
    public String toString() {
        return queryValue;
    }

    public static DirectionDecorator fromQueryDirection(Direction direction) {
        // Switching on a null direction throws `NullPointerException`, so callers must pass a
        // non-null value.
        switch (direction) {
            case ASC:
                return ASC;
            case DESC:
                return DESC;
        }
        // Any constant other than ASC or DESC falls through to `NONE`.
        return NONE;
    }

}
