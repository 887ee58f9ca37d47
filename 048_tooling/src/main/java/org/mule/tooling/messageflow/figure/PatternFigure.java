/*
 * Node figure for a PatternNode. It passes the node and its type to NodeFigure, keeps the node
 * typed for getPatternNode, and routes visitors to visitPattern.
 */
package org.mule.tooling.messageflow.figure;

import org.mule.tooling.model.messageflow.PatternNode;

public class PatternFigure extends NodeFigure {

    private PatternNode pattern;

    public PatternFigure(PatternNode pattern) {
        super(pattern, pattern.getType());
        this.pattern = pattern;

    }

    protected PatternNode getPatternNode() {
        return pattern;
    }

    @Override
    public void accept(EntityFigureVisitor visitor) {
        visitor.visitPattern(this);
    }
}
