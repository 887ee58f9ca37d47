/*
 * Works out the metadata entering and leaving a transform node in the message flow. Input metadata
 * is the propagator's expected output for the node, altered by any custom input data and rewrapped
 * with a fresh unknown model. Output metadata starts from the node's incoming metadata in a
 * MetaDataBuilder. Each transformation kind then sets the payload or a flow, session or outbound
 * property, with a model resolved from the target's script file. Last, input properties not
 * already in the incoming metadata of the same scope are merged in. retrieveMetadataFrom falls
 * back to an unknown model at every step where the script cannot be read or typed.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense;

import com.google.common.base.Optional;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataProperties;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.ui.contentassist.DFLModelTypeResolverImpl;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.input.DefaultMetaDataProvider;
import org.mule.tooling.dfl.util.DFLModelHelper;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.TransformationTarget;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.TransformationTargetSource;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.CustomMetadataResolverManager;
import org.mule.tooling.ui.modules.core.metadata.INodeMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;
import org.mule.tooling.ui.modules.core.metadata.resolver.ConnectorMetaDataFactory;

public class DFLNodeMetadataResolver implements INodeMetadataResolver {

    @Override
    public ConnectorMetaData getInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
        // The expected output of the previous step is this node's starting point; custom input
        // data registered for the project can then reshape it.
        ConnectorMetaData incomingMetadata = propagator.getExpectedOutputMetadata(node, project);
        ConnectorMetaData result = CustomMetadataResolverManager.getDefault().alterMetadataWithCustomInputData(project, node, incomingMetadata);
        return ConnectorMetaDataFactory.create(node, new DefaultMetaData(result.getMetadata(), new DefaultUnknownMetaDataModel()));
    }

    @Override
    public ConnectorMetaData getOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
        // The node value is assumed to be a message flow node; any other value fails this cast.
        IMessageFlowNode dflNode = (IMessageFlowNode) node.getValue();
        MetaData incomingMetadata = propagator.getIncomingMetadata(node, project).getMetadata();
        PropertyCollection properties = dflNode.getProperties();
        List<PropertyCollection> propertyCollections = properties.getPropertyCollections();
        MetaDataBuilder metaDataBuilder = new MetaDataBuilder(incomingMetadata);
        for (PropertyCollection transformationProperties : propertyCollections) {
            // Transformation kinds are told apart by a substring test on the property collection
            // name against the set-payload, set-variable, set-session-variable and set-property
            // schema identifiers. A collection matching none of them changes nothing.
            if (transformationProperties.getName().contains("http://www.garletia.org/schema/mule/ee/dw/set-payload")) {
                metaDataBuilder.payload(retrieveMetadataFrom(transformationProperties, incomingMetadata, project));
            } else if (transformationProperties.getName().contains("http://www.garletia.org/schema/mule/ee/dw/set-variable")) {
                Property varNameProperty = transformationProperties.getProperty("variableName");
                // A set-variable or set-session-variable whose variableName is empty is skipped,
                // so no property with a blank name is added.
                if (!PropertiesUtils.isEmptyProperty(varNameProperty)) {
                    metaDataBuilder.property(MetaDataPropertyScope.FLOW, varNameProperty.getValue(), retrieveMetadataFrom(transformationProperties, incomingMetadata, project));
                }
            } else if (transformationProperties.getName().contains("http://www.garletia.org/schema/mule/ee/dw/set-session-variable")) {
                Property varNameProperty = transformationProperties.getProperty("variableName");
                if (!PropertiesUtils.isEmptyProperty(varNameProperty)) {
                    metaDataBuilder.property(MetaDataPropertyScope.SESSION, varNameProperty.getValue(), retrieveMetadataFrom(transformationProperties, incomingMetadata, project));
                }
            } else if (transformationProperties.getName().contains("http://www.garletia.org/schema/mule/ee/dw/set-property")) {
                // Outbound properties read their name from propertyName rather than variableName.
                Property varNameProperty = transformationProperties.getProperty("propertyName");
                if (!PropertiesUtils.isEmptyProperty(varNameProperty)) {
                    metaDataBuilder.property(MetaDataPropertyScope.OUTBOUND, varNameProperty.getValue(), retrieveMetadataFrom(transformationProperties, incomingMetadata, project));
                }
            }
        }

        // To get the input variables as output we need to merge input metadata
        MetaDataPropertyScope[] values = MetaDataPropertyScope.values();
        // The incoming metadata is the node's raw input, while the input metadata comes back
        // through the propagator. The latter can hold extra fields, such as those added by custom
        // input data.
        MetaData inputMetadata = propagator.getInputMetadata(node, project).getMetadata();
        for (MetaDataPropertyScope metaDataPropertyScope : values) {
            MetaDataProperties incomingProperties = incomingMetadata.getProperties(metaDataPropertyScope);
            MetaDataProperties inputProperties = inputMetadata.getProperties(metaDataPropertyScope);
            Set<MetaDataField> inputFields = inputProperties.getFields();
            for (MetaDataField inputMetaDataField : inputFields) {
                // Fields are matched by name only, so an input field that shares a name with an
                // incoming field of the same scope is not added again, even if its model differs.
                boolean isIncomingProperty = isIncomingProperty(inputMetaDataField, incomingProperties);
                if (!isIncomingProperty) {
                    metaDataBuilder.property(metaDataPropertyScope, inputMetaDataField.getName(), inputMetaDataField.getMetaDataModel());
                }
            }
        }
        return ConnectorMetaDataFactory.create(node, metaDataBuilder.build());
    }

    /**
     * Resolves the script behind a transformation to a model: locate its file, adapt it to a
     * parsed document, take the body expression and the last output directive, type the
     * expression, then build a model for that type and mime type.
     */
    private MetaDataModel retrieveMetadataFrom(PropertyCollection transformationProperties, MetaData incomingMetadata, IMuleProject project) {
        TransformationTargetSource source = TransformationTarget.wrap(project, transformationProperties).getSource();
        Optional<IFile> optionalResource = source.getFile();
        if (optionalResource.isPresent()) {
            IFile resource = optionalResource.get();
            // The adapter manager returns null when no adapter turns the file into a parsed
            // document, which leads to the unknown-model fallback.
            Document document = (Document) Platform.getAdapterManager().getAdapter(resource, Document.class);
            if (document != null) {
                Optional<EObject> content = DFLModelHelper.getBodyContentExpression(document);
                if (content.isPresent()) {
                    Optional<OutputDirective> outputDirectives = DFLModelHelper.getLastOutputDirective(document);
                    if (outputDirectives.isPresent()) {
                        // The incoming metadata is what the script sees as its inputs, so the
                        // resolved type follows from the data reaching this node.
                        DFLModelTypeResolverImpl typeResolver = DFLModelTypeResolverImpl.create(content.get(), new DefaultMetaDataProvider(incomingMetadata));
                        IDFLType type = typeResolver.doSwitch(content.get());
                        String mimeType = outputDirectives.get().getMimeType();
                        return DFLMetadataModelHelper.buildMetaDataModel(project, type, mimeType);
                    }
                }
            }
        }
        // Reached when there is no file, no parsed document, no body expression or no output
        // directive; each of these cases yields an unknown model.
        return new DefaultUnknownMetaDataModel();
    }

    private boolean isIncomingProperty(MetaDataField inputMetaDataField, MetaDataProperties incomingProperties) {
        Set<MetaDataField> incomingFields = incomingProperties.getFields();
        for (MetaDataField incomingMetaDataField : incomingFields) {
            // A linear scan over the incoming fields that stops at the first name that matches.
            if (inputMetaDataField.getName().equals(incomingMetaDataField.getName())) {
                return true;
            }
        }
        return false;
    }
}
