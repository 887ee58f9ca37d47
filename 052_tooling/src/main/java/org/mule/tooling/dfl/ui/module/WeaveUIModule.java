/*
 * Wraps a DataWeave data format and an input viewer factory in a UI module. The module answers
 * which MIME types, extensions, metadata format, preview viewer and reader or writer options apply
 * to that format. Most answers come from getMimeTypes, whose first entry is the format's default
 * MIME type. Sample data, the non-binary preview result and the option lookups all key on that
 * first entry. Subclasses narrow the options by overriding isValidOption, or replace single
 * answers by overriding methods.
 */
package org.mule.tooling.dfl.ui.module;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.text.IDocument;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.OptionElement;
import org.mule.tooling.dfl.dFL.Options;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dfl.ui.viewers.IViewerFactory;
import org.mule.tooling.weave.engine.DataFormatManagerHelper;
import org.mule.tooling.weave.engine.ModuleOption;
import org.mule.tooling.weave.engine.WeaveEngineHelperManager;
import org.mule.weave.v2.module.DataFormat;
import org.mule.weave.v2.parser.module.MimeType;

import scala.collection.JavaConversions;

public class WeaveUIModule implements IWeaveUIModule {

    private IViewerFactory<? extends IDocument> viewerFactory;
    private DataFormat<?, ?> dataFormat;


    public WeaveUIModule(IViewerFactory<? extends IDocument> viewerFactory, DataFormat<?, ?> dataFormat) {
        this.viewerFactory = viewerFactory;
        this.dataFormat = dataFormat;
    }


    /**
     * Lists the default MIME type first, then each accepted MIME type without its parameters.
     * Duplicates are not removed, so the default can appear twice if it is also among the accepted
     * types.
     */
    public List<String> getMimeTypes() {
        ArrayList<String> result = new ArrayList<>();
        result.add(this.dataFormat.defaultMimeType().toString());
        // The data format returns a Scala collection, so it is viewed as a Java collection before
        // iterating.
        Collection<MimeType> mimeTypes = JavaConversions.asJavaCollection(dataFormat.acceptedMimeTypes());
        for (MimeType mimeType : mimeTypes) {
            result.add(mimeType.toStringWithoutParameters());
        }
        return result;
    }

    public List<String> getExtensions() {
        ArrayList<String> result = new ArrayList<>();
        Collection<String> fileExtensions = JavaConversions.asJavaCollection(this.dataFormat.fileExtensions());
        result.addAll(fileExtensions);
        return result;
    }

    /**
     * Resolves the given MIME type to a registered data format, then asks this module's format
     * whether it accepts that format's default MIME type. An alias is therefore matched through
     * its canonical type, and an unregistered MIME type yields false.
     */
    public boolean accepts(String mimeType) {
        Optional<DataFormat<?, ?>> targetDataFormat = DataFormatManagerHelper.getDataFormatByMimeType(mimeType);
        if (!targetDataFormat.isPresent()) {
            return false;
        }
        return dataFormat.acceptsMimeType(targetDataFormat.get().defaultMimeType());
    }

    /**
     * Builds one metadata format whose id is the lower-cased subtype of the default MIME type and
     * whose label capitalizes that id. For example, a default of application/xml would give id xml
     * and label Xml. All of getMimeTypes become its valid MIME types.
     */
    public List<MetadataFormat> getMetadataFormat() {
        MimeType defaultMimeType = dataFormat.defaultMimeType();
        String id = defaultMimeType.subtype().toLowerCase();
        String label = StringUtils.capitalize(id);
        MetadataFormat metadataFormat = new MetadataFormat(label, id, getMimeTypes().toArray(new String[0]));
        return Arrays.asList(metadataFormat);
    }

    public IOutputViewer getOutputPreviewViewer() {
        //For binary data formats we should use the DataWeave Viewer.
        if (isBinaryDataFormat()) {
            return new DataWeaveGraphicalOutputViewer(this);
        } else {
            return new GraphicalAndTextOutputViewer(this);
        }
    }

    public String getSampleDataMimeType() {
        // Index 0 always exists, because getMimeTypes adds the default MIME type before anything
        // else.
        return getMimeTypes().get(0);
    }

    @Override
    public String getPreviewResultMimeType() {
        // Binary formats preview as DataWeave text, which matches the DataWeave viewer that
        // getOutputPreviewViewer picks for them.
        if (isBinaryDataFormat()) {
            return "application/dw";
        } else {
            return getMimeTypes().get(0);
        }
    }


    @Override
    public IViewerFactory<? extends IDocument> getInputViewerFactory() {
        return viewerFactory;
    }

    @Override
    public Map<String, ModuleOption> getReaderProperties(MetadataType metadataType) {
        // Options are looked up by the default MIME type. Because the map is keyed by name, a
        // later option with the same name replaces an earlier one, and the map keeps no order.
        List<ModuleOption> readerOptions = WeaveEngineHelperManager.getReaderOptions(getMimeTypes().get(0));
        Map<String, ModuleOption> properties = new HashMap<>();
        for (ModuleOption moduleOption : readerOptions) {
            if (isValidOption(moduleOption, metadataType)) {
                properties.put(moduleOption.getName(), moduleOption);
            }
        }
        return properties;
    }

    @Override
    public Map<String, ModuleOption> getWriterProperties(MetadataType metadataType) {
        // Works like getReaderProperties, but asks for the writer options of the default MIME
        // type.
        List<ModuleOption> readerOptions = WeaveEngineHelperManager.getWriterOptions(getMimeTypes().get(0));
        Map<String, ModuleOption> properties = new HashMap<>();
        for (ModuleOption moduleOption : readerOptions) {
            if (isValidOption(moduleOption, metadataType)) {
                properties.put(moduleOption.getName(), moduleOption);
            }
        }
        return properties;
    }

    @Override
    public Map<String, Object> getValuesForOptions(MetadataType metadataType, Options options, IMuleProject project) {
        // Only options that the writer accepts for this metadata type survive, each converted from
        // its literal. The LinkedHashMap keeps the document's order; a name repeated in the
        // document keeps its first position but takes its last value. Null options give an empty
        // map.
        Map<String, Object> newOptions = new LinkedHashMap<>();
        Map<String, ModuleOption> validProperties = getWriterProperties(metadataType);
        if (options != null) {
            EList<OptionElement> currentOptions = options.getOptions();
            for (OptionElement optionElement : currentOptions) {
                if (validProperties.containsKey(optionElement.getName())) {
                    newOptions.put(optionElement.getName(), ScaffoldingHelper.fromLiteralExpression(optionElement.getValue()));
                }
            }

            return newOptions;
        } else {
            return newOptions;
        }
    }

    @Override
    public boolean isBinaryDataFormat() {
        return dataFormat.binaryFormat();
    }

    /**
     * Returns true if the reader/writer option should be added in the render. It can be overriden to include or not some format options
     */
    protected boolean isValidOption(ModuleOption moduleOption, MetadataType metadataType) {
        // The default accepts every option.
        return true;
    }

    /**
     * Returns the first option with the given name, converted from its literal. It returns empty
     * when options is null or no name matches.
     */
    protected Optional<Object> getExistingValueForOption(Options options, String optionName) {
        if (options != null) {
            EList<OptionElement> currentOptions = options.getOptions();
            for (OptionElement optionElement : currentOptions) {
                if (optionElement.getName().equals(optionName)) {
                    return Optional.of(ScaffoldingHelper.fromLiteralExpression(optionElement.getValue()));
                }
            }
        }
        return Optional.empty();
    }
}
