/*
 * Creates module managers from the contribution manager that MuleCorePlugin supplies. The default
 * path takes the modules registered under the default contribution id and appends the category
 * modules. It wraps both in a MuleModuleManager with an empty second list and the given version.
 * The other path builds a SingleExtensionModuleManager around one extension and its external
 * module. That path again adds the category modules and uses the server's version with EE sign.
 */
package org.mule.tooling.core.module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.internal.MuleModuleManager;
import org.mule.tooling.core.module.internal.SingleExtensionModuleManager;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.model.project.MuleExtension;

public class MuleModuleManagerFactory
{

    public static IMuleModuleManager createModuleManager(String versionWithEESign) {
        IModuleContributionManager contributionManager = MuleCorePlugin.getModuleContributionManager();
        return createDefaultManager(contributionManager, versionWithEESign);
    }

    private static IMuleModuleManager createDefaultManager(IModuleContributionManager contributionManager, String versionWithEESign) {
        // getModules throws IllegalArgumentException if no handler is registered under the default
        // id.
        List<MuleModule> coreModules = contributionManager.getModules(ModuleContributionManager.DEFAULT_MODULES_ID);
        return createMuleModuleManager(coreModules, versionWithEESign);
    }

    private static MuleModuleManager createMuleModuleManager(List<MuleModule> modules, String versionWithEESign) {
        IModuleContributionManager contributionManager = MuleCorePlugin.getModuleContributionManager();
        List<MuleModule> categoryModules = contributionManager.getCategoryModules();
        ArrayList<MuleModule> allModules = new ArrayList<>();
        // Contributed modules come first and category modules after them, so list order follows
        // that sequence.
        allModules.addAll(modules);
        allModules.addAll(categoryModules);
        return new MuleModuleManager(allModules, Collections.emptyList(), versionWithEESign);
    }

    /**
     * Creates a IMuleModuleManager that only contains the given
     * Extension and no other.
     */
    public static SingleExtensionModuleManager createMuleModuleManager(IMuleProject muleProject,
        ExternalContributionMuleModule dependency, IServerDefinition server,
                                                                   MuleExtension extension) {
        // Only category modules accompany the extension; modules under the default contribution id
        // are not included.
        IModuleContributionManager contributionManager = MuleCorePlugin.getModuleContributionManager();
        List<MuleModule> categoryModules = contributionManager.getCategoryModules();
        return new SingleExtensionModuleManager(extension,
                dependency, categoryModules, server.getVersionWithEESign());
    }

}
