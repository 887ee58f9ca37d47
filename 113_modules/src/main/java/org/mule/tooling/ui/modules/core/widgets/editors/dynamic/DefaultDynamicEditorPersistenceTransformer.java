/*
 * Tracks which of several alternative child definitions a dynamic editor has selected, and erases
 * the others after a save. The constructor splits a comma-separated list of definition ids and
 * derives the marker property name from the given id. The base class's onLoad writes that marker
 * into the stored child of the loaded definition. afterSave reads the marker back to find the
 * selection, then copies every other listed old child into the new map, marked as erased.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.dynamic;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.widgets.meta.AfterSaveCorrection;

public class DefaultDynamicEditorPersistenceTransformer extends DynamicEditorPersistenceTransformer implements 
		AfterSaveCorrection {
	
	/**
	 * Definition ids in the order given. split does not trim, so "a, b" holds " b".
	 */
	private final List<String> definitions;
	
	public DefaultDynamicEditorPersistenceTransformer(String id, String csvDefinitions) {
		// Example: id "x" makes the marker property
		// "auxiliary;org.mule.tooling.dynamic.selected_editor_x".
		super(DynamicEditorUtils.getId(id));
		if (StringUtils.isBlank(csvDefinitions)) {
			throw new IllegalArgumentException("The list of definitions cannot be empty.");
		}
		definitions = Lists.newArrayList(csvDefinitions.split(","));
	}
	
	@Override
	protected List<String> getDefinitions() {
		return definitions;
	}
	
	@Override
	/**
	 * Checks for the definition that is currently selected and marks the old properties of all
	 * non-selected definitions as erased.
	 */
	public void afterSave(IMessageFlowNode node, PropertyCollectionMap newPropertiesMap) {
		Map<String, PropertyCollectionMap> childElementsProperties = newPropertiesMap.getPropertyCollections();
		String selectedEditorId = getSelectedEditorId(childElementsProperties);
		// Children present but none marked means the selection cannot be told, so nothing is
		// erased. With no children at all, selectedEditorId stays null and every old child of a
		// listed definition is erased below.
		if (!childElementsProperties.isEmpty() && selectedEditorId == null) {
			return;
		}
		PropertyCollectionMap oldPropertiesMap = new PropertyCollectionMap(node.getProperties());
		Map<String, PropertyCollectionMap> oldChildElementsProperties = oldPropertiesMap.getPropertyCollections();
		for (Map.Entry<String, PropertyCollectionMap> entry : oldChildElementsProperties.entrySet()) {
			String oldPropertyId = PropertiesUtils.getNodeDefinitionId(entry.getKey());
			// Keys are reduced to definition ids; only listed definitions other than the selected
			// one are touched.
			if (definitions.contains(oldPropertyId) && !oldPropertyId.equals(selectedEditorId)) {
				PropertyCollectionMap oldPropertyCollection = entry.getValue();
				oldPropertyCollection.setErased(true);
				// drop the selection marker in case it was present
				oldPropertyCollection.removeProperty(getPropertyId());
				// Re-adding under the old key puts the erased copy into the new map, without its
				// selection marker.
				newPropertiesMap.addPropertyCollection(entry.getKey(), oldPropertyCollection);
			}
		}
	}

	private String getSelectedEditorId(Map<String, PropertyCollectionMap> childElementsProperties) {
		Set<Map.Entry<String, PropertyCollectionMap>> entrySet = childElementsProperties.entrySet();
		String selectedEditorId = null;
		for (Map.Entry<String, PropertyCollectionMap> entry : entrySet) {
			String childElementId = entry.getKey();
			String definitionId = PropertiesUtils.getNodeDefinitionId(childElementId);
			PropertyCollectionMap childElementProperties = entry.getValue();
			if (definitions.contains(definitionId)) {
				// A child counts as selected when its marker value is non-empty. If several are
				// marked, the last one in map iteration order wins.
				if (!childElementProperties.getProperty(getPropertyId(), "").isEmpty()) {
					selectedEditorId = definitionId;
				}
			}
		}
		return selectedEditorId;
	}
}
