/*
 * Binds the XML data format to the XML viewer factory and reports the library's predefined XML
 * metadata format instead of one derived from MIME types.
 */
package org.mule.tooling.dfl.ui.module;

import java.util.Collections;
import java.util.List;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.tooling.dfl.ui.viewers.XMLViewerFactory;
import org.mule.weave.v2.module.core.xml.XmlDataFormat;

public class XmlUIModule extends WeaveUIModule {
    public XmlUIModule() {
        super(new XMLViewerFactory(), new XmlDataFormat());
    }


    @Override
    public List<MetadataFormat> getMetadataFormat() {
        return Collections.singletonList(MetadataFormat.XML);
    }
}
