/*
 * Converts a parsed enricher element into scope-node properties. A source attribute on the element
 * itself yields one Enrich. Each nested Mule enrich child then adds another, in document order.
 * The list is stored through EnricherProperties as numbered property collections.
 * getFilteredElements returns the given list without the enrich children, keeping the rest in
 * order.
 */
package org.mule.tooling.ui.modules.core.scope.enricher;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.QName;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.IScopeModelGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.ScopeNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class EnricherModelGenerator implements IScopeModelGenerator {

	@SuppressWarnings("unchecked")
	public void generate(Element muleModel, MessageFlowEntity uiModel) {
		ScopeNode scope = (ScopeNode) uiModel;

		EnricherProperties enricher = new EnricherProperties();

		// Only a source attribute triggers the single-operation form. An element with just a
		// target attribute and no enrich children yields no operations.
		if (muleModel.attribute("source") != null) {
			Enrich enrich = new Enrich();

			Attribute source = muleModel.attribute("source");
			if (source != null) {
				enrich.setSource(source.getValue());
			}

			Attribute target = muleModel.attribute("target");
			if (target != null) {
				enrich.setTarget(target.getValue());
			}
			enricher.getEnrichObjects().add(enrich);
		}

		// The unchecked cast is needed because dom4j returns a raw List. Only direct children
		// named enrich in the Mule namespace match.
		List<Element> enrichOperations = (List<Element>) muleModel.elements(new QName("enrich", IMuleNamespaces.NS_MULE));

		for (Element enrichOperation : enrichOperations) {
			Enrich enrich = new Enrich();

			Attribute source = enrichOperation.attribute("source");
			if (source != null) {
				enrich.setSource(source.getValue());
			}

			Attribute target = enrichOperation.attribute("target");
			if (target != null) {
				enrich.setTarget(target.getValue());
			}

			enricher.getEnrichObjects().add(enrich);
		}

		PropertyCollectionMap props = new PropertyCollectionMap();
		// Entries are numbered from 1 in list order, so the top-level attribute pair, when
		// present, becomes entry 1.
		enricher.saveTo(props);
		scope.setProperties(props.asPropertyCollection());
	}

	public List<Element> getFilteredElements(List<Element> all) {
		List<Element> results = new ArrayList<Element>();

		for (Element current : all) {
			// The comparison uses the full qualified name, so an element named enrich in another
			// namespace is kept.
			if (!current.getQName().equals(new QName("enrich", IMuleNamespaces.NS_MULE))) {
				results.add(current);
			}
		}

		return results;
	}
}
