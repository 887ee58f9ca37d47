package org.mule.tooling.dfl.ui.preferences;

import org.mule.tooling.dfl.ui.DFLExtendedActivator;

/**
 * When there is no activator instance, each getter returns a fixed fallback. These are true for
 * formatting, data types, case sensitivity and namespaces; false for alphanumeric-only, "as" and
 * "map"; "" for the text field name; and 5 for the level. When the activator exists, values come
 * from the store, which returns false, 0 or "" for keys with neither a value nor a default.
 */
public final class WeavePreferencesUtil {

  private WeavePreferencesUtil() {}

  /**
   * Check preferences and returns if automatic formatting should be applied.
   * 
   */
  public static boolean shouldApplyAutoFormatting() {
    return (DFLExtendedActivator.getInstance() != null)
        ? DFLExtendedActivator.getInstance().getPreferenceStore().getBoolean("dataweave.autoformatting")
        : true;
  }

  /**
   * Check preferences and returns if the data type of XML types (attribute, element, etc.) should be compared.
   * 
   */
  public static boolean shouldCompareDataTypes() {
    return (DFLExtendedActivator.getInstance() != null)
        ? DFLExtendedActivator.getInstance().getPreferenceStore()
            .getBoolean(AutoMappingPreferencesPage.DATAWEAVE_AUTO_MAPPING_COMPARE_DATA_TYPES)
        : true;
  }

  /**
   * Check preferences and returns if auto mapping should use sensitive comparison of XML type names (element, attribute, etc.).
   * 
   */
  public static boolean shouldUseCaseSensitiveComparison() {
    return (DFLExtendedActivator.getInstance() != null)
        ? DFLExtendedActivator.getInstance().getPreferenceStore()
            .getBoolean(AutoMappingPreferencesPage.DATAWEAVE_AUTO_MAPPING_CASE_SENSITIVE_COMPARISON)
        : true;
  }

  /**
   * Check preferences and returns if auto mapping should use namespaces on XML type names (element, attribute, etc.).
   * 
   */
  public static boolean shouldCompareNamespaces() {
    return (DFLExtendedActivator.getInstance() != null)
        ? DFLExtendedActivator.getInstance().getPreferenceStore()
            .getBoolean(AutoMappingPreferencesPage.DATAWEAVE_AUTO_MAPPING_COMPARE_NAMESPACES)
        : true;
  }

  /**
   * Check preferences and returns if auto mapping should use only alphanumeric characters on XML type names (element, attribute,
   * etc.).
   * 
   */
  public static boolean shouldCompareOnlyAlphanumericCharacters() {
    return (DFLExtendedActivator.getInstance() != null)
        ? DFLExtendedActivator.getInstance().getPreferenceStore()
            .getBoolean(AutoMappingPreferencesPage.DATAWEAVE_AUTO_MAPPING_COMPARE_ONLY_ALPHANUMERIC_CHARACTERS)
        : false;
  }

  /**
   * Check preferences and returns if auto mapping should generate a default expression for the "as" operator.
   * 
   */
  public static boolean shouldGenerateDefaultExpressionForAsOperator() {
    return (DFLExtendedActivator.getInstance() != null)
        ? DFLExtendedActivator
            .getInstance().getPreferenceStore()
            .getBoolean(AutoMappingPreferencesPage.DATAWEAVE_AUTO_MAPPING_GENERATE_DEFAULT_EXPRESSION_FOR_AS)
        : false;
  }

  /**
   * Check preferences and returns which is the default target to map an XML text.
   * 
   */
  public static String getDefaultTargetFieldToMapXmlText() {
    // The result is never null, so callers can call isEmpty on it directly.
    return (DFLExtendedActivator.getInstance() != null)
        ? DFLExtendedActivator
            .getInstance().getPreferenceStore()
            .getString(AutoMappingPreferencesPage.DATAWEAVE_AUTO_MAPPING_XML_TEXT_TO_FIELD_NAME)
        : "";
  }

  /**
   * Check preferences and returns if auto mapping should generate a default expression for the "map" operator.
   * 
   */
  public static boolean shouldGenerateDefaultExpressionForMapOperator() {
    return (DFLExtendedActivator.getInstance() != null)
        ? DFLExtendedActivator
            .getInstance().getPreferenceStore()
            .getBoolean(AutoMappingPreferencesPage.DATAWEAVE_AUTO_MAPPING_GENERATE_DEFAULT_EXPRESSION_FOR_MAP)
        : false;
  }

  /**
   * The maximum level to automap is taken from the preference page, or is 5 by default. True is returned if currentLevel is
   * less or equal than the allowed level (default or custom).
   */
  public static boolean checkAutoMappingLevel(int currentLevel) {
    // A stored value of 0, which is what the store returns for an unset key without a default,
    // makes every level from 1 upward fail.
    int autoMappingLevel =
      (DFLExtendedActivator.getInstance() != null)
          ? DFLExtendedActivator
              .getInstance()
              .getPreferenceStore()
              .getInt(AutoMappingPreferencesPage.DATAWEAVE_AUTO_MAPPING_MAX_NUMBER_OF_LEVEL)
          : 5;
    // With a limit of 3, levels 1 to 3 return true and level 4 returns false.
    if (currentLevel <= autoMappingLevel) {
      return true;
    }
    return false;
  }

}
