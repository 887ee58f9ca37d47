/*
 * Constants and checks that recognise stereotypes: object store ones by namespace and type, and
 * application config ones along the parent chain.
 */
package org.mule.tooling.internal.extension.api.parameter;

import org.mule.tooling.client.api.extension.model.StereotypeModel;

public class MuleStereotypes {

  public static final String MULE_NAMESPACE = "MULE";
  public static final String APP_CONFIG = "APP_CONFIG";
  public static final String FLOW = "FLOW";

  public static final String OBJECT_STORE_TYPE = "OBJECT_STORE";
  public static final String OBJECT_STORE_NAMESPACE = "OS";

  private MuleStereotypes() {}

  /**
   * True only for type OBJECT_STORE in namespace MULE or OS; a null namespace or type compares
   * unequal and yields false.
   */
  public static boolean isObjectStoreStereotype(StereotypeModel stereotype) {
    if (!(MULE_NAMESPACE.equals(stereotype.getNamespace())
        || OBJECT_STORE_NAMESPACE.equals(stereotype.getNamespace())) || !OBJECT_STORE_TYPE.equals(stereotype.getType())) {
      return false;
    }
    return true;
  }

  /**
   * True when this stereotype or any ancestor reached through getParent() is MULE's APP_CONFIG;
   * recursion ends at the first stereotype without a parent.
   */
  public static boolean isAppConfig(StereotypeModel stereotype) {
    if ((MULE_NAMESPACE.equals(stereotype.getNamespace()) && APP_CONFIG.equals(stereotype.getType()))
        || stereotype.getParent().map(y -> isAppConfig(y)).orElse(false))
      return true;
    return false;
  }

}
