/*
 * Collects the argument providers contributed to the org.mule.tooling.runtime.vmarguments
 * extension point and lets each of them append its arguments to one shared buffer for a launch. A
 * shared instance is built when the class loads, and every constructor call loads the providers
 * again.
 */
package org.mule.tooling.runtime.launch;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunch;

public class MuleLaunchArgumentsProviderManager {

    static private MuleLaunchArgumentsProviderManager defaultInstance = new MuleLaunchArgumentsProviderManager();
    private List<IMuleLaunchArgumentsProvider> providers;

    public static MuleLaunchArgumentsProviderManager getDefault() {
        return defaultInstance;
    }

    public MuleLaunchArgumentsProviderManager() {
        init();
    }

    /**
     * Replaces the provider list, so calling it again reloads the contributions. A contribution
     * whose class cannot be created is printed and skipped.
     */
    public void init() {
        providers = new ArrayList<IMuleLaunchArgumentsProvider>();
        // load the argument providers contributed to the extension point
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = reg.getConfigurationElementsFor("org.mule.tooling.runtime.vmarguments");
        for (IConfigurationElement e : elements) {
            try {
                IMuleLaunchArgumentsProvider provider = (IMuleLaunchArgumentsProvider) e.createExecutableExtension("class");
                providers.add(provider);
            } catch (CoreException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void appendArguments(StringBuffer sb, ILaunch iLaunch) {
        // Providers run in the order the registry returned them, each appending to the same
        // buffer.
        for (IMuleLaunchArgumentsProvider provider : providers) {
            provider.appendArguments(sb, iLaunch);
        }

    }
}
