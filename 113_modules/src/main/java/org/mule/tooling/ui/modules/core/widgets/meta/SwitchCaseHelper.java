package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.tooling.core.module.Artifact;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses "case" elements and keeps each case's helpers both in the returned flat list and in a map
 * by case id.
 */
public class SwitchCaseHelper extends AbstractCompositeAttributeHelper {

	private final Map<String, List<AttributeHelper>> cases = new HashMap<String, List<AttributeHelper>>();


	public SwitchCaseHelper(String id, String description) {
		super(id, Object.class, false, description);
	}

	@Override
	protected void parseSpecificAttributes(Element element) {
	}

	@Override
	protected List<AttributeHelper> parseChildNodes(Element element, AttributeGroup currentGroup, Artifact currentBundle) {

		NodeList childNodes = element.getChildNodes();
		int nChildren = childNodes.getLength();
		List<AttributeHelper> allHelpers = new ArrayList<AttributeHelper>();
		for (int i = 0; i < nChildren; i++) {
			Node node = childNodes.item(i);
			// Text, comment and non-"case" element children are skipped.
			if (node instanceof Element) {
				Element case0 = (Element) node;
				if (case0.getTagName().equals("case")) {
					List<AttributeHelper> thisCaseChildren = super.parseChildNodes(case0, currentGroup, currentBundle);
					allHelpers.addAll(thisCaseChildren);
					// A repeated case id replaces the earlier map entry, but both cases' helpers
					// stay in allHelpers. The map is never cleared, so entries from earlier parses
					// remain.
					cases.put(case0.getAttribute("id"), thisCaseChildren);
				}
			}
		}

		return allHelpers;
	}


	public Map<String, List<AttributeHelper>> getCases() {
		return cases;
	}


}
