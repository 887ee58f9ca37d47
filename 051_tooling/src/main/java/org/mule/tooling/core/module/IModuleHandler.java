/*
 * Override handler that also exposes its modules and a unique identifier.
 */
package org.mule.tooling.core.module;

import java.util.List;

public interface IModuleHandler extends IOverrideHandler {

	List<MuleModule> getModules();

	String getUniqueIdentifier();
	

}
