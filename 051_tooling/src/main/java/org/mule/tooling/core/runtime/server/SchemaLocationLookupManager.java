/*
 * Keeps one process-wide instance that reads every SchemaLocationLookupExtension contribution
 * once, on first use, and caches them along with the set of namespaces they declare. Later calls
 * filter the cached contributions per server to collect schema entries. Contributions registered
 * after that first read are not seen.
 */
package org.mule.tooling.core.runtime.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dom4j.Namespace;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

/**
 * Allows resolving the location of the xsd for one namespace in a specific server
 */
public class SchemaLocationLookupManager
{

    private List<SchemaLocationLookupExtension> schemaLocationsExtensions = new ArrayList<>();
    private Set<Namespace> allNamespaces;

    /**
     * Holder class: the JVM creates the instance lazily, and thread-safely, the first time
     * instance() touches this class.
     */
    private static class Singleton
    {
        private static final SchemaLocationLookupManager instance = new SchemaLocationLookupManager();
    }

    public static SchemaLocationLookupManager instance()
    {
        return Singleton.instance;
    }

    private SchemaLocationLookupManager()
    {
        // Order matters: initializeAllNamespaces walks schemaLocationsExtensions, so the
        // extensions must be read first.
        initializeExtensions();
        initializeAllNamespaces();
    }

    private void initializeExtensions()
    {
        IExtensionPointReader<SchemaLocationLookupExtension> reader = IExtensionPointReader.create(SchemaLocationLookupExtension.class);
        schemaLocationsExtensions = reader.readAll();
    }

    public List<SchemaLocationEntry> getSchemaLocations(IServerDefinition server)
    {
        // A HashSet merges entries from several matching contributions, so equal entries appear
        // once and the returned list has no defined order.
        Set<SchemaLocationEntry> schemaLocations = new HashSet<SchemaLocationEntry>();
        for (SchemaLocationLookupExtension entry : schemaLocationsExtensions)
        {
            if (entry.matches(server))
            {
                schemaLocations.addAll(entry.getSchemaLocations());
            }
        }
        return new ArrayList<SchemaLocationEntry>(schemaLocations);
    }

    public Set<Namespace> getAllNamespaces()
    {
        return allNamespaces;
    }

    private void initializeAllNamespaces()
    {
        // Gathers namespaces from every contribution regardless of server, once; getAllNamespaces
        // returns this same set on each call.
        Set<Namespace> allNamespaces = new HashSet<Namespace>();
        for (SchemaLocationLookupExtension extension : schemaLocationsExtensions)
        {
            for (SchemaLocationEntry schemaLocationEntry : extension.getSchemaLocations())
            {
                allNamespaces.add(schemaLocationEntry.getNamespaceObject());
            }
        }
        this.allNamespaces = allNamespaces;

    }
}
