/*
 * Describes one extension-point contribution that ties a list of schema location entries to the
 * servers it applies to. The annotations map the optional serverId attribute and the
 * schemaLocation and server child elements onto the fields. Callers such as the lookup manager
 * call matches to decide whether this contribution's entries belong to a server.
 */
package org.mule.tooling.core.runtime.server;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.runtime.server.extensionpoint.ServerFiltering;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionChildElement;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;

/**
 * Extension points that allows plugins to specify xsd's where to find the schema to lookup on each
 * server
 */
@ExtensionPoint(extensionPointId = "org.mule.tooling.servers.commons.schemaLocationLookup")
public class SchemaLocationLookupExtension implements ServerFiltering
{

    public static final String EXT_POINT_ID = "org.mule.tooling.servers.commons.schemaLocationLookup";
    /**
     * Optional; when non-empty it takes precedence over targetServers and is used as a regular
     * expression against the server id.
     */
    @ExtensionAttribute(optional = true)
    private String serverId;

    @ExtensionChildElement(childElementsName = "schemaLocation", elementType = SchemaLocationEntry.class)
    private List<SchemaLocationEntry> schemaLocations;

    @ExtensionChildElement(childElementsName = "server", elementType = ServerMatcher.class, attributeName = "matcher")
    private List<ServerMatcher> targetServers;

    public String getServerId()
    {
        return serverId;
    }

    public void setServerId(String serverId)
    {
        this.serverId = serverId;
    }

    public List<SchemaLocationEntry> getSchemaLocations()
    {
        return schemaLocations;
    }

    public void setSchemaLocations(List<SchemaLocationEntry> schemaLocations)
    {
        this.schemaLocations = schemaLocations;
    }

    public List<ServerMatcher> getTargetServers()
    {
        return targetServers;
    }

    public void setTargetServers(List<ServerMatcher> targetServers)
    {
        this.targetServers = targetServers;
    }

    @Override
    public boolean matches(IServerDefinition server)
    {
        // String.matches must match the whole id, so the pattern "3\\.9\\..*" accepts id "3.9.1",
        // but "3.9" alone does not.
        if (StringUtils.isNotEmpty(serverId))
        {
            return server.getId().matches(serverId);
        }
        // With no serverId, targetServers must be non-null; the first matcher that accepts the
        // server ends the scan, and an empty list yields false.
        Iterator<ServerMatcher> iterator = this.targetServers.iterator();
        while (iterator.hasNext())
        {
            ServerMatcher matcher = iterator.next();
            if (matcher.matches(server))
            {
                return true;
            }
        }
        return false;
    }

}
