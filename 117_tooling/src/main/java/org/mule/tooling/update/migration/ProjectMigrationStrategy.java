/*
 * Migration strategy contract narrowed to Eclipse projects; it adds no methods.
 */
package org.mule.tooling.update.migration;

import org.eclipse.core.resources.IProject;

public interface ProjectMigrationStrategy extends MigrationStrategy<IProject>
{
}
