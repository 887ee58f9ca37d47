/*
 * Builds a multi-select helper whose value is a List and loads its options calculator by class
 * name through this package's class loader. It then loads an optional controller the same way,
 * applies an optional one-character delimiter and adds the helper to the group.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import java.util.List;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.editors.IOptionsCalculator;
import org.mule.tooling.ui.modules.core.widgets.editors.MultiSelectAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.IBooleanListController;
import org.w3c.dom.Element;

public class BooleanListAttributeCreator implements AttributeCreator {

	@Override
	public AttributeHelper create(String name, String description, boolean mandotory, String type, AttributeGroup gr,
			Element element, Artifact muleArtifact) {
		MultiSelectAttributeHelper helper = new MultiSelectAttributeHelper(name, List.class, mandotory);
		String klass = element.getAttribute("class");
		helper.setDescription(description);
		helper.setCaption(element.getAttribute("caption"));
		try {
			// If loading, instantiating or casting the class fails, the original cause is dropped
			// and an IllegalArgumentException carrying only the class name is thrown.
			IOptionsCalculator optionsCalculator = (IOptionsCalculator) AttributeReader.class.getClassLoader().loadClass(klass)
					.newInstance();
			helper.setOptionsCalculator(optionsCalculator);
		} catch (Exception e) {
			throw new IllegalArgumentException(klass);
		}
		// The controller is optional; when present, it fails the same way the options calculator
		// does.
		if (element.hasAttribute("controller")) {
			String controller = element.getAttribute("controller");
			try {
				IBooleanListController booleanListController = (IBooleanListController) AttributeReader.class.getClassLoader()
						.loadClass(controller).newInstance();
				helper.setBooleanListController(booleanListController);
			} catch (Exception e) {
				throw new IllegalArgumentException(controller);
			}
		}
		if (element.hasAttribute("delimiter")) {
			String delimiter = element.getAttribute("delimiter");
			// Only the first character is used, so a delimiter of ";;" acts as ';'. An empty value
			// leaves the helper's own delimiter in place.
			if (!delimiter.isEmpty()) {
				helper.setDelimiter(delimiter.charAt(0));
			}
		}
		gr.add(helper);
		return helper;
	}

}
