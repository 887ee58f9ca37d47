/*
 * Layout factory whose create call returns a new FlowInputLayout each time, so no two containers
 * share one.
 */
package org.mule.tooling.messageflow.layout;

import org.eclipse.draw2d.LayoutManager;

public class FlowInputLayoutFactory implements ContainerLayoutFactory {

    @Override
    public LayoutManager create() {
        return new FlowInputLayout();
    }
}
