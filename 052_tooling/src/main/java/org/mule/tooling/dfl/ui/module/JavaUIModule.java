/*
 * Shows Java objects in the UI by pairing the Java data format with the DFL viewer factory. It
 * reports Java as its only metadata format. Its sample-data MIME type, preview-result MIME type
 * and file extensions all come from a DWLUIModule instance held as a field.
 */
package org.mule.tooling.dfl.ui.module;

import java.util.Collections;
import java.util.List;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.tooling.dfl.ui.viewers.DFLViewerFactory;
import org.mule.weave.v2.module.pojo.JavaDataFormat;

public class JavaUIModule extends WeaveUIModule {
    private WeaveUIModule weaveDataFormat = new DWLUIModule();
    public JavaUIModule() {
        super(new DFLViewerFactory(),new JavaDataFormat());
    }

    @Override
    public String getSampleDataMimeType() {
        return weaveDataFormat.getSampleDataMimeType();
    }

    @Override
    public String getPreviewResultMimeType() {
        return weaveDataFormat.getPreviewResultMimeType();
    }

    @Override
    public List<String> getExtensions() {
        return weaveDataFormat.getExtensions();
    }

    @Override
    public List<MetadataFormat> getMetadataFormat() {
        return Collections.singletonList(MetadataFormat.JAVA);
    }

    @Override
    public IOutputViewer getOutputPreviewViewer(){
        // This always uses the graphical-and-text viewer, whereas the base class picks a viewer by
        // whether the format is binary.
        return new GraphicalAndTextOutputViewer(this,true);
    }
}
