// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.graph.IMappingFormat, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

import org.eclipse.swt.graphics.Image;

/** A data format the DataMapper offers, contributed on the extension point {@code mappingFormats}. */
public interface IMappingFormat {

  String getLabel();

  String getId();

  Image getIcon();

  IMappingFormatFactory getFactory();
}
