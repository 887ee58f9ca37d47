package org.mule.tooling.ui.modules.core.widgets.editors.dynamic;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributesPersistenceTransformer;

/**
 * The Dynamic editor will use several child elements (Custom Transformers) and it will not create a new node for them. They won't
 * have any Id (attribute), and they won't have a name either, So we need a way to discern between them while we receive all
 * properties from the messageFlow.
 * 
 * This helper Dynamic Editor, allows us to peek inside all the different editors/custom transformers and discern which one has
 * been selected by the user. To that purpose we created a persistence dummyId which we will save only in the current selected
 * editor (location by name/namespace)
 */
public abstract class DynamicEditorPersistenceTransformer implements AttributesPersistenceTransformer {

	private final String id;

	/**
	 * Defaults to the shared marker key. Subclasses such as
	 * DefaultDynamicEditorPersistenceTransformer pass a per-editor key.
	 */
	public DynamicEditorPersistenceTransformer() {
		this.id = DynamicEditorUtils.SELECTED_EDITOR_ID;
	}

	public DynamicEditorPersistenceTransformer(String id) {
		this.id = id;
	}

	@Override
	public void onLoad(IMessageFlowNode node, PropertyCollectionMap props) {
		List<String> definitions = getDefinitions();
		for (String id : definitions) {
			// Definitions are tried in getDefinitions order. Only the first with a stored "@id;"
			// collection gets the marker. An erased map gets none.
			String storeId = PropertiesUtils.findCollectionKey(props, "@" + id + ";");
			if (StringUtils.isNotBlank(storeId) && !props.isErased()) {
				//we suppose this properties is contained in the current map
				PropertyCollectionMap basicProps = props.getPropertyCollectionMap(storeId);
				// The marker value is the definition id, which getSelectedEditorId treats as
				// selected when non-empty.
				basicProps.addProperty(getPropertyId(), id);
				break;
			}
		}
	}


	protected String getPropertyId() {
		return id;
	}

	protected abstract List<String> getDefinitions();

	/**
	 * Saving adds nothing; the selection marker is written on load.
	 */
	@Override
	public void onSave(IMessageFlowNode node, PropertyCollectionMap props) {
	}

}
