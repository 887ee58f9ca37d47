/*
 * Connection edit part whose model is the Connector passed to the constructor and whose figure is
 * a ConnectorFigure built from it. On deactivation, it reports that figure as disposed through
 * MessageFlowUtils. For RESPONSE_TERMINATOR_4 connectors, the target end uses a MultiSourceAnchor
 * on the target entity's figure; other connectors use the default anchor.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.Arrays;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.mule.tooling.messageflow.figure.ConnectorFigure;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.decorator.Connector;
import org.mule.tooling.model.messageflow.decorator.ConnectorType;

public class ConnectorEditPart extends AbstractConnectionEditPart {

    public ConnectorEditPart(Connector connector) {
        setModel(connector);
    }

    @Override
	protected void createEditPolicies() {

    }

    @Override
    public void activate() {
        super.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        MessageFlowUtils.fireDisposedIFigureEvent(Arrays.asList(getFigure()));
    }

    @Override
    protected IFigure createFigure() {
        return new ConnectorFigure(getConnector());
    }

    @Override
    protected ConnectionAnchor getTargetConnectionAnchor() {
        if (getConnector().getType() == ConnectorType.RESPONSE_TERMINATOR_4) {
            // The MultiSourceAnchor is used only when the target is an EntityEditPart; a null or
            // other target falls back to the default anchor below.
            if (getTarget() != null && getTarget() instanceof EntityEditPart<?>) {
                IFigure f = ((EntityEditPart<?>) getTarget()).getFigure();
                return new MultiSourceAnchor(f);
            }
        }

        return super.getTargetConnectionAnchor();
    }

    protected Connector getConnector() {
        return (Connector) getModel();
    }

    protected ConnectorFigure getConnectorFigure() {
        return (ConnectorFigure) getFigure();
    }
}
