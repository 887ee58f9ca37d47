/*
 * Extends the Mule project contract with a policy folder, a policy-file creation call, and get/set
 * pairs for one selected XML and one YAML file.
 */
package org.mule.tooling.core.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

public interface IMuleCustomPolicyProject extends IMuleProject{

	IFolder getPolicyFolder();

	void createPolicyFiles();

	IFile getSelectedXmlFile();
	
	IFile getSelectedYamlFile();
	
	void setSelectedYamlFile(IFile file);
	
	void setSelectedXmlFile(IFile file);

}
