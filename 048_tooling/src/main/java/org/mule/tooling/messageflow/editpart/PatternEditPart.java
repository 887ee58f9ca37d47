/*
 * Edit part for a pattern node that picks one of three figures from the node's definition and sets
 * connection anchors to match. updatePatternBehaviour derives two flags from the definition: one
 * for splitting and one for request/response. It runs on activation and again at the start of
 * createFigure, so the flags are set before createFigure, the anchor methods and isSelectable read
 * them. A splitting pattern gets a splitter figure bound to the parent's splitter node, a
 * response-handling one gets a request/response figure wrapping a plain pattern figure, and any
 * other gets a plain pattern figure. Each new figure is announced on the core event bus together
 * with the entity's path.
 */
package org.mule.tooling.messageflow.editpart;

import com.google.common.base.Optional;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.events.FigureCreatedEvent;
import org.mule.tooling.messageflow.figure.EntityFigure;
import org.mule.tooling.messageflow.figure.NodeFigure;
import org.mule.tooling.messageflow.figure.PatternFigure;
import org.mule.tooling.messageflow.figure.RequestResponseFigure;
import org.mule.tooling.messageflow.figure.SplitterPatternFigure;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.Connector;
import org.mule.tooling.model.messageflow.decorator.ConnectorType;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.PatternDecorator;
import org.mule.tooling.model.messageflow.decorator.SplitterDecorator;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.SplitterDefinition;

public class PatternEditPart extends EntityEditPart<PatternNode> implements NodeEditPart {

  /**
   * True only when the definition processes responses and the parent lane shows responses; it
   * selects the request/response figure and sends anchors to its request or response part.
   */
  private boolean handlesResponse = false;

  /**
   * Set for pattern definitions that cause a split and for every splitter definition; it is
   * checked before handlesResponse when choosing the figure and the source anchor.
   */
  private boolean casusesSplit = false;

  public PatternEditPart(PatternDecorator decorator) {
    super((EntityDecorator) decorator);
  }

  @Override
  public void activate() {
    super.activate();
    updatePatternBehaviour();

  }

  /**
   * Recomputes the flags from the entity's current definition. A definition that is neither a
   * pattern nor a splitter leaves both flags as they were. An exception is printed, and the flags
   * keep whatever values they held when it was thrown.
   */
  public void updatePatternBehaviour() {
    try {
      NodeDefinition nodeDef = getEntity().getDefinition();
      if (nodeDef instanceof PatternDefinition) {
        PatternDefinition patternDef = (PatternDefinition) nodeDef;
        // Both conditions must hold: a definition that processes responses still gets a plain
        // figure if the parent lane hides responses; getParentDecorator casts the parent's model
        // to a lane decorator.
        handlesResponse = patternDef.isProcessesResponse() && getParentDecorator().isShowResponse();
        casusesSplit = patternDef.isCausesSplit();
      } else if (nodeDef instanceof SplitterDefinition) {
        casusesSplit = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected IFigure createFigure() {
    // Refreshing here keeps the figure choice in step with any definition or parent setting that
    // changed after activation.
    updatePatternBehaviour();
    EntityFigure<?> result = null;
    if (casusesSplit) {
      // The split case requires the parent's model to be a SplitterDecorator; its splitter node is
      // passed so the figure can be drawn with it.
      SplitterNode splitter = (SplitterNode) ((SplitterDecorator) getParent().getModel()).getEntity();
      result = new SplitterPatternFigure(getEntity(), splitter);
    } else if (handlesResponse) {
      result = new RequestResponseFigure(getEntity(), new PatternFigure(getEntity()));
    } else {
      result = new PatternFigure(getEntity());
    }
    // Listeners receive the figure along with the entity's MulePath from the configuration.
    fireFigureCreatedEvent(result);
    return result;
  }

  private void fireFigureCreatedEvent(EntityFigure<?> figure) {
    //Fire a figure created event
    MulePath entityPath = getMuleConfiguration().getPathFor(getEntity());
    MuleCorePlugin.getEventBus().fireEvent(new FigureCreatedEvent(figure, entityPath));
  }

  protected void createEditPolicies() {
    super.createEditPolicies();
    installEditPolicy("LayoutEditPolicy", new PatternContainerEditPolicy());
  }

  /**
   * Refreshes name and description on whichever figure carries them, before the superclass update:
   * the figure itself if it is a NodeFigure, the request part of a request/response figure, or the
   * pattern part of a splitter figure.
   */
  public void updateFigure() {
    IFigure figure = getFigure();
    if (figure instanceof NodeFigure) {
      NodeFigure nodeFigure = (NodeFigure) figure;
      nodeFigure.updateName();
      nodeFigure.updateDescription();
    } else if (figure instanceof RequestResponseFigure) {
      NodeFigure rrFigure = ((RequestResponseFigure) figure).getRequestFigure();
      rrFigure.updateName();
      rrFigure.updateDescription();
    } else if (figure instanceof SplitterPatternFigure) {
      SplitterPatternFigure splitterFigure = (SplitterPatternFigure) figure;
      splitterFigure.getPatternFigure().updateName();
      splitterFigure.getPatternFigure().updateDescription();
    }

    super.updateFigure();
  }

  @Override
  public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
    // Outgoing connections from a splitting pattern attach at an end cap of the whole figure; all
    // others attach at a fixed point on the part chosen by getPatternFigure.
    ConnectionAnchor retValue = null;
    if (casusesSplit) {
      retValue = new EndcapAnchor(getFigure());
    } else {
      retValue = new FixPointAnchor(getPatternFigure(connection));
    }
    return retValue;
  }


  @Override
  public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connEdit) {
    return new FixPointAnchor(getPatternFigure(connEdit));
  }

  /**
   * No anchor is supplied for request-based lookups, for sources here and for targets below.
   */
  @Override
  public ConnectionAnchor getSourceConnectionAnchor(Request request) {
    return null;
  }

  @Override
  public ConnectionAnchor getTargetConnectionAnchor(Request request) {
    return null;
  }

  public boolean isSelectable() {
    //Not selectable if it can cause a split
    return !casusesSplit;
  }

  public void updateOutbound() {
    refreshSourceConnections();
  }

  /**
   * Chooses the sub-figure a connection anchors to, and any connection that is not a
   * ConnectorEditPart counts as request flow. With handlesResponse set, request-flow connections
   * attach to the request figure's image and every other connector type to the response figure.
   * Otherwise the whole figure is used. The casts assume handlesResponse still matches the figure
   * that createFigure built.
   */
  protected IFigure getPatternFigure(ConnectionEditPart connEdit) {
    Optional<Connector> connector = getConnector(connEdit);
    ConnectorType type = connector.isPresent() ? connector.get().getType() : ConnectorType.REQUEST_FLOW;
    if (handlesResponse) {
      RequestResponseFigure requestResponseFigure = (RequestResponseFigure) getFigure();
      if (type == ConnectorType.REQUEST_FLOW) {
        NodeFigure requestFigure = ((RequestResponseFigure) getFigure()).getRequestFigure();
        return requestFigure.getImageFigure();
      } else {
        return requestResponseFigure.getResponseFigure();
      }
    }
    return getFigure();
  }

  private Optional<Connector> getConnector(ConnectionEditPart connEdit) {
    if (connEdit instanceof ConnectorEditPart) {
      ConnectorEditPart connectorEditPart = (ConnectorEditPart) connEdit;
      return Optional.of(connectorEditPart.getConnector());
    } else {
      return Optional.absent();
    }
  }

  public CompartmentLaneDecorator<?> getParentDecorator() {
    return (CompartmentLaneDecorator<?>) getParent().getModel();
  }

  @Override
  public void deactivate() {
    // Only a figure that is a NodeFigure gets its own deactivate call before the superclass
    // deactivation.
    if (getFigure() instanceof NodeFigure) {
      NodeFigure figure = (NodeFigure) getFigure();
      figure.deactivate();
    }
    super.deactivate();
  }
}
