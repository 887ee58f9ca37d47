/*
 * Creates one SingleModuleHandler for each configuration element named "contribution", built from
 * that element and its id attribute. Each handler is added to the handlers kept by
 * GroupModuleHandler. Elements with other names are ignored.
 */
package org.mule.tooling.core.module;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IConfigurationElement;
import org.mule.tooling.core.MuleCorePlugin;

public class CompositeModuleHandler extends GroupModuleHandler {

	public static final String CORE_CONTRIBUTION_ID = "contribution";

	public CompositeModuleHandler(String uniqueIdentifier, List<IConfigurationElement> configurationElements) {
		// Java requires the super constructor to run first, so the unique identifier is set before
		// init adds any handlers.
		super(uniqueIdentifier);
		init(configurationElements);
	}


	protected void init(List<IConfigurationElement> configurationElements) {
		for (IConfigurationElement element : configurationElements) {
			String contributionType = element.getName();
			if (contributionType.equals(CORE_CONTRIBUTION_ID)){
				String id = element.getAttribute("id");
				// StringUtils.isEmpty is true for both null and "", so either case logs a warning
				// and no handler is created.
				if (!StringUtils.isEmpty(id)) {
					IModuleHandler singleModuleHandler = new SingleModuleHandler(element, id);
					addHandler(singleModuleHandler);
				}
				else {
					MuleCorePlugin.logWarning("Cannot create single module handler, it must have an id defined.");	
				}
			}
		}
	}
	
	
	
	@Override
	public String toString() {
		return "CompositeModuleHandler [handlers=" + getHandlers() + ", uniqueIdentifier=" + getUniqueIdentifier() + "]";
	}
		
	
}
