/*
 * Builds the help link for connector-style nodes. It maps the node's category to a doc folder
 * inside the node's own bundle and looks for a page named after the selected element. The
 * constructor fills the category map and then resolves the folder once into subDir.
 * getRelatedTopics tries the element page first, then an index page for two sentinel element
 * values, and then the inherited default link.
 */
package org.mule.tooling.ui.modules.core.help;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.IHelpResource;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.ICategory;
import org.mule.tooling.model.module.NodeDefinition;
import org.osgi.framework.Bundle;

public class CloudConnectorHelpContext extends HelpContext {
	/**
	 * Raw element text from the help id; it may be null or of the form key=value.
	 */
	protected String element;
	protected String subDir;
	private Map<ICategory, String> lookUpDirectories;

	public CloudConnectorHelpContext(NodeDefinition definition, String element) {
		super(definition);
		this.element = element;
		// Must run before getLookupDirectory, which reads this map.
		this.lookUpDirectories = initDirectories();
		this.subDir = getLookupDirectory();
	}

	private Map<ICategory, String> initDirectories() {
		Map<ICategory, String> dirs = new HashMap<ICategory, String>();
		dirs.put(Category.CLOUD_CONNECTORS, "/doc/processor/");
		dirs.put(Category.GLOBAL_CLOUD_CONNECTORS, "/doc/config/");
		dirs.put(Category.ENDPOINTS, "/doc/source/");
		dirs.put(Category.TRANSFORMERS, "/doc/transformer/");
		return dirs;
	}

	private String getLookupDirectory() {
		String folder = "/doc/";
		String category = getCategoryId();
		// An unmapped category gives null, so the folder stays /doc/.
		String lookupDir = lookUpDirectories.get(Category.asCategory(category));
		if (StringUtils.isNotEmpty(lookupDir)) {
			folder = lookupDir;
		}
		return folder;
	}

	@Override
	public IHelpResource[] getRelatedTopics() {
		String operation = element != null ? element : "";
		if (StringUtils.isNotEmpty(operation) && operation.contains("=")) {
			// Keeps only the text after the first '=', so "operation=create" becomes "create" and
			// the path becomes subDir + "create.html", e.g. /doc/processor/create.html.
			operation = operation.substring(operation.indexOf("=") + 1);
		}

		String page = getPage(operation);
		String path = subDir + page;
		String href = definition.getBundleSymbolicName() + path;

		// Any other missing operation leaves path unchanged, so the second check fails again and
		// the default link is used.
		if (!pageExists(path)) {
			if (operation.equals("no-operation-selected")) {
				path = "/doc/index.html";
			} else if (operation.equals("no-source-operation-selected")) {
				path = subDir + "index.html";
			}

			if (!pageExists(path)) {
				href = getDefaultHelpLink();
			} else {
				href = definition.getBundleSymbolicName() + path;
			}
		}
		return new IHelpResource[] { new HelpResource(href, "View complete reference") };
	}

	private String getPage(String operation) {
		return operation != null ? operation + ".html" : "index.html";
	}

	protected boolean pageExists(String path) {
		Bundle bundle = Platform.getBundle(definition.getBundleSymbolicName());
		Path bundlePath = new Path(path);
		// Looks the path up inside the bundle named by the definition; a null URL means there is
		// no such entry.
		URL fileURL = FileLocator.find(bundle, bundlePath, null);
		if (fileURL != null) {
			return true;
		}
		return false;
	}

}
