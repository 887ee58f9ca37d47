/*
 * Builds a QueryControlHelper from an attribute element, copying its caption, description, name
 * and allowed query features, then adds it to the group and returns it.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.QueryControlHelper;
import org.mule.tooling.core.module.Artifact;
import org.w3c.dom.Element;

public class QueryAttributeCreator implements AttributeCreator {

	@Override
	public AttributeHelper create(String name, String decription, boolean required, String type, final AttributeGroup gr,
			Element element, Artifact bndl) {
		// The element's class attribute and the artifact go to the constructor together with the
		// attribute name.
		QueryControlHelper queryControlHelper = new QueryControlHelper(name, element.getAttribute("class"), bndl);

		queryControlHelper.setCaption(element.getAttribute("caption"));
		queryControlHelper.setDescription(decription);
		queryControlHelper.setAttributeName(element.getAttribute("name"));

		// Each feature flag is on only when its attribute equals enabled, ignoring case: "Enabled"
		// turns it on, while "true" or any other value leaves it off.
		queryControlHelper.setAllowsNativeQuery(element.getAttribute("nativeQuery").equalsIgnoreCase("enabled"));
		queryControlHelper.setAllowsAndOperator(element.getAttribute("andOperator").equalsIgnoreCase("enabled"));
		queryControlHelper.setAllowsOrOperator(element.getAttribute("orOperator").equalsIgnoreCase("enabled"));
		queryControlHelper.setAllowsOrderBy(element.getAttribute("orderBy").equalsIgnoreCase("enabled"));
		queryControlHelper.setAllowsLimit(element.getAttribute("limit").equalsIgnoreCase("enabled"));
		queryControlHelper.setAllowsOffset(element.getAttribute("offset").equalsIgnoreCase("enabled"));

		// The proposal provider is set to null before the helper joins the group.
		queryControlHelper.setProposalProvider(null);
		gr.add(queryControlHelper);
		queryControlHelper.setImage(AttributeReader.idAtr);
		return queryControlHelper;
	}
}
