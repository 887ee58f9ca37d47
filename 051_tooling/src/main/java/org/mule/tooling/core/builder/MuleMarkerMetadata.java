/*
 * Holds marker attribute keys, each formed by appending an id name to a shared base string.
 */
package org.mule.tooling.core.builder;

public class MuleMarkerMetadata
{
	private static final String MULE_METADATA_BASE = "org.mule.tooling.";
	public static final String ENTITY_ID = MULE_METADATA_BASE + "entity.id";
	public static final String VALIDATOR_ID = MULE_METADATA_BASE + "validator.id";
}
