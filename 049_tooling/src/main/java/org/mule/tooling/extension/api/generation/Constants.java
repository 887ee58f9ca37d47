/*
 * Shared string constants used while generating the editor model: captions and descriptions shown
 * to users, element and group ids, parameter and attribute names, and format patterns for derived
 * ids. The class holds no state and cannot be instantiated.
 */
package org.mule.tooling.extension.api.generation;

public class Constants {

  public static final int NESTED_DEFAULT_HEIGHT = 370;
  public static final String DEFAULT_VERSIONS_RANGE = "[4.0,10.0]";
  public static final String MULE_CORE = "http://www.garletia.org/schema/mule/core";

  /**
   * MIME TYPE
   */
  public static final String ENCODING_CAPTION = "Encoding";
  /**
   * Same text as MIME_TYPE_CAPTION, but the two are separate constants, so changing one does not
   * change the other.
   */
  public static final String MIME_TYPE_ATTRIBUTES_CAPTION = "MIME Type";
  public static final String MIME_TYPE_CAPTION = "MIME Type";
  public static final String MIME_TYPE_DESCRIPTION = "MIME Type configuration";
  public static final String GLOBAL_REFERENCE_CAPTION = "Global reference";
  public static final String CREATE_A_CHILD = "Create a child";
  public static final String CREATE_A_LIST_CAPTION = "Create a list";
  public static final String CREATE_A_MAP = "Create a map";

  public static final String OUTPUT_ATTRIBUTE_CATEGORY_DESCRIPTION = "Configure the output of this message processor.";
  public static final String OUTPUT_ATTRIBUTE_CATEGORY_ID = "outputAttributeCategory";
  public static final String OUTPUT_ATTRIBUTE_CATEGORY_CAPTION = "Output";
  public static final String MIME_TYPE_ATTRIBUTE_CATEGORY_ID = "mimeTypeAttributeCategory";
  public static final String MIME_TYPE_ATTRIBUTE_GROUP_ID = "mimeTypeGroup";
  public static final String METADATA_ATTRIBUTE_GROUP_ID = "metadataTypeGroup";
  public static final String METADATA_ATTRIBUTE_GROUP_CAPTION = "Metadata";
  /**
   * A fully qualified class name kept as a plain string, so the compiler will not catch a rename
   * of that class.
   */
  public static final String OUTPUT_METADATA_CLASS_NAME = "org.mule.tooling.ui.modules.core.metadata.multilevel.OutputMetadataChooser";
  public static final String GLOBAL_CATEGORY_COMPONENT_CONFIGURATIONS = "org.mule.tooling.globalCategory.componentConfigurations";
  /**
   * Format pattern with one %s placeholder, so String.format(FROM_REFERENCE, "body") yields
   * "body-fromReference"; the other %s patterns below follow the same form.
   */
  public static final String FROM_REFERENCE = "%s-fromReference";
  public static final String FROM_EXPRESSION = "%s-fromExpression";
  public static final String FROM_EXPRESSION_CAPTION = "From expression";
  public static final String CREATE_A_LIST = "%s-createAList";
  public static final String CREATE_CHILD = "%s-createChild";
  public static final String NAME_ATTR_NAME = "name";
  public static final String CONFIG_REF_ATTR_NAME = "config-ref";
  public static final String CONFIG_REF_CAPTION_MODULE = "Module configuration";
  public static final String CONFIG_REF_CAPTION_CONNECTOR = "Connector configuration";
  public static final String CONFIG_REF_DESCRIPTION = "Specify which configuration to use for this invocation.";
  public static final String MIME_TYPE_PARAMETER_NAME = "outputMimeType";
  public static final String ENCODING_PARAMETER_NAME = "outputEncoding";
  public static final String TARGET_VALUE_PARAMETER_NAME = "targetValue";
  public static final String TARGET_PARAMETER_NAME = "target";
  public static final String TARGET_GROUP_ID = "targetGroup";
  public static final String TARGET_GROUP_CAPTION = "Target";

  /**
   * Private constructor so the class serves only as a holder for static constants.
   */
  private Constants() {
  }

}
