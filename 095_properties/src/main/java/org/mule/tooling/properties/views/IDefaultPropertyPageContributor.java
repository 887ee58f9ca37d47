package org.mule.tooling.properties.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This interface is implemented by any component in the framework that provides the ability to create a
 * default Control representing the PropertyPage that can display/edit/read information from a specific node.
 */
public interface IDefaultPropertyPageContributor
{
    /**
     * Called with the composite that will hold the page. Returns the root control of the default
     * page.
     */
    Control createControl(Composite parent);
}
