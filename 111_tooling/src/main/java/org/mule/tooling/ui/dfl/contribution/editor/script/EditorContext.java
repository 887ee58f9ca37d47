/*
 * Holds what a DataWeave editor session needs: the project, configuration, flow node, event bus,
 * propagation provider and metadata providers for input and output. The constructor takes the
 * output payload provider from the caller. It builds the output variables and attributes providers
 * itself from the same project, node and propagation provider, and keys all three by
 * MessageRowType. It also creates the live input data manager from the same event bus and input
 * provider. All state is set in the constructor, and the class exposes only getters.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.HashMap;
import java.util.Map;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.datasense.DwMetadataProvider;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.dfl.ui.input.UndefinedMetaDataProvider;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.dfl.contribution.editor.script.input.InputTreeLiveDataProviderManager;
import org.mule.tooling.ui.modules.core.metadata.IPropagationInfoProvider;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.utils.eventbus.EventBus;

public class EditorContext {

	private final IMuleProject project;
    private final IMessageFlowNode node;
    private final EventBus eventBus;
    private final IMetaDataProvider inputMetadataProvider;
    /**
     * Holds exactly three entries: payload, variables and attributes.
     */
    private final Map<MessageRowType, IMetaDataProvider> outputMetadata;
    private final IPropagationInfoProvider propagationProvider;
    private MuleConfiguration muleConfiguration;
    private InputTreeLiveDataProviderManager inputLiveDataProvider;

    public EditorContext(IMuleProject project, final MuleConfiguration muleConfiguration, final IMessageFlowNode node, EventBus eventBus, final IPropagationInfoProvider propagationProvider, final IMetaDataProvider inputMetadataProvider, final IMetaDataProvider outputPayloadMetadataProvider) {
		this.project = project;
        this.muleConfiguration = muleConfiguration;
        this.node = node;
        this.eventBus = eventBus;
        this.propagationProvider = propagationProvider;
        this.inputMetadataProvider = inputMetadataProvider;
        // Sized for the three output row types put below.
        this.outputMetadata = new HashMap<>(3);
        this.outputMetadata.put(MessageRowType.OUTPUT_PAYLOAD, outputPayloadMetadataProvider);
        final DwMetadataProvider outputVariablesMetaDataProvider = DwMetadataProvider.createOutputMetaDataProvider(project, node, propagationProvider, MessageRowType.OUTPUT_VARIABLES);
        final DwMetadataProvider outputAttributesMetaDataProvider = DwMetadataProvider.createOutputMetaDataProvider(project, node, propagationProvider, MessageRowType.OUTPUT_ATTRIBUTES);
        this.outputMetadata.put(MessageRowType.OUTPUT_VARIABLES, outputVariablesMetaDataProvider);
        this.outputMetadata.put(MessageRowType.OUTPUT_ATTRIBUTES, outputAttributesMetaDataProvider);
        // Must come after eventBus and inputMetadataProvider are assigned, because the getters it
        // calls read those fields.
        inputLiveDataProvider = new InputTreeLiveDataProviderManager(this.getEventBus(), this.getInputMetadataProvider());

    }

    public InputTreeLiveDataProviderManager getInputLiveDataProvider() {
        return inputLiveDataProvider;
    }

    public IMuleProject getProject() {
		return project;
	}

	public IMessageFlowNode getNode() {
        return this.node;
    }

    public EventBus getEventBus() {
        return this.eventBus;
    }

    public IMetaDataProvider getInputMetadataProvider() {
        return this.inputMetadataProvider;
    }

    public IMetaDataProvider getOutputMetadataProvider(final MessageRowType type) {
        // Row types outside the three stored keys get a new UndefinedMetaDataProvider on each
        // call. A stored null, such as a null payload provider passed to the constructor, is
        // returned as null because its key exists.
        if (this.outputMetadata.containsKey(type)) {
            return this.outputMetadata.get(type);
        }
        return new UndefinedMetaDataProvider();
    }

    public IMetaDataProvider getOutputMetadataProvider() {
        // Shortcut for the payload provider supplied to the constructor.
        return this.getOutputMetadataProvider(MessageRowType.OUTPUT_PAYLOAD);
    }

    public IPropagationInfoProvider getPropagationProvider() {
        return this.propagationProvider;
    }

    public MuleConfiguration getMuleConfiguration() {
        return this.muleConfiguration;
    }
}
