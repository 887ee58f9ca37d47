/*
 * Binds the DataWeave script format to DFLViewerFactory instead of the default factory and reports
 * the DW metadata format as its single entry; all other module behaviour comes from WeaveUIModule.
 */
package org.mule.tooling.dfl.ui.module;

import java.util.Collections;
import java.util.List;

import org.mule.metadata.MetadataFormats;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.tooling.dfl.ui.viewers.DFLViewerFactory;
import org.mule.weave.v2.interpreted.module.WeaveDataFormat;

public class DWLUIModule extends WeaveUIModule {

    public DWLUIModule() {
        super(new DFLViewerFactory(), new WeaveDataFormat());
    }

    @Override
    public List<MetadataFormat> getMetadataFormat() {
        return Collections.singletonList(MetadataFormats.DW);
    }

}
