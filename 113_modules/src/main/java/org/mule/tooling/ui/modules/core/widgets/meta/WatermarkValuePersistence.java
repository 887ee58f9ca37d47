/*
 * Converts a watermark on/off choice to the watermark element id, and back again. getId returns
 * the watermark id with ";1" only when the watermark property is exactly "true", and an empty
 * string otherwise. adjust scans the collections for the first one whose name starts with that id,
 * adds watermark=true to it and returns it. If no collection matches, it returns a new collection
 * holding noWatermark=true.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Iterator;
import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public final class WatermarkValuePersistence extends AbstractValuePersistence {

  private final static String watermarkId = "@http://www.garletia.org/schema/mule/core/watermark";

  public static final String WATERMARK = "watermark";
  public static final String NO_WATERMARK = "noWatermark";

  private final static String suffix = ";1";

  public WatermarkValuePersistence() {
    super();
  }

  @Override
  public String convertModelToXML(String value) {
    return null;
  }

  @Override
  public String convertXMLToModel(String value) {
    return null;
  }

  @Override
  public String getId(PropertyCollectionMap om, PropertyCollectionMap omw, String current) {
    if (this.selected(om, WATERMARK)) {
      return watermarkId + suffix;
    }
    return "";
  }


  @Override
  public PropertyCollection adjust(List<PropertyCollection> original, String id) {
    // The hasNext check at the top of each pass returns the fallback before next() can be called
    // on an exhausted iterator.
    Iterator iterator = original.iterator();
    PropertyCollection pc;
    do {
      if (!iterator.hasNext()) {
        PropertyCollection noWatermark = new PropertyCollection();
        noWatermark.getProperties().add(createProperty(NO_WATERMARK, "true"));
        return noWatermark;
      }
      pc = (PropertyCollection) iterator.next();
    }
    while (!pc.getName().startsWith(watermarkId));
    pc.getProperties().add(createProperty(WATERMARK, "true"));
    return pc;
  }

  private Property createProperty(String name, String value) {
    Property p = new Property();
    p.setName(name);
    p.setValue(value);
    return p;
  }

  private boolean selected(PropertyCollectionMap om, String strategy) {
    // Only the exact string "true" counts as selected, and a missing property reads as unselected
    // through its empty default.
    return om.getProperty(strategy, "").equals("true");
  }

}
