/*
 * Chooses which stored property collection id a batch history or expiration element is saved
 * under, based on whether max age or age unit is set, and finds the matching collection on load.
 * Ids are the namespace with "@" in front and ";2" after it.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public final class BatchHistoryValuePersistence extends AbstractValuePersistence
{

  public static final String AGE_UNIT = "ageUnit";
  public static final String MAX_AGE = "maxAge";

  private static final String EXPIRATION_NAMESPACE = "http://www.garletia.org/schema/mule/batch/expiration";
  private static final String HISTORY_NAMESPACE = "http://www.garletia.org/schema/mule/batch/history";

  private static final String HISTORY_ID = "@" + HISTORY_NAMESPACE;
  private static final String EXPIRATION_ID = "@" + EXPIRATION_NAMESPACE;

  private static final String SUFFIX = ";2";

  /**
   * A null map or a missing or empty property counts as not configured.
   */
  private boolean isConfigured(PropertyCollectionMap map, String profile)
  {
    return map != null && !map.getProperty(profile, "").isEmpty();
  }

  @Override
  public String getId(PropertyCollectionMap newProperties,
                      PropertyCollectionMap parentProperties,
                      String id)
  {
    switch (id)
    {
      case HISTORY_NAMESPACE:
        // For the history namespace the nested expiration collection is checked first; if it has
        // max age or age unit set, the history id is chosen.
        PropertyCollectionMap expirationProperties = newProperties.getPropertyCollectionMap(EXPIRATION_ID + SUFFIX);

        if (isConfigured(expirationProperties, MAX_AGE) || isConfigured(expirationProperties, AGE_UNIT))
        {
          return HISTORY_ID + SUFFIX;
        }
        // falls through to the expiration check
      case EXPIRATION_NAMESPACE:
        // Reached for the expiration namespace, or for history when its nested expiration is
        // unset; the properties' own values then decide. Example: a history id with nothing set
        // anywhere ends with "".
        if (isConfigured(newProperties, MAX_AGE) || isConfigured(newProperties, AGE_UNIT))
        {
          return EXPIRATION_ID + SUFFIX;
        }
      default:
        return "";
    }
  }

  @Override
  public PropertyCollection adjust(List<PropertyCollection> definitions, String id)
  {
    // Matches the first collection whose name starts with "@", the id and ";", whatever follows
    // the semicolon; with no match, an empty collection is returned.
    String prefix = "@" + id + ";";
    for (PropertyCollection propertyCollection : definitions)
    {
      String propertyName = propertyCollection.getName();
      if (propertyName.startsWith(prefix))
      {
        return propertyCollection;
      }
    }
    return new PropertyCollection();
  }

  @Override
  public String convertModelToXML(String value)
  {
    return null;
  }

  @Override
  public String convertXMLToModel(String value)
  {
    return null;
  }
}
