/*
 * GEF edit part that draws an UnknownNode entity with an UnknownFigure. Existing connections
 * attach to it through fixed-point anchors built on that figure.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.mule.tooling.messageflow.figure.UnknownFigure;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.UnknownDecorator;

public class UnknownEditPart extends EntityEditPart<UnknownNode> implements NodeEditPart {

    public UnknownEditPart(UnknownDecorator decorator) {
        super((EntityDecorator) decorator);
    }

    @Override
    protected IFigure createFigure() {
        return new UnknownFigure(getEntity());
    }

    @Override
    public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
        // A new anchor is built on each call, but source and target anchors always wrap the same
        // figure returned by getFigure().
        return new FixPointAnchor(getFigure());
    }

    @Override
    public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
        return new FixPointAnchor(getFigure());

    }

    @Override
    public ConnectionAnchor getSourceConnectionAnchor(Request request) {
        // No anchor is given for request-based lookups, which GEF uses while a connection is being
        // created or reconnected. Only connections that already exist get one.
        return null;
    }

    @Override
    public ConnectionAnchor getTargetConnectionAnchor(Request request) {
        return null;
    }

}
