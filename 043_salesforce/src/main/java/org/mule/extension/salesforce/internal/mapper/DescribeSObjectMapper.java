/*
 * Copies a partner-API describe result for one SObject into the connector's own
 * DescribeSObjectResult, one property at a time. The public map builds the top-level object and,
 * for each nested array (action overrides, child relationships, fields, named layouts, record
 * types), walks it in source order and hands each element to a private helper. mapField in turn
 * calls the filtered-lookup and picklist helpers and an EnumMapper for the field type. The class
 * holds no fields, so nothing is shared between calls and one instance can serve repeated
 * mappings. Most values pass straight through; the only computed value is a field's required flag.
 */
package org.mule.extension.salesforce.internal.mapper;

import com.sforce.soap.partner.ActionOverride;
import com.sforce.soap.partner.ChildRelationship;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.FieldType;
import com.sforce.soap.partner.FilteredLookupInfo;
import com.sforce.soap.partner.NamedLayoutInfo;
import com.sforce.soap.partner.PicklistEntry;
import com.sforce.soap.partner.RecordTypeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;

public class DescribeSObjectMapper {

  /**
   * Builds a new client object on every call and fills it from the argument, which is only read.
   * Each nested array is iterated directly, so every list given to a setter has the same length
   * and element order as the array it came from.
   */
  public DescribeSObjectResult map(com.sforce.soap.partner.DescribeSObjectResult describeSObjectResultFromSalesforce) {
    DescribeSObjectResult describeSObjectResultExposedToClient = new DescribeSObjectResult();

    // Mapping the fields of the DescribeSObjectResult.
    describeSObjectResultExposedToClient.setActivateble(describeSObjectResultFromSalesforce.isActivateable());

    // A new ArrayList is built per call, so this list is never one the Salesforce object holds;
    // mapActionOverride is called once per element.
    List<DescribeSObjectResult.ActionOverride> actionOverrides = new ArrayList<>();
    for (ActionOverride actionOverrideFromSalesforce : describeSObjectResultFromSalesforce.getActionOverrides()) {
      actionOverrides.add(mapActionOverride(actionOverrideFromSalesforce));
    }
    describeSObjectResultExposedToClient.setActionOverrides(actionOverrides);

    // Same pattern as above: one mapChildRelationship call per element, keeping source order.
    List<DescribeSObjectResult.ChildRelationship> childRelationships = new ArrayList<>();
    for (ChildRelationship childRelationshipFromSalesforce : describeSObjectResultFromSalesforce.getChildRelationships()) {
      childRelationships.add(mapChildRelationship(childRelationshipFromSalesforce));
    }
    describeSObjectResultExposedToClient.setChildRelationships(childRelationships);

    describeSObjectResultExposedToClient.setCompactLayoutable(describeSObjectResultFromSalesforce.isCompactLayoutable());
    describeSObjectResultExposedToClient.setCreateable(describeSObjectResultFromSalesforce.isCreateable());
    describeSObjectResultExposedToClient.setCustom(describeSObjectResultFromSalesforce.isCustom());
    describeSObjectResultExposedToClient.setCustomSetting(describeSObjectResultFromSalesforce.isCustomSetting());
    describeSObjectResultExposedToClient.setDeletable(describeSObjectResultFromSalesforce.isDeletable());
    describeSObjectResultExposedToClient.setDeprecatedAndHidden(describeSObjectResultFromSalesforce.isDeprecatedAndHidden());
    describeSObjectResultExposedToClient.setFeedEnabled(describeSObjectResultFromSalesforce.isFeedEnabled());

    // Each field goes through mapField, which also builds that field's picklist list and type. For
    // an object describing 40 fields, this loop builds 40 client Field objects and 40 EnumMapper
    // instances.
    List<DescribeSObjectResult.Field> fields = new ArrayList<>();
    for (Field fieldFromSalesforce : describeSObjectResultFromSalesforce.getFields()) {
      fields.add(mapField(fieldFromSalesforce));
    }
    describeSObjectResultExposedToClient.setFields(fields);

    // Key prefix, labels and name are strings copied as the getters return them; nothing here
    // trims or checks them.
    describeSObjectResultExposedToClient.setKeyPrefix(describeSObjectResultFromSalesforce.getKeyPrefix());
    describeSObjectResultExposedToClient.setLabel(describeSObjectResultFromSalesforce.getLabel());
    describeSObjectResultExposedToClient.setLabelPlural(describeSObjectResultFromSalesforce.getLabelPlural());
    describeSObjectResultExposedToClient.setLayoutable(describeSObjectResultFromSalesforce.isLayoutable());
    describeSObjectResultExposedToClient.setMergeable(describeSObjectResultFromSalesforce.isMergeable());
    describeSObjectResultExposedToClient.setMruEnabled(describeSObjectResultFromSalesforce.isMruEnabled());
    describeSObjectResultExposedToClient.setName(describeSObjectResultFromSalesforce.getName());

    // mapNamedLayoutInfo returns null for a null element, so a null entry in the source array
    // shows up as a null entry in this list instead of being dropped.
    List<DescribeSObjectResult.NamedLayoutInfo> namedLayoutInfos = new ArrayList<>();
    for (NamedLayoutInfo namedLayoutInfoFromSalesforce : describeSObjectResultFromSalesforce.getNamedLayoutInfos()) {
      namedLayoutInfos.add(mapNamedLayoutInfo(namedLayoutInfoFromSalesforce));
    }
    describeSObjectResultExposedToClient.setNamedLayoutInfos(namedLayoutInfos);

    describeSObjectResultExposedToClient.setNetworkScopeFieldName(describeSObjectResultFromSalesforce.getNetworkScopeFieldName());
    describeSObjectResultExposedToClient.setQueryable(describeSObjectResultFromSalesforce.isQueryable());

    // As with named layouts, mapRecordTypeInfo turns a null element into a null list entry, so the
    // list size always equals the source array length.
    List<DescribeSObjectResult.RecordTypeInfo> recordTypeInfos = new ArrayList<>();
    for (RecordTypeInfo recordTypeInfoFromSalesforce : describeSObjectResultFromSalesforce.getRecordTypeInfos()) {
      recordTypeInfos.add(mapRecordTypeInfo(recordTypeInfoFromSalesforce));
    }
    describeSObjectResultExposedToClient.setRecordTypeInfos(recordTypeInfos);

    describeSObjectResultExposedToClient.setReplicateable(describeSObjectResultFromSalesforce.isReplicateable());
    describeSObjectResultExposedToClient.setRetrieveable(describeSObjectResultFromSalesforce.isRetrieveable());
    describeSObjectResultExposedToClient.setSearchable(describeSObjectResultFromSalesforce.isSearchable());
    describeSObjectResultExposedToClient.setSearchLayoutable(describeSObjectResultFromSalesforce.isSearchLayoutable());
    describeSObjectResultExposedToClient.setTriggerable(describeSObjectResultFromSalesforce.isTriggerable());
    describeSObjectResultExposedToClient.setUndeletable(describeSObjectResultFromSalesforce.isUndeletable());
    describeSObjectResultExposedToClient.setUpdateable(describeSObjectResultFromSalesforce.isUpdateable());
    // The three URL strings are copied unchanged, with no parsing or rebuilding.
    describeSObjectResultExposedToClient.setUrlDetail(describeSObjectResultFromSalesforce.getUrlDetail());
    describeSObjectResultExposedToClient.setUrlEdit(describeSObjectResultFromSalesforce.getUrlEdit());
    describeSObjectResultExposedToClient.setUrlNew(describeSObjectResultFromSalesforce.getUrlNew());

    return describeSObjectResultExposedToClient;
  }

  /**
   * Unlike the named-layout, record-type, picklist and filtered-lookup helpers, this one has no
   * null check and calls getters on the argument at once, so it expects a non-null element.
   */
  private DescribeSObjectResult.ActionOverride mapActionOverride(ActionOverride actionOverrideFromSalesforce) {
    DescribeSObjectResult.ActionOverride actionOverrideExposedToClient = new DescribeSObjectResult.ActionOverride();

    // Mapping the fields of the DescribeSObjectResult.ActionOverride.
    actionOverrideExposedToClient.setFromFactor(actionOverrideFromSalesforce.getFormFactor());
    actionOverrideExposedToClient.setAvailableInTouch(actionOverrideFromSalesforce.isIsAvailableInTouch());
    actionOverrideExposedToClient.setName(actionOverrideFromSalesforce.getName());
    actionOverrideExposedToClient.setPageId(actionOverrideFromSalesforce.getPageId());
    actionOverrideExposedToClient.setUrl(actionOverrideFromSalesforce.getUrl());

    return actionOverrideExposedToClient;
  }

  /**
   * Copies all seven relationship values; like mapActionOverride, it reads the argument without a
   * null check, so the element must be non-null.
   */
  private DescribeSObjectResult.ChildRelationship mapChildRelationship(ChildRelationship childRelationshipFromSalesforce) {
    DescribeSObjectResult.ChildRelationship childRelationshipExposedToClient = new DescribeSObjectResult.ChildRelationship();

    // Mapping the fields of the DescribeSObjectResult.ChildRelationship.
    childRelationshipExposedToClient.setCascadeDelete(childRelationshipFromSalesforce.isCascadeDelete());
    childRelationshipExposedToClient.setChildSObject(childRelationshipFromSalesforce.getChildSObject());
    childRelationshipExposedToClient.setDeprecatedAndHidden(childRelationshipFromSalesforce.isDeprecatedAndHidden());
    childRelationshipExposedToClient.setField(childRelationshipFromSalesforce.getField());
    childRelationshipExposedToClient.setRelationshipName(childRelationshipFromSalesforce.getRelationshipName());
    // The junction values are passed on exactly as their getters return them; no Arrays.asList
    // wrapping is done here, unlike referenceTo in mapField.
    childRelationshipExposedToClient.setJunctionIdListNames(childRelationshipFromSalesforce.getJunctionIdListNames());
    childRelationshipExposedToClient.setJunctionReferenceTo(childRelationshipFromSalesforce.getJunctionReferenceTo());

    return childRelationshipExposedToClient;
  }

  /**
   * Maps one field, including its nested filtered-lookup info, picklist entries and type enum; the
   * argument is read without a null check, so it must be non-null.
   */
  private DescribeSObjectResult.Field mapField(Field fieldFromSalesforce) {
    DescribeSObjectResult.Field fieldExposedToClient = new DescribeSObjectResult.Field();

    // Mapping the fields of the DescribeSObjectResult.Field
    fieldExposedToClient.setAutonumber(fieldFromSalesforce.isAutoNumber());
    fieldExposedToClient.setByteLength(fieldFromSalesforce.getByteLength());
    fieldExposedToClient.setCaseSensitive(fieldFromSalesforce.isCaseSensitive());
    fieldExposedToClient.setControllerName(fieldFromSalesforce.getControllerName());
    fieldExposedToClient.setCreateable(fieldFromSalesforce.isCreateable());
    fieldExposedToClient.setCustom(fieldFromSalesforce.isCustom());
    fieldExposedToClient.setDefaultedOnCreate(fieldFromSalesforce.isDefaultedOnCreate());
    fieldExposedToClient.setDefaultValueFormula(fieldFromSalesforce.getDefaultValueFormula());
    fieldExposedToClient.setDefaultValue(fieldFromSalesforce.getDefaultValue());
    fieldExposedToClient.setDependentPickList(fieldFromSalesforce.isDependentPicklist());
    fieldExposedToClient.setDeprecateAndHidden(fieldFromSalesforce.isDeprecatedAndHidden());
    fieldExposedToClient.setDigits(fieldFromSalesforce.getDigits());
    fieldExposedToClient.setDisplayLocationInDecimal(fieldFromSalesforce.isDisplayLocationInDecimal());
    fieldExposedToClient.setEncrypted(fieldFromSalesforce.isEncrypted());
    fieldExposedToClient.setExtraTypeInfo(fieldFromSalesforce.getExtraTypeInfo());
    fieldExposedToClient.setFilterable(fieldFromSalesforce.isFilterable());
    // mapFilteredLookupInfo returns null when the getter returns null, so fields without lookup
    // filtering get a null filteredLookupInfo.
    fieldExposedToClient.setFilteredLookupInfo(mapFilteredLookupInfo(fieldFromSalesforce.getFilteredLookupInfo()));
    // The calculated formula from Salesforce is stored under the client's formula property.
    fieldExposedToClient.setFormula(fieldFromSalesforce.getCalculatedFormula());
    fieldExposedToClient.setGroupable(fieldFromSalesforce.isGroupable());
    fieldExposedToClient.setHighScaleNumber(fieldFromSalesforce.isHighScaleNumber());
    fieldExposedToClient.setHtmlFormatted(fieldFromSalesforce.isHtmlFormatted());
    fieldExposedToClient.setIdLookup(fieldFromSalesforce.isIdLookup());
    fieldExposedToClient.setInlineHelpText(fieldFromSalesforce.getInlineHelpText());
    fieldExposedToClient.setLabel(fieldFromSalesforce.getLabel());
    fieldExposedToClient.setLength(fieldFromSalesforce.getLength());
    fieldExposedToClient.setMask(fieldFromSalesforce.getMask());
    fieldExposedToClient.setMaskType(fieldFromSalesforce.getMaskType());
    fieldExposedToClient.setName(fieldFromSalesforce.getName());
    fieldExposedToClient.setNameField(fieldFromSalesforce.isNameField());
    fieldExposedToClient.setNamePointing(fieldFromSalesforce.getNamePointing());
    // The Salesforce nillable flag becomes the client's nullable flag; it is also reused below to
    // compute required.
    fieldExposedToClient.setNullable(fieldFromSalesforce.isNillable());
    fieldExposedToClient.setPermissinable(fieldFromSalesforce.isPermissionable());
    // Required is derived, not copied: it is true only when the field is not nillable, not
    // defaulted on create, and createable. Example: nillable=false, defaultedOnCreate=false,
    // createable=true gives true; the same field with defaultedOnCreate=true gives false, and any
    // field with createable=false gives false even if not nillable.
    fieldExposedToClient
            .setRequired(!fieldFromSalesforce.isNillable() && !fieldFromSalesforce.isDefaultedOnCreate() && fieldFromSalesforce
            .isCreateable());

    // Each picklist entry goes through mapPicklistEntry in source order; a null entry is kept as a
    // null list element.
    List<DescribeSObjectResult.Field.PickListEntry> pickListEntries = new ArrayList<>();
    for (PicklistEntry picklistEntryFromSalesforce : fieldFromSalesforce.getPicklistValues()) {
      pickListEntries.add(mapPicklistEntry(picklistEntryFromSalesforce));
    }
    fieldExposedToClient.setPicklistValues(pickListEntries);

    fieldExposedToClient.setPolymorphicForeignKey(fieldFromSalesforce.isPolymorphicForeignKey());
    fieldExposedToClient.setPrecision(fieldFromSalesforce.getPrecision());
    fieldExposedToClient.setRelationshipName(fieldFromSalesforce.getRelationshipName());
    fieldExposedToClient.setRelationshipOrder(fieldFromSalesforce.getRelationshipOrder());
    fieldExposedToClient.setReferenceTargetField(fieldFromSalesforce.getReferenceTargetField());
    // Arrays.asList wraps the array without copying: the list is fixed-size, so add or remove
    // throws UnsupportedOperationException, and set writes through to the source array.
    fieldExposedToClient.setReferenceTo(Arrays.asList(fieldFromSalesforce.getReferenceTo()));
    fieldExposedToClient.setRestrictedPicklist(fieldFromSalesforce.isRestrictedPicklist());
    fieldExposedToClient.setScale(fieldFromSalesforce.getScale());
    // The Salesforce search-prefilterable flag is stored under the client's searchFilterable
    // property.
    fieldExposedToClient.setSearchFilterable(fieldFromSalesforce.isSearchPrefilterable());
    fieldExposedToClient.setSortable(fieldFromSalesforce.isSortable());

    // A new EnumMapper is built for every field; its constructor loads all constants of the client
    // FieldType enum into an EnumSet.
    EnumMapper<FieldType, DescribeSObjectResult.Field.FieldType> fieldTypeEnumMapper =
            new EnumMapper<>(DescribeSObjectResult.Field.FieldType.class);
    // The Salesforce type is matched to the client constant whose toString equals it ignoring
    // case; a null type, or one with no matching constant, leaves the client type null.
    fieldExposedToClient.setType(fieldTypeEnumMapper.map(fieldFromSalesforce.getType()));

    fieldExposedToClient.setUnique(fieldFromSalesforce.isUnique());
    fieldExposedToClient.setUpdateable(fieldFromSalesforce.isUpdateable());
    fieldExposedToClient.setWriteRequiresMasterRead(fieldFromSalesforce.isWriteRequiresMasterRead());

    return fieldExposedToClient;
  }

  /**
   * Returns null for null input, otherwise a new object with the three copied values.
   */
  private DescribeSObjectResult.Field.FilteredLookupInfo mapFilteredLookupInfo(FilteredLookupInfo filteredLookupInfoFromSalesforce) {
    DescribeSObjectResult.Field.FilteredLookupInfo filteredLookupInfoExposedToClient = null;

    if (filteredLookupInfoFromSalesforce != null) {
      filteredLookupInfoExposedToClient = new DescribeSObjectResult.Field.FilteredLookupInfo();

      // Mapping the fields of the DescribeSObjectResult.Field.FilteredLookupInfo.
      filteredLookupInfoExposedToClient.setControllingFields(Arrays.asList(filteredLookupInfoFromSalesforce.getControllingFields()));
      filteredLookupInfoExposedToClient.setDependent(filteredLookupInfoFromSalesforce.isDependent());
      filteredLookupInfoExposedToClient.setOptionalFilter(filteredLookupInfoFromSalesforce.isOptionalFilter());
    }

    return filteredLookupInfoExposedToClient;
  }

  /**
   * Null input gives a null result, which mapField's loop adds to the picklist list as is.
   */
  private DescribeSObjectResult.Field.PickListEntry mapPicklistEntry(PicklistEntry picklistEntryFromSalesforce) {
    DescribeSObjectResult.Field.PickListEntry pickListEntryExposedToClient = null;

    if (picklistEntryFromSalesforce != null) {
      pickListEntryExposedToClient = new DescribeSObjectResult.Field.PickListEntry();

      // Mapping the fields of the DescribeSObjectResult.Field.PicklistEntry.
      pickListEntryExposedToClient.setActive(picklistEntryFromSalesforce.isActive());
      // validFor is passed as its getter returns it, with no decoding here.
      pickListEntryExposedToClient.setValidFor(picklistEntryFromSalesforce.getValidFor());
      pickListEntryExposedToClient.setDefaultValue(picklistEntryFromSalesforce.isDefaultValue());
      pickListEntryExposedToClient.setLabel(picklistEntryFromSalesforce.getLabel());
      pickListEntryExposedToClient.setValue(picklistEntryFromSalesforce.getValue());
    }

    return pickListEntryExposedToClient;
  }

  /**
   * Only the layout name is copied; a null element yields null.
   */
  private DescribeSObjectResult.NamedLayoutInfo mapNamedLayoutInfo(NamedLayoutInfo namedLayoutInfoFromSalesforce) {
    DescribeSObjectResult.NamedLayoutInfo namedLayoutInfoExposedToClient = null;

    if (namedLayoutInfoFromSalesforce != null) {
      namedLayoutInfoExposedToClient = new DescribeSObjectResult.NamedLayoutInfo();

      // Mapping the fields of the DescribeSObjectResult.NamedLayoutInfo.
      namedLayoutInfoExposedToClient.setName(namedLayoutInfoFromSalesforce.getName());
    }

    return namedLayoutInfoExposedToClient;
  }

  /**
   * Null input yields null; otherwise copies five values.
   */
  private DescribeSObjectResult.RecordTypeInfo mapRecordTypeInfo(RecordTypeInfo recordTypeInfoFromSalesforce) {
    DescribeSObjectResult.RecordTypeInfo recordTypeInfoExposedToClient = null;

    if (recordTypeInfoFromSalesforce != null) {
      recordTypeInfoExposedToClient = new DescribeSObjectResult.RecordTypeInfo();

      // Mapping the fields of the DescribeSObjectResult.RecordTypeInfo.
      recordTypeInfoExposedToClient.setAvailable(recordTypeInfoFromSalesforce.isAvailable());
      recordTypeInfoExposedToClient.setDefaultRecordTypeMapping(recordTypeInfoFromSalesforce.isDefaultRecordTypeMapping());
      recordTypeInfoExposedToClient.setMaster(recordTypeInfoFromSalesforce.isMaster());
      recordTypeInfoExposedToClient.setName(recordTypeInfoFromSalesforce.getName());
      // The Salesforce record type ID is stored under the client's plain id property.
      recordTypeInfoExposedToClient.setId(recordTypeInfoFromSalesforce.getRecordTypeId());
    }

    return recordTypeInfoExposedToClient;
  }
}
