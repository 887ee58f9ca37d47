/*
 * Builds a ModeAttribute from an element whose nested mode elements list the selectable ids and
 * labels, then applies optional display flags and adds the result to the group.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ModeAttribute;
import org.mule.tooling.ui.modules.core.widgets.meta.ModeAttribute.Sort;
import org.mule.tooling.core.module.Artifact;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ModeSwitchAttributeCreator implements AttributeCreator {

	@Override
	public AttributeHelper create(final String name, final String decription, boolean required, final String type,
			final AttributeGroup gr, Element element, Artifact bndl) {
		ArrayList<String> modes = new ArrayList<String>();
		ArrayList<String> modeLabels = new ArrayList<String>();
		// getElementsByTagName searches all descendants, not only direct children, so deeper mode
		// elements are collected too; modes and modeLabels stay index-aligned.
		NodeList elementsByTagName = element.getElementsByTagName("mode");
		String sort = element.getAttribute("sort");
		// Matching is case-sensitive: "asc" gives ASC and "desc" gives DESC, while "ASC" or any
		// other value gives NONE.
		Sort sortMethod = sort.equals("asc") ? Sort.ASC : (sort.equals("desc") ? Sort.DESC : Sort.NONE);
		for (int i = 0; i < elementsByTagName.getLength(); i++) {
			Element el = (Element) elementsByTagName.item(i);
			modes.add(el.getAttribute("modeId"));
			modeLabels.add(el.getAttribute("modeLabel"));
		}
		ModeAttribute ms = new ModeAttribute(name, modes, modeLabels, sortMethod);
		String ll = element.getAttribute("alwaysCombo");
		// alwaysCombo, readOnly, defaultValue and changesVisibility are applied only when given,
		// so ModeAttribute keeps its own setting otherwise.
		if (ll.length() > 0) {
			ms.setAlwaysCombo(Boolean.parseBoolean(ll));
		}
		String readOnlyCombo = element.getAttribute("readOnly");
		if (!StringUtils.isEmpty(readOnlyCombo)) {
			ms.setReadOnly(Boolean.parseBoolean(readOnlyCombo));
		}
		String defaultValueStr = element.getAttribute("defaultValue");
		if (defaultValueStr.length() > 0) {
			String defaultValue = defaultValueStr;
			ms.setDefaultValue(defaultValue);
		}
		gr.add(ms);
		String changesVisibility = element.getAttribute("changesVisibility");
		if (changesVisibility.length() > 0) {
			ms.setChangesVisibility(Boolean.parseBoolean(changesVisibility));
		}
		String asRadioGroup = element.getAttribute("asRadioGroup");
		// asRadioGroup and horizontal are always set, so any value other than true, in any case,
		// forces them to false.
		ms.setAsRadioGroup(Boolean.parseBoolean(asRadioGroup));
		String horizontal = element.getAttribute("horizontal");
		ms.setHorizontal(Boolean.parseBoolean(horizontal));
		ms.setCaption(element.getAttribute("caption"));
		ms.setDescription(decription);
		return ms;

	}
}
