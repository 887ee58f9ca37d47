/*
 * Background Eclipse job that runs a preview of the script in the transformer document. run waits
 * for the document, skips blank scripts, requires an output directive, validates the script and
 * refuses scripts that call lookup. It then runs the preview with a sample payload, attributes and
 * variables taken from MetadataSampleService. A successful run publishes a PreviewExecutedEvent on
 * the event bus. Reported failures go to callback.onException, and every non-blank path other than
 * success returns CANCEL_STATUS. Sample values get a media type built from their metadata type's
 * module and reader properties.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.output;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;

import jakarta.activation.MimeType;
import jakarta.activation.MimeTypeParseException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.tooling.client.ToolingDataWeaveExecutionError;
import org.mule.tooling.client.ToolingDataWeaveExecutionRequest;
import org.mule.tooling.client.ToolingDataWeaveExecutionResponse;
import org.mule.tooling.client.ToolingPropagationInfo;
import org.mule.tooling.client.api.DataWeaveExecutionResponse;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.dfl.ui.ls.DataWeaveLanguageService;
import org.mule.tooling.dfl.ui.module.IWeaveUIModule;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dfl.ui.utils.FlatFileSchemaUtils;
import org.mule.tooling.dfl.ui.utils.XTextDocumentQueryHelper;
import org.mule.tooling.event.model.DataTypeModel;
import org.mule.tooling.event.model.TypedValueModel;
import org.mule.tooling.metadata.sample.AttributesEventSelector;
import org.mule.tooling.metadata.sample.IMetadataEventSelector;
import org.mule.tooling.metadata.sample.MetadataSampleService;
import org.mule.tooling.metadata.sample.PayloadEventSelector;
import org.mule.tooling.metadata.sample.VariableEventSelector;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.PreviewExecutedEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.dfl.contribution.editor.utils.ProjectHelper;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.weave.engine.WeaveEngineHelperManager;
import org.mule.tooling.weave.engine.output.IDFLEngineCallback;
import org.mule.weave.v2.editor.ValidationMessages;

public final class DFLPreviewJob extends Job {

                private final IDFLEngineCallback callback;
            /**
             * Filled in elsewhere. run blocks on it, and Guava's getUnchecked rethrows any failure
             * of the future as an unchecked exception outside the try block.
             */
            private SettableFuture<IXtextDocument> documentRef;
            private IMetaDataProvider inputMetadata;
            private IMappingModel messageTransfomer;
            /**
             * Used for the binary-format rewrite, sample lookup and schema fixing. Validation and
             * execution instead use the project of messageTransfomer, read inside run.
             */
            private IMuleProject muleProject;
            private EventBus eventBus;


            public DFLPreviewJob(String name, IDFLEngineCallback callback,
                                 SettableFuture<IXtextDocument> documentRef, IMetaDataProvider inputMetadata,
                                 IMappingModel messageTransfomer, IMuleProject muleProject, EventBus eventBus) {
                super(name);
                this.callback = callback;
                this.documentRef = documentRef;
                this.inputMetadata = inputMetadata;
                this.messageTransfomer = messageTransfomer;
                this.muleProject = muleProject;
                this.eventBus = eventBus;
            }


            @Override
            protected IStatus run(IProgressMonitor monitor) {
                IXtextDocument document = Futures.getUnchecked(documentRef);
                String dflScript = document.get();
                // A blank script ends the job with OK and no callback at all.
                if (StringUtils.isBlank(dflScript)) {
                    return Status.OK_STATUS;
                } else {
                    Optional<OutputDirective> maybeOutputDirective = XTextDocumentQueryHelper.getOutputDirective(document);
                    if (maybeOutputDirective.isPresent()) {
                        OutputDirective outputDirective = maybeOutputDirective.get();

                        String mimeType = outputDirective.getMimeType();
                        IWeaveUIModule weaveModule = WeaveUIModuleManager.getModuleByContentType(mimeType);
                        // For binary output formats, the executed script is rewritten to output
                        // "application/dw". The local mimeType keeps the original type, and that
                        // original type is what the PreviewExecutedEvent carries. Validation still
                        // reads the unmodified document.
                        if (weaveModule.isBinaryDataFormat()) {
                            dflScript = DataWeaveLanguageService.getInstance(muleProject).changeOutputDirective(dflScript, "application/dw");
                        }

                        try {
                            // Shadows the field, so everything inside this try block uses the
                            // mapping model's project.
                            IMuleProject muleProject = messageTransfomer.getMuleProject();
                            ValidationMessages messages = DataWeaveLanguageService.getInstance(muleProject).validateScript(document, IDataSenseProvider.create(ToolingPropagationInfo.PropagationInfoBuilder.DEFAULT), true);
                            // Any validation error cancels the job without calling the callback,
                            // so no preview or warning is produced for that run.
                            if (messages.errorMessage().length > 0) {
                                return Status.CANCEL_STATUS;
                            }

                            // A script that calls lookup is reported to the callback as an
                            // exception response and is not executed.
                            Optional<EObject> lookupFunctionCall = XTextDocumentQueryHelper.getLookupFunctionCall(document);
                            if (lookupFunctionCall.isPresent()) {
                                callback.onException(maybeOutputDirective, ToolingDataWeaveExecutionResponse
                                        .builder()
                                        .withException(new RuntimeException("Cannot show preview for script with 'lookup' function call")).build());
                                return Status.CANCEL_STATUS;
                            }


                            // Payload and attributes may be null, and variable values may be null,
                            // wherever no sample or type is available (see getTypedValue).
                            DataWeaveExecutionResponse previewResult = WeaveEngineHelperManager.executePreview(muleProject, callback, maybeOutputDirective, ToolingDataWeaveExecutionRequest.newExecutionRequest()
                                    .withScript(dflScript)
                                    .withPayload(getPayload())
                                    .withAttributes(getAttributes())
                                    .withVariables(getVariables())
                                    .build());
                            if (!previewResult.isSuccess()) {
                                // A classpath failure also triggers project validation before the
                                // error is reported.
                                if (previewResult.isClasspathError()) {
                                    ProjectHelper.validateProject(muleProject);
                                }
                                callback.onException(maybeOutputDirective, previewResult);
                                return Status.CANCEL_STATUS;
                            }
                            // On success only the event bus is notified. It receives the result,
                            // the original mime type and the writer options from the directive.
                            eventBus.fireEvent(new PreviewExecutedEvent(previewResult.getResult().get(), mimeType, getWriterOption(outputDirective)));
                            return Status.OK_STATUS;
                        } catch (Exception e) {
                            callback.onException(maybeOutputDirective, ToolingDataWeaveExecutionResponse
                                    .builder()
                                    .withException(e).build());
                            return Status.CANCEL_STATUS;
                        }
                    } else {
                        // Without an output directive the script is not run. The callback gets a
                        // response with one error that carries the message and no indices.
                        DataWeaveExecutionResponse previewResult = createErrorMsg("No output defined");
                        callback.onException(maybeOutputDirective, previewResult);
                        return Status.CANCEL_STATUS;
                    }
                }
            }

            /**
             * Builds a response whose only error carries just a message, with no start or end
             * index.
             */
            private DataWeaveExecutionResponse createErrorMsg(String message) {
                return ToolingDataWeaveExecutionResponse
                        .builder()
                        .withErrors(Arrays.asList(ToolingDataWeaveExecutionError
                                .builder()
                                .withMessage(message).build())).build();
            }


            private TypedValueModel getPayload() throws IOException, CoreException {
                return getTypedValue(new PayloadEventSelector());
            }

            /**
             * Needs both a sample and a metadata type for the selector and returns null if either
             * is missing. The data type has an empty type name, a media type from getDataType, and
             * is never marked truncated.
             */
            private TypedValueModel getTypedValue(IMetadataEventSelector selector) {
                MetadataEvent eventMetadata = inputMetadata.getMetadata();
                MetadataSampleService instance = MetadataSampleService.getInstance(muleProject);
                Optional<byte[]> sample = instance.getSample(messageTransfomer.getNode(), selector, eventMetadata);
                Optional<MetadataType> metadataType = selector.select(eventMetadata);
                if (sample.isPresent() && metadataType.isPresent()) {
                    return TypedValueModel.builder()
                            .withContent(sample.get())
                            .withDataType(DataTypeModel.builder().withType("").withMediaType(getDataType(metadataType.get())).build())
                            .withTruncated(false).build();

                } else {
                    return null;
                }
            }

            private TypedValueModel getAttributes() {
                return getTypedValue(new AttributesEventSelector());
            }


            /**
             * One entry per field of the event metadata's variables object, keyed by the local
             * part of the field name. For example, a field named orderId becomes
             * result.put("orderId", sample or null).
             */
            private Map<String, TypedValueModel> getVariables() {
                Map<String, TypedValueModel> result = new HashMap<>();
                Collection<ObjectFieldType> fields = inputMetadata.getMetadata().getVariables().getFields();
                for (ObjectFieldType field : fields) {
                    String variableName = field.getKey().getName().getLocalPart();
                    result.put(variableName, getTypedValue(new VariableEventSelector(variableName)));
                }
                return result;
            }

            /**
             * Starts from the sample mime type of the module chosen for the metadata type and
             * appends each reader property as a mime parameter. For a base type of application/csv
             * and a property header=true, the result is "application/csv; header=true".
             */
            private String getDataType(MetadataType metadataType) {
                final IWeaveUIModule moduleByMetaDataModel = WeaveUIModuleManager.getModuleByMetaDataModel(metadataType);
                final String baseMediaType = moduleByMetaDataModel.getSampleDataMimeType();
                try {
                    final MimeType mimeType = new MimeType(baseMediaType);
                    final Map<String, String> readerProperties = MetadataTypeHelper.getReaderProperties(metadataType);
                    // Flat file types also copy the metadata type's additional properties into the
                    // parameters.
                    if ("application/flatfile".equals(baseMediaType)) {
                        readerProperties.putAll(MetadataTypeHelper.getAdditionalProperties(metadataType));
                    }
                    // Called before the properties are copied, so any change it makes to
                    // readerProperties ends up in the media type.
                    FlatFileSchemaUtils.fixSchemaPathIsRequired(muleProject, readerProperties);

                    final Set<Map.Entry<String, String>> entrySet = readerProperties.entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        mimeType.setParameter(entry.getKey(), entry.getValue());
                    }
                    return mimeType.toString();
                } catch (MimeTypeParseException e) {
                    return baseMediaType;
                }
            }

            /**
             * Maps each option name in the output directive to the value converted from its
             * literal expression. Returns an empty map when the directive has no options block.
             */
            private Map<String, Object> getWriterOption(OutputDirective outputDirective) {
                Map<String, Object> writerOption = new HashMap<>();
                if (outputDirective.getOptions() != null) {
                    outputDirective.getOptions().getOptions().forEach(oe -> writerOption.put(oe.getName(), ScaffoldingHelper.fromLiteralExpression(oe.getValue())));
                }
                return writerOption;
            }


        }
