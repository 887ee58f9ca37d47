/*
 * Supplies the diagram edit part for a comment entity. It picks one of two figure kinds depending
 * on whether the comment stands alone, anchors existing connections at fixed points on that
 * figure, and installs delete handling.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.mule.tooling.messageflow.figure.CommentContainerFigure;
import org.mule.tooling.messageflow.figure.CommentFigure;
import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.decorator.CommentDecorator;

public class CommentEditPart extends EntityEditPart<CommentContainer> implements NodeEditPart {

    public CommentEditPart(CommentDecorator decorator) {
        super(decorator);
    }

    @Override
    protected IFigure createFigure() {
        // A standalone comment gets a container figure; a comment that does not stand alone gets
        // the plain comment figure.
        if (getEntity().isStandalone()) {
            return new CommentContainerFigure(getEntity());
        } else {
            return new CommentFigure(getEntity());
        }
    }

    @Override
    public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart sep) {
        return new FixPointAnchor(getFigure());
    }

    @Override
    public ConnectionAnchor getSourceConnectionAnchor(Request request) {
        // Request-driven connection feedback gets no anchor from this part; only connections that
        // already have an edit part are anchored.
        return null;
    }

    @Override
    public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart sep) {
        return new FixPointAnchor(getFigure());
    }


    @Override
    public ConnectionAnchor getTargetConnectionAnchor(Request request) {
        return null;
    }

    protected void createEditPolicies() {
        // The key equals GEF's component role string, so deletion of this comment is handled by
        // this policy.
        installEditPolicy("ComponentEditPolicy", new EntityDeleteEditPolicy());
    }
}
