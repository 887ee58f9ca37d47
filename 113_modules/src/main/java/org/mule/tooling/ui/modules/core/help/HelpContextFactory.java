/*
 * Chooses the help context class for a definition: pattern, global and cloud connector endpoint
 * definitions get a CloudConnectorHelpContext carrying an element name, and any other definition
 * gets a plain HelpContext.
 */
package org.mule.tooling.ui.modules.core.help;

import org.eclipse.help.IContext;
import org.mule.tooling.model.module.CloudConnectorEndpointDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;

public class HelpContextFactory {

	private HelpContextFactory() {
	}

	public static IContext create(NodeDefinition definition, String path) {
		if (definition == null) {
			return null;
		}
		String element = null;
		// The part after '?' is the element, e.g. "ns.op?operation=create" gives
		// "operation=create"; with no '?' the element stays null.
		if (path.contains("?")) {
			String[] components = path.split("\\?");
			path = components[0];
			element = components[1];
		}
		path = path.substring(path.indexOf('/') + 1).replace('_', '.');

		if (definition instanceof PatternDefinition) {
			return new CloudConnectorHelpContext(definition, element);
		}if (definition instanceof GlobalDefinition) {
			String id = definition.getId();
			// For global definitions the last segment of the id replaces any element from the
			// path, e.g. id "ns/config" gives "config".
			if (id.contains("/")) {
				element = id.substring(id.lastIndexOf("/") + 1);
			}
			return new CloudConnectorHelpContext(definition, element);
		}
		if (definition instanceof CloudConnectorEndpointDefinition) {
			return new CloudConnectorHelpContext(definition, element);
		}
		return new HelpContext(definition);
	}

}
