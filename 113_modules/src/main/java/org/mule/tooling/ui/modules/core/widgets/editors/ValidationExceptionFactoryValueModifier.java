/*
 * Answers, for the three-way validation modifier it extends, whether a property map holds an
 * exception factory nested as a property collection or by a global reference name, and supplies
 * the "ef" prefix.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class ValidationExceptionFactoryValueModifier extends Validation3WayValueModifier {

  public static final String EXCEPTION_FACTORY_NAMESPACE = "http://www.garletia.org/schema/mule/validation/exception-factory";
  /**
   * Nested collection keys begin with "@", the namespace and ";", so a key such as "@" + namespace
   * + ";x" matches.
   */
  public static final String EXCEPTION_FACTORY_ID_PREFIX = "@" + EXCEPTION_FACTORY_NAMESPACE + ";";

  public static final String EXCEPTION_FACTORY_REFERENCE_PROPERTY_ID = "exceptionFactory";
  
  @Override
  protected Boolean haveNestedConfiguration(PropertyCollectionMap props) {
    Set<String> keySet = props.getPropertyCollections().keySet();
    // Returns true on the first matching key; a map with no collections yields false.
    for (String propertyCollectionName : keySet) {
      if (propertyCollectionName.startsWith(EXCEPTION_FACTORY_ID_PREFIX)) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected Boolean haveGlobalRefConfiguration(PropertyCollectionMap props) {
    // A missing property defaults to "", so an absent, empty or whitespace-only value all mean no
    // global reference.
    String exFactory = props.getProperty(EXCEPTION_FACTORY_REFERENCE_PROPERTY_ID, "");
    return StringUtils.isNotBlank(exFactory);
  }

  @Override
  protected String getPrefix() {
    return "ef";
  }

}
