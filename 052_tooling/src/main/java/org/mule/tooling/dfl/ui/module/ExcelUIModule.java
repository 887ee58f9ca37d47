package org.mule.tooling.dfl.ui.module;

import java.util.Collections;
import java.util.List;

import org.mule.metadata.MetadataFormats;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.tooling.dfl.ui.viewers.DefaultViewerFactory;
import org.mule.weave.v2.module.excel.ExcelDataFormat;

/**
 * UI module for Excel: the default viewers paired with the Excel data format, reported to metadata
 * as the EXCEL format.
 */
public class ExcelUIModule extends WeaveUIModule {

    public ExcelUIModule() {
        super(new DefaultViewerFactory(), new ExcelDataFormat());
    }

    @Override
    public List<MetadataFormat> getMetadataFormat() {
        return Collections.singletonList(MetadataFormats.EXCEL);
    }

}
