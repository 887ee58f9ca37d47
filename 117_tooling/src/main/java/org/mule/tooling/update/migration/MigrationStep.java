package org.mule.tooling.update.migration;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Interface for a migration step that will be performed to update a Mule aspect.
 */
public interface MigrationStep {
	
	String getShortDescription();
	
	String getLongDescription();
	
	String getDocumentationLink();
	
	/**
	 * Used as the row name in the selection table, so it must not return null.
	 */
	IProject getProject();

	IStatus apply(IProgressMonitor monitor);
}
