/*
 * Supplies a draw2d LayoutManager; each implementation picks which layout to build.
 */
package org.mule.tooling.messageflow.layout;

import org.eclipse.draw2d.LayoutManager;

public interface ContainerLayoutFactory {

    LayoutManager create();

}
