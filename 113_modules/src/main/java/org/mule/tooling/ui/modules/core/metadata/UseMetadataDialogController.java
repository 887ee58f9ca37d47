/*
 * Runs when a dialog is updated: it checks whether the edited node's pending properties meet
 * DataSense requirements and, if they do, queues a fetch of metadata keys. doUpdate finds the
 * active flow editor, picks the configuration to save into, runs the check, and then calls
 * retrieveMetadataKeys. The check and the retrieval each rebuild the node from the host's
 * contributed pages through the MessageFlowUtils supplier and properties function. Retrieval
 * installs the project in the tooling workspace and saves the updated element into its project
 * file. It queues GetMetadataKeysTooling only when the types cache holds no keys for the element's
 * name under the default category.
 */
package org.mule.tooling.ui.modules.core.metadata;

import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.mule.tooling.client.api.metadata.MetadataKey;
import org.mule.tooling.client.api.metadata.MetadataKeysContainer;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.dialog.IDialogController;
import org.mule.tooling.messageflow.dialog.ISimpleHost;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.runtime.tooling.ToolingProject;
import org.mule.tooling.runtime.tooling.ToolingProjectFile;
import org.mule.tooling.runtime.tooling.ToolingWorkspace;
import org.mule.tooling.ui.modules.core.metadata.action.DataSenseOperation;
import org.mule.tooling.ui.modules.core.metadata.action.GetMetadataKeysTooling;
import org.mule.tooling.ui.modules.core.metadata.queue.DataSenseProcessorQueue;

public class UseMetadataDialogController implements IDialogController {

	/**
	 * Returns true on every path, including when there is no active editor or the requirements
	 * fail; all metadata work is a side effect.
	 */
	@Override
	public boolean doUpdate(ISimpleHost pageHost, PropertyCollectionMap dataMap, NodeDefinition nodeDefinition,
			IMuleProject muleProject, MuleConfiguration globalElement) {
		MessageFlowEditor horizontalMessageFlowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
		if (horizontalMessageFlowEditor != null) {
			MuleConfigurationDecorator modelRoot = horizontalMessageFlowEditor.getModelRoot();
			// A null globalElement means the node belongs to the editor's own configuration, so
			// the model root's entity is used instead.
			MuleConfiguration configurationForUpdate = globalElement == null ? (MuleConfiguration) modelRoot.getEntity() : globalElement;
			// The editor's project may differ from the muleProject argument; both are passed on to
			// the retrieval.
			IMuleProject globalProject = horizontalMessageFlowEditor.getMuleProject();
			if (allPropertiesRequiredForDatasenseArePresent(nodeDefinition, pageHost, muleProject)) {
				retrieveMetadataKeys(pageHost, muleProject, configurationForUpdate, globalProject);
			}
		}
		return true;
	}

	/**
	 * True only when the rebuilt node's metadata status is DYNAMIC and the definition's DataSense
	 * requirements hold for the page-derived properties; any other status returns false without
	 * checking the requirements.
	 */
	private boolean allPropertiesRequiredForDatasenseArePresent(NodeDefinition definition, ISimpleHost pageHost,
			IMuleProject muleProject) {
		Supplier<IMessageFlowNode> newMessageFlowNodeSupplier = MessageFlowUtils
				.generateNodeToTestSupplier(pageHost.getNode());
		Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider = MessageFlowUtils
				.updatedPropertiesProvider(pageHost.getContributedPages());
		// The supplier builds a fresh test node from the host's node, and the contributed pages'
		// properties are read against it, so unsaved dialog edits count.
		IMessageFlowNode nodeToStartSockets = newMessageFlowNodeSupplier.get();
		PropertyCollectionMap props = updatedPropertiesProvider.apply(nodeToStartSockets);
		MetadataStatus metadataStatus = MetadataHelpers.getMetadataStatus(nodeToStartSockets);
		if (metadataStatus == MetadataStatus.DYNAMIC
				&& MetadataHelpers.areDataSenseRequirementsFulfilled(definition, props, muleProject)) {
			return true;
		}
		return false;
	}

	/**
	 * Any exception, from the install through the queueing, is logged and swallowed, so doUpdate
	 * still returns true.
	 */
	protected void retrieveMetadataKeys(ISimpleHost pageHost, IMuleProject muleProject,
			MuleConfiguration configurationForUpdate, IMuleProject globalProject) {
		ToolingWorkspace toolingWorkspace = ToolingWorkspace.getInstance();
		try {
			ToolingProject toolingProject = toolingWorkspace.install(muleProject);
			IMessageFlowNode currentNode = pageHost.getNode();
			Supplier<IMessageFlowNode> newMessageFlowNodeSupplier = MessageFlowUtils
					.generateNodeToTestSupplier(currentNode);
			Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider = MessageFlowUtils
					.updatedPropertiesProvider(pageHost.getContributedPages());
			// If the configuration has no file in the tooling project, nothing is saved and
			// nothing is queued.
			Optional<ToolingProjectFile> maybeToolingProjectFile = toolingProject
					.getProjectFile(configurationForUpdate);
			if (maybeToolingProjectFile.isPresent()) {
				// The node returned by saveElement, not the host's node, supplies the name used
				// for the cache lookup and the fetch.
				IMessageFlowNode updatedNode = maybeToolingProjectFile.get().saveElement(currentNode,
						newMessageFlowNodeSupplier, updatedPropertiesProvider);
				if (MetadataHelpers.usesMetadataKeys(updatedNode)) {
					String globalElementName = CoreUtils.getNameProperty(updatedNode);
					// The cache is asked only for the literal "#Default Category#", so keys cached
					// under other categories do not stop the fetch.
					Set<MetadataKey> metadataKeys = muleProject.getProjectComponent(MetadataTypesManager.class)
							.getTypesManager().getMetadataKeys(globalElementName,
									"#Default Category#");
					// Built on every pass through this branch, but handed to the queue only when
					// the cached set is empty.
					DataSenseOperation<MetadataResult<MetadataKeysContainer>> getMetadataKeysTooling = new GetMetadataKeysTooling(
							toolingProject, globalProject, configurationForUpdate, updatedNode, true,
							globalElementName);
					// only fetch keys when none are cached yet
					if (metadataKeys.isEmpty()) {
						// The processor queue takes the operation; doUpdate does not wait for a
						// result here.
						DataSenseProcessorQueue.getInstance().queue(getMetadataKeysTooling);
					}
				}
			}
		} catch (Exception e) {
			MuleCorePlugin.logError("Error while preparing tooling application", e);
		}
	}

}
