/*
 * Maps the element's inputType text to one of three date/time modes. The group then creates and
 * registers the helper with the caption, description, required flag and output format.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.DateTimeAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.DateTimeAttributeHelper.InputType;
import org.w3c.dom.Element;

public class DateTimeAttributeCreator implements AttributeCreator {


	@Override
	public AttributeHelper create(String name, String description, boolean required, String type, AttributeGroup gr,
			Element element, Artifact muleArtifact) {
		String inputTypeStr = element.getAttribute("inputType");
		String outputFormat = element.getAttribute("outputFormat");

		InputType inputType = null;
		// Matching is exact and case sensitive: "DATE", "TIME" and "DATETIME" are accepted, while
		// "date" or an absent attribute fall to the error branch.
		if (inputTypeStr.equals("DATE")) {
			inputType = InputType.DATE;
		} else if (inputTypeStr.equals("TIME")) {
			inputType = InputType.TIME;
		} else if (inputTypeStr.equals("DATETIME")) {
			inputType = InputType.DATETIME;
		} else {
			// The message names only the attribute, as in "bad metadata for: start", not the bad
			// input value.
			String message = "bad metadata for: " + name;
			throw new IllegalArgumentException(message);
		}

		// outputFormat is passed even when it is empty.
		DateTimeAttributeHelper helper = gr.addDateTimeHelper(name, element.getAttribute("caption"), description, required,
				inputType, outputFormat);
		return helper;
	}

}
