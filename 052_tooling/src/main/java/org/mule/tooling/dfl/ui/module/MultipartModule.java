/*
 * Supports multipart data with the default viewer factory. It reports a fixed metadata format
 * built from the constants below, rather than the one the base class derives from MIME types.
 */
package org.mule.tooling.dfl.ui.module;

import java.util.Collections;
import java.util.List;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.tooling.dfl.ui.viewers.DefaultViewerFactory;
import org.mule.weave.v2.module.core.multipart.MultiPartDataFormat;

public class MultipartModule extends WeaveUIModule {
    private static final String ID = "multipart";
    private static final String MIME_TYPE = "multipart/mixed";
    /**
     * A shared constant with label Multipart, id multipart and the single MIME type
     * multipart/mixed; getMetadataFormat returns it in an immutable one-element list.
     */
    public final static MetadataFormat MULTIPART_METADATA_FORMAT = new MetadataFormat("Multipart", ID, MIME_TYPE);


    public MultipartModule() {
        super(new DefaultViewerFactory(), new MultiPartDataFormat());
    }

    @Override
    public List<MetadataFormat> getMetadataFormat() {
        return Collections.singletonList(MULTIPART_METADATA_FORMAT);
    }
}
