/*
 * Builds a list of MuleModule objects from the configuration elements named "module" and skips
 * elements with any other name. Each module is initialized from its element and added only if that
 * succeeds. A CoreException is logged and that module is dropped.
 */
package org.mule.tooling.core.module;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.mule.tooling.core.MuleCorePlugin;

public class CategoryModuleHandler {
		
	List<MuleModule> muleCategories = new ArrayList<>();
	
    private static final String CATEGORY_ELEMENT = "module";

	
	public CategoryModuleHandler(List<IConfigurationElement> configurationElements) {
		super();
		init(configurationElements);
	}

	/**
	 * This method is public and appends to the existing list, so calling it again adds modules
	 * without clearing earlier ones.
	 */
	public void init(List<IConfigurationElement> configurationElements) {
		for (IConfigurationElement element : configurationElements) {
			String type = element.getName();
			if (CATEGORY_ELEMENT.equals(type)){
				doInit(element);
			}
		}
	}

	private void doInit(IConfigurationElement element)
	{
		MuleModule muleModule = new MuleModule();
		try {
			muleModule.initialize(element);
			addModule(muleModule);
		} catch (CoreException e) {
			MuleCorePlugin.logError("Could not initialize categories", e);
		}
	}

	private void addModule(MuleModule muleModule) {
		muleCategories.add(muleModule);
	}

	public List<MuleModule> getModules() {
		// Returns the field itself, so changes a caller makes to the list are seen here too.
		return muleCategories;
	}
	
	
}
