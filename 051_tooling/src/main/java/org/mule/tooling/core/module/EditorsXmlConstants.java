/*
 * Collects string names, grouped by prefix as element names (EL_) and attribute names (ATTR_),
 * plus two boolean defaults. As interface fields they are implicitly public static final, so code
 * can reach them through the interface name or by implementing it. Because the string and boolean
 * values are compile-time constants, they are copied into classes compiled against them, and a
 * changed value only takes effect in code that is recompiled. Several element and attribute
 * constants share the same text, so the position in the XML, not the string, tells them apart.
 */
package org.mule.tooling.core.module;

/**
 * The annotation only affects compiler warnings about missing Javadoc on these constants; it
 * changes nothing at run time.
 */
@SuppressWarnings("javadoc")
public interface EditorsXmlConstants {

  // common attributes
  public static final String ATTR_ABSTRACT = "abstract";

  public static final String ATTR_EXTENDS = "extends";

  public static final String ATTR_ASSIGNABLE_FROM = "assignableFrom";

  public static final String ATTR_ID = "id";

  /**
   * Same text as EL_NAME, so an attribute lookup and an element lookup with this value read
   * different things despite equal strings.
   */
  public static final String ATTR_NAME = "name";

  public static final String ATTR_REQUIRED = "required";

  public static final String ATTR_DESCRIPTION = "description";

  public static final String ATTR_CAPTION = "caption";

  // common elements
  public static final String EL_ALLOWED_STEREOTYPES = "allowed-stereotypes";

  public static final String EL_ATTRIBUTE_CATEGORY = "attribute-category";

  public static final String EL_BOOLEAN = "boolean";

  /**
   * XML names are case-sensitive, so camel-case values such as booleanList must be matched
   * exactly; booleanlist would not match.
   */
  public static final String EL_BOOLEANLIST = "booleanList";

  public static final String EL_BUTTON = "button";

  /**
   * Shares the text category with ATTR_CATEGORY; only its use as an element name distinguishes it.
   */
  public static final String EL_CATEGORY = "category";

  /**
   * The value is childElement, not child, so search the XML by the value rather than by the
   * constant name.
   */
  public static final String EL_CHILD = "childElement";

  public static final String EL_CHILD_CONTROLLER = "childController";

  public static final String EL_CLASS = "class";

  public static final String EL_JAR = "jar";

  /**
   * Differs from EL_CLASS by a suffix and from ATTR_CLASS_NAME (className) only by letter case, so
   * these three strings are not interchangeable.
   */
  public static final String EL_CLASSNAME = "classname";

  public static final String EL_CUSTOM = "custom";

  public static final String EL_DATETIME = "datetime";

  public static final String EL_DOUBLE = "double";

  public static final String EL_DUMMY = "dummy";

  public static final String EL_SEPARATOR = "separator";

  public static final String EL_DYNAMIC = "dynamic";

  public static final String EL_ENCODING = "encoding";

  public static final String EL_ENDPOINT = "endpoint";

  public static final String EL_ENUM = "enum";

  public static final String EL_ERROR_TYPE = "error-type";

  public static final String EL_ERROR_TYPES = "error-types";

  /**
   * The value begins with element- although the constant name does not.
   */
  public static final String EL_MULTI_TYPE_CHOOSER = "element-multi-type-chooser";

  public static final String EL_FILE = "file";

  public static final String EL_FLOW_REF = "flowRef";

  public static final String EL_GLOBAL = "global";

  public static final String EL_GLOBAL_CATEGORY = "globalCategory";

  public static final String EL_GLOBAL_REF = "globalRef";

  public static final String EL_GROUP = "group";

  public static final String EL_HORIZONTAL = "horizontal";

  public static final String EL_INTEGER = "integer";

  public static final String EL_KEYWORDS = "keywords";

  public static final String EL_LABEL = "label";

  public static final String EL_LIST = "list";

  public static final String EL_LONG = "long";

  public static final String EL_DYNAMIC_EDITORS = "dynamicEditors";

  /**
   * Pairs in name with EL_DYNAMIC_EDITORS, but its text is the hyphenated editor-ref, not a
   * singular form of dynamicEditors.
   */
  public static final String EL_DYNAMIC_EDITOR = "editor-ref";

  public static final String EL_DW_SCRIPT = "dw-script";

  public static final String EL_MULTI_WAY = "multi-way";

  public static final String EL_NAME = "name";

  public static final String EL_NATIVE_LIB = "nativeLib";

  public static final String EL_OR = "or";

  public static final String EL_PASSWORD = "password";

  public static final String EL_PATH = "path";

  public static final String EL_PATTERN = "pattern";

  public static final String EL_PROPERTY_PAGE = "propertyPage";

  public static final String EL_RADIO = "radio";

  public static final String EL_RADIO_BOOLEAN = "radioBoolean";

  public static final String EL_REGEXP = "regexp";

  public static final String EL_REQUIRE = "require";

  public static final String EL_REQUIRED_SET_ALTERNATIVES = "required-set-alternatives";

  public static final String EL_RESOURCE = "resource";

  public static final String EL_SCOPE = "scope";

  public static final String EL_SET = "set";

  public static final String EL_CONTENT = "content";

  public static final String EL_SPLITTER = "splitter";

  public static final String EL_STEREOTYPE = "stereotype";

  public static final String EL_STRING = "string";

  public static final String EL_SWITCH = "switch";

  public static final String EL_SWITCH_CASE = "switchCase";

  public static final String EL_GROUP_TABS = "groupTabs";

  public static final String EL_TAB_ITEM = "tabItem";

  public static final String EL_TEXT = "text";

  public static final String EL_TIME = "time";

  /**
   * Same text as ATTR_URL.
   */
  public static final String EL_URL = "url";

  public static final String EL_WRAP_IN_ATTRS = "wrap-in-attrs";

  // common attributes default
  public static final boolean ATTR_AUTOSORT_DEFAULT = false;

  /**
   * A boolean, like ATTR_AUTOSORT_DEFAULT above, rather than a name; its name matches
   * ATTR_REMOVE_EMPTY_OPTION as the other matches ATTR_AUTOSORT, and both are false.
   */
  public static final boolean ATTR_REMOVE_EMPTY_OPTION_DEFAULT = false;

  /**
   * From here on the group again holds attribute names, not default values, despite the heading
   * above it.
   */
  public static final String ATTR_ALLOWED_ELEMENTS = "allowedElements";

  /**
   * Holds the same hyphenated text as EL_ALLOWED_STEREOTYPES, so the value alone does not say
   * whether an element or an attribute is meant.
   */
  public static final String ATTR_ALLOWED_STEREOTYPES = "allowed-stereotypes";

  public static final String ATTR_CONTROLLED = "controlled";

  public static final String ATTR_CUSTOM_VALIDATOR = "customValidator";

  /**
   * The constant name does not echo its value; the XML attribute is storeIndependently.
   */
  public static final String ATTR_MFLOW = "storeIndependently";

  public static final String ATTR_SAVE_AS = "saveAs";

  public static final String ATTR_VALUE_PERSISTENCE = "valuePersistence";

  public static final String ATTR_ACCEPTED_BY_ELEMENTS = "acceptedByElements";

  public static final String ATTR_ACTION_DELEGATE = "actionDelegate";

  public static final String ATTR_ADDITIONAL_CHECKBOX = "additionalCheckbox";

  public static final String ATTR_ADDITIONAL_NAMESPACES = "additionalNamespaces";

  public static final String ATTR_XML_ORDER = "xmlOrder";

  public static final String ATTR_ALLOW_ANY = "allowAny";

  public static final String ATTR_ALLOW_MULTIPLE = "allowMultiple";

  public static final String ATTR_ALLOW_SUBTYPES = "allowSubTypes";

  public static final String ATTR_ALLOWED_SUBTYPES = "allowedSubTypes";

  public static final String ATTR_ALLOWS_MULTIPLE_CHILDREN = "allowsMultipleChildren";

  public static final String ATTR_ALLOWS_OUTBOUND = "allowsOutbound";

  public static final String ATTR_ALTERNATIVE_TO = "alternativeTo";

  public static final String ATTR_ALWAYS_FILL = "alwaysFill";

  public static final String ATTR_ALWAYS_FILL_SIMPLE = "alwaysFillSimple";

  public static final String ATTR_APPEARS_AS_REQUIRED = "appearsAsRequired";

  public static final String ATTR_ATTR_NAME = "attrName";

  public static final String ATTR_AUTOSORT = "autoSort";

  public static final String ATTR_BOTTOM_ANCHOR = "bottomAnchor";

  public static final String ATTR_CAPTION_IS_UP = "captionIsUp";

  public static final String ATTR_CATEGORY = "category";

  public static final String ATTR_CAUSES_JOIN = "causesJoin";

  public static final String ATTR_CAUSES_SPLIT = "causesSplit";

  public static final String ATTR_CHANGE_HANDLER = "changeHandler";

  public static final String ATTR_CLASS_NAME = "className";

  public static final String ATTR_FILE_NAME = "fileName";

  public static final String ATTR_COLLAPSABLE = "collapsable";

  /**
   * Despite the _DEFAULT suffix this is an attribute name, collapsed, not a default value like the
   * booleans above.
   */
  public static final String ATTR_COLLAPSABLE_DEFAULT = "collapsed";

  public static final String ATTR_COMPLETION_PROPOSAL_DOC_NAME = "completionProposalDocName";

  public static final String ATTR_COMPONENT_VALIDATOR = "componentValidator";

  public static final String ATTR_CONNECTIVITY_TESTING = "connectivityTesting";

  public static final String ATTR_CONNECTIVITY_TESTING_LABEL = "connectivityTestingLabel";

  public static final String ATTR_META_DATA_KEY_DISPLAY = "metaDataKeyDisplay";

  public static final String ATTR_CUSTOM_TEXT_VIEWER_CREATOR = "customTextViewerCreator";

  /**
   * The XML attribute is defaultValue, not default.
   */
  public static final String ATTR_DEFAULT = "defaultValue";

  public static final String ATTR_DEFAULT_DOC_NAME = "defaultDocName";

  public static final String ATTR_DEFAULT_MEP = "defaultMep";

  public static final String ATTR_DEPRECATED_VERSIONS = "deprecatedVersions";

  public static final String ATTR_DIRECTION = "direction";

  public static final String ATTR_DISPLAY_NAME_ATTRIBUTE = "displayNameAttribute";

  public static final String ATTR_DO_NOT_INHERIT = "doNotInherit";

  public static final String ATTR_EDITORS_IDS = "editorsIds";

  public static final String ATTR_EXPAND_BY_DEFAULT = "expandByDefault";

  public static final String ATTR_ENABLED_WHEN = "enabledWhen";

  public static final String ATTR_FILL_WHEN_NOT_EMPTY = "fillWhenNotEmpty";

  public static final String ATTR_FORCES_RESPONSE = "forcesResponse";

  public static final String ATTR_GLOBAL_TYPES = "globalTypes";

  public static final String ATTR_GROUP_IN = "groupIn";

  public static final String ATTR_GROUP_LABEL = "groupLabel";

  public static final String ATTR_HIDDEN_FOR_USER = "hiddenForUser";

  /**
   * Ends in upper-case XML, so a lookup of hiddenFromXml would not match.
   */
  public static final String ATTR_HIDDEN_FROM_XML = "hiddenFromXML";

  public static final String ATTR_HIDE_ON_EMPTY = "hideOnEmpty";

  public static final String ATTR_IS_TYPE_CHOOSER = "isTypeChooser";

  public static final String ATTR_ICON = "icon";

  public static final String ATTR_IMAGE = "image";

  public static final String ATTR_IMPLEMENTS = "implements";

  public static final String ATTR_INBOUND_LOCAL_NAME = "inboundLocalName";

  public static final String ATTR_INDENTATION = "indentation";

  public static final String ATTR_INDENTED = "indented";

  public static final String ATTR_INPLACE = "inplace";

  public static final String ATTR_IS_TO_ELEMENT = "isToElement";

  public static final String ATTR_LOADED_VALUE_MODIFIER = "loadedValueModifier";

  public static final String ATTR_LOCAL_ID = "localId";

  /**
   * All lower case, xmlname, unlike the camel-case values around it.
   */
  public static final String ATTR_XML_NAME = "xmlname";

  public static final String ATTR_LOCATION = "location";

  public static final String ATTR_NAMESPACE = "namespace";

  public static final String ATTR_META_DATA = "metaData";

  public static final String ATTR_MODE = "mode";

  public static final String ATTR_MODEL_GENERATOR = "modelGenerator";

  public static final String ATTR_MULE_LOCAL_NAME = "muleLocalName";

  public static final String ATTR_MULE_NAMESPACE = "muleNamespace";

  public static final String ATTR_NESTED_NAME = "nestedName";

  /**
   * The value is the plural categories, so it differs from ATTR_CATEGORY only by the plural form,
   * not by the constant names.
   */
  public static final String ATTR_OPERATION_CATEGORIES = "categories";

  public static final String ATTR_ORDER = "order";

  public static final String ATTR_OUTBOUND_LOCAL_NAME = "outboundLocalName";

  public static final String ATTR_PAGE_CLASS = "pageClass";

  public static final String ATTR_PALETTE_CATEGORY = "paletteCategory";

  public static final String ATTR_PALETTE_WEIGHT = "paletteWeight";

  public static final String ATTR_PARENT_CATEGORY = "parentCategory";

  public static final String ATTR_PERSISTENCE_TRANSFORMER = "persistenceTransformer";

  public static final String ATTR_PLACEHOLDER = "placeholder";

  /**
   * The attribute text is the full word prefix.
   */
  public static final String ATTR_PREF = "prefix";

  public static final String ATTR_PRIORITY = "priority";

  public static final String ATTR_PROCESSES_RESPONSE = "processesResponse";

  public static final String ATTR_PREREQUISITES = "prerequisites";

  /**
   * This constant and the next use the ATT_ prefix instead of ATTR_, so a search for ATTR_ names
   * misses them.
   */
  public static final String ATT_CONTRIBUTES_PATH = "contributesToPath";

  public static final String ATT_PATH_EXPRESSION = "pathExpression";

  public static final String ATTR_PROMPT = "prompt";

  public static final String ATTR_PROPERTIES_EDITABLE = "propertiesEditable";

  public static final String ATTR_RECALC_WHEN = "recalcWhen";

  public static final String ATTR_REFRESH_COMMAND = "refreshCommand";

  public static final String ATTR_REMOVE_EMPTY_OPTION = "removeEmptyOption";

  public static final String ATTR_REQUIRED_TYPE = "requiredType";

  /**
   * Hyphenated, unlike the camel-case attribute values around it.
   */
  public static final String ATTR_RESPONSE_PARTICIPANT = "response-participant";

  public static final String ATTR_REVALIDATE_ON_ENABLEMENT_CHANGE = "revalidateOnEnablementChange";

  public static final String ATTR_SCOPE_LABEL = "scopeLabel";

  /**
   * Match the value exactly as written; its persistence word is spelled differently from the one
   * in ATTR_SPECIAL_VALUE_PERSISTENCE_REQUIRED, so neither string can be derived from the other.
   */
  public static final String ATTR_SF_PERS_REF = "specialValuePersistance";

  public static final String ATTR_SHOW_ONLY_IN_INBOUND = "showOnlyInInbound";

  public static final String ATTR_SHOW_ONLY_IN_OUTBOUND = "showOnlyInOutbound";

  public static final String ATTR_SHOW_PROPOSAL_IN_XML = "showProposalInXML";

  public static final String ATTR_TYPE = "type";

  public static final String ATTR_VISIBLE_IN_PALETTE = "visibleInPalette";

  /**
   * The stored value must be matched letter for letter; it is not the constant name converted to
   * camel case.
   */
  public static final String ATTR_SINGLE_LINE_FOR_EXPRESSIONS = "singeLineForExpressions";

  public static final String ATTR_SORT = "sort";

  public static final String ATTR_SPAN = "span";

  public static final String ATTR_SPECIAL_VALUE_PERSISTENCE_REQUIRED = "specialValuePersistenceRequired";

  public static final String ATTR_SUPPORTS_EXPRESSIONS = "supportsExpressions";

  public static final String ATTR_REQUIRES_EXPRESSION = "requiresExpression";

  public static final String ATTR_SUPPORTS_INBOUND = "supportsInbound";

  public static final String ATTR_SUPPORTS_OUTBOUND = "supportsOutbound";

  public static final String ATTR_TABLE_UI = "tableUI";

  public static final String ATTR_TINY = "tiny";

  public static final String ATTR_TITLE_COLOR = "titleColor";

  public static final String ATTR_TOP_ANCHOR = "topAnchor";

  public static final String ATTR_TRANSIENT = "transient";

  public static final String ATTR_UNCHANGEABLE = "unchangeable";

  public static final String ATTR_UPDATER = "updater";

  public static final String ATTR_URL = "url";

  /**
   * Here Metadata has a lower-case d, unlike metaData and supportsUserDefinedMetaData.
   */
  public static final String ATTR_USES_METADATA_TYPES = "usesMetadataTypes";

  public static final String ATTR_VERSIONS = "versions";

  public static final String ATTR_VISIBLE_IN_DIALOG = "visibleInDialog";

  /**
   * The _NAME suffix is not part of the value, which is elementMatcher.
   */
  public static final String ATTR_ELEMENT_MATCHER_NAME = "elementMatcher";

  public static final String ATTR_WRAP_IN = "wrapIn";

  public static final String ATTR_WRAP_WITH_CDATA = "wrapWithCDATA";

  public static final String ATTR_CANONICAL_PATH = "canonicalPath";

  public static final String ATTR_XML_GENERATOR = "xmlGenerator";

  public static final String ATTR_EMPTY_LABEL = "emptyLabel";

  public static final String ATTR_EMPTY_LOCATION_LABEL = "emptyLocationLabel";

  public static final String ATTR_OPTIONS_PROVIDER = "optionsProvider";

  public static final String ATTR_ALLOWS_NAME = "allowsName";

  public static final String ATTR_ALLOWS_DESCRIPTION = "allowsDescription";

  /**
   * The attribute is supportsUserDefinedMetaData, with a capital D in MetaData.
   */
  public static final String ATTR_CUSTOM_METADATA_SUPPORT = "supportsUserDefinedMetaData";

  public static final String ATTR_IS_TEXT_AREA = "isTextArea";

  public static final String ATTR_TEXT_AREA_HEIGHT = "textAreaHeight";

  public static final String ATTR_MODES = "modes";

  public static final String ATTR_CHILD_NAME = "childName";

  public static final String ATTR_DEFAULT_TYPE = "defaultType";

  public static final String ATTR_SUGGESTED_COORDINATES = "suggestedCoordinates";

  public static final String ATTR_MAX_OCCURRENCE = "maxOccurrence";

  public static final String ATTR_MIN_OCCURRENCE = "minOccurrence";

  /**
   * Same text as EL_STEREOTYPE; as with the other shared names, its position as element or
   * attribute decides what it means.
   */
  public static final String ATTR_STEREOTYPE = "stereotype";

}
