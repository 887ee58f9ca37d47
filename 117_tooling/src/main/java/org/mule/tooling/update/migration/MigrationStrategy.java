/*
 * Contract for migrating objects of type T between two OSGi versions and building the
 * MigrationStep.
 */
package org.mule.tooling.update.migration;

import org.osgi.framework.Version;

public interface MigrationStrategy<T>
{

	public boolean applies(Version fromVersion, Version toVersion);
	public boolean appliesTo(T t);
	public MigrationStep createMigrationFor(T t, Version fromVersion, Version toVersion);

}
