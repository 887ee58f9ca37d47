package org.mule.tooling.dm.migrator;

/** Type of the source and target inputs of the mappings. */
public enum MappingType {
	/**
	 * Both the input and output arguments of createScriptMigrator take one of these values.
	 */
	APPLICATION_XML,
	APPLICATION_JSON,
	APPLICATION_CSV,
	APPLICATION_JAVA,
	APPLICATION_FIXED_WIDTH
}
