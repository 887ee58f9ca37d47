/*
 * Creates a boolean helper shown as radio buttons and never marked required. It copies the
 * optional defaultValue, labelledWith, group, fillLine and margin attributes onto it before adding
 * it to the current group.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.editors.RadioBooleanAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.w3c.dom.Element;

public class RadioBooleanAttributeCreator implements AttributeCreator {
	public AttributeHelper create(String id, String decription, boolean required, String metaData, AttributeGroup currentGroup,
			Element element, Artifact artifact) {
		RadioBooleanAttributeHelper helper = new RadioBooleanAttributeHelper(id, Boolean.class, false);
		helper.setCaption(element.getAttribute("caption"));
		String stringDefault = element.getAttribute("defaultValue");
		// Without a defaultValue attribute no default is set at all; with one, only "true" in any
		// case gives true.
		if(StringUtils.isNotEmpty(stringDefault)){
			helper.setDefaultValue(Boolean.parseBoolean(stringDefault));
		}
		helper.setDescription(decription);
		helper.setImage(AttributeReader.booleanAtr);
		String labelledWith = element.getAttribute("labelledWith");
		// An absent attribute reads as an empty string, so the length test leaves the helper's
		// labelled-with setting untouched.
		if ((labelledWith != null) && (labelledWith.length() > 0)) {
			helper.setLabelledWith(labelledWith);
		}
		String radioGroup = element.getAttribute("group");
		if ((radioGroup != null) && (radioGroup.length() > 0)) {
			helper.setRadioGroup(radioGroup);
		}
		String fillLineStr = element.getAttribute("fillLine");
		boolean fillLine = Boolean.parseBoolean(fillLineStr);
		if (fillLine) {
			helper.setFillLine(true);
		}
		String marginStr = element.getAttribute("margin");
		if ((marginStr != null) && (marginStr.length() > 0)) {
			try {
				// A margin that is not a whole number, such as "4px", is silently ignored, and the
				// helper keeps its own margin.
				int margin = Integer.parseInt(marginStr);
				helper.setMargin(margin);
			} catch (NumberFormatException nfe) {
			}
		}
		currentGroup.add(helper);
		return helper;
	}
}
