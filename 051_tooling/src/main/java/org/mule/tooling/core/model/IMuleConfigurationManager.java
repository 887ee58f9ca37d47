/*
 * Declares access to workspace Mule configurations: visiting them with a visitor, mapping each
 * file to its MuleConfiguration model, and listing the configuration files, each possibly throwing
 * CoreException.
 */
package org.mule.tooling.core.model;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public interface IMuleConfigurationManager {
	void process(IMuleConfigurationVisitor visitor)
			throws CoreException;

	Map<IFile, MuleConfiguration> getResourceToConfigMap()
			throws CoreException;

	List<IFile> getConfigurationResources() throws CoreException;

}
