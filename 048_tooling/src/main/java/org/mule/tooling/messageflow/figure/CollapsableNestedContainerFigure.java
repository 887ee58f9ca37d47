/*
 * Nested container figure whose title header carries a collapse button, and whose collapsed state
 * lives only in that button. When collapsed, the preferred size shrinks to the title's minimum
 * size and every compartment lane child is hidden at paint time. The button reports collapse and
 * expand back to this figure, which looks up the container's edit part in the viewer registry and
 * hides or shows the connections of its child flow components. The button is created while the
 * title figure is built, so the collapse queries depend on that having happened first.
 */
package org.mule.tooling.messageflow.figure;

import org.apache.commons.lang.StringUtils;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.GridData;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.ui.widgets.button.CollapseButton;
import org.mule.tooling.ui.widgets.listener.ICollapseListener;

public class CollapsableNestedContainerFigure extends NestedContainerFigure implements ICollapseListener {

    /**
     * Assigned in createCollapseTracker during title creation; isCollapsed and forceExpand
     * dereference it.
     */
    private CollapseButton collapseButton;

    public CollapsableNestedContainerFigure(NestedContainer scope, boolean allowEdit, EditPart parentEditPart) {
        super(scope, allowEdit, parentEditPart);
    }


    @Override
    public boolean shouldDisplayTitleHeader() {
        return true;
    }

    @Override
    public Dimension getPreferredSize(int wHint, int hHint) {
        // The superclass size is always computed but returned only when expanded; when collapsed
        // the figure is only as large as the title's minimum size.
        final Dimension preferredSize = super.getPreferredSize(wHint, hHint);
        if (isCollapsed()) {
            return getTitleFigure().getMinimumSize();
        } else {
            return preferredSize;
        }
    }

    @Override
    protected Figure createTitleFigure(final NestedContainer nestedContainer, GridLayout parentLayout) {
        final Figure newTitleFigure = new Figure();
        parentLayout.setConstraint(newTitleFigure, new GridData(1, 16777216, true, false));
        // Two columns hold the button and then the label; zero vertical spacing and margin keep
        // the header tight.
        final GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.verticalSpacing = 0;
        gridLayout.marginHeight = 0;
        newTitleFigure.setLayoutManager(gridLayout);

        GridData layoutData = new GridData(1, 16777216, false, false);
        // Must run before the add below, because it assigns the button that is added.
        createCollapseTracker();
        newTitleFigure.add(collapseButton, layoutData);
        // With an empty display name no label is added, leaving the button alone in the header.
        if (!StringUtils.isEmpty(getDisplayName())) {
            GridData constraint = new GridData(64);
            constraint.grabExcessHorizontalSpace = true;
            newTitleFigure.add(createTitleLabel(nestedContainer), constraint);
        }
        return newTitleFigure;
    }



    @Override
    protected void paintFigure(Graphics graphics) {
        // Lane visibility is reapplied from the button state on every paint rather than in the
        // collapse callbacks.
        for (Object o : getChildren()) {
            if (o instanceof CompartmentLaneFigure) {
                IFigure figure = ((IFigure) o);
                figure.setVisible(!isCollapsed());
            }
        }
        super.paintFigure(graphics);
    }

    private void createCollapseTracker() {
        // An empty container starts collapsed; a non-empty one starts expanded.
        boolean initCollapsed = isEmpty();
        final boolean isErrorHandler = ModelUtils.isErrorHandler(getEntity().getDefinition());
        collapseButton = new CollapseButton(initCollapsed, getEntity().getDefinition().getCategoryId(), isErrorHandler);
        collapseButton.addListener(this);
    }

    private boolean isCollapsed() {
        return collapseButton.isCollapsed();
    }

    // Expands the container if it is currently collapsed
    public void forceExpand() {
        // reset is called only when collapsed, so an already expanded container is left untouched.
        if (collapseButton.isCollapsed()) {
            collapseButton.reset();
        }
    }

    public void onCollapse() {
        // If no edit part is registered for the entity, the connections are left as they are.
        final EntityEditPart<?> editPart = MessageFlowEditor.findEditPartInRegistry(parentEditPart.getViewer(), getEntity());
        if (editPart != null) {
            hideChildrenConnections(editPart);
        }
    }

    public void onExpand() {
        final EntityEditPart<?> editPart = MessageFlowEditor.findEditPartInRegistry(parentEditPart.getViewer(), getEntity());
        if (editPart != null) {
            showChildrenConnections(editPart);
        }
    }


    private void hideChildrenConnections(AbstractGraphicalEditPart part) {
        MessageFlowUtils.hideFlowComponentConnections(part);
    }

    private void showChildrenConnections(AbstractGraphicalEditPart part) {
        MessageFlowUtils.showFlowComponentConnections(part);
    }


}
