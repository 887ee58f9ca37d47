/*
 * Exposes a collection of Requirement objects from any implementing class.
 */
package org.mule.tooling.model.module;

import java.util.Collection;

public interface IRequirementsProvider {
	public Collection<Requirement> getRequirements();
	
}
