/*
 * Picks the Weave UI module and the sample text for one metadata model and its optional input
 * configuration. getDFLModule chooses a module by the sample file's extension when the model is
 * unknown and a sample file exists, and by the model otherwise. getSampleData looks for text in
 * this order: the configured sample file, the file named by the model's text example property,
 * then the provider's in-memory cache. getOrCreateSampleData falls back to scaffolded text, which
 * createSampleData also caches. Static helpers map message row types to input types and a model to
 * a MIME type.
 */
package org.mule.tooling.ui.dfl.contribution;

import com.google.common.base.Optional;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.CoreException;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.UnknownMetaDataModel;
import org.mule.common.metadata.property.TextBasedExampleMetaDataModelProperty;
import org.mule.tooling.dfl.ui.input.ICacheableSampleDataProvider;
import org.mule.tooling.dfl.ui.input.ISampleDataProvider;
import org.mule.tooling.dfl.ui.module.IWeaveUIModule;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.InputConfiguration;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;

public class WeaveUiHelper {

    /**
     * Both fields are set once by the constructor, and every instance method reads the model.
     */
    final MetaDataModel model;
    final Optional<InputConfiguration> inputConfiguration;

    public WeaveUiHelper(MetaDataModel model, Optional<InputConfiguration> inputConfiguration) {
        this.model = model;
        this.inputConfiguration = inputConfiguration;
    }

    public IWeaveUIModule getDFLModule(ISampleDataProvider sampleDataProvider) {
        String extension;
        Optional<File> sampleFile = getSampleFile(sampleDataProvider);
        IWeaveUIModule module;
        // The extension is the text after the last dot, so "orders.json" gives "json". A name with
        // no dot gives the whole name, because lastIndexOf returns -1 and adding one starts at
        // index 0.
        if (model instanceof UnknownMetaDataModel && sampleFile.isPresent()) {
            String name = sampleFile.get().getName();
            extension = name.substring(name.lastIndexOf('.') + 1);
            module = WeaveUIModuleManager.getModuleByExtension(extension);
        } else {
            module = WeaveUIModuleManager.getModuleByMetaDataModel(model);
        }

        return module;
    }

    /**
     * Returns a file only when all three hold: a configuration is present, it names a sample, and
     * the provider resolves that name to a file that exists.
     */
    public Optional<File> getSampleFile(ISampleDataProvider sampleDataProvider) {
        if (inputConfiguration.isPresent()) {
            Optional<String> sample = inputConfiguration.get().getSample();
            if (sample.isPresent()) {
                File sampleFile = sampleDataProvider.getSampleFile(sample.get());
                if (sampleFile.exists()) {
                    return Optional.of(sampleFile);
                }
            }
        }
        return Optional.absent();
    }

    public String getOrCreateSampleData(final IWeaveUIModule module, final Map<String, Object> configuration, final ICacheableSampleDataProvider sampleDataProvider) throws IOException,
            CoreException {
        final String sampleData;
        // The result of getSampleData is used when present, and the scaffolded text is used
        // otherwise.
        sampleData = getSampleData(sampleDataProvider)
                .or(createSampleData(module, configuration, sampleDataProvider));
        return sampleData;
    }

    public String createSampleData(final IWeaveUIModule type, final Map<String, Object> configuration, ICacheableSampleDataProvider sampleDataProvider) {
        // The text is scaffolded from the model alone; the type and configuration arguments are
        // not read. Storing it in memory lets a later getSampleData call find it in the cache.
        String generatedSampleData = sampleDataProvider.scaffoldSampleData(this.model);
        sampleDataProvider.storeSampleInMemory(this.model, generatedSampleData);
        return generatedSampleData;
    }

    public Optional<String> getSampleData(ICacheableSampleDataProvider sampleDataProvider) throws IOException, CoreException {
        String sampleData = null;
        final Optional<File> sampleFile = getSampleFile(sampleDataProvider);
        if (sampleFile.isPresent()) {
            // FileReader decodes the whole file with the platform default charset.
            sampleData = IOUtils.toString(new FileReader(sampleFile.get()));

        } else if (!MetadataUtils.isUnknown(model)) {
            // getProperty may return null when the model has no example, and fromProperty treats
            // null as absent.
            final TextBasedExampleMetaDataModelProperty property = (TextBasedExampleMetaDataModelProperty) model
                    .getProperty(TextBasedExampleMetaDataModelProperty.class);
            Optional<File> maybeSampleFile = fromProperty(property);
            if (maybeSampleFile.isPresent()) {
                sampleData = IOUtils.toString(new FileReader(maybeSampleFile.get()));
            }
        }
        // The in-memory cache is consulted only when neither file produced text.
        if (sampleData == null) {
            sampleData = sampleDataProvider.retrieveSampleFromMemory(model).orNull();
        }
        return Optional.fromNullable(sampleData);
    }

    private Optional<File> fromProperty(TextBasedExampleMetaDataModelProperty property) {
        // The example content is treated as a file path. The result is present only when the
        // content is non-null and names an existing file.
        return Optional.fromNullable(property != null && property.getExampleContent() != null && new File(property.getExampleContent()).exists() ? new File(property.getExampleContent()) : null);
    }

    public static InputConfiguration.InputType getInputTypeFromRowType(MessageRowType type) {
        // Row types outside the five input cases keep this PAYLOAD default.
        InputConfiguration.InputType response = InputConfiguration.InputType.PAYLOAD;
        switch (type) {
        case INPUT_PAYLOAD:
            response = InputConfiguration.InputType.PAYLOAD;
            break;
        case INPUT_FLOWVAR:
            response = InputConfiguration.InputType.VARIABLE;
            break;
        case INPUT_SESSION_VAR:
            response = InputConfiguration.InputType.SESSION_VARIABLE;
            break;
        case INPUT_INBOUND_PROPERTY:
            response = InputConfiguration.InputType.INBOUND_VARIABLE;
            break;
        case INPUT_OUTBOUND_PROPERTY:
            response = InputConfiguration.InputType.OUTBOUND_VARIABLE;
            break;

        default:
            break;
        }

        return response;
    }

    /**
     * Returns true for exactly the five row types that getInputTypeFromRowType maps explicitly.
     */
    public static boolean isInputType(MessageRowType type) {
        switch (type) {
        case INPUT_PAYLOAD:
        case INPUT_FLOWVAR:
        case INPUT_SESSION_VAR:
        case INPUT_INBOUND_PROPERTY:
        case INPUT_OUTBOUND_PROPERTY:
            return true;
        default:
            return false;
        }
    }

    public static String getMimeTypeFromModel(MetaDataModel model) {
        IWeaveUIModule weaveModule = WeaveUIModuleManager.getModuleByMetaDataModel(model);
        List<String> moduleMimeTypes = weaveModule.getMimeTypes();
        // The module's first listed MIME type is returned. An empty list makes get(0) throw
        // IndexOutOfBoundsException.
        return moduleMimeTypes.get(0);
    }
}
