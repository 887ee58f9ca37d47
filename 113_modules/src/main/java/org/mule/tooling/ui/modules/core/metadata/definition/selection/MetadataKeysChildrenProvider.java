/*
 * Supplies the second level of a metadata-selection tree: for a parent node whose description
 * holds a type id, it asks the project's metadata types cache for that type's keys and builds one
 * node per key whose structure is known. Each node carries a MetadataDefinitionConfiguration
 * bundling the type, the key id and the model, and gets an EmptyGraphicalChildrenProvider as its
 * children provider. The cache is fetched again through MetadataCacheHelper on every use rather
 * than kept in a field.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.selection;

import java.util.ArrayList;
import java.util.List;

import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.IMetadataTypesCache;
import org.mule.tooling.ui.modules.core.metadata.MetadataModelHelper;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataCacheHelper;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionConfiguration;
import org.mule.tooling.ui.widgets.tree.model.EmptyGraphicalChildrenProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class MetadataKeysChildrenProvider implements IGraphicalChildrenProvider<MetadataDefinitionConfiguration> {

	private IMuleProject muleProject;

	public MetadataKeysChildrenProvider(IMuleProject muleProject) {
		this.muleProject = muleProject;
	}

	@Override
	public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MetadataDefinitionConfiguration> parent) {
		ArrayList<GraphicalTreeNode<?>> response = new ArrayList<GraphicalTreeNode<?>>();

		// The type id is read from the parent's description, not its label;
		// MetadataTypesChildrenProvider puts the raw element id there when it builds the type
		// nodes.
		String type = parent.getDescription();
		for (MetaDataKey key : getTypesCache().getMetadataKeys(type)) {
			MetaDataModel metadataModel = getTypesCache().getMetadataKeyStructure(type, key);
			// Keys whose structure is null or a DefaultUnknownMetaDataModel are skipped, so the
			// result can hold fewer nodes than there are keys, or none at all.
			if (isKnownMetadata(metadataModel)) {
				response.add(createTreeNode(parent, metadataModel, type, key));
			}
		}
		return response;
	}

	private GraphicalTreeNode<?> createTreeNode(GraphicalTreeNode<MetadataDefinitionConfiguration> parent, MetaDataModel metadataModel, String type, MetaDataKey key) {
		String keyId = key.getId();
		MetadataDefinitionConfiguration model = new MetadataDefinitionConfiguration(type, keyId, metadataModel);
		// The label comes from MetadataModelHelper given both the model and the key id, while the
		// key id alone becomes the node description.
		return new GraphicalTreeNode<MetadataDefinitionConfiguration>(parent, MetadataModelHelper.getLabel(metadataModel, keyId), keyId, model, emptyFactory());
	}

	private boolean isKnownMetadata(MetaDataModel metadata) {
		if (metadata == null || metadata instanceof DefaultUnknownMetaDataModel) {
			return false;
		}
		return true;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private IGraphicalChildrenProvider<MetadataDefinitionConfiguration> emptyFactory() {
		// The raw cast lets the provider instance be returned under this node type; the suppressed
		// warnings cover that unchecked conversion.
		return (IGraphicalChildrenProvider) new EmptyGraphicalChildrenProvider();
	}

	private IMetadataTypesCache getTypesCache() {
		return MetadataCacheHelper.getTypesCache(getMuleProject());
	}

	private IMuleProject getMuleProject() {
		return muleProject;
	}
}
