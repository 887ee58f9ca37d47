/*
 * Produces sample data bytes for a metadata type. It gathers writer properties, asks the project's
 * DataWeave language service for scaffolded DataWeave code, and limits the nesting depth unless a
 * preference says otherwise. Then, depending on the sample mime type of the matching UI module, it
 * returns the code itself, empty bytes for flat files, or the output of running the code in
 * DataWeaveScriptingEngine. Progress is reported on a SubMonitor split into four units.
 */
package org.mule.tooling.dfl.ui.scafflod;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.io.IMuleResources;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;
import org.mule.tooling.dfl.ui.ls.DataWeaveLanguageService;
import org.mule.tooling.dfl.ui.module.IWeaveUIModule;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;
import org.mule.tooling.dfl.ui.utils.DwMetadataUtils;
import org.mule.tooling.dfl.ui.utils.FlatFileSchemaUtils;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.ScriptingBindings;

import lombok.SneakyThrows;

public class WeaveMetadataTypeScaffoldingService {


    /**
     * The single instance is created when getInstance first loads this holder class.
     */
    private static class LazyHolder {

        static final WeaveMetadataTypeScaffoldingService weaveMetadataTypeScaffoldig = new WeaveMetadataTypeScaffoldingService();
    }

    public static WeaveMetadataTypeScaffoldingService getInstance() {
        return LazyHolder.weaveMetadataTypeScaffoldig;
    }

    /**
     * Total units for the SubMonitor, with worked(1) reported after each stage.
     */
    private static final int WORK = 4;

    public byte[] scaffoldSampleData(IMuleProject muleProject, MetadataType model) {
        return scaffoldSampleData(muleProject, model, new NullProgressMonitor());
    }

    @SneakyThrows
    public byte[] scaffoldSampleData(IMuleProject muleProject, MetadataType model, IProgressMonitor progress) {
        final Map<String, Object> writerProperties = DwMetadataUtils.getWriterProperties(model);
        FlatFileSchemaUtils.fixSchemaPathIsRequired(muleProject, writerProperties);
        final SubMonitor scaffoldingMonitor = SubMonitor.convert(progress, WORK);
        scaffoldingMonitor.setTaskName("Generating Sample Data: ");
        scaffoldingMonitor.subTask("Scaffolding...");
        DataWeaveLanguageService dataWeaveLanguage = DataWeaveLanguageService.getInstance(muleProject);
        final MetadataFormat metadataFormat = model.getMetadataFormat();
        // Uses the first of the format's valid mime types; an empty set makes next() throw
        // NoSuchElementException.
        String mimetype = metadataFormat.getValidMimeTypes().iterator().next();
        scaffoldingMonitor.worked(1);
        String dwCode = scaffoldSampleData(dataWeaveLanguage, model, mimetype, writerProperties);
        scaffoldingMonitor.worked(1);
        scaffoldingMonitor.subTask("Executing Weave Engine ...");
        IWeaveUIModule moduleByMetaDataModel = WeaveUIModuleManager.getModuleByMetaDataModel(model);
        String sampleDataMimeType = moduleByMetaDataModel.getSampleDataMimeType();
        scaffoldingMonitor.worked(1);
        byte[] result;
        // The DataWeave check is case-sensitive, while the flat-file check ignores case.
        if (sampleDataMimeType.equals("application/dw")) {
            scaffoldingMonitor.worked(1);
            result = dwCode.toString().getBytes(IMuleResources.DEFAULT_CHARSET);
        } else if (sampleDataMimeType.equalsIgnoreCase("application/flatfile")) {
            result = "".getBytes();
        } else {
            DataWeaveScriptingEngine dataWeaveScriptingEngine = new DataWeaveScriptingEngine();
            // The script is compiled and run with empty bindings, so it must not reference any
            // input variables.
            final Object content = dataWeaveScriptingEngine.compile(dwCode).write(new ScriptingBindings()).getContent();
            scaffoldingMonitor.worked(1);
            if (content instanceof InputStream) {
                // The stream is closed by the try block; a read failure yields an empty array
                // instead of an exception.
                try (InputStream is = (InputStream) content) {
                    result = IOUtils.toByteArray(is);
                } catch (IOException e) {
                    result = new byte[0];
                }
            } else {
                result = content.toString().getBytes(IMuleResources.DEFAULT_CHARSET);
            }
        }
        // Completes the caller's monitor rather than the SubMonitor.
        progress.done();
        return result;
    }


    private String scaffoldSampleData(DataWeaveLanguageService dataWeaveLanguage, MetadataType model, String mimetype, Map<String, Object> writerProperties) {
        final IPreferenceStore preferenceStore = DFLExtendedActivator.getInstance().getPreferenceStore();
        // When this preference is true the scaffolding is unbounded; otherwise the configured
        // level count is passed to LevelScaffoldingFilter.
        if (preferenceStore.getBoolean("dfl.scaffolding.level")) {
            return dataWeaveLanguage.scaffoldSampleData(model, mimetype, writerProperties);
        } else {
            int levels = preferenceStore.getInt("dfl.scaffolding.level.number");
            return dataWeaveLanguage.scaffoldSampleData(model, mimetype, writerProperties, new LevelScaffoldingFilter(levels));
        }
    }
}
