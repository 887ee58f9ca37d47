/*
 * Maps a schema namespace or location to a local URL, or null.
 */
package org.mule.tooling.core.runtime.server;

public interface ILocalSchemaLookup
{
    public String getSchemaUrl(String muleConfigUri, String schema, String schemaLocationUri);
}
