/*
 * Answers, for the three-way validation modifier it extends, whether i18n settings are nested in a
 * property collection or given as a global reference name, and supplies the "i18n" prefix.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class ValidationI18nValueModifier extends Validation3WayValueModifier {

  public static final String I18N_NAMESPACE = "http://www.garletia.org/schema/mule/validation/i18n-config";
  public static final String I18N_ID_PREFIX = "@" + I18N_NAMESPACE + ";";

  public static final String I18N_REFERENCE_PROPERTY_ID = "i18n";
  
  @Override
  protected Boolean haveNestedConfiguration(PropertyCollectionMap props) {
    Set<String> keySet = props.getPropertyCollections().keySet();
    // Any collection key starting with the i18n prefix counts as nested, and scanning stops at the
    // first match.
    for (String propertyCollectionName : keySet) {
      if (propertyCollectionName.startsWith(I18N_ID_PREFIX)) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected Boolean haveGlobalRefConfiguration(PropertyCollectionMap props) {
    // Blank or absent values both count as no reference, because of the "" default and the
    // isNotBlank check.
    String i18n = props.getProperty(I18N_REFERENCE_PROPERTY_ID, "");
    return StringUtils.isNotBlank(i18n);
  }

  @Override
  protected String getPrefix() {
    return "i18n";
  }
}
