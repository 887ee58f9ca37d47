/*
 * Module manager tied to one extension and its one externally contributed module. The constructor
 * passes the category modules, a one-element list holding the external module, and the version
 * string to the parent class. It also keeps the extension and the module so lookups can be
 * answered without the parent.
 */
package org.mule.tooling.core.module.internal;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.MuleModule;
import org.mule.tooling.model.project.MuleExtension;

public class SingleExtensionModuleManager extends MuleModuleManager {

    private MuleExtension muleExtension;
    private ExternalContributionMuleModule externalModule;

    public SingleExtensionModuleManager(MuleExtension muleExtension, ExternalContributionMuleModule externalModule, List<MuleModule> categoryModules, String versionWithEeSign) {
        super(categoryModules, Arrays.asList(externalModule), versionWithEeSign);
        this.muleExtension = muleExtension;
        this.externalModule = externalModule;
    }

    @Override
    public boolean containsExtension(MuleExtension extension) {
        // Two extensions count as the same when their qualifier and scope are equal. No other
        // field is compared.
        if (this.muleExtension.getQualifier().equals(extension.getQualifier())
                && this.muleExtension.getScope().equals(extension.getScope())) {
            return true;
        }
        return false;
    }

    public ExternalContributionMuleModule getExternalModule() {
        return externalModule;
    }

    @Override
    public String toString() {
        return "SingleExtensionModuleManager [muleExtension=" + muleExtension + "]";
    }


}
