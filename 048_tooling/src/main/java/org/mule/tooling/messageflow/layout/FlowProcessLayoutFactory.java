/*
 * Hands out a new FlowProcessLayout on each call, so no layout instance is shared between
 * containers.
 */
package org.mule.tooling.messageflow.layout;

import org.eclipse.draw2d.LayoutManager;

public class FlowProcessLayoutFactory implements ContainerLayoutFactory {
    @Override
    public LayoutManager create() {
        return new FlowProcessLayout();
    }
}
