/*
 * Builds the top level of the metadata-selection tree: one node per element id in the project's
 * metadata types cache. Each node holds an empty MetadataDefinitionConfiguration and a
 * MetadataKeysChildrenProvider that expands it into key nodes. The element id goes into the node
 * description, which the keys provider later reads as its type.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.selection;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.IMetadataTypesCache;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataCacheHelper;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionConfiguration;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class MetadataTypesChildrenProvider implements IGraphicalChildrenProvider<MetadataDefinitionConfiguration> {

	private IMuleProject muleProject;

	public MetadataTypesChildrenProvider(IMuleProject muleProject) {
		this.muleProject = muleProject;
	}

	@Override
	public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MetadataDefinitionConfiguration> parent) {
		List<GraphicalTreeNode<?>> response = new ArrayList<GraphicalTreeNode<?>>();

		for (String elementId : getTypesCache().getElements()) {
			// Only the exact custom-type marker id is labelled "User Defined"; any other id is
			// shown unchanged, and the description keeps the raw id either way.
			String label = isCustomType(elementId) ? "User Defined" : elementId;
			response.add(new GraphicalTreeNode<MetadataDefinitionConfiguration>(parent, label, elementId, new MetadataDefinitionConfiguration(), getKeysChildrenProvider()));
		}
		return response;
	}

	/**
	 * A new keys provider is created for each type node, all sharing this provider's project.
	 */
	private IGraphicalChildrenProvider<MetadataDefinitionConfiguration> getKeysChildrenProvider() {
		return new MetadataKeysChildrenProvider(getMuleProject());
	}

	private boolean isCustomType(String elementId) {
		return "#_custom_mule_metadata_type_#".equals(elementId);
	}

	private IMetadataTypesCache getTypesCache() {
		return MetadataCacheHelper.getTypesCache(getMuleProject());
	}

	public IMuleProject getMuleProject() {
		return muleProject;
	}
}
