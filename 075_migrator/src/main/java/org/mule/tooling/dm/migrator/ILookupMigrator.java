/*
 * Declares the three lookup kinds a migration can create: database-table, user-defined keyed-table
 * and CSV lookups, each under a given name.
 */
package org.mule.tooling.dm.migrator;

import java.util.List;

public interface ILookupMigrator {
	void createDataBaseLookup(String lookupName, String dbUrl,String dbUsername, String dbPassword,String tableName);

	void createUserDefinedLookup(String lookupName, List<String> keys,
			String table);

	void createCSVLookup(String lookupName, List<String> headers,
			String csvFileName);
}
