/*
 * Keeps the parsed sample data for each input selector and serves it to tree views as live data.
 * The constructor subscribes to the sample-data modified and opened events. Each event that is not
 * a delete schedules a background Job. The Job resolves the selector's metadata type, reads the
 * raw bytes with a DataWeave identity script, stores the value in rootValues under the selector
 * id, and fires InputLiveDataUpdatedEvent. A delete removes the stored value instead. Providers
 * from getLiveData read rootValues each time they are asked, so they always reflect the latest
 * stored value.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.BinaryType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.graphical.livedata.DataWeaveValueSelectorExpression;
import org.mule.tooling.dfl.ui.graphical.livedata.ILiveDataProvider;
import org.mule.tooling.dfl.ui.graphical.livedata.ITreeLiveDataProvider;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.dfl.ui.module.IWeaveUIModule;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;
import org.mule.tooling.dfl.ui.utils.DwMetadataUtils;
import org.mule.tooling.dfl.ui.utils.FlatFileSchemaUtils;
import org.mule.tooling.metadata.sample.IMetadataEventSelector;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.ISampleDataModified;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.ISampleDataOpened;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.InputLiveDataUpdatedEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.MessageTransformerEventTypes;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.SampleDataModifiedEvent;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.weave.v2.runtime.DataWeaveScript;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.DataWeaveValue;
import org.mule.weave.v2.runtime.ExecuteResult;
import org.mule.weave.v2.runtime.ScriptingBindings;

public class InputTreeLiveDataProviderManager {


    private EventBus eventBus;
    /**
     * Parsed value per selector id. Background jobs write to it, the delete listener removes from
     * it, and the providers returned below read from it.
     */
    private Map<String, DataWeaveValue> rootValues = new HashMap<String, DataWeaveValue>();
    /**
     * Queried on every scheduled update, so each parse selects its type from the metadata current
     * at that moment, not from the metadata seen at construction.
     */
    private IMetaDataProvider event;

    public InputTreeLiveDataProviderManager(EventBus eventBus, IMetaDataProvider metadataEvent) {
        this.eventBus = eventBus;
        this.event = metadataEvent;

        this.eventBus.registerListener(MessageTransformerEventTypes.ON_SAMPLE_DATA_MODIFED,
                (ISampleDataModified) (kind, content, selector) -> {
                    // A delete only drops the cached value. The update event fires only if a value
                    // was actually stored, and it carries the removed value so listeners can
                    // refresh.
                    if (kind == SampleDataModifiedEvent.SampleDataModificationType.DELETED) {
                        DataWeaveValue remove = rootValues.remove(selector.getId());
                        if (remove != null) {
                            eventBus.fireEvent(new InputLiveDataUpdatedEvent(selector, remove));
                        }
                    } else {
                        // Every other modification kind re-parses the new content, replacing the
                        // stored value once the job succeeds.
                        this.scheduleValueUpdate(content, selector);
                    }

                });
        this.eventBus.registerListener(MessageTransformerEventTypes.ON_SAMPLE_DATA_OPENED,
                (ISampleDataOpened) this::scheduleValueUpdate);
    }

    /**
     * Entry point for the event listeners, which have no caller to notify, so it passes a no-op
     * consumer.
     */
    private void scheduleValueUpdate(byte[] content, IMetadataEventSelector selector) {
        scheduleValueUpdate(content, selector, value -> {
        });
    }

    /**
     * Does nothing when the selector finds no type in the current metadata, so sample data for an
     * unresolved selector is dropped without a message.
     */
    private void scheduleValueUpdate(byte[] content, IMetadataEventSelector selector, Consumer<DataWeaveValue> consumer) {
        Optional<MetadataType> select = selector.select(event.getMetadata());
        if (select.isPresent()) {
            MetadataType metadataType = select.get();

            // Untyped and binary inputs are not parsed. Any value already stored for this id is
            // left as it was.
            if (metadataType instanceof AnyType || metadataType instanceof BinaryType) {
                return;
            }

            Job liveDataUpdater = new Job("Updating tree live data for " + selector.getId()) {
                protected IStatus run(IProgressMonitor monitor) {
                    // Uses the first valid MIME type of the format. The format must declare at
                    // least one, or iterator().next() throws inside the job.
                    String mimeType = metadataType.getMetadataFormat().getValidMimeTypes().iterator().next();
                    IWeaveUIModule moduleByContentType = WeaveUIModuleManager.getModuleByContentType(mimeType);
                    Map<String, Object> readerProperties;
                    String inputSampleDataMimetype = moduleByContentType.getSampleDataMimeType();
                    // DataWeave-format samples need no reader properties. Other formats take their
                    // properties from the metadata type. Flat-file samples also get the type's
                    // additional properties, and the schema path is then adjusted against the
                    // current Mule project.
                    if ("application/dw".equals(inputSampleDataMimetype)) {
                        readerProperties = new HashMap<>();
                    } else {
                        readerProperties = DwMetadataUtils.getReaderProperties(metadataType);

                        if ("application/flatfile".equals(inputSampleDataMimetype)) {
                            readerProperties.putAll(MetadataTypeHelper.getAdditionalProperties(metadataType));
                        }
                        IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
                        FlatFileSchemaUtils.fixSchemaPathIsRequired(muleProject, readerProperties);
                    }
                    DataWeaveScriptingEngine dataWeaveScriptingEngine = new DataWeaveScriptingEngine();
                    // The script is just "payload" with payload as its only input, so executing it
                    // returns the parsed input itself as a DataWeaveValue.
                    DataWeaveScript compile = dataWeaveScriptingEngine.compile("payload", new String[]{"payload"});

                    try {
                        ExecuteResult exec = compile
                                .exec(new ScriptingBindings().addBinding("payload", content, inputSampleDataMimetype, readerProperties));
                        DataWeaveValue asDWValue = exec.asDWValue();
                        // The value is stored before the event fires, so a listener that
                        // immediately asks a provider for its value gets the new one.
                        rootValues.put(selector.getId(), asDWValue);
                        eventBus.fireEvent(new InputLiveDataUpdatedEvent(selector, asDWValue));

                    } catch (Exception e) {
                        MuleCorePlugin.logError("Error while parsing sample data for :`" + selector.getId() + "` with mimeType " + mimeType, e);
                    }
                    return Status.OK_STATUS;
                }

            };
            // Returns immediately. The value becomes available later, and its arrival is announced
            // by InputLiveDataUpdatedEvent.
            liveDataUpdater.schedule();
        }
    }

    /**
     * Reads the whole file into memory before scheduling, so the stream is closed before the job
     * runs. A read failure is logged and nothing is scheduled.
     */
    public void loadSampleData(IFile sampleFile, IMetadataEventSelector selector, Consumer<DataWeaveValue> consumer) {
        try (InputStream stream = sampleFile.getContents()) {
            scheduleValueUpdate(IOUtils.toByteArray(stream), selector, consumer);
        } catch (Exception e) {
            MuleCorePlugin.logError("Error while reading sample content data for :" + selector.getId(), e);
        }
    }


    /**
     * The returned provider looks up the value by selector id each time it is asked. It yields
     * null before the first successful parse and after a delete.
     */
    public ILiveDataProvider getLiveData(IMetadataEventSelector selector, DataWeaveValueSelectorExpression expression) {
        return new AbstractWeaveValueLiveDataProvider(expression) {
            @Override
            protected DataWeaveValue getValue() {
                return rootValues.get(selector.getId());
            }
        };
    }

    public ITreeLiveDataProvider getLiveDataProvider(IMetadataEventSelector selector) {
        return new InputTreeLiveDataProvider(selector);
    }

    /**
     * Binds one selector, so a tree widget can request per-expression providers without knowing
     * the selector. It reads the enclosing manager's rootValues.
     */
    public class InputTreeLiveDataProvider implements ITreeLiveDataProvider {
        private IMetadataEventSelector selector;

        public InputTreeLiveDataProvider(IMetadataEventSelector selector) {
            this.selector = selector;
        }

        public ILiveDataProvider getLiveDataProvider(DataWeaveValueSelectorExpression dataWeaveValueSelectorExpression) {
            return getLiveData(selector, dataWeaveValueSelectorExpression);
        }
    }
}
