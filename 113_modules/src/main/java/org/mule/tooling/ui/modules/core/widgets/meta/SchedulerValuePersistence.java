/*
 * Picks and restores the nested scheduler element of a parent. getId chooses the collection id
 * from whichever scheduler flag the parent has set to "true". adjust works the other way, putting
 * that flag back on the stored collection it finds. Neither XML converter does any conversion;
 * both return null.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public final class SchedulerValuePersistence extends AbstractValuePersistence implements INestedElementChooserByParent {

  public static final String FIXED_FREQUENCY_SCHEDULER = "fixed-frequency";
  public static final String CRON_SCHEDULER = "cron";

  public static final String FIXED_FREQUENCY_ID = "@http://www.garletia.org/schema/mule/core/fixed-frequency";
  public static final String CRON_SCHEDULER_ID = "@http://www.garletia.org/schema/mule/core/cron";

  /**
   * Appended to a scheduler id to form the collection key, for example FIXED_FREQUENCY_ID followed
   * by ";1".
   */
  private static final String suffix = ";1";

  @Override
  public String getId(PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String parentDefinitionId) {
    // Fixed frequency is checked first and needs its flag plus a frequency property. Cron needs
    // its flag plus an expression property. If neither case holds, the result is the empty string.
    if (selected(parentProperties, FIXED_FREQUENCY_SCHEDULER) && newProperties.hasProperty("frequency")) {
      return FIXED_FREQUENCY_ID + suffix;
    } else if (selected(parentProperties, CRON_SCHEDULER) && newProperties.hasProperty("expression")) {
      return CRON_SCHEDULER_ID + suffix;
    }
    return "";
  }

  @Override
  public PropertyCollection adjust(List<PropertyCollection> properties, String parentDefinitionId) {

    // Returns the first collection whose name starts with either id, after adding the matching
    // scheduler flag set to "true" to that collection in place. If none matches, a new empty
    // PropertyCollection is returned.
    for (PropertyCollection collection : properties) {
      if (collection.getName().startsWith(FIXED_FREQUENCY_ID)) {
        collection.getProperties().add(createProperty(FIXED_FREQUENCY_SCHEDULER, "true"));
        return collection;
      }
      if (collection.getName().startsWith(CRON_SCHEDULER_ID)) {
        collection.getProperties().add(createProperty(CRON_SCHEDULER, "true"));
        return collection;
      }

    }
    return new PropertyCollection();
  }

  private Property createProperty(String id, String value) {
    Property property = new Property();
    property.setName(id);
    property.setValue(value);
    return property;
  }

  private boolean selected(PropertyCollectionMap map, String key) {
    // A missing property reads as "", so only an exact "true" counts as selected.
    return map.getProperty(key, "").equals("true");
  }

  @Override
  public String convertModelToXML(String pModelName) {
    return null;
  }

  @Override
  public String convertXMLToModel(String pXmlName) {
    return null;
  }

}
