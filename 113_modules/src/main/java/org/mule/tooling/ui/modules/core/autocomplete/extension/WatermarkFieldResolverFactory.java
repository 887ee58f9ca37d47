/*
 * Builds autocomplete field resolvers for the payload inside a poll's watermark selector and
 * update expressions. createResolverForString handles only names ending in "payload" and passes
 * them to createWatermarkPayloadResolver. That method first checks three things: the node is a
 * poll, its watermark property is "true", and the field editor id is one of the two expression
 * ids. It then rebuilds the configuration tree, finds the poll node and takes the payload from the
 * resolver's output metadata. A null result means no suggestions for the field.
 */
package org.mule.tooling.ui.modules.core.autocomplete.extension;

import java.util.Arrays;

import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.messageflow.dialog.DialogStack;
import org.mule.tooling.messageflow.dialog.ISimpleHost;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.messageflow.util.TreeMuleConfiguration;
import org.mule.tooling.model.messageflow.util.TreeMuleConfigurationGenerator;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldResolverFactory;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MetadataModelFieldResolver;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.MetaDataResolverManager;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

public class WatermarkFieldResolverFactory implements FieldResolverFactory
{

	/**
	 * Field-editor helper ids that mark the two watermark expression fields; isWatermarkField and
	 * the branch below both compare against them.
	 */
	private static final String SELECTOR_EXPRESSION_ID = "selector-expression";
	private static final String UPDATE_EXPRESSION_ID = "update-expression";

	@Override
	public FieldResolver createResolverForString(String fieldName, IObjectRef<AutocompleteConfiguration> configurationRef)
	{
		// Suffix match, so "payload" and "message.payload" both qualify; every other name yields
		// null.
		if (fieldName.endsWith("payload"))
		{
			return createWatermarkPayloadResolver(configurationRef);
		}
		return null;
	}

	public FieldResolver createWatermarkPayloadResolver(IObjectRef<AutocompleteConfiguration> configurationRef)
	{
		AutocompleteConfiguration parameters = configurationRef.get();
		MessageFlowNode messageFlowNode = parameters.getNode();
		// isWatermarkField is checked last. When this test passes, getFieldId below has already
		// given a non-null id, so the equals calls cannot see null.
		if (!ModelUtils.isPoll(messageFlowNode) || !isWatermarkEnabled(messageFlowNode) || !isWatermarkField(parameters))
		{
			return null;
		}
		else
		{
			TreeMuleConfiguration treeConfiguration = new TreeMuleConfigurationGenerator().generateTreeConfiguration(parameters.getMuleConfiguration());
			IMessageProcessorNode<?> node = treeConfiguration.searchNodeForEntity(messageFlowNode);
			MetaDataModel payload;
			String fieldId = getFieldId(parameters);
			if (fieldId.equals(UPDATE_EXPRESSION_ID))
			{
				// Metadata comes from the last child of the poll's parent
				IMessageProcessorNode<?> nodeToRetrieveMetadataFrom = node.getParent().getLastChild();
				ConnectorMetaData incomingMetadata = MetaDataResolverManager
						.getDefault()
						.getResolver(nodeToRetrieveMetadataFrom)
						.getOutputMetadata(new MetadataPropagationManager(), nodeToRetrieveMetadataFrom, parameters.getProject());

				// The update expression gets suggestions from the whole payload model, with no
				// unwrapping.
				payload = incomingMetadata.getMetadata().getPayload();

				return new MetadataModelFieldResolver(configurationRef, payload);

			}
			else if (fieldId.equals(SELECTOR_EXPRESSION_ID))
			{
				// The selector expression reads the poll node's own output, not its siblings'
				// output.
				IMessageProcessorNode<?> nodeToRetrieveMetadataFrom = node;
				ConnectorMetaData incomingMetadata = MetaDataResolverManager
						.getDefault()
						.getResolver(nodeToRetrieveMetadataFrom)
						.getOutputMetadata(new MetadataPropagationManager(), nodeToRetrieveMetadataFrom, parameters.getProject());

				payload = incomingMetadata.getMetadata().getPayload();

				// Only a list payload gives suggestions here, taken from its element model. Any
				// other payload model returns null.
				if (payload instanceof ListMetaDataModel)
				{
					ListMetaDataModel listMetadataModel = (ListMetaDataModel) payload;
					return new MetadataModelFieldResolver(configurationRef, listMetadataModel.getElementModel());
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}
	}

	private String getFieldId(AutocompleteConfiguration parameters)
	{
		// With no field editor there is no id, and the field is treated as not a watermark field.
		IFieldEditor fieldEditor = parameters.getFieldEditor();
		if (fieldEditor == null)
		{
			return null;
		}
		String id = fieldEditor.getHelper().getId();
		return id;
	}

	private boolean isWatermarkField(AutocompleteConfiguration parameters)
	{
		String fieldId = getFieldId(parameters);
		if (fieldId == null)
		{
			return false;
		}
		// Exact, case-sensitive comparison against the two ids.
		return Arrays.asList(UPDATE_EXPRESSION_ID, SELECTOR_EXPRESSION_ID).contains(fieldId);
	}

	private boolean isWatermarkEnabled(MessageFlowNode node)
	{
		// Reads from the first host returned by DialogStack; the property is then read from the
		// node that generateNodeToTest returns.
		ISimpleHost simpleHost = DialogStack.getAllHosts()[0];
		node = MessageFlowUtils.generateNodeToTest(node, simpleHost);

		// A missing property defaults to "false". Only the exact string "true" enables the
		// watermark, so "TRUE" gives false.
		String watermarkValue = PropertiesUtils.getPropertyValue(node.getProperties().getPropertyCollections(), "watermark", "false");
		return "true".equals(watermarkValue);
	}

}
