/*
 * Mutable beans describing one SObject type in full. The outer class holds the type's flags, names
 * and URLs, plus lists of nested beans for action overrides, child relationships, named layouts,
 * record types and fields. Each Field in turn holds its own flags, sizes, lookup filter info,
 * picklist entries and a FieldType. Every class is static and serializable and has only getters
 * and setters. A caller builds the tree from the top down: it creates the nested beans, fills them
 * and passes them to the outer setters. Nothing validates values or checks that they agree with
 * each other.
 */
package org.mule.extension.salesforce.api.metadata;

import java.io.Serializable;
import java.util.List;

/**
 * Describe result of one SObject type as handed to the application: its properties, fields, relationships, layouts
 * and record types. Filled from the web-service result by DescribeSObjectMapper.
 */
public class DescribeSObjectResult implements Serializable {

  /**
   * Fixed at 1 so that serialized results stay readable after fields are added; for example,
   * reading a stream written before a new boolean existed leaves that boolean false. Each nested
   * class declares its own value, because Java serialization checks every class in the object
   * graph separately. Changing any field's type breaks older streams.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Every boolean flag on this class is a primitive, so it reads false until its setter runs, and
   * a flag never sent can't be told apart from an explicit false. Accessor names follow the field
   * names as written, such as activateble and undeletable, so renaming a field means renaming its
   * getter and setter with it.
   */
  private boolean activateble;
  /**
   * The five list properties (actionOverrides, childRelationships, fields, namedLayoutInfos and
   * recordTypeInfos) stay null until set and are stored as passed, not copied. Serializing the
   * result writes each list with its elements, so the list implementation and every element must
   * be serializable, or writeObject throws NotSerializableException.
   */
  private List<ActionOverride> actionOverrides;
  private List<ChildRelationship> childRelationships;
  private boolean compactLayoutable;
  private boolean createable;
  private boolean custom;
  private boolean customSetting;
  private boolean deletable;
  private boolean deprecatedAndHidden;
  private boolean feedEnabled;
  private List<Field> fields;
  /**
   * keyPrefix, label, labelPlural, name, networkScopeFieldName and the three URL strings are null
   * until set. They are kept as given, with no parsing or format check.
   */
  private String keyPrefix;
  private String label;
  private String labelPlural;
  private boolean layoutable;
  private boolean mergeable;
  private boolean mruEnabled;
  private String name;
  private List<NamedLayoutInfo> namedLayoutInfos;
  private String networkScopeFieldName;
  private boolean queryable;
  private List<RecordTypeInfo> recordTypeInfos;
  private boolean replicateable;
  private boolean retrieveable;
  private boolean searchable;
  private boolean searchLayoutable;
  private boolean triggerable;
  private boolean undeletable;
  private boolean updateable;
  private String urlDetail;
  private String urlEdit;
  private String urlNew;

  public boolean isActivateble() {
    return activateble;
  }

  public void setActivateble(boolean activateble) {
    this.activateble = activateble;
  }

  public List<ActionOverride> getActionOverrides() {
    return actionOverrides;
  }

  public void setActionOverrides(List<ActionOverride> actionOverrides) {
    this.actionOverrides = actionOverrides;
  }

  public List<ChildRelationship> getChildRelationships() {
    return childRelationships;
  }

  public void setChildRelationships(List<ChildRelationship> childRelationships) {
    this.childRelationships = childRelationships;
  }

  public boolean isCompactLayoutable() {
    return compactLayoutable;
  }

  public void setCompactLayoutable(boolean compactLayoutable) {
    this.compactLayoutable = compactLayoutable;
  }

  public boolean isCreateable() {
    return createable;
  }

  public void setCreateable(boolean createable) {
    this.createable = createable;
  }

  public boolean isCustom() {
    return custom;
  }

  public void setCustom(boolean custom) {
    this.custom = custom;
  }

  public boolean isCustomSetting() {
    return customSetting;
  }

  public void setCustomSetting(boolean customSetting) {
    this.customSetting = customSetting;
  }

  public boolean isDeletable() {
    return deletable;
  }

  public void setDeletable(boolean deletable) {
    this.deletable = deletable;
  }

  public boolean isDeprecatedAndHidden() {
    return deprecatedAndHidden;
  }

  public void setDeprecatedAndHidden(boolean deprecatedAndHidden) {
    this.deprecatedAndHidden = deprecatedAndHidden;
  }

  public boolean isFeedEnabled() {
    return feedEnabled;
  }

  public void setFeedEnabled(boolean feedEnabled) {
    this.feedEnabled = feedEnabled;
  }

  /**
   * Returns the stored list itself, as the other list getters do, so adding or removing a Field
   * through it changes this result for every holder of the same reference. If setFields was never
   * called this returns null, so callers must check before iterating.
   */
  public List<Field> getFields() {
    return fields;
  }

  public void setFields(List<Field> fields) {
    this.fields = fields;
  }

  public String getKeyPrefix() {
    return keyPrefix;
  }

  public void setKeyPrefix(String keyPrefix) {
    this.keyPrefix = keyPrefix;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getLabelPlural() {
    return labelPlural;
  }

  public void setLabelPlural(String labelPlural) {
    this.labelPlural = labelPlural;
  }

  public boolean isLayoutable() {
    return layoutable;
  }

  public void setLayoutable(boolean layoutable) {
    this.layoutable = layoutable;
  }

  public boolean isMergeable() {
    return mergeable;
  }

  public void setMergeable(boolean mergeable) {
    this.mergeable = mergeable;
  }

  public boolean isMruEnabled() {
    return mruEnabled;
  }

  public void setMruEnabled(boolean mruEnabled) {
    this.mruEnabled = mruEnabled;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<NamedLayoutInfo> getNamedLayoutInfos() {
    return namedLayoutInfos;
  }

  public void setNamedLayoutInfos(List<NamedLayoutInfo> namedLayoutInfos) {
    this.namedLayoutInfos = namedLayoutInfos;
  }

  public String getNetworkScopeFieldName() {
    return networkScopeFieldName;
  }

  public void setNetworkScopeFieldName(String networkScopeFieldName) {
    this.networkScopeFieldName = networkScopeFieldName;
  }

  public boolean isQueryable() {
    return queryable;
  }

  public void setQueryable(boolean queryable) {
    this.queryable = queryable;
  }

  public List<RecordTypeInfo> getRecordTypeInfos() {
    return recordTypeInfos;
  }

  public void setRecordTypeInfos(List<RecordTypeInfo> recordTypeInfos) {
    this.recordTypeInfos = recordTypeInfos;
  }

  public boolean isReplicateable() {
    return replicateable;
  }

  public void setReplicateable(boolean replicateable) {
    this.replicateable = replicateable;
  }

  public boolean isRetrieveable() {
    return retrieveable;
  }

  public void setRetrieveable(boolean retrieveable) {
    this.retrieveable = retrieveable;
  }

  public boolean isSearchable() {
    return searchable;
  }

  public void setSearchable(boolean searchable) {
    this.searchable = searchable;
  }

  public boolean isSearchLayoutable() {
    return searchLayoutable;
  }

  public void setSearchLayoutable(boolean searchLayoutable) {
    this.searchLayoutable = searchLayoutable;
  }

  public boolean isTriggerable() {
    return triggerable;
  }

  public void setTriggerable(boolean triggerable) {
    this.triggerable = triggerable;
  }

  public boolean isUndeletable() {
    return undeletable;
  }

  public void setUndeletable(boolean undeletable) {
    this.undeletable = undeletable;
  }

  public boolean isUpdateable() {
    return updateable;
  }

  public void setUpdateable(boolean updateable) {
    this.updateable = updateable;
  }

  public String getUrlDetail() {
    return urlDetail;
  }

  public void setUrlDetail(String urlDetail) {
    this.urlDetail = urlDetail;
  }

  public String getUrlEdit() {
    return urlEdit;
  }

  public void setUrlEdit(String urlEdit) {
    this.urlEdit = urlEdit;
  }

  public String getUrlNew() {
    return urlNew;
  }

  public void setUrlNew(String urlNew) {
    this.urlNew = urlNew;
  }

  /**
   * One override of a standard action for this type. The class is static, so it holds no reference
   * to the outer result and can be built and serialized on its own; its strings are null and its
   * flag false until set.
   */
  public static class ActionOverride implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fromFactor;
    private boolean availableInTouch;
    private String name;
    private String pageId;
    private String url;

    public String getFromFactor() {
      return fromFactor;
    }

    public void setFromFactor(String fromFactor) {
      this.fromFactor = fromFactor;
    }

    public boolean isAvailableInTouch() {
      return availableInTouch;
    }

    public void setAvailableInTouch(boolean availableInTouch) {
      this.availableInTouch = availableInTouch;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getPageId() {
      return pageId;
    }

    public void setPageId(String pageId) {
      this.pageId = pageId;
    }

    public String getUrl() {
      return url;
    }

    public void setUrl(String url) {
      this.url = url;
    }
  }

  /**
   * One child relationship of this type: the child SObject, the linking field and relationship
   * name, a cascade-delete flag and the junction name arrays.
   */
  public static class ChildRelationship implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean cascadeDelete;
    private String childSObject;
    private boolean deprecatedAndHidden;
    private String field;
    private String relationshipName;
    /**
     * These are arrays, unlike the List properties elsewhere, and both setter and getter work on
     * the same instance. Writing into a returned array therefore changes this bean, and either
     * array is null until set.
     */
    private String[] junctionIdListNames;
    private String[] junctionReferenceTo;

    public boolean isCascadeDelete() {
      return cascadeDelete;
    }

    public void setCascadeDelete(boolean cascadeDelete) {
      this.cascadeDelete = cascadeDelete;
    }

    public String getChildSObject() {
      return childSObject;
    }

    public void setChildSObject(String childSObject) {
      this.childSObject = childSObject;
    }

    public boolean isDeprecatedAndHidden() {
      return deprecatedAndHidden;
    }

    public void setDeprecatedAndHidden(boolean deprecatedAndHidden) {
      this.deprecatedAndHidden = deprecatedAndHidden;
    }

    public String getField() {
      return field;
    }

    public void setField(String field) {
      this.field = field;
    }

    public String getRelationshipName() {
      return relationshipName;
    }

    public void setRelationshipName(String relationshipName) {
      this.relationshipName = relationshipName;
    }

    public String[] getJunctionIdListNames() {
      return junctionIdListNames;
    }

    public void setJunctionIdListNames(String[] junctionIdListNames) {
      this.junctionIdListNames = junctionIdListNames;
    }

    public String[] getJunctionReferenceTo() {
      return junctionReferenceTo;
    }

    public void setJunctionReferenceTo(String[] junctionReferenceTo) {
      this.junctionReferenceTo = junctionReferenceTo;
    }
  }

  /**
   * Holds only a layout name, which is null until set.
   */
  public static class NamedLayoutInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }
  }

  /**
   * One record type of the SObject, with its id, name and three flags.
   */
  public static class RecordTypeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The flags default to false, so a bean that was never filled reads as not available, not the
     * default mapping and not master.
     */
    private boolean available;
    private boolean defaultRecordTypeMapping;
    private boolean master;
    private String name;
    private String id;

    public boolean isAvailable() {
      return available;
    }

    public void setAvailable(boolean available) {
      this.available = available;
    }

    public boolean isDefaultRecordTypeMapping() {
      return defaultRecordTypeMapping;
    }

    public void setDefaultRecordTypeMapping(boolean defaultRecordTypeMapping) {
      this.defaultRecordTypeMapping = defaultRecordTypeMapping;
    }

    public boolean isMaster() {
      return master;
    }

    public void setMaster(boolean master) {
      this.master = master;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }
  }

  /**
   * Describe of one field. It carries its own nested enum and beans. Its type property is read
   * through getFieldType but written through setType, so both names are needed to round-trip it.
   */
  public static class Field implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Field types; each name matches, ignoring case, the web-service type it is mapped from. */
    public enum FieldType {
      /**
       * Java serialization writes enum constants by name, so reordering these keeps saved data
       * readable. Renaming or removing a constant makes older streams fail to read.
       */
      STRING, PICKLIST, MULTIPICKLIST, COMBOBOX, REFERENCE, BASE64, BOOLEAN, CURRENCY, TEXTAREA, INT, DOUBLE, PERCENT, PHONE, ID, DATE, DATETIME, TIME, URL, EMAIL, ENCRYPTEDSTRING, DATACATEGORYGROUPREFERENCE, LOCATION, ADDRESS, ANYTYPE, JSON, COMPLEXVALUE, LONG, FLOATARRAY, TEXTARRAY
    }

    /**
     * Lookup filter settings of a field: the names of the controlling fields and two flags, both
     * false until set.
     */
    public static class FilteredLookupInfo implements Serializable {

      private static final long serialVersionUID = 1L;

      /**
       * Null until set, and kept by reference rather than copied.
       */
      private List<String> controllingFields;
      private boolean dependent;
      private boolean optionalFilter;

      public List<String> getControllingFields() {
        return controllingFields;
      }

      public void setControllingFields(List<String> controllingFields) {
        this.controllingFields = controllingFields;
      }

      public boolean isDependent() {
        return dependent;
      }

      public void setDependent(boolean dependent) {
        this.dependent = dependent;
      }

      public boolean isOptionalFilter() {
        return optionalFilter;
      }

      public void setOptionalFilter(boolean optionalFilter) {
        this.optionalFilter = optionalFilter;
      }
    }

    /**
     * One picklist value, with its label, value, active and default flags, and a raw validFor byte
     * array.
     */
    public static class PickListEntry implements Serializable {

      private static final long serialVersionUID = 1L;

      private boolean active;
      /**
       * The bytes are kept exactly as given. This class neither reads nor copies them, so the
       * array returned is the same instance that was stored, and writing into it changes this
       * entry.
       */
      private byte[] validFor;
      private boolean defaultValue;
      private String label;
      private String value;

      public boolean isActive() {
        return active;
      }

      public void setActive(boolean active) {
        this.active = active;
      }

      public byte[] getValidFor() {
        return validFor;
      }

      public void setValidFor(byte[] validFor) {
        this.validFor = validFor;
      }

      public boolean isDefaultValue() {
        return defaultValue;
      }

      public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
      }

      public String getLabel() {
        return label;
      }

      public void setLabel(String label) {
        this.label = label;
      }

      public String getValue() {
        return value;
      }

      public void setValue(String value) {
        this.value = value;
      }
    }

    /**
     * Primitive flags and sizes default to false and 0. For example, a Field whose setLength was
     * never called reports getLength() as 0, just as one set to 0 would.
     */
    private boolean autonumber;
    /**
     * byteLength, digits, length, precision, scale and relationshipOrder are separate ints.
     * Nothing here derives one from another or checks their range, so negative or conflicting
     * values are stored as given.
     */
    private int byteLength;
    private boolean caseSensitive;
    private String controllerName;
    private boolean createable;
    private boolean custom;
    private boolean defaultedOnCreate;
    private String defaultValueFormula;
    /**
     * Declared as Object, so its runtime type depends on the caller. Serializing a Field whose
     * default value isn't Serializable throws NotSerializableException, while a null default
     * serializes without trouble.
     */
    private Object defaultValue;
    private boolean dependentPickList;
    private boolean deprecateAndHidden;
    private int digits;
    private boolean displayLocationInDecimal;
    private boolean encrypted;
    private String extraTypeInfo;
    private boolean filterable;
    /**
     * Null until set; a Field that never receives lookup filter info simply keeps null here.
     */
    private FilteredLookupInfo filteredLookupInfo;
    private String formula;
    private boolean groupable;
    private boolean highScaleNumber;
    private boolean htmlFormatted;
    private boolean idLookup;
    private String inlineHelpText;
    private String label;
    private int length;
    private String mask;
    private String maskType;
    private String name;
    private boolean nameField;
    private boolean namePointing;
    private boolean nullable;
    private boolean permissinable;
    private boolean required;
    /**
     * Each element is a PickListEntry, and the list is kept by reference and null until set. The
     * order is the order of the list passed to setPicklistValues.
     */
    private List<PickListEntry> picklistValues;
    private boolean polymorphicForeignKey;
    private int precision;
    private String relationshipName;
    private int relationshipOrder;
    private String referenceTargetField;
    /**
     * The referenced type names are kept as plain strings. The list is stored as passed and is
     * null until set.
     */
    private List<String> referenceTo;
    private boolean restrictedPicklist;
    private int scale;
    private boolean searchFilterable;
    private boolean sortable;
    /**
     * Held in a field named type but exposed as getFieldType. Code that reads it must call
     * getFieldType, and code that writes it must call setType.
     */
    private FieldType type;
    private boolean unique;
    private boolean updateable;
    private boolean writeRequiresMasterRead;

    public boolean isAutonumber() {
      return autonumber;
    }

    public void setAutonumber(boolean autonumber) {
      this.autonumber = autonumber;
    }

    public int getByteLength() {
      return byteLength;
    }

    public void setByteLength(int byteLength) {
      this.byteLength = byteLength;
    }

    public boolean isCaseSensitive() {
      return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
      this.caseSensitive = caseSensitive;
    }

    public String getControllerName() {
      return controllerName;
    }

    public void setControllerName(String controllerName) {
      this.controllerName = controllerName;
    }

    public boolean isCreateable() {
      return createable;
    }

    public void setCreateable(boolean createable) {
      this.createable = createable;
    }

    public boolean isCustom() {
      return custom;
    }

    public void setCustom(boolean custom) {
      this.custom = custom;
    }

    public boolean isDefaultedOnCreate() {
      return defaultedOnCreate;
    }

    public void setDefaultedOnCreate(boolean defaultedOnCreate) {
      this.defaultedOnCreate = defaultedOnCreate;
    }

    public String getDefaultValueFormula() {
      return defaultValueFormula;
    }

    public void setDefaultValueFormula(String defaultValueFormula) {
      this.defaultValueFormula = defaultValueFormula;
    }

    public Object getDefaultValue() {
      return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
      this.defaultValue = defaultValue;
    }

    public boolean isDependentPickList() {
      return dependentPickList;
    }

    public void setDependentPickList(boolean dependentPickList) {
      this.dependentPickList = dependentPickList;
    }

    public boolean isDeprecateAndHidden() {
      return deprecateAndHidden;
    }

    public void setDeprecateAndHidden(boolean deprecateAndHidden) {
      this.deprecateAndHidden = deprecateAndHidden;
    }

    public int getDigits() {
      return digits;
    }

    public void setDigits(int digits) {
      this.digits = digits;
    }

    public boolean isDisplayLocationInDecimal() {
      return displayLocationInDecimal;
    }

    public void setDisplayLocationInDecimal(boolean displayLocationInDecimal) {
      this.displayLocationInDecimal = displayLocationInDecimal;
    }

    public boolean isEncrypted() {
      return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
      this.encrypted = encrypted;
    }

    public String getExtraTypeInfo() {
      return extraTypeInfo;
    }

    public void setExtraTypeInfo(String extraTypeInfo) {
      this.extraTypeInfo = extraTypeInfo;
    }

    public boolean isFilterable() {
      return filterable;
    }

    public void setFilterable(boolean filterable) {
      this.filterable = filterable;
    }

    public FilteredLookupInfo getFilteredLookupInfo() {
      return filteredLookupInfo;
    }

    public void setFilteredLookupInfo(FilteredLookupInfo filteredLookupInfo) {
      this.filteredLookupInfo = filteredLookupInfo;
    }

    public String getFormula() {
      return formula;
    }

    public void setFormula(String formula) {
      this.formula = formula;
    }

    public boolean isGroupable() {
      return groupable;
    }

    public void setGroupable(boolean groupable) {
      this.groupable = groupable;
    }

    public boolean isHighScaleNumber() {
      return highScaleNumber;
    }

    public void setHighScaleNumber(boolean highScaleNumber) {
      this.highScaleNumber = highScaleNumber;
    }

    public boolean isHtmlFormatted() {
      return htmlFormatted;
    }

    public void setHtmlFormatted(boolean htmlFormatted) {
      this.htmlFormatted = htmlFormatted;
    }

    public boolean isIdLookup() {
      return idLookup;
    }

    public void setIdLookup(boolean idLookup) {
      this.idLookup = idLookup;
    }

    public String getInlineHelpText() {
      return inlineHelpText;
    }

    public void setInlineHelpText(String inlineHelpText) {
      this.inlineHelpText = inlineHelpText;
    }

    public String getLabel() {
      return label;
    }

    public void setLabel(String label) {
      this.label = label;
    }

    public int getLength() {
      return length;
    }

    public void setLength(int length) {
      this.length = length;
    }

    public String getMask() {
      return mask;
    }

    public void setMask(String mask) {
      this.mask = mask;
    }

    public String getMaskType() {
      return maskType;
    }

    public void setMaskType(String maskType) {
      this.maskType = maskType;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public boolean isNameField() {
      return nameField;
    }

    public void setNameField(boolean nameField) {
      this.nameField = nameField;
    }

    public boolean isNamePointing() {
      return namePointing;
    }

    public void setNamePointing(boolean namePointing) {
      this.namePointing = namePointing;
    }

    public boolean isNullable() {
      return nullable;
    }

    public void setNullable(boolean nullable) {
      this.nullable = nullable;
    }

    public boolean isPermissinable() {
      return permissinable;
    }

    public void setPermissinable(boolean permissinable) {
      this.permissinable = permissinable;
    }

    public boolean isRequired() {
      return required;
    }

    public void setRequired(boolean required) {
      this.required = required;
    }

    public List<PickListEntry> getPicklistValues() {
      return picklistValues;
    }

    public void setPicklistValues(List<PickListEntry> picklistValues) {
      this.picklistValues = picklistValues;
    }

    public boolean isPolymorphicForeignKey() {
      return polymorphicForeignKey;
    }

    public void setPolymorphicForeignKey(boolean polymorphicForeignKey) {
      this.polymorphicForeignKey = polymorphicForeignKey;
    }

    public int getPrecision() {
      return precision;
    }

    public void setPrecision(int precision) {
      this.precision = precision;
    }

    public String getRelationshipName() {
      return relationshipName;
    }

    public void setRelationshipName(String relationshipName) {
      this.relationshipName = relationshipName;
    }

    public int getRelationshipOrder() {
      return relationshipOrder;
    }

    public void setRelationshipOrder(int relationshipOrder) {
      this.relationshipOrder = relationshipOrder;
    }

    public String getReferenceTargetField() {
      return referenceTargetField;
    }

    public void setReferenceTargetField(String referenceTargetField) {
      this.referenceTargetField = referenceTargetField;
    }

    public List<String> getReferenceTo() {
      return referenceTo;
    }

    public void setReferenceTo(List<String> referenceTo) {
      this.referenceTo = referenceTo;
    }

    public boolean isRestrictedPicklist() {
      return restrictedPicklist;
    }

    public void setRestrictedPicklist(boolean restrictedPicklist) {
      this.restrictedPicklist = restrictedPicklist;
    }

    public int getScale() {
      return scale;
    }

    public void setScale(int scale) {
      this.scale = scale;
    }

    public boolean isSearchFilterable() {
      return searchFilterable;
    }

    public void setSearchFilterable(boolean searchFilterable) {
      this.searchFilterable = searchFilterable;
    }

    public boolean isSortable() {
      return sortable;
    }

    public void setSortable(boolean sortable) {
      this.sortable = sortable;
    }

    /**
     * Returns the value written by setType, or null if setType was never called.
     */
    public FieldType getFieldType() {
      return type;
    }

    public void setType(FieldType type) {
      this.type = type;
    }

    public boolean isUnique() {
      return unique;
    }

    public void setUnique(boolean unique) {
      this.unique = unique;
    }

    public boolean isUpdateable() {
      return updateable;
    }

    public void setUpdateable(boolean updateable) {
      this.updateable = updateable;
    }

    public boolean isWriteRequiresMasterRead() {
      return writeRequiresMasterRead;
    }

    public void setWriteRequiresMasterRead(boolean writeRequiresMasterRead) {
      this.writeRequiresMasterRead = writeRequiresMasterRead;
    }
  }
}
