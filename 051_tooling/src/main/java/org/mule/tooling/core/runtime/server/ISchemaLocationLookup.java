package org.mule.tooling.core.runtime.server;

import org.dom4j.Namespace;

/**
 * Maps a namespace, or its URI, to a schema location. Null means not found, which lets the
 * decorator fall back.
 */
public interface ISchemaLocationLookup
{
    public String getSchemaLocation(Namespace namespace);

    public String getSchemaLocationByUri(String uri);

    /**
     * The URI of the namespace known under the prefix; null when none is.
     */
    public String getNamespaceUriByPrefix(String prefix);

}
