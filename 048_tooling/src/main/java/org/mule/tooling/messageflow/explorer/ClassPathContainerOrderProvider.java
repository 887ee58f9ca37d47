/*
 * Orders ClassPathContainer entries in the explorer. handler claims only those elements, and
 * getOrder gives each the fixed position 500.
 */
package org.mule.tooling.messageflow.explorer;

import org.eclipse.jdt.internal.ui.packageview.ClassPathContainer;

public class ClassPathContainerOrderProvider implements IMuleExplorerElementOrderProvider {

    @Override
    public Integer getOrder(Object element) {
        return 500;
    }

    @Override
    public boolean handler(Object element) {
        return (element instanceof ClassPathContainer);
    }
}
