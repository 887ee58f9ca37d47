// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.graph.format.DefaultMappingFormatSupport, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph.format;

import com.garletia.mule.datamapper.ui.graph.IMappingFormatSupports;
import com.garletia.mule.datamapper.ui.graph.MappingFormat;

/** The abilities of a native format: its metadata can be edited and made from the other side's. */
public class DefaultMappingFormatSupport implements IMappingFormatSupports {

  private final MappingFormat format;

  public DefaultMappingFormatSupport(MappingFormat format) {
    this.format = format;
  }

  @Override
  public boolean supportCreateFromOpposite() {
    return true;
  }

  @Override
  public boolean supportEditMetadata() {
    return true;
  }
}
