package org.mule.tooling.dfl.dFL;

/**
 * Node SimpleSchemaElement of the DFL model.
 */
public interface SimpleSchemaElement extends SchemaElement
{
}
