/*
 * Builds the extra editor pages offered for one message-flow node. It instantiates every
 * contribution to the customEditorPage extension point and keeps those that accept the node. Pages
 * that are project-aware receive the Mule project before being returned.
 */
package org.mule.tooling.messageflow.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectAware;
import org.mule.tooling.messageflow.module.ICustomPage;
import org.mule.tooling.model.messageflow.IMessageFlowNode;

public class CustomPageManager {
    /**
     * New page instances are created on every call, in extension-registry order; an empty list
     * means no contribution accepted the node.
     */
    public List<ICustomPage> getCustomPages(IMessageFlowNode node, IMuleProject muleProject) {
        List<ICustomPage> result = new ArrayList<ICustomPage>();
        IConfigurationElement[] configurationElementsFor = Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.mule.tooling.messageflow.customEditorPage");
        for (IConfigurationElement el : configurationElementsFor) {
            try {
                // Instantiates each element's class attribute, which must implement ICustomPage
                // for the cast to succeed.
                ICustomPage customPage = (ICustomPage) el.createExecutableExtension("class");
                if (customPage.accepts(node)) {
                    // The project is injected only after acceptance, so accepts runs before any
                    // project is set on the new instance.
                    if (customPage instanceof IMuleProjectAware)
                        ((IMuleProjectAware) customPage).setMuleProject(muleProject);
                    result.add(customPage);
                }
            } catch (CoreException coreException) {
            }
        }
        return result;
    }
}
