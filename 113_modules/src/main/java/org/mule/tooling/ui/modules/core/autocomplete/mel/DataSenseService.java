package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.Collections;
import java.util.Map;

import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.TreeMuleConfiguration;
import org.mule.tooling.model.messageflow.util.TreeMuleConfigurationGenerator;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

/**
 * Answers completion queries about the message arriving at the configured node.
 */
public class DataSenseService
{

	private IObjectRef<AutocompleteConfiguration> configurationRef;

	public DataSenseService(IObjectRef<AutocompleteConfiguration> configurationRef)
	{
		this.configurationRef = configurationRef;
	}

	/**
	 * Returns the payload of the incoming message. If the incoming metadata can't be resolved, it returns null.
	 */
	public MetaDataModel retrieveIncomingPayload()
	{
		MetaData resolveIncomingMetadata = resolveIncomingMetadata();
		if (resolveIncomingMetadata != null)
		{
			return resolveIncomingMetadata.getPayload();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Return a map of properties (Content + Meta-Content) of the incoming message pointed by the passed scope. If the incoming metadata can't be resolved,
	 * return an empty Map.
	 */
	public Map<String, MetaDataModel> retrieveIncomingPropertiesForScope(MetaDataPropertyScope scope)
	{
		// A null scope is rejected up front instead of giving an empty map.
		if (scope == null)
		{
			throw new IllegalArgumentException("Scope cannot be null");
		}
		MetaData incomingMetadata = resolveIncomingMetadata();
		if (incomingMetadata == null)
		{
			return Collections.emptyMap();
		}
		// Resolution runs a second time here, rebuilding the configuration tree. Only the first
		// result was null-checked.
		return resolveIncomingMetadata().getProperties(scope).toMap();
	}

	/**
	 * Return a map of inbound properties (Content + Meta-Content) of the incoming message. If the incoming metadata can't be resolved, return an empty Map.
	 */
	public Map<String, MetaDataModel> retrieveIncomingInboundProperties()
	{
		MetaData incomingMetadata = resolveIncomingMetadata();
		if (incomingMetadata == null)
		{
			return Collections.emptyMap();
		}
		// As above, resolution is repeated rather than reusing incomingMetadata.
		return resolveIncomingMetadata().getProperties(MetaDataPropertyScope.INBOUND).toMap();
	}

	/**
	 * Return a map of outbound properties (Content + Metadata-Content) of the incoming message. If the incoming metadata can't be resolved, return an empty Map.
	 */
	public Map<String, MetaDataModel> retrieveIncomingOutboundProperties()
	{
		MetaData incomingMetadata = resolveIncomingMetadata();
		if (incomingMetadata == null)
		{
			return Collections.emptyMap();
		}
		// Unlike the sibling methods, this one reuses the already resolved metadata.
		return incomingMetadata.getProperties(MetaDataPropertyScope.OUTBOUND).toMap();
	}

	/**
	 * Return a map of flow-variables (Content + Meta-Content) of the incoming message. If the incoming metadata can't be resolved, return an empty Map.
	 */
	public Map<String, MetaDataModel> retrieveFlowVariables()
	{
		MetaData incomingMetadata = resolveIncomingMetadata();
		if (incomingMetadata == null)
		{
			return Collections.emptyMap();
		}
		// Resolution is repeated here too, with the tree rebuilt again.
		return resolveIncomingMetadata().getProperties(MetaDataPropertyScope.FLOW).toMap();
	}

	/**
	 * Return a map of session-variables (Content + Meta-Content) of the incoming message. If the incoming metadata can't be resolved, return an empty Map.
	 */
	public Map<String, MetaDataModel> retrieveSessionVariables()
	{
		MetaData incomingMetadata = resolveIncomingMetadata();
		if (incomingMetadata == null)
		{
			return Collections.emptyMap();
		}
		return resolveIncomingMetadata().getProperties(MetaDataPropertyScope.SESSION).toMap();
	}

	/**
	 * Nothing is cached. Each call rebuilds the tree from the current configuration and calls
	 * configurationRef.get() several times. Through AutocompleteConfiguration.getObjectRef, every
	 * one of those calls creates a new configuration object.
	 */
	private MetaData resolveIncomingMetadata()
	{
		// A missing reference or configuration gives null, which the public methods turn into null
		// or an empty map.
		if (configurationRef == null || configurationRef.get() == null)
		{
			return null;
		}
		
		TreeMuleConfiguration treeConfiguration = new TreeMuleConfigurationGenerator().generateTreeConfiguration(configurationRef.get().getMuleConfiguration());
		// The node lookup result is passed on without a null check.
		IMessageProcessorNode<?> node = treeConfiguration.searchNodeForEntity(configurationRef.get().getNode());
		ConnectorMetaData incomingMetadata = new MetadataPropagationManager().getIncomingMetadata(node, configurationRef.get().getProject());
		if (incomingMetadata == null)
		{
			return null;
		}
		return incomingMetadata.getMetadata();
	}

}
