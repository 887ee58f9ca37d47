package org.mule.tooling.core.model;

import org.eclipse.core.runtime.CoreException;

/**
 * Represents a project hierarchy for the Mule plugin.
 *
 */
public interface IMuleRoot
{
	/**
	 * Returns the Mule projects.
	 * 
	 * @throws CoreException 
	 */
	public IMuleProject[] getMuleProjects() throws CoreException;
}
