/*
 * Binds the CSV data format to the default viewer factory and reports CSV as its single metadata
 * format, relying on WeaveUIModule for everything else.
 */
package org.mule.tooling.dfl.ui.module;

import java.util.Collections;
import java.util.List;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.tooling.dfl.ui.viewers.DefaultViewerFactory;
import org.mule.weave.v2.module.core.csv.CSVDataFormat;

public class CsvUIModule extends WeaveUIModule {

    public CsvUIModule() {
        super(new DefaultViewerFactory(), new CSVDataFormat());
    }

    @Override
    public List<MetadataFormat> getMetadataFormat() {
        return Collections.singletonList(MetadataFormat.CSV);
    }

}
