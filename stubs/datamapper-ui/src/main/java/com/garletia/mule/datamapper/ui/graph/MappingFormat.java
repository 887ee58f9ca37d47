// Stand-in for outside code (the DataMapper plug-in, the studio host of 072 and 076): com.garletia.mule.datamapper.ui.graph.MappingFormat, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

import org.eclipse.swt.graphics.Image;

/** The data formats the DataMapper maps natively; a format of a plug-in builds on one of them. */
public enum MappingFormat implements IMappingFormat {
  XML("XML"), JSON("JSON"), CSV("CSV"), MAP("Map<k,v>"), JAVA("Pojo"), FIXED_WIDTH("Fixed Width");

  private final String label;

  MappingFormat(String label) {
    this.label = label;
  }

  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public String getId() {
    return name();
  }

  /** The native formats' icons, panels and editors are the DataMapper's own: the stand-in has none. */
  @Override
  public Image getIcon() {
    return null;
  }

  @Override
  public IMappingFormatFactory getFactory() {
    throw new UnsupportedOperationException("The editors of the native format " + label + " are the DataMapper's own");
  }

  /** The native format of an id, null when none has it. */
  public static MappingFormat fromId(String id) {
    for (MappingFormat format : values()) {
      if (format.name().equalsIgnoreCase(id)) {
        return format;
      }
    }
    return null;
  }
}
