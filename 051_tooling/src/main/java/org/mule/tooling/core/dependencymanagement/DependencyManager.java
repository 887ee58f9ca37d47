/*
 * Declares what a dependency manager offers for a Mule project. It says whether the manager
 * applies to a project and adds, removes or replaces dependencies named by string. It also adds or
 * removes dependencies taken from contributed modules, message flow nodes and extensions, and
 * exposes a requirement manager and a name.
 */
package org.mule.tooling.core.dependencymanagement;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.project.MuleExtension;

public interface DependencyManager {

	boolean appliesTo(IMuleProject muleProject);

	void addDependency(String dependencyName, IMuleProject muleProject );
	
	
	void removeDependency(String currentTargetProjectName, IMuleProject muleProject );
	
	void replaceDependency(String currentTargetProjectName, String newTargetProjectName, IMuleProject muleProject ); 

	
	void addDependency(ExternalContributionMuleModule contributionMuleModule, IMuleProject muleProject );

	void addDependency(MessageFlowNode muleMessageFlowNode, IMuleProject muleProject );

	void removeDependency(ExternalContributionMuleModule muleMessageFlowNode, IMuleProject muleProject );

	void removeDependency(MuleExtension muleExtension, IMuleProject muleProject );

	/**
	 * Supplies the RequirementDependencyManager for module requirements, an interface that
	 * ClasspathRequirementManager implements through AbstractRequirementManager.
	 */
	public RequirementDependencyManager getRequirementDependencyManager();
	
	public String getName();
	
}
