/*
 * Holds the parsed result of the latest preview run for the output tree. On each preview-executed
 * event it schedules a Job. The Job parses the preview text with a DataWeave identity script,
 * passing only the reader options accepted for the preview's MIME type. It then stores the value
 * in rootValue and fires OutputLiveDataUpdatedEvent. Providers from getLiveDataProvider read
 * rootValue each time they are asked, so all of them reflect the latest completed parse.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.graphical.livedata.DataWeaveValueSelectorExpression;
import org.mule.tooling.dfl.ui.graphical.livedata.ILiveDataProvider;
import org.mule.tooling.dfl.ui.graphical.livedata.ITreeLiveDataProvider;
import org.mule.tooling.dfl.ui.module.IWeaveUIModule;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;
import org.mule.tooling.dfl.ui.utils.FlatFileSchemaUtils;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.IPreviewExecuted;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.MessageTransformerEventTypes;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.OutputLiveDataUpdatedEvent;
import org.mule.tooling.utils.SilentRunner;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.weave.engine.ModuleOption;
import org.mule.tooling.weave.engine.WeaveEngineHelperManager;
import org.mule.weave.v2.runtime.DataWeaveScript;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.DataWeaveValue;
import org.mule.weave.v2.runtime.ExecuteResult;
import org.mule.weave.v2.runtime.ScriptingBindings;

public class OutputTreeLiveDataProvider implements ITreeLiveDataProvider {

    private EventBus eventBus;
    /**
     * Null until the first preview has been parsed. Each later parse replaces it.
     */
    private DataWeaveValue rootValue = null;

    public OutputTreeLiveDataProvider(EventBus eventBus) {
        this.eventBus = eventBus;
        this.eventBus.registerListener(MessageTransformerEventTypes.ON_PREVIEW_EXECUTED,
                                       (IPreviewExecuted) this::scheduleValueUpdate);
    }

    private void scheduleValueUpdate(String content, String mimeType, Map<String, Object> properties) {
        Job liveDataUpdater = new Job("Updating tree live data for output") {
            protected IStatus run(IProgressMonitor monitor) {
                DataWeaveScriptingEngine dataWeaveScriptingEngine = new DataWeaveScriptingEngine();
                // The module is picked by the preview's MIME type. Its preview-result MIME type is
                // the format actually used to read the content.
                IWeaveUIModule moduleByContentType = WeaveUIModuleManager.getModuleByContentType(mimeType);
                String previewMimeType = moduleByContentType.getPreviewResultMimeType();
                Map<String, Object> readerProperties = new HashMap<>();
                // For non-DataWeave results, only properties that match a declared reader option
                // are passed. For example, properties {a, b} with a reader that declares only a
                // pass just a. The schema path is then adjusted for the current project.
                if (!"application/dw".equals(previewMimeType)) {
                    List<ModuleOption> readerOptions = WeaveEngineHelperManager.getReaderOptions(mimeType);

                    for (ModuleOption moduleOption : readerOptions) {
                        String optionName = moduleOption.getName();
                        if (properties.containsKey(optionName)) {
                            readerProperties.put(optionName, properties.get(optionName));
                        }
                    }

                    //fixSchemaPath
                    IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
                    FlatFileSchemaUtils.fixSchemaPathIsRequired(muleProject, readerProperties);
                }
                // The identity script returns the bound payload unchanged as a DataWeaveValue.
                DataWeaveScript compile = dataWeaveScriptingEngine.compile("payload", new String[]{"payload"});
                // The value is assigned and the event fired only after execution completes. A
                // failed parse leaves the previous rootValue in place.
                SilentRunner.run(() -> {
                    ExecuteResult exec = compile
                            .exec(new ScriptingBindings().addBinding("payload", content, previewMimeType, readerProperties));
                    // Assigned before the event fires, so listeners that read a provider see the
                    // new value.
                    rootValue = exec.asDWValue();
                    eventBus.fireEvent(new OutputLiveDataUpdatedEvent());

                });
                return Status.OK_STATUS;
            }

        };
        liveDataUpdater.schedule();
    }

    @Override
    public ILiveDataProvider getLiveDataProvider(DataWeaveValueSelectorExpression expression) {
        return new AbstractWeaveValueLiveDataProvider(expression) {
            @Override
            protected DataWeaveValue getValue() {
                return rootValue;
            }
        };
    }

}
