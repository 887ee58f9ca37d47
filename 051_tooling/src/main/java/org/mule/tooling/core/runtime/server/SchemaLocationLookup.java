/*
 * Builds a schema location lookup for a bundle by having each given entry register itself with the
 * new instance while it is constructed.
 */
package org.mule.tooling.core.runtime.server;

import java.util.List;

import org.osgi.framework.Bundle;

public class SchemaLocationLookup extends AbstractSchemaLocationLookup implements ISchemaLocationLookup, ILocalSchemaLookup
{

    public SchemaLocationLookup(Bundle bundle, List<SchemaLocationEntry> entries)
    {
        super(bundle);
        initialize(entries);
    }

    private void initialize(List<SchemaLocationEntry> entries)
    {
        for(SchemaLocationEntry schemaLocationEntry: entries)
        {
            // Each entry does its own registration; an empty list registers nothing.
            schemaLocationEntry.register(this);
        }
    }

}
