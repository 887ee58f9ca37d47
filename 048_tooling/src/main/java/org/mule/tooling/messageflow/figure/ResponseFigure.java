/*
 * Container figure for a ResponseNode that shows no label, applies its style on creation and
 * routes visitors to visitResponse.
 */
package org.mule.tooling.messageflow.figure;

import org.mule.tooling.model.messageflow.ResponseNode;

public class ResponseFigure extends ContainerFigure implements IResponseFigure {

    public ResponseFigure(ResponseNode response) {
        super(response, false);
        applyStyle();
    }

    @Override
    public boolean hasLabel() {
        return false;
    }

    @Override
    public void accept(EntityFigureVisitor visitor) {
        visitor.visitResponse(this);
    }
}
