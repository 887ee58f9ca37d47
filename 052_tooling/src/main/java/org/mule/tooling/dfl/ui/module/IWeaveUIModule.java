/*
 * Describes one data format to the DataWeave UI: how to recognise it by MIME type, extension or
 * source name, which viewers show its input and preview output, which reader and writer options it
 * offers, and the MIME types used for sample data and preview results.
 */
package org.mule.tooling.dfl.ui.module;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.Options;
import org.mule.tooling.dfl.ui.viewers.IViewerFactory;
import org.mule.tooling.weave.engine.ModuleOption;

public interface IWeaveUIModule {

    /**
     * MIME type constants for DataWeave scripts and flat files, shared by implementations.
     */
    public static final String DATA_WEAVE_MIME_TYPE = "application/dw";

    public static final String FLAT_FILE_MIME_TYPE = "application/flatfile";

    List<String> getMimeTypes();

    List<String> getExtensions();

    List<MetadataFormat> getMetadataFormat();

    IViewerFactory<? extends IDocument> getInputViewerFactory();

    boolean accepts(String sourceName);

    IOutputViewer getOutputPreviewViewer();

    Map<String, ModuleOption> getReaderProperties(MetadataType metadataType);

    Map<String, ModuleOption> getWriterProperties(MetadataType metadataType);

    Map<String, Object> getValuesForOptions(MetadataType metaType, Options options, IMuleProject project);

    String getSampleDataMimeType();

    String getPreviewResultMimeType();

    boolean isBinaryDataFormat();

}
