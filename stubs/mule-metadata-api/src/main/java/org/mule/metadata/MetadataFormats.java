// Stand-in for outside code: org.mule.metadata.MetadataFormats, with the members its callers use.
package org.mule.metadata;

import org.mule.metadata.api.model.MetadataFormat;

/** The formats beyond the core ones. */
public class MetadataFormats {

  public static final MetadataFormat CSV = MetadataFormat.CSV;
  public static final MetadataFormat XML = MetadataFormat.XML;
  public static final MetadataFormat DW = new MetadataFormat("DataWeave", "dw", "application/dw");
  public static final MetadataFormat EXCEL = new MetadataFormat("excel");
  public static final MetadataFormat FLAT_FILE = new MetadataFormat("flatfile");
  public static final MetadataFormat FIXED_WIDTH = new MetadataFormat("fixedwidth");
  public static final MetadataFormat COPYBOOK = new MetadataFormat("copybook");
}
