/*
 * Draws a flow or sub-flow as a scope figure. For a flow that is not a sub-flow, on a server whose
 * version number is at least 330, it adds a second area below that shows the flow's exception
 * strategy. refresh finds that strategy node in the lanes, wraps it in its own edit part linked
 * back to the flow's edit part, and places its figure in escontent, under a tracker drawn with an
 * arrow. haandleCollapseExpand toggles that area and its connections, ArrowBorder reads the shared
 * collapsed flag to point the arrow, and deactivate takes the strategy edit part down.
 */
package org.mule.tooling.messageflow.figure;

import java.util.List;

import javax.xml.bind.JAXBElement;

import org.eclipse.draw2d.ArrowButton;
import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.Triangle;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.editpart.FlowEditPart;
import org.mule.tooling.messageflow.editpart.MuleSelectionEditPolicy;
import org.mule.tooling.messageflow.editpart.PatternEditPart;
import org.mule.tooling.messageflow.editpart.ScopeEditPart;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Flow;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.ScopeNode;
import org.mule.tooling.model.messageflow.decorator.PatternDecorator;
import org.mule.tooling.model.messageflow.decorator.ScopeDecorator;

public class FlowFigure extends ScopeFigure
{
    private FlowEditPart editPart;

    private EntityEditPart edp;

    private Figure escontent;

    private Figure collapseTracker;

    /**
     * Read by ArrowBorder.paint, so the arrow points south while the strategy area is hidden.
     */
    boolean collapsed = false;

    static
    {
        // Runs once when the class loads, so every FlowFigure shares this sub-flow title color
        // through the registry.
        colorRegistry.put("flows.subflow.title", new RGB(224, 224, 224));
    }


    /**
     * Scans every lane entry and returns the last node whose module category is the exceptions
     * category, because a later match overwrites an earlier one. It returns null when there are no
     * lanes or no match. Entries that are not MessageFlowNode are skipped, and each node's type
     * must have a definition.
     */
    private MessageFlowNode findExceptionStrategy(List<CompartmentLane> lanes)
    {
        MessageFlowNode strategyNode = null;
        for (CompartmentLane lane : lanes)
        {
            List<JAXBElement<? extends MessageFlowEntity>> compartmentLaneEntries = lane.getCompartmentLaneEntries();
            for (JAXBElement<? extends MessageFlowEntity> entry : compartmentLaneEntries)
            {
                MessageFlowEntity value = entry.getValue();
                if (value instanceof MessageFlowNode)
                {
                    MessageFlowNode node = (MessageFlowNode) value;
                    if (MuleCorePlugin.getModuleManager().getDefinition(node.getType()).getCategoryId()
                        .equals("org.mule.tooling.ui.modules.core.exceptions"))
                    {
                        strategyNode = node;
                    }
                }
            }
        }
        return strategyNode;
    }


    /**
     * Null until refresh has built it, which never happens for sub-flows or for server version
     * numbers below 330.
     */
    public IFigure getCollapseTracker()
    {
        return collapseTracker;
    }


    public FlowFigure(Flow flow, FlowEditPart flowEditPart)
    {
        super(flow, true);
        // Must be set before refresh, which reads the project and the entity through this edit
        // part.
        this.editPart = flowEditPart;
        // Show the exception strategy, if it is set
        refresh();

    }


    public void refresh()
    {
        int versionNumber = editPart.getProject().getServerDefinition().getVersionNumber();
        // Returning early leaves escontent and collapseTracker null, which makes
        // haandleCollapseExpand do nothing.
        if (versionNumber < 330)
        {
            return;
        }
        if (editPart.getEntity().isSubFlow())
        {
            return;
        }
        Compartment flow = getFlow();
        List<CompartmentLane> lanes = flow.getLanes();
        MessageFlowNode strategyNode = findExceptionStrategy(lanes);
        // If the same strategy node is already shown nothing changes. Otherwise the old edit
        // part's child connections are hidden, and it is deactivated, detached with removeNotify
        // and its figure removed, before any new one is built.
        if (escontent != null && edp != null)
        {
            if (edp.getEntity() == strategyNode)
            {
                return;
            }
            // Deselect the element before removing it
            edp.setSelected(EditPart.SELECTED_NONE);
            hideConnections(edp);
            edp.deactivate();
            edp.removeNotify();
            escontent.remove(edp.getFigure());
            edp = null;
        }

        // The tracker and escontent are built only on the first refresh that gets this far; later
        // calls reuse them and only swap the strategy figure. They are appended in that order,
        // tracker first.
        if (collapseTracker == null)
        {
            collapseTracker = new Figure();
            MarginBorder margin = new MarginBorder(5, 1, 5, 1);
            LineBorder lineBorder = new LineBorder(new Color(null, 224, 224, 224));
            CompoundBorder arrowBorder = new ArrowBorder(margin, lineBorder);
            GreedyFlowLayout layout = new GreedyFlowLayout(true);
            collapseTracker.setLayoutManager(layout);
            collapseTracker.setBorder(arrowBorder);

            addToSuper(collapseTracker, null, -1);
            escontent = new Figure();

            GreedyFlowLayout escontentLayout = new GreedyFlowLayout(true);
            escontent.setLayoutManager(escontentLayout);
            MarginBorder escontentMargin = new MarginBorder(5, 5, 5, 5);
            escontent.setBorder(escontentMargin);

            collapseTracker.setBorder(arrowBorder);

            super.addToSuper(escontent, null, -1);

        }
        // A strategy node that is not a ScopeNode is cast to PatternNode, so any other node type
        // throws ClassCastException.
        if (strategyNode != null)
        {
            if (strategyNode instanceof ScopeNode)
            {
                final RootEditPart root = editPart.getRoot();
                // This edit part is never added as a child of the flow's edit part. getRoot and
                // getParent are overridden so lookups that walk up the hierarchy reach the flow's
                // edit part and its root.
                edp = new ScopeEditPart(new ScopeDecorator((ScopeNode) strategyNode))
                {

                    @Override
                    public RootEditPart getRoot()
                    {
                        return root;
                    }


                    @Override
                    public EditPart getParent()
                    {
                        return FlowFigure.this.editPart;
                    }
                };

            }
            else
            {
                final RootEditPart root = editPart.getRoot();
                edp = new PatternEditPart(new PatternDecorator((PatternNode) strategyNode))
                {

                    @Override
                    public RootEditPart getRoot()
                    {
                        return root;
                    }


                    @Override
                    public EditPart getParent()
                    {
                        return FlowFigure.this.editPart;
                    }
                };
            }
            // addNotify comes before refresh and activate, and the selection feedback policy with
            // a light blue color is installed after activation.
            edp.addNotify();
            edp.refresh();
            edp.activate();
            edp.installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new MuleSelectionEditPolicy(new Color(null, 240,
                240, 255)));
            Figure strategyFigure = (Figure) edp.getFigure();
            escontent.add(strategyFigure);
        }
    }


    @Override
    protected void severityChanged()
    {
        // NOOP
    }

    private final class ArrowBorder extends CompoundBorder
    {
        private ArrowBorder(Border outer, Border inner)
        {
            super(outer, inner);
        }


        /**
         * Draws the compound border and then an arrow 5 pixels right of the figure's top-left
         * corner. The arrow points south when collapsed and keeps the ArrowButton's default
         * direction otherwise. For a figure at (20, 40) the 10 by 10 arrow sits at (25, 40). A new
         * ArrowButton is made on each paint and never added to a parent, so the button and its
         * first child, the triangle, are sized, placed and painted directly onto g.
         */
        @Override
        public void paint(IFigure figure, Graphics g, Insets insets)
        {
            super.paint(figure, g, insets);
            ArrowButton arrow = new ArrowButton();
            if (collapsed)
            {
                arrow.setDirection(PositionConstants.SOUTH);
            }
            Point copy = ((Figure) figure).getLocation().getCopy();
            copy.x += 5;
            arrow.setLocation(copy);
            arrow.setForegroundColor(ColorConstants.listForeground);
            arrow.setSize(10, 10);
            Triangle triangle = (Triangle) arrow.getChildren().get(0);
            triangle.setSize(10, 10);
            triangle.setLocation(copy);
            triangle.validate();
            arrow.paint(g);
            triangle.paint(g);
        }
    }

    @Override
    public void updateLabel()
    {
        // Sub-flows get the "sub-flow:" type label and the registered grey title color; other
        // flows use the inherited title color. Both take the flow's name as the title.
        if (getFlow().isSubFlow())
        {
            typeLabel.setText("sub-flow:");
            titleFigure.setBackgroundColor(getSubflowTitleColor());
        }
        else
        {
            titleFigure.setBackgroundColor(getTitleColor());
            typeLabel.setText("flow:");
        }

        titleLabel.setText(getFlow().getName());
    }


    private Color getSubflowTitleColor()
    {
        return colorRegistry.get("flows.subflow.title");
    }


    protected Flow getFlow()
    {
        return (Flow) getEntity();
    }


    /**
     * Does nothing until refresh has built escontent. Collapsing gives escontent a preferred size
     * of (-1, -1), hides it and hides the strategy's child connections. Expanding clears the
     * preferred size so the layout computes it again and shows the connections. layout() then
     * rearranges this figure for the new size.
     */
    public void haandleCollapseExpand()
    {
        if (escontent == null)
        {
            return;
        }

        if (collapsed)
        {
            escontent.setPreferredSize(null);
            escontent.setVisible(true);
            collapsed = false;
            // edp can be null when there is no strategy; showConnections and hideConnections
            // return at once for null.
            showConnections(edp);
        }
        else
        {
            escontent.setPreferredSize(-1, -1);
            escontent.setVisible(false);
            hideConnections(edp);
            collapsed = true;

        }

        this.layout();
    }


    /**
     * Walks the edit part tree depth first and hides the connections of every EntityEditPart below
     * parentPart, not of parentPart itself.
     */
    private void hideConnections(AbstractGraphicalEditPart parentPart)
    {
        if (parentPart == null)
        {
            return;
        }
        for (Object child : parentPart.getChildren())
        {
            if (child instanceof AbstractGraphicalEditPart)
            {
                AbstractGraphicalEditPart childEditPart = (AbstractGraphicalEditPart) child;
                hideConnections(childEditPart);
                if (childEditPart instanceof EntityEditPart)
                {
                    EntityEditPart entityPart = (EntityEditPart) childEditPart;
                    entityPart.hideConnections();
                }
            }
        }
    }


    /**
     * Walks the tree depth first, like hideConnections, and shows the connections of every
     * EntityEditPart below parentPart.
     */
    private void showConnections(AbstractGraphicalEditPart parentPart)
    {
        if (parentPart == null)
        {
            return;
        }
        for (Object child : parentPart.getChildren())
        {
            if (child instanceof AbstractGraphicalEditPart)
            {
                AbstractGraphicalEditPart childEditPart = (AbstractGraphicalEditPart) child;
                showConnections(childEditPart);
                if (childEditPart instanceof EntityEditPart)
                {
                    EntityEditPart entityPart = (EntityEditPart) childEditPart;
                    entityPart.showConnections();
                }
            }
        }
    }


    /**
     * Deactivates and detaches the strategy edit part but leaves its figure in escontent and the
     * edp field set.
     */
    public void deactivate()
    {
        if (edp != null)
        {
            edp.deactivate();
            edp.removeNotify();
        }
    }
}
