/*
 * Holds one shared registry that maps matcher ids to ICanMatchElement objects contributed through
 * an Eclipse extension point. The map is built on the first lookup by creating each contribution's
 * matcherClass. Later lookups read the stored map, and unknown ids return null.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.messageflow.ICanMatchElement;

public class CanMatchElementManager {

    private static CanMatchElementManager instance = new CanMatchElementManager();

    private Map<String, ICanMatchElement> elements;

    /**
     * A contribution whose class cannot be created is logged and skipped, so one bad entry does
     * not stop the others from loading. A repeated matcherId replaces the earlier entry.
     */
    private void init() {
        elements = new HashMap<String, ICanMatchElement>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] configurationElements = registry.getConfigurationElementsFor("org.mule.tooling.ui.modules.core.canMatchElement");
        for (IConfigurationElement configurationElement : configurationElements) {
            try {
                Object matcher = configurationElement.createExecutableExtension("matcherClass");
                String matcherId = configurationElement.getAttribute("matcherId");
                elements.put(matcherId, (ICanMatchElement) matcher);
            } catch (CoreException e) {
                MuleCorePlugin.logError("Error while trying to load an ElementMatcher contribution.", e);
            }
        }
    }

    public ICanMatchElement getCanMatchElement(String id) {
        // elements stays null until this first call, so the extension registry is read only once.
        if (this.elements == null) {
            this.init();
        }
        return this.elements.get(id);
    }

    public static CanMatchElementManager get() {
        return instance;
    }
}
