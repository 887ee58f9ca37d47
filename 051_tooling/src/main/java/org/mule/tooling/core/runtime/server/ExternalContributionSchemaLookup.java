/*
 * Registers schema locations for externally contributed modules and resolves their schema files on
 * disk. The constructor builds a namespace from each module's prefix and URI, rewrites its
 * schemaLocation so the version segment reads current, and stores the pair through the inherited
 * addSchemaLocation. The rewrites are gathered into one message that is logged once at info level.
 * getSchemaUrl does not use that stored state: it scans the module manager's modules for a match
 * and turns that module's schema file into a file URL.
 */
package org.mule.tooling.core.runtime.server;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Namespace;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.utils.CoreUtils;

public class ExternalContributionSchemaLookup extends BaseAbstractSchemaLocationLookup implements ISchemaLocationLookup, ILocalSchemaLookup
{
    public ExternalContributionSchemaLookup(final List<ExternalContributionMuleModule> externalModules)
    {
        List<String> schemalocationTransformationMessages = new ArrayList<String>();
        CurrentVersionInMuleNamespaceEnforcer currentVersionInMuleNamespaceEnforcer = new CurrentVersionInMuleNamespaceEnforcer();

        for (ExternalContributionMuleModule externalModule : externalModules)
        {
            Namespace moduleNamespace = Namespace.get(externalModule.getContributionNamespacePrefix(), externalModule.getContributionNamespace());

            String contributionNamespaceFile = externalModule.getContributionNamespaceFile();
            String transformedSchemaLocation = currentVersionInMuleNamespaceEnforcer.getSchemaLocation(contributionNamespaceFile);

            // The enforcer hands back the input unchanged when it already uses current or can't be
            // parsed, so inequality means the version really was rewritten.
            if (!transformedSchemaLocation.equals(contributionNamespaceFile))
            {
                schemalocationTransformationMessages.add("Forcing the usage of 'current' in the schemaLocation of " + getLabel(externalModule) + ". Original schemaLocation is: " + contributionNamespaceFile + ". New schemaLocation is: " + transformedSchemaLocation);
            }
            // Rewritten and unchanged locations are both registered, so every module's namespace
            // ends up in the lookup.
            addSchemaLocation(moduleNamespace, transformedSchemaLocation);

        }

        if (!schemalocationTransformationMessages.isEmpty())
        {
            final String concatenatedMessage = StringUtils.join(schemalocationTransformationMessages.toArray(), "\n");

            MuleCorePlugin.logInfo(concatenatedMessage);
        }
    }

    /**
     * Builds a label such as "Foo [version 1.0, ESB version 3.5+]"; the ESB part is left out when
     * the minimum version is null or empty.
     */
    private String getLabel(ExternalContributionMuleModule extModule)
    {
        String label = extModule.getName() + " [version " + extModule.getVersion();

        final String minimumVersion = extModule.getMinimumVersion();
        if (StringUtils.isNotEmpty(minimumVersion))
        {
            label = label + ", ESB version " + minimumVersion + "+";
        }

        label += "]";

        return label;
    }

    @Override
    public String getSchemaUrl(String muleConfigUri, String schema, String schemaLocationUri)
    {
        // Without an open Mule project in the design context, no lookup is done.
        IMuleProject project = MuleCorePlugin.getDesignContext().getMuleProject();
        if (project == null)
            return null;

        List<ExternalContributionMuleModule> modules = MuleCorePlugin.getModuleManager().getExternalModules();
        for (ExternalContributionMuleModule externalContributionMuleModule : modules)
        {
            // A module is skipped only when neither its namespace URI equals schema nor its
            // schemaLocation equals schemaLocationUri, so matching either one is enough; the first
            // match with a schema file wins.
            if (!(externalContributionMuleModule.getContributionNamespace().equals(schema)) && !(externalContributionMuleModule.getContributionNamespaceFile().equals(schemaLocationUri)))
                continue;

            File schemaFile = CoreUtils.getSchemaFileFromExternalContribution(externalContributionMuleModule);

            if (schemaFile != null)
            {
                try
                {
                    // A malformed URL is swallowed and the loop moves on, ending with null if no
                    // module yields a URL.
                    return schemaFile.toURI().toURL().toExternalForm();
                }
                catch (MalformedURLException e)
                {
                }
            }
        }

        return null;
    }

}
