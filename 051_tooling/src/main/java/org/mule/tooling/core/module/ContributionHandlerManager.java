/*
 * Keeps one lazily created instance that maps names to IContributionElementHandler objects. The
 * map is filled once, from the Eclipse extension registry, while that instance is being built.
 * Each contribution-handler element has its class instantiated and is stored under its name
 * attribute. A lookup by a node name that has no registered handler returns null.
 */
package org.mule.tooling.core.module;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.MuleCorePlugin;

public class ContributionHandlerManager {


	private static final String CONTRIBUTION_HANDLER_ELEMENT_ID = "contribution-handler";

	private static ContributionHandlerManager instance;
		
	private Map<String, IContributionElementHandler> contributionHandlers = new HashMap<String, IContributionElementHandler>();
	
	public static ContributionHandlerManager instance() {
		if (instance == null) {
			instance = new ContributionHandlerManager();
		}
		return instance;
	}

	private ContributionHandlerManager() {
		initContributionsHandlers();
	}
	
	public IContributionElementHandler getContributionElementHandler(String nodeName){
		return contributionHandlers.get(nodeName);
	}

	private void initContributionsHandlers() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Reads the contributions made by all installed plug-ins to this extension point. Elements
		// with names other than contribution-handler are skipped below.
		IConfigurationElement[] elements = registry.getConfigurationElementsFor("org.mule.tooling.core.contributionhandler");
		
		for (IConfigurationElement element : elements) {
			try {
				if (element.getName().equals(CONTRIBUTION_HANDLER_ELEMENT_ID)) {
					IContributionElementHandler handler = (IContributionElementHandler) element
							.createExecutableExtension("class");
	
					String name = element.getAttribute("name");
	
					// This RuntimeException is not caught by the CoreException handler, so it
					// leaves the constructor and no instance is stored. A later call to instance()
					// runs the whole load again.
					if (name == null)
						throw new RuntimeException("The contribution-handler extensions need to have a name");
	
					// A duplicate name replaces the earlier handler, so the element read last
					// wins.
					contributionHandlers.put(name, handler);
				}
			} catch (CoreException e) {
				// A CoreException logs its status and skips only that element, and the loop goes
				// on with the rest.
				MuleCorePlugin.getLog().log(e.getStatus());
			}
		}
	}

}
