/*
 * Holds the ordered list of enrich operations for an enricher scope and maps it to and from a
 * PropertyCollectionMap. Each operation is stored as a nested map keyed by its 1-based position.
 */
package org.mule.tooling.ui.modules.core.scope.enricher;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class EnricherProperties {

	private List<Enrich> enrichObjects = new ArrayList<Enrich>();

	public void loadFrom(PropertyCollectionMap props) {
		PropertyCollectionMap currObject = null;
		List<Enrich> objResults = new ArrayList<Enrich>();
		int index = 1;

		// Keys 1, 2, 3 and so on are read until one is missing, so a gap ends the list: with keys
		// 1, 2 and 4, only two operations load.
		while ((currObject = props.getPropertyCollectionMap(String.valueOf(index))) != null) {
			Enrich object = new Enrich();
			object.loadFrom(currObject);
			objResults.add(object);
			index++;
		}

		setEnrichObjects(objResults);
	}

	public void saveTo(PropertyCollectionMap props) {
		int index = 1;

		for (Enrich enrich : getEnrichObjects()) {
			PropertyCollectionMap objMap = new PropertyCollectionMap();
			enrich.saveTo(objMap);

			props.addPropertyCollection(String.valueOf(index), objMap);
			index++;
		}
	}

	public List<Enrich> getEnrichObjects() {
		return enrichObjects;
	}

	public void setEnrichObjects(List<Enrich> enrichObjects) {
		// The given list itself is kept, so later changes made through it show up here.
		this.enrichObjects = enrichObjects;
	}
}
