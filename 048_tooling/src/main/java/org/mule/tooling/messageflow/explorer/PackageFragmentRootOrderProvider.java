/*
 * Gives package fragment roots in the Mule explorer an order rank: 40 for Mule app roots, 60 for
 * mapping roots and 50 for all others.
 */
package org.mule.tooling.messageflow.explorer;

import org.eclipse.jdt.core.IPackageFragmentRoot;

public class PackageFragmentRootOrderProvider implements IMuleExplorerElementOrderProvider {

    @Override
    public Integer getOrder(Object element) {
        // The cast relies on handler having accepted the element first; anything else throws
        // ClassCastException.
        final IPackageFragmentRoot packageFragment = (IPackageFragmentRoot) element;
        // The app check comes first, so a root that is both gets 40.
        if (MuleExplorerUtils.isMuleApp(packageFragment)) {
            return 40;
        } else if (MuleExplorerUtils.isMapping(packageFragment)) {
            return 60;
        } else {
            return 50;
        }
    }

    @Override
    public boolean handler(Object element) {
        return element instanceof IPackageFragmentRoot;
    }
}
