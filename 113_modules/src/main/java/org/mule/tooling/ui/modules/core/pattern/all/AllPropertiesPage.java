/*
 * Properties page for an all router that holds only the tracking controls built by TrackingMixin,
 * placed inside a single-column area that fills the page. Loading and saving hand the node's
 * property map to the tracking mixin.
 */
package org.mule.tooling.ui.modules.core.pattern.all;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.choice.TrackingMixin;

public class AllPropertiesPage extends MessageFlowNodeComposite {
    private TrackingMixin tracking;

    public AllPropertiesPage(IMuleProject muleProject, Composite parent) {
        super(muleProject, parent);

        GridLayout layout = new GridLayout(1, false);
        setLayout(layout);

        // The outer area is created before the mixin so the tracking controls are placed inside
        // it.
        Composite outer = createOuterArea(this);

        tracking = TrackingMixin.create(outer, muleProject);

    }

    /**
     * A one-column grid with FILL_BOTH layout data makes the area stretch to fill the page's own
     * grid cell.
     */
    private Composite createOuterArea(Composite parent) {
        Composite outer = new Composite(parent, SWT.NONE);
        GridLayout outerLayout = new GridLayout();
        outerLayout.numColumns = 1;
        outer.setLayout(outerLayout);

        GridData fillAll = new GridData(GridData.FILL_BOTH);
        outer.setLayoutData(fillAll);

        return outer;
    }

    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        // When the mixin is null, loading does nothing, and saveTo below likewise writes nothing.
        if (tracking != null) {
            tracking.loadFrom(props);
        }
    }

    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        if (tracking != null) {
            tracking.saveTo(props);
        }
    }

}
