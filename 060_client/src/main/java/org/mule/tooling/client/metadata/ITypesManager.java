package org.mule.tooling.client.metadata;

/** The metadata types and keys a project knows (its custom types, and the keys and types of its connectors). */
public interface ITypesManager {
}
