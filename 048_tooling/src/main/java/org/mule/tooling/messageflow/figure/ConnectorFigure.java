/*
 * Draws a connection line between message-flow figures, with an antialiased arrow head at its
 * target, and picks its colour and route from the connector's type. The constructor first sets the
 * default colour. Each response type then switches to the response colour, and every type except
 * plain RESPONSE_FLOW also installs a bendpoint router. Those bendpoints compute their location
 * each time the route is laid out, from the anchors' current reference points, so the bends follow
 * the figures as they move. The setForegroundColor override keeps the arrow head the same colour
 * as the line, and theme styling is applied last.
 */
package org.mule.tooling.messageflow.figure;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.PolylineDecoration;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.mule.tooling.messageflow.layout.FlowDimensionsAware;
import org.mule.tooling.model.messageflow.decorator.Connector;
import org.mule.tooling.model.messageflow.decorator.ConnectorType;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class ConnectorFigure extends PolylineConnection {

	private Connector connector;
	/**
	 * A single decoration instance is shared by every colour change; setArrowHead recolours it and
	 * attaches it again as the target decoration.
	 */
	private PolylineDecoration decoration = new PolylineDecoration() {
		@Override
		protected void outlineShape(Graphics graphics) {
			// Draw2d 3.2.100's shapes keep no antialias setting: the arrow head sets it on the graphics it draws with
			graphics.setAntialias(SWT.ON);
			super.outlineShape(graphics);
		}
	};

	/**
	 * Unit template with the tip at the origin and two corners one unit back on either side. At a
	 * scale of 4 it would give a head 4 pixels deep and 8 pixels wide.
	 */
	public static final PointList TRIANGLE_TIP = new PointList();

	static {
		TRIANGLE_TIP.addPoint(-1, 1);
		TRIANGLE_TIP.addPoint(0, 0);
		TRIANGLE_TIP.addPoint(-1, -1);
	}

	/**
	 * Also recolours the arrow head, so line and head always match. When the constructor calls
	 * this twice, the later colour wins.
	 */
	@Override
	public void setForegroundColor(Color fg) {
		super.setForegroundColor(fg);
		setArrowHead(fg);
	}

	public ConnectorFigure(Connector connector) {

		this.connector = connector;
		// Exactly one type branch below can match, because the type equals a single value. Any
		// type not tested keeps this default colour and a straight route.
		setForegroundColor(getDefaultConnectorColor());
		if (connector.getType() == ConnectorType.RESPONSE_FLOW) {
			setForegroundColor(getResonseForegroundColor());
		}

		if (connector.getType() == ConnectorType.RESPONSE_TERMINATOR) {
			setForegroundColor(getResonseForegroundColor());
			setConnectionRouter(new BendpointConnectionRouter());
			List<Bendpoint> points = new ArrayList<Bendpoint>();
			// RESPONSE_TERMINATOR makes an L-shaped route with one bend at (source x, target y).
			// For example, a source at (100,50) and a target at (300,200) bend at (100,200): the
			// line runs vertically first, then horizontally.
			points.add(new Bendpoint() {

				public Point getLocation() {
					ConnectionAnchor sourceAnchor = getSourceAnchor();
					PrecisionPoint source = new PrecisionPoint(sourceAnchor.getReferencePoint());
					ConnectionAnchor targetAnchor = getTargetAnchor();
					PrecisionPoint target = new PrecisionPoint(targetAnchor.getReferencePoint());

					// Anchor reference points are absolute, so they must be converted into the
					// connection's coordinates before they are used as bendpoint locations.
					translateToRelative(source);
					translateToRelative(target);

					return new Point(source.x, target.y);
				}
			});

			setRoutingConstraint(points);
		}

		if (connector.getType() == ConnectorType.RESPONSE_TERMINATOR_2) {
			setForegroundColor(getResonseForegroundColor());
			setConnectionRouter(new BendpointConnectionRouter());
			List<Bendpoint> points = new ArrayList<Bendpoint>();
			// RESPONSE_TERMINATOR_2 bends at (target x, source y), so the line runs horizontally
			// first, then vertically. The source point is where the source anchor meets the line
			// toward its own reference point.
			points.add(new ResponseTruncatorBendpoint(this) {

				@Override
				public Point getLocation() {
					ConnectionAnchor sourceAnchor = getConnection().getSourceAnchor();
					PrecisionPoint sourcePoint = new PrecisionPoint(sourceAnchor.getLocation(sourceAnchor.getReferencePoint()));
					PrecisionPoint targetPoint = new PrecisionPoint(getConnection().getTargetAnchor().getReferencePoint());
					getConnection().translateToRelative(sourcePoint);
					getConnection().translateToRelative(targetPoint);
					return new Point(targetPoint.x, sourcePoint.y);
				}
			});

			setRoutingConstraint(points);
		}

		if (connector.getType() == ConnectorType.RESPONSE_TERMINATOR_3) {
			setForegroundColor(getResonseForegroundColor());
			setConnectionRouter(new BendpointConnectionRouter());
			List<Bendpoint> points = new ArrayList<Bendpoint>();
			// RESPONSE_TERMINATOR_3 uses two bends at half the height between the ends, giving a
			// vertical, horizontal, vertical route. For example, source y=41 and target y=120 give
			// middleY=80, because the int division truncates.
			points.add(new ResponseTruncatorBendpoint(this) {

				@Override
				public Point getLocation() {
					PrecisionPoint sourcePoint = new PrecisionPoint(getConnection().getSourceAnchor().getReferencePoint());
					PrecisionPoint targetPoint = new PrecisionPoint(getConnection().getTargetAnchor().getReferencePoint());
					getConnection().translateToRelative(sourcePoint);
					getConnection().translateToRelative(targetPoint);
					int middleY = (sourcePoint.y + targetPoint.y) / 2;
					return new Point(sourcePoint.x, middleY);
				}
			});

			points.add(new ResponseTruncatorBendpoint(this) {

				@Override
				public Point getLocation() {
					PrecisionPoint sourcePoint = new PrecisionPoint(getConnection().getSourceAnchor().getReferencePoint());
					PrecisionPoint targetPoint = new PrecisionPoint(getConnection().getTargetAnchor().getReferencePoint());
					getConnection().translateToRelative(sourcePoint);
					getConnection().translateToRelative(targetPoint);
					int middleY = (sourcePoint.y + targetPoint.y) / 2;
					return new Point(targetPoint.x, middleY);
				}
			});

			setRoutingConstraint(points);
		}
		
		if (connector.getType() == ConnectorType.RESPONSE_TERMINATOR_4) {
			setForegroundColor(getResonseForegroundColor());
			setConnectionRouter(new BendpointConnectionRouter());
			List<Bendpoint> points = new ArrayList<Bendpoint>();
			// RESPONSE_TERMINATOR_4 runs both bends along the response middle line of the source
			// figure's parent: down from the source, across, then to the target.
			points.add(new ResponseTruncatorBendpoint(this) {

				@SuppressWarnings("unchecked")
				@Override
				public Point getLocation() {					
					PrecisionPoint sourcePoint = new PrecisionPoint(getConnection().getSourceAnchor().getReferencePoint());
					ConnectionAnchor targetAnchor = getConnection().getTargetAnchor();
					PrecisionPoint targetPoint = new PrecisionPoint(targetAnchor.getReferencePoint());
					getConnection().translateToRelative(sourcePoint);
					getConnection().translateToRelative(targetPoint);								
					
					//Bendpoint 1: sourcePoint.x  y=response-middle
					
					IFigure owner = getConnection().getSourceAnchor().getOwner();
					// Throws ClassCastException unless the layout manager of the source owner's
					// parent implements FlowDimensionsAware.
					FlowDimensionsAware layoutManager = (FlowDimensionsAware) owner.getParent().getLayoutManager();
					int responseMiddle = layoutManager.getFlowDimensions().getResponseMiddle();
					
					// The y value is the parent's bounds y plus responseMiddle, taken without
					// translateToRelative.
					Point point = new Point(sourcePoint.x, owner.getParent().getBounds().y+ responseMiddle );
					return point;
				}
			});

			points.add(new ResponseTruncatorBendpoint(this) {

				@Override
				public Point getLocation() {
					//Bendpoint 2: targetPoint.x y=response-middle
					ConnectionAnchor targetAnchor = getConnection().getTargetAnchor();
					PrecisionPoint targetPoint = new PrecisionPoint(targetAnchor.getReferencePoint());
					getConnection().translateToRelative(targetPoint);																							
					// This also reads the source owner's parent, so both bends share the same y
					// and the middle segment stays horizontal.
					IFigure owner = getConnection().getSourceAnchor().getOwner();
					FlowDimensionsAware layoutManager = (FlowDimensionsAware) owner.getParent().getLayoutManager();
					int responseMiddle = layoutManager.getFlowDimensions().getResponseMiddle();					
					Point point = new Point(targetPoint.x, owner.getParent().getBounds().y + responseMiddle);
					return point;
				}
			});

			setRoutingConstraint(points);
		}
		
		if (connector.getType() == ConnectorType.RESPONSE_FLOW_FROM_COMPOSITE) {
			setForegroundColor(getResonseForegroundColor());
			setConnectionRouter(new BendpointConnectionRouter());
			List<Bendpoint> points = new ArrayList<Bendpoint>();
			// RESPONSE_FLOW_FROM_COMPOSITE bends at (target x, source y) like
			// RESPONSE_TERMINATOR_2, but it uses the source reference point instead of the
			// anchor's location.
			points.add(new ResponseTruncatorBendpoint(this) {
				
				@Override
				public Point getLocation() {
					PrecisionPoint sourcePoint = new PrecisionPoint(getConnection().getSourceAnchor().getReferencePoint());
					PrecisionPoint targetPoint = new PrecisionPoint(getConnection().getTargetAnchor().getReferencePoint());
					getConnection().translateToRelative(sourcePoint);
					getConnection().translateToRelative(targetPoint);
					return new Point(targetPoint.x, sourcePoint.y);
				}
			});
			
			setRoutingConstraint(points);
		}
		
		
		// Runs after the type-specific colour and routing have been set.
		applyStyle();
	}

	private void applyStyle() {
		ThemeUtils.applyStylingTo(this);
	}

	/**
	 * Looks up the shared colour registered under this key.
	 */
	protected Color getResonseForegroundColor() {
		return FigureColorRegistry.getDefault().get("response.foreground");
	}

	protected Color getDefaultConnectorColor() {
		return FigureColorRegistry.getDefault().get("connector.figure");
	}

	/**
	 * Scales the decoration's unit template by 4 in both directions and sets it as the target
	 * decoration on each call.
	 */
	protected void setArrowHead(Color fg) {
		decoration.setForegroundColor(fg);
		decoration.setScale(4, 4);
		setTargetDecoration(decoration);
	}

	public Connector getConnector() {
		return connector;
	}
}
