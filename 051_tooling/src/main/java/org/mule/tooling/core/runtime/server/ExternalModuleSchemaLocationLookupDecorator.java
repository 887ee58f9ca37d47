/*
 * Answers each lookup from the decorated lookup first and falls back to a lookup built from the
 * external modules only when the decorated one returns null. Entries known to both therefore
 * resolve to the decorated lookup's answer, whether the key is a namespace, a URI or a prefix.
 */
package org.mule.tooling.core.runtime.server;

import java.util.List;

import org.dom4j.Namespace;
import org.mule.tooling.core.module.ExternalContributionMuleModule;

public class ExternalModuleSchemaLocationLookupDecorator implements ISchemaLocationLookup, ILocalSchemaLookup
{

    private BaseAbstractSchemaLocationLookup decorated;
    private ExternalContributionSchemaLookup externalContributions;

    public ExternalModuleSchemaLocationLookupDecorator(BaseAbstractSchemaLocationLookup decorated, final List<ExternalContributionMuleModule> externalModules)
    {
        this.decorated = decorated;
        // Built eagerly, so the external modules are read, their locations registered and any
        // rewrites logged as soon as the decorator is created.
        this.externalContributions = new ExternalContributionSchemaLookup(externalModules);
    }

    @Override
    public String getSchemaLocation(Namespace namespace)
    {
        String schemaLocation = decorated.getSchemaLocation(namespace);
        if (schemaLocation == null)
            schemaLocation = externalContributions.getSchemaLocation(namespace);
        return schemaLocation;
    }

    @Override
    public String getSchemaLocationByUri(String uri)
    {
        String schemaLocationByUri = decorated.getSchemaLocationByUri(uri);
        if (schemaLocationByUri == null)
            schemaLocationByUri = externalContributions.getSchemaLocationByUri(uri);
        return schemaLocationByUri;
    }

    @Override
    public String getSchemaUrl(String muleConfigUri, String schema, String schemaLocationUri)
    {
        // The fallback's getSchemaUrl ignores the module list given here and consults the module
        // manager instead.
        String schemaUrl = decorated.getSchemaUrl(muleConfigUri, schema, schemaLocationUri);
        if (schemaUrl == null)
            schemaUrl = externalContributions.getSchemaUrl(muleConfigUri, schema, schemaLocationUri);
        return schemaUrl;
    }

    @Override
    public String getNamespaceUriByPrefix(String prefix)
    {
        String namespaceUri = decorated.getNamespaceUriByPrefix(prefix);
        if (namespaceUri == null)
            namespaceUri = externalContributions.getNamespaceUriByPrefix(prefix);
        return namespaceUri;
    }
}
