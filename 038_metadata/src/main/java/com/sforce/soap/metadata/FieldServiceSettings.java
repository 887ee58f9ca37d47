/*
 * Holds one settings record as a set of optional values and converts it to and from XML through a
 * TypeMapper. Each value is paired with a flag that records whether it was ever assigned. Reading
 * goes through load and loadFields: the parent reads its own elements first, then a fixed sequence
 * of stream setters runs, and each takes the next element only if it matches. Writing goes through
 * write and writeFields: the outer tag and an xsi:type come first, then the parent's fields, then
 * one writer per field in the same sequence. The reading and writing paths share one lazily filled
 * cache of per-field type descriptions.
 */
package com.sforce.soap.metadata;

import com.sforce.ws.ConnectionException;
import com.sforce.ws.bind.TypeInfo;
import com.sforce.ws.bind.TypeMapper;
import com.sforce.ws.parser.XmlInputStream;
import com.sforce.ws.parser.XmlOutputStream;
import com.sforce.ws.util.Verbose;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Overrides writeFields and loadFields so that the parent Metadata part is always handled before
 * this class's fields, on both the writing and the reading side; the element order on the wire
 * depends on that parent-first rule.
 */
public class FieldServiceSettings extends Metadata {

  /**
   * Maps each field name to its TypeInfo, so a description is built once per instance and field
   * instead of on every read or write. It is transient, so Java serialization leaves it out, and
   * the field initializer gives each new object its own empty map.
   */
  private transient Map<String, TypeInfo> typeInfoCache = new HashMap<String, TypeInfo>();

  /**
   * Returns the cached TypeInfo for fieldName and builds it from the other arguments only on the
   * first request. Later calls return the stored object and ignore their other arguments, so every
   * call site for one field must pass identical literals. For example, if the reader's literals
   * for apptAssistantExpiration differed from the writer's, whichever ran first on this instance
   * would fix the description that both use from then on.
   */
  private TypeInfo _lookupTypeInfo(String fieldName, String elementNS, String localName, String typeNS, String type, int minOcc, int maxOcc, boolean elementForm) {
    TypeInfo typeInfo = typeInfoCache.get(fieldName);
    // A miss happens at most once per field per instance. The map only ever receives newly built
    // TypeInfo objects, so a null result here means the key was never stored.
    if (typeInfo == null) {
      typeInfo = new TypeInfo(elementNS, localName, typeNS, type, minOcc, maxOcc, elementForm);
      typeInfoCache.put(fieldName, typeInfo);
    }
    return typeInfo;
  }

  /**
   * Starts false and becomes true only through the public setter, which the stream setter also
   * calls. The writer hands this flag to the mapper together with the value, so a false that was
   * never assigned reaches the mapper differently from a false that was set on purpose.
   */
  private boolean advancedDataSyncOrgPreference__is_set = false;

  /**
   * A primitive, so it reads false until assigned. The value alone cannot show whether it came
   * from input or is just the default; only the flag above can.
   */
  private boolean advancedDataSyncOrgPreference;

  /**
   * This and the is-form accessor below return the same field. Neither accessor looks at the set
   * flag.
   */
  public boolean getAdvancedDataSyncOrgPreference() {
    return advancedDataSyncOrgPreference;
  }

  public boolean isAdvancedDataSyncOrgPreference() {
    return advancedDataSyncOrgPreference;
  }

  /**
   * Stores the value and marks it set, even when the value equals the false default. Nothing in
   * this class turns the flag back to false once it is true.
   */
  public void setAdvancedDataSyncOrgPreference(boolean advancedDataSyncOrgPreference) {
    this.advancedDataSyncOrgPreference = advancedDataSyncOrgPreference;
    this.advancedDataSyncOrgPreference__is_set = true;
  }

  /**
   * Called from loadFields1. peekTag looks at the next element, and isElement checks it against
   * this field's TypeInfo. Only on a match is the boolean read and passed to the public setter,
   * which also sets the flag. If the element is absent, which the minimum of 0 allows, nothing is
   * read here; the field keeps its value and its unset flag, and the next setter gets its chance
   * at the same element.
   */
  protected void setAdvancedDataSyncOrgPreference(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    // Both lookups on these two lines resolve to one object: the first stores it in the cache and
    // the second returns it.
    if (__typeMapper.isElement(__in, _lookupTypeInfo("advancedDataSyncOrgPreference", "http://soap.sforce.com/2006/04/metadata", "advancedDataSyncOrgPreference", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setAdvancedDataSyncOrgPreference(__typeMapper.readBoolean(__in, _lookupTypeInfo("advancedDataSyncOrgPreference", "http://soap.sforce.com/2006/04/metadata", "advancedDataSyncOrgPreference", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Hands the value and its flag to writeObject together, so the mapper, not this class, decides
   * how an unset field is rendered.
   */
  private void writeFieldAdvancedDataSyncOrgPreference(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("advancedDataSyncOrgPreference", "http://soap.sforce.com/2006/04/metadata", "advancedDataSyncOrgPreference", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), advancedDataSyncOrgPreference, advancedDataSyncOrgPreference__is_set);
  }

  /**
   * Needed because the int below defaults to 0, and 0 can also be a real value. Only this flag
   * separates "never assigned" from "assigned 0".
   */
  private boolean apptAssistantExpiration__is_set = false;

  /**
   * Can hold any int, including 0 and negative numbers; nothing in this class limits its range.
   */
  private int apptAssistantExpiration;

  public int getApptAssistantExpiration() {
    return apptAssistantExpiration;
  }

  /**
   * Assigns without any range check. For example, -5 is stored, written back as-is later, and the
   * flag turns true.
   */
  public void setApptAssistantExpiration(int apptAssistantExpiration) {
    this.apptAssistantExpiration = apptAssistantExpiration;
    this.apptAssistantExpiration__is_set = true;
  }

  /**
   * Reads an xsd int element only if it is the next tag; readInt is given int.class, so the result
   * goes straight into the primitive setter. A missing element leaves the value at 0 with the flag
   * still false, which is how an absent element differs from an explicit 0.
   */
  protected void setApptAssistantExpiration(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("apptAssistantExpiration", "http://soap.sforce.com/2006/04/metadata", "apptAssistantExpiration", "http://www.w3.org/2001/XMLSchema", "int", 0, 1, true))) {
      setApptAssistantExpiration(__typeMapper.readInt(__in, _lookupTypeInfo("apptAssistantExpiration", "http://soap.sforce.com/2006/04/metadata", "apptAssistantExpiration", "http://www.w3.org/2001/XMLSchema", "int", 0, 1, true), int.class));
    }
  }

  /**
   * Passes the int, autoboxed to Object, along with its flag. The lookup reuses the TypeInfo
   * created by whichever of the read path or the write path asked for it first.
   */
  private void writeFieldApptAssistantExpiration(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("apptAssistantExpiration", "http://soap.sforce.com/2006/04/metadata", "apptAssistantExpiration", "http://www.w3.org/2001/XMLSchema", "int", 0, 1, true), apptAssistantExpiration, apptAssistantExpiration__is_set);
  }

  /**
   * Tracks assignment separately from nullness, because the string below can be set to null on
   * purpose.
   */
  private boolean apptAssistantInfoUrl__is_set = false;

  /**
   * Null after construction and stays null until assigned or read from input.
   */
  private java.lang.String apptAssistantInfoUrl;

  public java.lang.String getApptAssistantInfoUrl() {
    return apptAssistantInfoUrl;
  }

  /**
   * Marks the value set even when given null. After setApptAssistantInfoUrl(null), the flag is
   * true while the value is still null.
   */
  public void setApptAssistantInfoUrl(java.lang.String apptAssistantInfoUrl) {
    this.apptAssistantInfoUrl = apptAssistantInfoUrl;
    this.apptAssistantInfoUrl__is_set = true;
  }

  /**
   * Matches an optional xsd string element and reads it with readString. If a different element
   * comes next, the field stays null and unset, and that element is left for the following setter
   * in loadFields1.
   */
  protected void setApptAssistantInfoUrl(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("apptAssistantInfoUrl", "http://soap.sforce.com/2006/04/metadata", "apptAssistantInfoUrl", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true))) {
      setApptAssistantInfoUrl(__typeMapper.readString(__in, _lookupTypeInfo("apptAssistantInfoUrl", "http://soap.sforce.com/2006/04/metadata", "apptAssistantInfoUrl", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), java.lang.String.class));
    }
  }

  /**
   * A null that was set and a null that never was reach the mapper with different flags; this
   * writer passes both through unchanged.
   */
  private void writeFieldApptAssistantInfoUrl(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("apptAssistantInfoUrl", "http://soap.sforce.com/2006/04/metadata", "apptAssistantInfoUrl", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), apptAssistantInfoUrl, apptAssistantInfoUrl__is_set);
  }

  /**
   * Set-flag for the radius unit; the load path raises it only when the matching element was
   * actually present.
   */
  private boolean apptAssistantRadiusUnitValue__is_set = false;

  /**
   * Null until assigned. Its schema type lives in the metadata namespace, not the XML Schema
   * namespace, which is why it is read through readObject instead of a primitive reader.
   */
  private com.sforce.soap.metadata.ApptAssistantRadiusUnit apptAssistantRadiusUnitValue;

  public com.sforce.soap.metadata.ApptAssistantRadiusUnit getApptAssistantRadiusUnitValue() {
    return apptAssistantRadiusUnitValue;
  }

  /**
   * Stores the reference as given, null included, and marks it set.
   */
  public void setApptAssistantRadiusUnitValue(com.sforce.soap.metadata.ApptAssistantRadiusUnit apptAssistantRadiusUnitValue) {
    this.apptAssistantRadiusUnitValue = apptAssistantRadiusUnitValue;
    this.apptAssistantRadiusUnitValue__is_set = true;
  }

  /**
   * Reads through readObject, passing the ApptAssistantRadiusUnit class, then casts the result.
   * The cast relies on the mapper returning that type for this TypeInfo; any other type would
   * throw ClassCastException at this call.
   */
  protected void setApptAssistantRadiusUnitValue(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("apptAssistantRadiusUnitValue", "http://soap.sforce.com/2006/04/metadata", "apptAssistantRadiusUnitValue", "http://soap.sforce.com/2006/04/metadata", "ApptAssistantRadiusUnit", 0, 1, true))) {
      setApptAssistantRadiusUnitValue((com.sforce.soap.metadata.ApptAssistantRadiusUnit)__typeMapper.readObject(__in, _lookupTypeInfo("apptAssistantRadiusUnitValue", "http://soap.sforce.com/2006/04/metadata", "apptAssistantRadiusUnitValue", "http://soap.sforce.com/2006/04/metadata", "ApptAssistantRadiusUnit", 0, 1, true), com.sforce.soap.metadata.ApptAssistantRadiusUnit.class));
    }
  }

  /**
   * Writes the object value and its flag using the TypeInfo whose type name is
   * ApptAssistantRadiusUnit in the metadata namespace.
   */
  private void writeFieldApptAssistantRadiusUnitValue(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("apptAssistantRadiusUnitValue", "http://soap.sforce.com/2006/04/metadata", "apptAssistantRadiusUnitValue", "http://soap.sforce.com/2006/04/metadata", "ApptAssistantRadiusUnit", 0, 1, true), apptAssistantRadiusUnitValue, apptAssistantRadiusUnitValue__is_set);
  }

  /**
   * Set-flag for the radius value. Nothing in this class requires the radius value and the radius
   * unit above to be set together.
   */
  private boolean apptAssistantRadiusValue__is_set = false;

  /**
   * Defaults to 0 and holds any int the setter or readInt provides.
   */
  private int apptAssistantRadiusValue;

  public int getApptAssistantRadiusValue() {
    return apptAssistantRadiusValue;
  }

  /**
   * Stores any int, zero and negatives included, and flags it.
   */
  public void setApptAssistantRadiusValue(int apptAssistantRadiusValue) {
    this.apptAssistantRadiusValue = apptAssistantRadiusValue;
    this.apptAssistantRadiusValue__is_set = true;
  }

  /**
   * Follows the same peek, match, read pattern as the other int fields. When the next tag is not
   * apptAssistantRadiusValue, nothing is read and the element stays for the next setter.
   */
  protected void setApptAssistantRadiusValue(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("apptAssistantRadiusValue", "http://soap.sforce.com/2006/04/metadata", "apptAssistantRadiusValue", "http://www.w3.org/2001/XMLSchema", "int", 0, 1, true))) {
      setApptAssistantRadiusValue(__typeMapper.readInt(__in, _lookupTypeInfo("apptAssistantRadiusValue", "http://soap.sforce.com/2006/04/metadata", "apptAssistantRadiusValue", "http://www.w3.org/2001/XMLSchema", "int", 0, 1, true), int.class));
    }
  }

  /**
   * Writes the current int and its flag. If this field was never set, it still reaches the mapper
   * as 0, with the flag false.
   */
  private void writeFieldApptAssistantRadiusValue(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("apptAssistantRadiusValue", "http://soap.sforce.com/2006/04/metadata", "apptAssistantRadiusValue", "http://www.w3.org/2001/XMLSchema", "int", 0, 1, true), apptAssistantRadiusValue, apptAssistantRadiusValue__is_set);
  }

  /**
   * Records whether apptAssistantStatus was assigned; needed because null is both the default and
   * a value the setter accepts.
   */
  private boolean apptAssistantStatus__is_set = false;

  private java.lang.String apptAssistantStatus;

  public java.lang.String getApptAssistantStatus() {
    return apptAssistantStatus;
  }

  /**
   * Accepts any string, null included; the flag turns true in every case.
   */
  public void setApptAssistantStatus(java.lang.String apptAssistantStatus) {
    this.apptAssistantStatus = apptAssistantStatus;
    this.apptAssistantStatus__is_set = true;
  }

  /**
   * Reads an optional xsd string; on a mismatch the stored string and the flag both keep their
   * previous state.
   */
  protected void setApptAssistantStatus(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("apptAssistantStatus", "http://soap.sforce.com/2006/04/metadata", "apptAssistantStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true))) {
      setApptAssistantStatus(__typeMapper.readString(__in, _lookupTypeInfo("apptAssistantStatus", "http://soap.sforce.com/2006/04/metadata", "apptAssistantStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), java.lang.String.class));
    }
  }

  /**
   * Uses the cached TypeInfo for apptAssistantStatus with minimum 0 and maximum 1, the same values
   * the reader passes.
   */
  private void writeFieldApptAssistantStatus(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("apptAssistantStatus", "http://soap.sforce.com/2006/04/metadata", "apptAssistantStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), apptAssistantStatus, apptAssistantStatus__is_set);
  }

  /**
   * Flag for canPopulateGoogleAddress; it stays false after construction and after any load in
   * which the element was absent.
   */
  private boolean canPopulateGoogleAddress__is_set = false;

  private boolean canPopulateGoogleAddress;

  public boolean getCanPopulateGoogleAddress() {
    return canPopulateGoogleAddress;
  }

  /**
   * Returns the same field as getCanPopulateGoogleAddress; neither accessor reports whether the
   * value was set.
   */
  public boolean isCanPopulateGoogleAddress() {
    return canPopulateGoogleAddress;
  }

  /**
   * Setting false still raises the flag, so an explicit false differs from the untouched default
   * when written.
   */
  public void setCanPopulateGoogleAddress(boolean canPopulateGoogleAddress) {
    this.canPopulateGoogleAddress = canPopulateGoogleAddress;
    this.canPopulateGoogleAddress__is_set = true;
  }

  /**
   * Optional boolean element: on a match, readBoolean parses it and the public setter records both
   * the value and the flag; otherwise nothing is read.
   */
  protected void setCanPopulateGoogleAddress(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("canPopulateGoogleAddress", "http://soap.sforce.com/2006/04/metadata", "canPopulateGoogleAddress", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setCanPopulateGoogleAddress(__typeMapper.readBoolean(__in, _lookupTypeInfo("canPopulateGoogleAddress", "http://soap.sforce.com/2006/04/metadata", "canPopulateGoogleAddress", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes the boolean together with its flag through the cached description.
   */
  private void writeFieldCanPopulateGoogleAddress(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("canPopulateGoogleAddress", "http://soap.sforce.com/2006/04/metadata", "canPopulateGoogleAddress", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), canPopulateGoogleAddress, canPopulateGoogleAddress__is_set);
  }

  /**
   * Starts false; only setCanSendAppCenterCrashReports raises it, whether called directly or from
   * the stream setter.
   */
  private boolean canSendAppCenterCrashReports__is_set = false;

  private boolean canSendAppCenterCrashReports;

  public boolean getCanSendAppCenterCrashReports() {
    return canSendAppCenterCrashReports;
  }

  public boolean isCanSendAppCenterCrashReports() {
    return canSendAppCenterCrashReports;
  }

  /**
   * Every call marks the field set, regardless of the value passed.
   */
  public void setCanSendAppCenterCrashReports(boolean canSendAppCenterCrashReports) {
    this.canSendAppCenterCrashReports = canSendAppCenterCrashReports;
    this.canSendAppCenterCrashReports__is_set = true;
  }

  /**
   * Skips quietly when the next element is something else, because the minimum occurrence in the
   * TypeInfo is 0.
   */
  protected void setCanSendAppCenterCrashReports(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("canSendAppCenterCrashReports", "http://soap.sforce.com/2006/04/metadata", "canSendAppCenterCrashReports", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setCanSendAppCenterCrashReports(__typeMapper.readBoolean(__in, _lookupTypeInfo("canSendAppCenterCrashReports", "http://soap.sforce.com/2006/04/metadata", "canSendAppCenterCrashReports", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Emits this field in its fixed slot in writeFields1, right after canPopulateGoogleAddress.
   */
  private void writeFieldCanSendAppCenterCrashReports(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("canSendAppCenterCrashReports", "http://soap.sforce.com/2006/04/metadata", "canSendAppCenterCrashReports", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), canSendAppCenterCrashReports, canSendAppCenterCrashReports__is_set);
  }

  /**
   * Tells an explicit false apart from the primitive default for canStoreMobileAnalytics.
   */
  private boolean canStoreMobileAnalytics__is_set = false;

  private boolean canStoreMobileAnalytics;

  public boolean getCanStoreMobileAnalytics() {
    return canStoreMobileAnalytics;
  }

  public boolean isCanStoreMobileAnalytics() {
    return canStoreMobileAnalytics;
  }

  /**
   * Stores the value and sets the flag; there is no matching way to unset it.
   */
  public void setCanStoreMobileAnalytics(boolean canStoreMobileAnalytics) {
    this.canStoreMobileAnalytics = canStoreMobileAnalytics;
    this.canStoreMobileAnalytics__is_set = true;
  }

  /**
   * Reads the boolean only when the peeked tag matches this field's TypeInfo.
   */
  protected void setCanStoreMobileAnalytics(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("canStoreMobileAnalytics", "http://soap.sforce.com/2006/04/metadata", "canStoreMobileAnalytics", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setCanStoreMobileAnalytics(__typeMapper.readBoolean(__in, _lookupTypeInfo("canStoreMobileAnalytics", "http://soap.sforce.com/2006/04/metadata", "canStoreMobileAnalytics", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Hands value and flag to the mapper, which receives them for every write call, set or not.
   */
  private void writeFieldCanStoreMobileAnalytics(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("canStoreMobileAnalytics", "http://soap.sforce.com/2006/04/metadata", "canStoreMobileAnalytics", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), canStoreMobileAnalytics, canStoreMobileAnalytics__is_set);
  }

  /**
   * Flag for canceledDefaultStatus; it keeps a deliberately assigned null distinguishable from
   * never-assigned.
   */
  private boolean canceledDefaultStatus__is_set = false;

  private java.lang.String canceledDefaultStatus;

  public java.lang.String getCanceledDefaultStatus() {
    return canceledDefaultStatus;
  }

  /**
   * Null is accepted and still counts as set.
   */
  public void setCanceledDefaultStatus(java.lang.String canceledDefaultStatus) {
    this.canceledDefaultStatus = canceledDefaultStatus;
    this.canceledDefaultStatus__is_set = true;
  }

  /**
   * An absent element leaves the string null and the flag false; the element that is next stays
   * for setCannotCompleteDefaultStatus.
   */
  protected void setCanceledDefaultStatus(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("canceledDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "canceledDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true))) {
      setCanceledDefaultStatus(__typeMapper.readString(__in, _lookupTypeInfo("canceledDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "canceledDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), java.lang.String.class));
    }
  }

  /**
   * Writes the string with its flag in its slot between canStoreMobileAnalytics and
   * cannotCompleteDefaultStatus.
   */
  private void writeFieldCanceledDefaultStatus(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("canceledDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "canceledDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), canceledDefaultStatus, canceledDefaultStatus__is_set);
  }

  /**
   * Set-flag for cannotCompleteDefaultStatus, false until the setter runs.
   */
  private boolean cannotCompleteDefaultStatus__is_set = false;

  private java.lang.String cannotCompleteDefaultStatus;

  public java.lang.String getCannotCompleteDefaultStatus() {
    return cannotCompleteDefaultStatus;
  }

  /**
   * Stores the reference given and marks it set, whatever the string contains.
   */
  public void setCannotCompleteDefaultStatus(java.lang.String cannotCompleteDefaultStatus) {
    this.cannotCompleteDefaultStatus = cannotCompleteDefaultStatus;
    this.cannotCompleteDefaultStatus__is_set = true;
  }

  /**
   * Optional xsd string: read with readString on a match, skipped otherwise.
   */
  protected void setCannotCompleteDefaultStatus(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("cannotCompleteDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "cannotCompleteDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true))) {
      setCannotCompleteDefaultStatus(__typeMapper.readString(__in, _lookupTypeInfo("cannotCompleteDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "cannotCompleteDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), java.lang.String.class));
    }
  }

  /**
   * Writes the stored string, or null, together with its flag.
   */
  private void writeFieldCannotCompleteDefaultStatus(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("cannotCompleteDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "cannotCompleteDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), cannotCompleteDefaultStatus, cannotCompleteDefaultStatus__is_set);
  }

  /**
   * Tracks whether completedDefaultStatus was assigned, independent of whether it is null.
   */
  private boolean completedDefaultStatus__is_set = false;

  private java.lang.String completedDefaultStatus;

  public java.lang.String getCompletedDefaultStatus() {
    return completedDefaultStatus;
  }

  /**
   * Any string, or null, is stored and flagged.
   */
  public void setCompletedDefaultStatus(java.lang.String completedDefaultStatus) {
    this.completedDefaultStatus = completedDefaultStatus;
    this.completedDefaultStatus__is_set = true;
  }

  /**
   * Runs after setCannotCompleteDefaultStatus in loadFields1, so the element can only be picked up
   * if it follows that one in the input.
   */
  protected void setCompletedDefaultStatus(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("completedDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "completedDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true))) {
      setCompletedDefaultStatus(__typeMapper.readString(__in, _lookupTypeInfo("completedDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "completedDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), java.lang.String.class));
    }
  }

  /**
   * Writes value and flag through the cached TypeInfo for completedDefaultStatus.
   */
  private void writeFieldCompletedDefaultStatus(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("completedDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "completedDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), completedDefaultStatus, completedDefaultStatus__is_set);
  }

  /**
   * Flag for deepLinkPublicSecurityKey; false until a value is assigned.
   */
  private boolean deepLinkPublicSecurityKey__is_set = false;

  /**
   * Held as a plain string; this class neither validates nor transforms it.
   */
  private java.lang.String deepLinkPublicSecurityKey;

  public java.lang.String getDeepLinkPublicSecurityKey() {
    return deepLinkPublicSecurityKey;
  }

  /**
   * Stores the string as given and marks it set.
   */
  public void setDeepLinkPublicSecurityKey(java.lang.String deepLinkPublicSecurityKey) {
    this.deepLinkPublicSecurityKey = deepLinkPublicSecurityKey;
    this.deepLinkPublicSecurityKey__is_set = true;
  }

  /**
   * Reads an optional xsd string and passes it on unchanged through the public setter.
   */
  protected void setDeepLinkPublicSecurityKey(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("deepLinkPublicSecurityKey", "http://soap.sforce.com/2006/04/metadata", "deepLinkPublicSecurityKey", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true))) {
      setDeepLinkPublicSecurityKey(__typeMapper.readString(__in, _lookupTypeInfo("deepLinkPublicSecurityKey", "http://soap.sforce.com/2006/04/metadata", "deepLinkPublicSecurityKey", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), java.lang.String.class));
    }
  }

  /**
   * Writes the stored string with its flag; the string itself is not altered here.
   */
  private void writeFieldDeepLinkPublicSecurityKey(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("deepLinkPublicSecurityKey", "http://soap.sforce.com/2006/04/metadata", "deepLinkPublicSecurityKey", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), deepLinkPublicSecurityKey, deepLinkPublicSecurityKey__is_set);
  }

  /**
   * Set-flag for dispatchedDefaultStatus.
   */
  private boolean dispatchedDefaultStatus__is_set = false;

  private java.lang.String dispatchedDefaultStatus;

  public java.lang.String getDispatchedDefaultStatus() {
    return dispatchedDefaultStatus;
  }

  /**
   * Accepts null and still marks the field as set.
   */
  public void setDispatchedDefaultStatus(java.lang.String dispatchedDefaultStatus) {
    this.dispatchedDefaultStatus = dispatchedDefaultStatus;
    this.dispatchedDefaultStatus__is_set = true;
  }

  /**
   * Matches only a dispatchedDefaultStatus element next in the stream; any other element is left
   * for the following setter.
   */
  protected void setDispatchedDefaultStatus(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("dispatchedDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "dispatchedDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true))) {
      setDispatchedDefaultStatus(__typeMapper.readString(__in, _lookupTypeInfo("dispatchedDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "dispatchedDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), java.lang.String.class));
    }
  }

  /**
   * Writes the string and flag in the slot after deepLinkPublicSecurityKey.
   */
  private void writeFieldDispatchedDefaultStatus(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("dispatchedDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "dispatchedDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), dispatchedDefaultStatus, dispatchedDefaultStatus__is_set);
  }

  /**
   * Separates an explicit false from the default for doesAllowEditSaForCrew.
   */
  private boolean doesAllowEditSaForCrew__is_set = false;

  private boolean doesAllowEditSaForCrew;

  public boolean getDoesAllowEditSaForCrew() {
    return doesAllowEditSaForCrew;
  }

  public boolean isDoesAllowEditSaForCrew() {
    return doesAllowEditSaForCrew;
  }

  /**
   * Raises the flag for either value, true or false.
   */
  public void setDoesAllowEditSaForCrew(boolean doesAllowEditSaForCrew) {
    this.doesAllowEditSaForCrew = doesAllowEditSaForCrew;
    this.doesAllowEditSaForCrew__is_set = true;
  }

  /**
   * Boolean read on a match only; the minimum of 0 makes absence normal rather than an error at
   * this step.
   */
  protected void setDoesAllowEditSaForCrew(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("doesAllowEditSaForCrew", "http://soap.sforce.com/2006/04/metadata", "doesAllowEditSaForCrew", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setDoesAllowEditSaForCrew(__typeMapper.readBoolean(__in, _lookupTypeInfo("doesAllowEditSaForCrew", "http://soap.sforce.com/2006/04/metadata", "doesAllowEditSaForCrew", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes the boolean and its flag.
   */
  private void writeFieldDoesAllowEditSaForCrew(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("doesAllowEditSaForCrew", "http://soap.sforce.com/2006/04/metadata", "doesAllowEditSaForCrew", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), doesAllowEditSaForCrew, doesAllowEditSaForCrew__is_set);
  }

  /**
   * Flag for doesAvlCalcInclOvertime, false until assigned.
   */
  private boolean doesAvlCalcInclOvertime__is_set = false;

  private boolean doesAvlCalcInclOvertime;

  public boolean getDoesAvlCalcInclOvertime() {
    return doesAvlCalcInclOvertime;
  }

  public boolean isDoesAvlCalcInclOvertime() {
    return doesAvlCalcInclOvertime;
  }

  /**
   * Stores the value and flags it; both get and is accessors will return it afterwards.
   */
  public void setDoesAvlCalcInclOvertime(boolean doesAvlCalcInclOvertime) {
    this.doesAvlCalcInclOvertime = doesAvlCalcInclOvertime;
    this.doesAvlCalcInclOvertime__is_set = true;
  }

  /**
   * Reads the boolean only when its element is next; otherwise the field keeps false and unset.
   */
  protected void setDoesAvlCalcInclOvertime(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("doesAvlCalcInclOvertime", "http://soap.sforce.com/2006/04/metadata", "doesAvlCalcInclOvertime", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setDoesAvlCalcInclOvertime(__typeMapper.readBoolean(__in, _lookupTypeInfo("doesAvlCalcInclOvertime", "http://soap.sforce.com/2006/04/metadata", "doesAvlCalcInclOvertime", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes it in order, just before doesAvlCalcInclPrimOnly.
   */
  private void writeFieldDoesAvlCalcInclOvertime(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("doesAvlCalcInclOvertime", "http://soap.sforce.com/2006/04/metadata", "doesAvlCalcInclOvertime", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), doesAvlCalcInclOvertime, doesAvlCalcInclOvertime__is_set);
  }

  /**
   * Set-flag for doesAvlCalcInclPrimOnly.
   */
  private boolean doesAvlCalcInclPrimOnly__is_set = false;

  private boolean doesAvlCalcInclPrimOnly;

  public boolean getDoesAvlCalcInclPrimOnly() {
    return doesAvlCalcInclPrimOnly;
  }

  public boolean isDoesAvlCalcInclPrimOnly() {
    return doesAvlCalcInclPrimOnly;
  }

  /**
   * Marks the field set for any input value.
   */
  public void setDoesAvlCalcInclPrimOnly(boolean doesAvlCalcInclPrimOnly) {
    this.doesAvlCalcInclPrimOnly = doesAvlCalcInclPrimOnly;
    this.doesAvlCalcInclPrimOnly__is_set = true;
  }

  /**
   * Optional boolean: readBoolean runs only after isElement confirms the peeked tag.
   */
  protected void setDoesAvlCalcInclPrimOnly(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("doesAvlCalcInclPrimOnly", "http://soap.sforce.com/2006/04/metadata", "doesAvlCalcInclPrimOnly", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setDoesAvlCalcInclPrimOnly(__typeMapper.readBoolean(__in, _lookupTypeInfo("doesAvlCalcInclPrimOnly", "http://soap.sforce.com/2006/04/metadata", "doesAvlCalcInclPrimOnly", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Passes the value and its flag to the mapper.
   */
  private void writeFieldDoesAvlCalcInclPrimOnly(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("doesAvlCalcInclPrimOnly", "http://soap.sforce.com/2006/04/metadata", "doesAvlCalcInclPrimOnly", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), doesAvlCalcInclPrimOnly, doesAvlCalcInclPrimOnly__is_set);
  }

  /**
   * Tells whether doesShareSaParentWoWithAr was explicitly given.
   */
  private boolean doesShareSaParentWoWithAr__is_set = false;

  private boolean doesShareSaParentWoWithAr;

  public boolean getDoesShareSaParentWoWithAr() {
    return doesShareSaParentWoWithAr;
  }

  public boolean isDoesShareSaParentWoWithAr() {
    return doesShareSaParentWoWithAr;
  }

  /**
   * Stores and flags the value; there is no dependency on doesShareSaWithAr.
   */
  public void setDoesShareSaParentWoWithAr(boolean doesShareSaParentWoWithAr) {
    this.doesShareSaParentWoWithAr = doesShareSaParentWoWithAr;
    this.doesShareSaParentWoWithAr__is_set = true;
  }

  /**
   * Read only on a match; it comes before setDoesShareSaWithAr in loadFields1, so its element must
   * precede that one in the input.
   */
  protected void setDoesShareSaParentWoWithAr(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("doesShareSaParentWoWithAr", "http://soap.sforce.com/2006/04/metadata", "doesShareSaParentWoWithAr", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setDoesShareSaParentWoWithAr(__typeMapper.readBoolean(__in, _lookupTypeInfo("doesShareSaParentWoWithAr", "http://soap.sforce.com/2006/04/metadata", "doesShareSaParentWoWithAr", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes the value and flag through the cached description.
   */
  private void writeFieldDoesShareSaParentWoWithAr(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("doesShareSaParentWoWithAr", "http://soap.sforce.com/2006/04/metadata", "doesShareSaParentWoWithAr", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), doesShareSaParentWoWithAr, doesShareSaParentWoWithAr__is_set);
  }

  /**
   * Flag for doesShareSaWithAr.
   */
  private boolean doesShareSaWithAr__is_set = false;

  private boolean doesShareSaWithAr;

  public boolean getDoesShareSaWithAr() {
    return doesShareSaWithAr;
  }

  public boolean isDoesShareSaWithAr() {
    return doesShareSaWithAr;
  }

  /**
   * Any call sets the flag, including a call with false.
   */
  public void setDoesShareSaWithAr(boolean doesShareSaWithAr) {
    this.doesShareSaWithAr = doesShareSaWithAr;
    this.doesShareSaWithAr__is_set = true;
  }

  /**
   * Optional boolean element read through readBoolean on a match.
   */
  protected void setDoesShareSaWithAr(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("doesShareSaWithAr", "http://soap.sforce.com/2006/04/metadata", "doesShareSaWithAr", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setDoesShareSaWithAr(__typeMapper.readBoolean(__in, _lookupTypeInfo("doesShareSaWithAr", "http://soap.sforce.com/2006/04/metadata", "doesShareSaWithAr", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes value and flag, the last of the does-prefixed entries in writeFields1.
   */
  private void writeFieldDoesShareSaWithAr(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("doesShareSaWithAr", "http://soap.sforce.com/2006/04/metadata", "doesShareSaWithAr", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), doesShareSaWithAr, doesShareSaWithAr__is_set);
  }

  /**
   * Set-flag for enableAdvancedDataSync; it is tracked separately from
   * advancedDataSyncOrgPreference, and nothing here links the two.
   */
  private boolean enableAdvancedDataSync__is_set = false;

  private boolean enableAdvancedDataSync;

  public boolean getEnableAdvancedDataSync() {
    return enableAdvancedDataSync;
  }

  public boolean isEnableAdvancedDataSync() {
    return enableAdvancedDataSync;
  }

  /**
   * Stores the value and marks it set.
   */
  public void setEnableAdvancedDataSync(boolean enableAdvancedDataSync) {
    this.enableAdvancedDataSync = enableAdvancedDataSync;
    this.enableAdvancedDataSync__is_set = true;
  }

  /**
   * Reads the boolean on a match; a mismatch leaves the next tag in place for
   * setEnableBatchWindow.
   */
  protected void setEnableAdvancedDataSync(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("enableAdvancedDataSync", "http://soap.sforce.com/2006/04/metadata", "enableAdvancedDataSync", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setEnableAdvancedDataSync(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableAdvancedDataSync", "http://soap.sforce.com/2006/04/metadata", "enableAdvancedDataSync", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes the value and its flag.
   */
  private void writeFieldEnableAdvancedDataSync(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("enableAdvancedDataSync", "http://soap.sforce.com/2006/04/metadata", "enableAdvancedDataSync", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), enableAdvancedDataSync, enableAdvancedDataSync__is_set);
  }

  /**
   * Flag for enableBatchWindow, false until set.
   */
  private boolean enableBatchWindow__is_set = false;

  private boolean enableBatchWindow;

  public boolean getEnableBatchWindow() {
    return enableBatchWindow;
  }

  public boolean isEnableBatchWindow() {
    return enableBatchWindow;
  }

  /**
   * Raises the flag for either boolean value.
   */
  public void setEnableBatchWindow(boolean enableBatchWindow) {
    this.enableBatchWindow = enableBatchWindow;
    this.enableBatchWindow__is_set = true;
  }

  /**
   * Optional boolean element; it is skipped without a read when absent.
   */
  protected void setEnableBatchWindow(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("enableBatchWindow", "http://soap.sforce.com/2006/04/metadata", "enableBatchWindow", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setEnableBatchWindow(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableBatchWindow", "http://soap.sforce.com/2006/04/metadata", "enableBatchWindow", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes the value and flag in the slot after enableAdvancedDataSync.
   */
  private void writeFieldEnableBatchWindow(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("enableBatchWindow", "http://soap.sforce.com/2006/04/metadata", "enableBatchWindow", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), enableBatchWindow, enableBatchWindow__is_set);
  }

  /**
   * Distinguishes an explicit false for enableDocumentBuilder from the default.
   */
  private boolean enableDocumentBuilder__is_set = false;

  private boolean enableDocumentBuilder;

  public boolean getEnableDocumentBuilder() {
    return enableDocumentBuilder;
  }

  public boolean isEnableDocumentBuilder() {
    return enableDocumentBuilder;
  }

  /**
   * Stores and flags the value.
   */
  public void setEnableDocumentBuilder(boolean enableDocumentBuilder) {
    this.enableDocumentBuilder = enableDocumentBuilder;
    this.enableDocumentBuilder__is_set = true;
  }

  /**
   * readBoolean runs only when isElement matches this field's TypeInfo.
   */
  protected void setEnableDocumentBuilder(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("enableDocumentBuilder", "http://soap.sforce.com/2006/04/metadata", "enableDocumentBuilder", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setEnableDocumentBuilder(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableDocumentBuilder", "http://soap.sforce.com/2006/04/metadata", "enableDocumentBuilder", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes the boolean and flag.
   */
  private void writeFieldEnableDocumentBuilder(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("enableDocumentBuilder", "http://soap.sforce.com/2006/04/metadata", "enableDocumentBuilder", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), enableDocumentBuilder, enableDocumentBuilder__is_set);
  }

  /**
   * Set-flag for enableFloatingWorkOrder.
   */
  private boolean enableFloatingWorkOrder__is_set = false;

  private boolean enableFloatingWorkOrder;

  public boolean getEnableFloatingWorkOrder() {
    return enableFloatingWorkOrder;
  }

  public boolean isEnableFloatingWorkOrder() {
    return enableFloatingWorkOrder;
  }

  /**
   * Any call marks the field set.
   */
  public void setEnableFloatingWorkOrder(boolean enableFloatingWorkOrder) {
    this.enableFloatingWorkOrder = enableFloatingWorkOrder;
    this.enableFloatingWorkOrder__is_set = true;
  }

  /**
   * Reads on a match; otherwise the field stays false and unset.
   */
  protected void setEnableFloatingWorkOrder(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("enableFloatingWorkOrder", "http://soap.sforce.com/2006/04/metadata", "enableFloatingWorkOrder", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setEnableFloatingWorkOrder(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableFloatingWorkOrder", "http://soap.sforce.com/2006/04/metadata", "enableFloatingWorkOrder", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Passes value and flag to the mapper.
   */
  private void writeFieldEnableFloatingWorkOrder(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("enableFloatingWorkOrder", "http://soap.sforce.com/2006/04/metadata", "enableFloatingWorkOrder", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), enableFloatingWorkOrder, enableFloatingWorkOrder__is_set);
  }

  /**
   * Flag for enableLsdkMode.
   */
  private boolean enableLsdkMode__is_set = false;

  private boolean enableLsdkMode;

  public boolean getEnableLsdkMode() {
    return enableLsdkMode;
  }

  public boolean isEnableLsdkMode() {
    return enableLsdkMode;
  }

  /**
   * Stores the value and raises the flag.
   */
  public void setEnableLsdkMode(boolean enableLsdkMode) {
    this.enableLsdkMode = enableLsdkMode;
    this.enableLsdkMode__is_set = true;
  }

  /**
   * Optional boolean read guarded by the peek-and-match check.
   */
  protected void setEnableLsdkMode(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("enableLsdkMode", "http://soap.sforce.com/2006/04/metadata", "enableLsdkMode", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setEnableLsdkMode(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableLsdkMode", "http://soap.sforce.com/2006/04/metadata", "enableLsdkMode", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes value and flag in its fixed position.
   */
  private void writeFieldEnableLsdkMode(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("enableLsdkMode", "http://soap.sforce.com/2006/04/metadata", "enableLsdkMode", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), enableLsdkMode, enableLsdkMode__is_set);
  }

  /**
   * Set-flag for enablePopulateWorkOrderAddress.
   */
  private boolean enablePopulateWorkOrderAddress__is_set = false;

  private boolean enablePopulateWorkOrderAddress;

  public boolean getEnablePopulateWorkOrderAddress() {
    return enablePopulateWorkOrderAddress;
  }

  public boolean isEnablePopulateWorkOrderAddress() {
    return enablePopulateWorkOrderAddress;
  }

  /**
   * Flags the field for true and false alike.
   */
  public void setEnablePopulateWorkOrderAddress(boolean enablePopulateWorkOrderAddress) {
    this.enablePopulateWorkOrderAddress = enablePopulateWorkOrderAddress;
    this.enablePopulateWorkOrderAddress__is_set = true;
  }

  /**
   * Reads the boolean only when this element is next.
   */
  protected void setEnablePopulateWorkOrderAddress(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("enablePopulateWorkOrderAddress", "http://soap.sforce.com/2006/04/metadata", "enablePopulateWorkOrderAddress", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setEnablePopulateWorkOrderAddress(__typeMapper.readBoolean(__in, _lookupTypeInfo("enablePopulateWorkOrderAddress", "http://soap.sforce.com/2006/04/metadata", "enablePopulateWorkOrderAddress", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes the value together with its flag.
   */
  private void writeFieldEnablePopulateWorkOrderAddress(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("enablePopulateWorkOrderAddress", "http://soap.sforce.com/2006/04/metadata", "enablePopulateWorkOrderAddress", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), enablePopulateWorkOrderAddress, enablePopulateWorkOrderAddress__is_set);
  }

  /**
   * Flag for enableStandbyMode, false until assigned.
   */
  private boolean enableStandbyMode__is_set = false;

  private boolean enableStandbyMode;

  public boolean getEnableStandbyMode() {
    return enableStandbyMode;
  }

  public boolean isEnableStandbyMode() {
    return enableStandbyMode;
  }

  /**
   * Stores the value and marks it set.
   */
  public void setEnableStandbyMode(boolean enableStandbyMode) {
    this.enableStandbyMode = enableStandbyMode;
    this.enableStandbyMode__is_set = true;
  }

  /**
   * Boolean read on a match, no read otherwise.
   */
  protected void setEnableStandbyMode(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("enableStandbyMode", "http://soap.sforce.com/2006/04/metadata", "enableStandbyMode", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setEnableStandbyMode(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableStandbyMode", "http://soap.sforce.com/2006/04/metadata", "enableStandbyMode", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes the value and flag.
   */
  private void writeFieldEnableStandbyMode(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("enableStandbyMode", "http://soap.sforce.com/2006/04/metadata", "enableStandbyMode", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), enableStandbyMode, enableStandbyMode__is_set);
  }

  /**
   * Set-flag for enableWorkOrders.
   */
  private boolean enableWorkOrders__is_set = false;

  private boolean enableWorkOrders;

  public boolean getEnableWorkOrders() {
    return enableWorkOrders;
  }

  public boolean isEnableWorkOrders() {
    return enableWorkOrders;
  }

  /**
   * Any call marks the field set.
   */
  public void setEnableWorkOrders(boolean enableWorkOrders) {
    this.enableWorkOrders = enableWorkOrders;
    this.enableWorkOrders__is_set = true;
  }

  /**
   * Optional element read through readBoolean after the match check.
   */
  protected void setEnableWorkOrders(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("enableWorkOrders", "http://soap.sforce.com/2006/04/metadata", "enableWorkOrders", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setEnableWorkOrders(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableWorkOrders", "http://soap.sforce.com/2006/04/metadata", "enableWorkOrders", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes the value and its flag.
   */
  private void writeFieldEnableWorkOrders(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("enableWorkOrders", "http://soap.sforce.com/2006/04/metadata", "enableWorkOrders", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), enableWorkOrders, enableWorkOrders__is_set);
  }

  /**
   * Flag for enableWorkPlansAutoGeneration.
   */
  private boolean enableWorkPlansAutoGeneration__is_set = false;

  private boolean enableWorkPlansAutoGeneration;

  public boolean getEnableWorkPlansAutoGeneration() {
    return enableWorkPlansAutoGeneration;
  }

  public boolean isEnableWorkPlansAutoGeneration() {
    return enableWorkPlansAutoGeneration;
  }

  /**
   * Stores and flags the value.
   */
  public void setEnableWorkPlansAutoGeneration(boolean enableWorkPlansAutoGeneration) {
    this.enableWorkPlansAutoGeneration = enableWorkPlansAutoGeneration;
    this.enableWorkPlansAutoGeneration__is_set = true;
  }

  /**
   * Reads on a match; a missing element leaves the default false with the flag unset.
   */
  protected void setEnableWorkPlansAutoGeneration(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("enableWorkPlansAutoGeneration", "http://soap.sforce.com/2006/04/metadata", "enableWorkPlansAutoGeneration", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setEnableWorkPlansAutoGeneration(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableWorkPlansAutoGeneration", "http://soap.sforce.com/2006/04/metadata", "enableWorkPlansAutoGeneration", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes the value and flag.
   */
  private void writeFieldEnableWorkPlansAutoGeneration(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("enableWorkPlansAutoGeneration", "http://soap.sforce.com/2006/04/metadata", "enableWorkPlansAutoGeneration", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), enableWorkPlansAutoGeneration, enableWorkPlansAutoGeneration__is_set);
  }

  /**
   * Set-flag for enableWorkStepManualStatusUpdate.
   */
  private boolean enableWorkStepManualStatusUpdate__is_set = false;

  private boolean enableWorkStepManualStatusUpdate;

  public boolean getEnableWorkStepManualStatusUpdate() {
    return enableWorkStepManualStatusUpdate;
  }

  public boolean isEnableWorkStepManualStatusUpdate() {
    return enableWorkStepManualStatusUpdate;
  }

  /**
   * Raises the flag whatever value is given.
   */
  public void setEnableWorkStepManualStatusUpdate(boolean enableWorkStepManualStatusUpdate) {
    this.enableWorkStepManualStatusUpdate = enableWorkStepManualStatusUpdate;
    this.enableWorkStepManualStatusUpdate__is_set = true;
  }

  /**
   * Boolean read only when the peeked tag matches.
   */
  protected void setEnableWorkStepManualStatusUpdate(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("enableWorkStepManualStatusUpdate", "http://soap.sforce.com/2006/04/metadata", "enableWorkStepManualStatusUpdate", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setEnableWorkStepManualStatusUpdate(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableWorkStepManualStatusUpdate", "http://soap.sforce.com/2006/04/metadata", "enableWorkStepManualStatusUpdate", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes it as the last enable-prefixed entry before enrouteStatus.
   */
  private void writeFieldEnableWorkStepManualStatusUpdate(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("enableWorkStepManualStatusUpdate", "http://soap.sforce.com/2006/04/metadata", "enableWorkStepManualStatusUpdate", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), enableWorkStepManualStatusUpdate, enableWorkStepManualStatusUpdate__is_set);
  }

  /**
   * Tracks assignment of enrouteStatus apart from its nullness.
   */
  private boolean enrouteStatus__is_set = false;

  private java.lang.String enrouteStatus;

  public java.lang.String getEnrouteStatus() {
    return enrouteStatus;
  }

  /**
   * Null is stored and still counts as set.
   */
  public void setEnrouteStatus(java.lang.String enrouteStatus) {
    this.enrouteStatus = enrouteStatus;
    this.enrouteStatus__is_set = true;
  }

  /**
   * Optional xsd string read with readString on a match.
   */
  protected void setEnrouteStatus(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("enrouteStatus", "http://soap.sforce.com/2006/04/metadata", "enrouteStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true))) {
      setEnrouteStatus(__typeMapper.readString(__in, _lookupTypeInfo("enrouteStatus", "http://soap.sforce.com/2006/04/metadata", "enrouteStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), java.lang.String.class));
    }
  }

  /**
   * Writes the string, possibly null, with its flag.
   */
  private void writeFieldEnrouteStatus(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("enrouteStatus", "http://soap.sforce.com/2006/04/metadata", "enrouteStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), enrouteStatus, enrouteStatus__is_set);
  }

  /**
   * Flag for fieldServiceNotificationsOrgPref.
   */
  private boolean fieldServiceNotificationsOrgPref__is_set = false;

  private boolean fieldServiceNotificationsOrgPref;

  public boolean getFieldServiceNotificationsOrgPref() {
    return fieldServiceNotificationsOrgPref;
  }

  public boolean isFieldServiceNotificationsOrgPref() {
    return fieldServiceNotificationsOrgPref;
  }

  /**
   * Stores the value and marks it set.
   */
  public void setFieldServiceNotificationsOrgPref(boolean fieldServiceNotificationsOrgPref) {
    this.fieldServiceNotificationsOrgPref = fieldServiceNotificationsOrgPref;
    this.fieldServiceNotificationsOrgPref__is_set = true;
  }

  /**
   * Reads the boolean only if its element is next in the stream.
   */
  protected void setFieldServiceNotificationsOrgPref(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("fieldServiceNotificationsOrgPref", "http://soap.sforce.com/2006/04/metadata", "fieldServiceNotificationsOrgPref", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setFieldServiceNotificationsOrgPref(__typeMapper.readBoolean(__in, _lookupTypeInfo("fieldServiceNotificationsOrgPref", "http://soap.sforce.com/2006/04/metadata", "fieldServiceNotificationsOrgPref", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes the value and flag.
   */
  private void writeFieldFieldServiceNotificationsOrgPref(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("fieldServiceNotificationsOrgPref", "http://soap.sforce.com/2006/04/metadata", "fieldServiceNotificationsOrgPref", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), fieldServiceNotificationsOrgPref, fieldServiceNotificationsOrgPref__is_set);
  }

  /**
   * Set-flag for fieldServiceOrgPref; it is independent of the notifications flag above.
   */
  private boolean fieldServiceOrgPref__is_set = false;

  private boolean fieldServiceOrgPref;

  public boolean getFieldServiceOrgPref() {
    return fieldServiceOrgPref;
  }

  public boolean isFieldServiceOrgPref() {
    return fieldServiceOrgPref;
  }

  /**
   * Any call marks the field set.
   */
  public void setFieldServiceOrgPref(boolean fieldServiceOrgPref) {
    this.fieldServiceOrgPref = fieldServiceOrgPref;
    this.fieldServiceOrgPref__is_set = true;
  }

  /**
   * Optional boolean element, read after a successful match check.
   */
  protected void setFieldServiceOrgPref(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("fieldServiceOrgPref", "http://soap.sforce.com/2006/04/metadata", "fieldServiceOrgPref", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setFieldServiceOrgPref(__typeMapper.readBoolean(__in, _lookupTypeInfo("fieldServiceOrgPref", "http://soap.sforce.com/2006/04/metadata", "fieldServiceOrgPref", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes the value and its flag.
   */
  private void writeFieldFieldServiceOrgPref(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("fieldServiceOrgPref", "http://soap.sforce.com/2006/04/metadata", "fieldServiceOrgPref", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), fieldServiceOrgPref, fieldServiceOrgPref__is_set);
  }

  /**
   * Tracks whether inProgressDefaultStatus was assigned.
   */
  private boolean inProgressDefaultStatus__is_set = false;

  private java.lang.String inProgressDefaultStatus;

  public java.lang.String getInProgressDefaultStatus() {
    return inProgressDefaultStatus;
  }

  /**
   * Null is accepted and flagged as set.
   */
  public void setInProgressDefaultStatus(java.lang.String inProgressDefaultStatus) {
    this.inProgressDefaultStatus = inProgressDefaultStatus;
    this.inProgressDefaultStatus__is_set = true;
  }

  /**
   * Reads an optional xsd string on a match; otherwise nothing changes.
   */
  protected void setInProgressDefaultStatus(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("inProgressDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "inProgressDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true))) {
      setInProgressDefaultStatus(__typeMapper.readString(__in, _lookupTypeInfo("inProgressDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "inProgressDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), java.lang.String.class));
    }
  }

  /**
   * Writes the string and flag.
   */
  private void writeFieldInProgressDefaultStatus(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("inProgressDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "inProgressDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), inProgressDefaultStatus, inProgressDefaultStatus__is_set);
  }

  /**
   * Flag for the field named isGeoCodeSyncEnabled; the field keeps the is prefix, so its accessors
   * become getIsGeoCodeSyncEnabled and isIsGeoCodeSyncEnabled.
   */
  private boolean isGeoCodeSyncEnabled__is_set = false;

  private boolean isGeoCodeSyncEnabled;

  public boolean getIsGeoCodeSyncEnabled() {
    return isGeoCodeSyncEnabled;
  }

  public boolean isIsGeoCodeSyncEnabled() {
    return isGeoCodeSyncEnabled;
  }

  /**
   * Stores the value and flags it.
   */
  public void setIsGeoCodeSyncEnabled(boolean isGeoCodeSyncEnabled) {
    this.isGeoCodeSyncEnabled = isGeoCodeSyncEnabled;
    this.isGeoCodeSyncEnabled__is_set = true;
  }

  /**
   * Reads on a match; the element and TypeInfo name is isGeoCodeSyncEnabled, prefix included.
   */
  protected void setIsGeoCodeSyncEnabled(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("isGeoCodeSyncEnabled", "http://soap.sforce.com/2006/04/metadata", "isGeoCodeSyncEnabled", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setIsGeoCodeSyncEnabled(__typeMapper.readBoolean(__in, _lookupTypeInfo("isGeoCodeSyncEnabled", "http://soap.sforce.com/2006/04/metadata", "isGeoCodeSyncEnabled", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes the value and flag.
   */
  private void writeFieldIsGeoCodeSyncEnabled(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("isGeoCodeSyncEnabled", "http://soap.sforce.com/2006/04/metadata", "isGeoCodeSyncEnabled", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), isGeoCodeSyncEnabled, isGeoCodeSyncEnabled__is_set);
  }

  /**
   * Flag for isLocationHistoryEnabled, which shares the doubled is-prefix accessor naming of the
   * field above.
   */
  private boolean isLocationHistoryEnabled__is_set = false;

  private boolean isLocationHistoryEnabled;

  public boolean getIsLocationHistoryEnabled() {
    return isLocationHistoryEnabled;
  }

  public boolean isIsLocationHistoryEnabled() {
    return isLocationHistoryEnabled;
  }

  /**
   * Any call marks the field set.
   */
  public void setIsLocationHistoryEnabled(boolean isLocationHistoryEnabled) {
    this.isLocationHistoryEnabled = isLocationHistoryEnabled;
    this.isLocationHistoryEnabled__is_set = true;
  }

  /**
   * Boolean read only when this element is next.
   */
  protected void setIsLocationHistoryEnabled(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("isLocationHistoryEnabled", "http://soap.sforce.com/2006/04/metadata", "isLocationHistoryEnabled", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setIsLocationHistoryEnabled(__typeMapper.readBoolean(__in, _lookupTypeInfo("isLocationHistoryEnabled", "http://soap.sforce.com/2006/04/metadata", "isLocationHistoryEnabled", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes the value and flag.
   */
  private void writeFieldIsLocationHistoryEnabled(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("isLocationHistoryEnabled", "http://soap.sforce.com/2006/04/metadata", "isLocationHistoryEnabled", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), isLocationHistoryEnabled, isLocationHistoryEnabled__is_set);
  }

  /**
   * Tracks whether mobileFeedbackEmails was assigned.
   */
  private boolean mobileFeedbackEmails__is_set = false;

  /**
   * Held as a single string, not an array; this class does not split or check its content.
   */
  private java.lang.String mobileFeedbackEmails;

  public java.lang.String getMobileFeedbackEmails() {
    return mobileFeedbackEmails;
  }

  /**
   * Stores the string as given and marks it set.
   */
  public void setMobileFeedbackEmails(java.lang.String mobileFeedbackEmails) {
    this.mobileFeedbackEmails = mobileFeedbackEmails;
    this.mobileFeedbackEmails__is_set = true;
  }

  /**
   * Optional xsd string; a single element at most, per the maximum of 1.
   */
  protected void setMobileFeedbackEmails(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("mobileFeedbackEmails", "http://soap.sforce.com/2006/04/metadata", "mobileFeedbackEmails", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true))) {
      setMobileFeedbackEmails(__typeMapper.readString(__in, _lookupTypeInfo("mobileFeedbackEmails", "http://soap.sforce.com/2006/04/metadata", "mobileFeedbackEmails", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), java.lang.String.class));
    }
  }

  /**
   * Writes the string and flag.
   */
  private void writeFieldMobileFeedbackEmails(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("mobileFeedbackEmails", "http://soap.sforce.com/2006/04/metadata", "mobileFeedbackEmails", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), mobileFeedbackEmails, mobileFeedbackEmails__is_set);
  }

  /**
   * Set-flag for noneDefaultStatus.
   */
  private boolean noneDefaultStatus__is_set = false;

  private java.lang.String noneDefaultStatus;

  public java.lang.String getNoneDefaultStatus() {
    return noneDefaultStatus;
  }

  /**
   * Accepts null and still marks the field set.
   */
  public void setNoneDefaultStatus(java.lang.String noneDefaultStatus) {
    this.noneDefaultStatus = noneDefaultStatus;
    this.noneDefaultStatus__is_set = true;
  }

  /**
   * Reads an optional xsd string on a match.
   */
  protected void setNoneDefaultStatus(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("noneDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "noneDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true))) {
      setNoneDefaultStatus(__typeMapper.readString(__in, _lookupTypeInfo("noneDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "noneDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), java.lang.String.class));
    }
  }

  /**
   * Writes the value and flag.
   */
  private void writeFieldNoneDefaultStatus(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("noneDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "noneDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), noneDefaultStatus, noneDefaultStatus__is_set);
  }

  /**
   * Flag for o2EngineEnabled.
   */
  private boolean o2EngineEnabled__is_set = false;

  private boolean o2EngineEnabled;

  public boolean getO2EngineEnabled() {
    return o2EngineEnabled;
  }

  public boolean isO2EngineEnabled() {
    return o2EngineEnabled;
  }

  /**
   * Stores the value and raises the flag.
   */
  public void setO2EngineEnabled(boolean o2EngineEnabled) {
    this.o2EngineEnabled = o2EngineEnabled;
    this.o2EngineEnabled__is_set = true;
  }

  /**
   * Optional boolean element, read after the match check.
   */
  protected void setO2EngineEnabled(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("o2EngineEnabled", "http://soap.sforce.com/2006/04/metadata", "o2EngineEnabled", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setO2EngineEnabled(__typeMapper.readBoolean(__in, _lookupTypeInfo("o2EngineEnabled", "http://soap.sforce.com/2006/04/metadata", "o2EngineEnabled", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes it just before objectMappingItem, the first repeatable field in the sequence.
   */
  private void writeFieldO2EngineEnabled(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("o2EngineEnabled", "http://soap.sforce.com/2006/04/metadata", "o2EngineEnabled", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), o2EngineEnabled, o2EngineEnabled__is_set);
  }

  /**
   * Stays false even though the array below starts non-null; an empty array and an assigned array
   * are told apart only by this flag.
   */
  private boolean objectMappingItem__is_set = false;

  /**
   * Starts as a new zero-length array per instance, so the getter returns an empty array rather
   * than null until the setter stores something else.
   */
  private com.sforce.soap.metadata.ObjectMappingItem[] objectMappingItem = new com.sforce.soap.metadata.ObjectMappingItem[0];

  /**
   * Returns the stored array itself, so writing into its slots changes this object and what is
   * written later.
   */
  public com.sforce.soap.metadata.ObjectMappingItem[] getObjectMappingItem() {
    return objectMappingItem;
  }

  /**
   * Keeps the caller's array reference, not a copy; later changes to that array show up here. Null
   * is accepted and flagged as set.
   */
  public void setObjectMappingItem(com.sforce.soap.metadata.ObjectMappingItem[] objectMappingItem) {
    this.objectMappingItem = objectMappingItem;
    this.objectMappingItem__is_set = true;
  }

  /**
   * The TypeInfo maximum of -1 marks a repeatable element. readObject is asked for an
   * ObjectMappingItem[] and the result replaces the whole array; it is not appended to what was
   * stored before.
   */
  protected void setObjectMappingItem(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("objectMappingItem", "http://soap.sforce.com/2006/04/metadata", "objectMappingItem", "http://soap.sforce.com/2006/04/metadata", "ObjectMappingItem", 0, -1, true))) {
      setObjectMappingItem((com.sforce.soap.metadata.ObjectMappingItem[])__typeMapper.readObject(__in, _lookupTypeInfo("objectMappingItem", "http://soap.sforce.com/2006/04/metadata", "objectMappingItem", "http://soap.sforce.com/2006/04/metadata", "ObjectMappingItem", 0, -1, true), com.sforce.soap.metadata.ObjectMappingItem[].class));
    }
  }

  /**
   * Writes the array through the repeatable TypeInfo along with its flag, so an untouched empty
   * array and an explicitly set one reach the mapper differently.
   */
  private void writeFieldObjectMappingItem(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("objectMappingItem", "http://soap.sforce.com/2006/04/metadata", "objectMappingItem", "http://soap.sforce.com/2006/04/metadata", "ObjectMappingItem", 0, -1, true), objectMappingItem, objectMappingItem__is_set);
  }

  /**
   * Flag for optimizationServiceAccess.
   */
  private boolean optimizationServiceAccess__is_set = false;

  private boolean optimizationServiceAccess;

  public boolean getOptimizationServiceAccess() {
    return optimizationServiceAccess;
  }

  public boolean isOptimizationServiceAccess() {
    return optimizationServiceAccess;
  }

  /**
   * Stores the value and marks it set.
   */
  public void setOptimizationServiceAccess(boolean optimizationServiceAccess) {
    this.optimizationServiceAccess = optimizationServiceAccess;
    this.optimizationServiceAccess__is_set = true;
  }

  /**
   * Reads the boolean only when its element is next.
   */
  protected void setOptimizationServiceAccess(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("optimizationServiceAccess", "http://soap.sforce.com/2006/04/metadata", "optimizationServiceAccess", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setOptimizationServiceAccess(__typeMapper.readBoolean(__in, _lookupTypeInfo("optimizationServiceAccess", "http://soap.sforce.com/2006/04/metadata", "optimizationServiceAccess", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes the value and flag.
   */
  private void writeFieldOptimizationServiceAccess(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("optimizationServiceAccess", "http://soap.sforce.com/2006/04/metadata", "optimizationServiceAccess", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), optimizationServiceAccess, optimizationServiceAccess__is_set);
  }

  /**
   * Set-flag for overrideDefaultLwcStyling.
   */
  private boolean overrideDefaultLwcStyling__is_set = false;

  private boolean overrideDefaultLwcStyling;

  public boolean getOverrideDefaultLwcStyling() {
    return overrideDefaultLwcStyling;
  }

  public boolean isOverrideDefaultLwcStyling() {
    return overrideDefaultLwcStyling;
  }

  /**
   * Any call marks the field set.
   */
  public void setOverrideDefaultLwcStyling(boolean overrideDefaultLwcStyling) {
    this.overrideDefaultLwcStyling = overrideDefaultLwcStyling;
    this.overrideDefaultLwcStyling__is_set = true;
  }

  /**
   * Optional boolean read after the match check.
   */
  protected void setOverrideDefaultLwcStyling(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("overrideDefaultLwcStyling", "http://soap.sforce.com/2006/04/metadata", "overrideDefaultLwcStyling", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setOverrideDefaultLwcStyling(__typeMapper.readBoolean(__in, _lookupTypeInfo("overrideDefaultLwcStyling", "http://soap.sforce.com/2006/04/metadata", "overrideDefaultLwcStyling", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
    }
  }

  /**
   * Writes the value and its flag.
   */
  private void writeFieldOverrideDefaultLwcStyling(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("overrideDefaultLwcStyling", "http://soap.sforce.com/2006/04/metadata", "overrideDefaultLwcStyling", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), overrideDefaultLwcStyling, overrideDefaultLwcStyling__is_set);
  }

  /**
   * Tracks whether scheduledDefaultStatus was assigned.
   */
  private boolean scheduledDefaultStatus__is_set = false;

  private java.lang.String scheduledDefaultStatus;

  public java.lang.String getScheduledDefaultStatus() {
    return scheduledDefaultStatus;
  }

  /**
   * Null is stored and flagged as set.
   */
  public void setScheduledDefaultStatus(java.lang.String scheduledDefaultStatus) {
    this.scheduledDefaultStatus = scheduledDefaultStatus;
    this.scheduledDefaultStatus__is_set = true;
  }

  /**
   * Reads an optional xsd string on a match.
   */
  protected void setScheduledDefaultStatus(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("scheduledDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "scheduledDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true))) {
      setScheduledDefaultStatus(__typeMapper.readString(__in, _lookupTypeInfo("scheduledDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "scheduledDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), java.lang.String.class));
    }
  }

  /**
   * Writes the string and flag.
   */
  private void writeFieldScheduledDefaultStatus(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("scheduledDefaultStatus", "http://soap.sforce.com/2006/04/metadata", "scheduledDefaultStatus", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), scheduledDefaultStatus, scheduledDefaultStatus__is_set);
  }

  /**
   * Needed because the int below defaults to 0; the flag is what separates an assigned 0 from an
   * absent element.
   */
  private boolean serviceAppointmentsDueDateOffsetOrgValue__is_set = false;

  /**
   * Holds any int; no range or sign is enforced here, so negative offsets are stored as given.
   */
  private int serviceAppointmentsDueDateOffsetOrgValue;

  public int getServiceAppointmentsDueDateOffsetOrgValue() {
    return serviceAppointmentsDueDateOffsetOrgValue;
  }

  /**
   * Assigns the int unchecked and raises the flag; for example, setting 0 makes the output carry
   * an explicit 0.
   */
  public void setServiceAppointmentsDueDateOffsetOrgValue(int serviceAppointmentsDueDateOffsetOrgValue) {
    this.serviceAppointmentsDueDateOffsetOrgValue = serviceAppointmentsDueDateOffsetOrgValue;
    this.serviceAppointmentsDueDateOffsetOrgValue__is_set = true;
  }

  /**
   * Reads an optional xsd int with readInt; absence leaves 0 and the flag false.
   */
  protected void setServiceAppointmentsDueDateOffsetOrgValue(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("serviceAppointmentsDueDateOffsetOrgValue", "http://soap.sforce.com/2006/04/metadata", "serviceAppointmentsDueDateOffsetOrgValue", "http://www.w3.org/2001/XMLSchema", "int", 0, 1, true))) {
      setServiceAppointmentsDueDateOffsetOrgValue(__typeMapper.readInt(__in, _lookupTypeInfo("serviceAppointmentsDueDateOffsetOrgValue", "http://soap.sforce.com/2006/04/metadata", "serviceAppointmentsDueDateOffsetOrgValue", "http://www.w3.org/2001/XMLSchema", "int", 0, 1, true), int.class));
    }
  }

  /**
   * Writes the int, autoboxed, with its flag.
   */
  private void writeFieldServiceAppointmentsDueDateOffsetOrgValue(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("serviceAppointmentsDueDateOffsetOrgValue", "http://soap.sforce.com/2006/04/metadata", "serviceAppointmentsDueDateOffsetOrgValue", "http://www.w3.org/2001/XMLSchema", "int", 0, 1, true), serviceAppointmentsDueDateOffsetOrgValue, serviceAppointmentsDueDateOffsetOrgValue__is_set);
  }

  /**
   * Flag for workOrderDurationSource, which is null until assigned.
   */
  private boolean workOrderDurationSource__is_set = false;

  /**
   * A WorkOrderDurationSource typed in the metadata namespace; like the radius unit, it goes
   * through readObject and writeObject rather than a primitive reader.
   */
  private com.sforce.soap.metadata.WorkOrderDurationSource workOrderDurationSource;

  public com.sforce.soap.metadata.WorkOrderDurationSource getWorkOrderDurationSource() {
    return workOrderDurationSource;
  }

  /**
   * Stores the reference, null included, and marks it set.
   */
  public void setWorkOrderDurationSource(com.sforce.soap.metadata.WorkOrderDurationSource workOrderDurationSource) {
    this.workOrderDurationSource = workOrderDurationSource;
    this.workOrderDurationSource__is_set = true;
  }

  /**
   * Casts the readObject result to WorkOrderDurationSource; a different runtime type would make
   * the cast throw ClassCastException here.
   */
  protected void setWorkOrderDurationSource(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("workOrderDurationSource", "http://soap.sforce.com/2006/04/metadata", "workOrderDurationSource", "http://soap.sforce.com/2006/04/metadata", "WorkOrderDurationSource", 0, 1, true))) {
      setWorkOrderDurationSource((com.sforce.soap.metadata.WorkOrderDurationSource)__typeMapper.readObject(__in, _lookupTypeInfo("workOrderDurationSource", "http://soap.sforce.com/2006/04/metadata", "workOrderDurationSource", "http://soap.sforce.com/2006/04/metadata", "WorkOrderDurationSource", 0, 1, true), com.sforce.soap.metadata.WorkOrderDurationSource.class));
    }
  }

  /**
   * Writes the object and flag using the TypeInfo named WorkOrderDurationSource.
   */
  private void writeFieldWorkOrderDurationSource(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("workOrderDurationSource", "http://soap.sforce.com/2006/04/metadata", "workOrderDurationSource", "http://soap.sforce.com/2006/04/metadata", "WorkOrderDurationSource", 0, 1, true), workOrderDurationSource, workOrderDurationSource__is_set);
  }

  /**
   * Stays false until the setter runs, even though the array below is already non-null and empty.
   */
  private boolean workOrderLineItemSearchFields__is_set = false;

  /**
   * A fresh zero-length string array per instance, so the getter never returns null before a
   * setter call.
   */
  private java.lang.String[] workOrderLineItemSearchFields = new java.lang.String[0];

  public java.lang.String[] getWorkOrderLineItemSearchFields() {
    return workOrderLineItemSearchFields;
  }

  /**
   * Keeps the caller's array without copying; null is accepted and flagged as set.
   */
  public void setWorkOrderLineItemSearchFields(java.lang.String[] workOrderLineItemSearchFields) {
    this.workOrderLineItemSearchFields = workOrderLineItemSearchFields;
    this.workOrderLineItemSearchFields__is_set = true;
  }

  /**
   * A repeatable xsd string element (maximum -1). readObject returns a String[] that replaces any
   * array stored before.
   */
  protected void setWorkOrderLineItemSearchFields(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("workOrderLineItemSearchFields", "http://soap.sforce.com/2006/04/metadata", "workOrderLineItemSearchFields", "http://www.w3.org/2001/XMLSchema", "string", 0, -1, true))) {
      setWorkOrderLineItemSearchFields((java.lang.String[])__typeMapper.readObject(__in, _lookupTypeInfo("workOrderLineItemSearchFields", "http://soap.sforce.com/2006/04/metadata", "workOrderLineItemSearchFields", "http://www.w3.org/2001/XMLSchema", "string", 0, -1, true), java.lang.String[].class));
    }
  }

  /**
   * Writes every element of the array through the repeatable TypeInfo, with the flag.
   */
  private void writeFieldWorkOrderLineItemSearchFields(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("workOrderLineItemSearchFields", "http://soap.sforce.com/2006/04/metadata", "workOrderLineItemSearchFields", "http://www.w3.org/2001/XMLSchema", "string", 0, -1, true), workOrderLineItemSearchFields, workOrderLineItemSearchFields__is_set);
  }

  /**
   * Flag for workOrderSearchFields; like the line-item list, an empty default and an explicit
   * empty array differ only here.
   */
  private boolean workOrderSearchFields__is_set = false;

  /**
   * Starts as a new empty array for each instance.
   */
  private java.lang.String[] workOrderSearchFields = new java.lang.String[0];

  public java.lang.String[] getWorkOrderSearchFields() {
    return workOrderSearchFields;
  }

  /**
   * Stores the reference as given; changes the caller makes to the array afterwards are visible
   * here.
   */
  public void setWorkOrderSearchFields(java.lang.String[] workOrderSearchFields) {
    this.workOrderSearchFields = workOrderSearchFields;
    this.workOrderSearchFields__is_set = true;
  }

  /**
   * Last read in loadFields1. A match reads the repeated strings as a String[]; no match leaves
   * the empty default unflagged.
   */
  protected void setWorkOrderSearchFields(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __in.peekTag();

    if (__typeMapper.isElement(__in, _lookupTypeInfo("workOrderSearchFields", "http://soap.sforce.com/2006/04/metadata", "workOrderSearchFields", "http://www.w3.org/2001/XMLSchema", "string", 0, -1, true))) {
      setWorkOrderSearchFields((java.lang.String[])__typeMapper.readObject(__in, _lookupTypeInfo("workOrderSearchFields", "http://soap.sforce.com/2006/04/metadata", "workOrderSearchFields", "http://www.w3.org/2001/XMLSchema", "string", 0, -1, true), java.lang.String[].class));
    }
  }

  /**
   * Writes the string array and flag as the final child element of this record.
   */
  private void writeFieldWorkOrderSearchFields(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    __typeMapper.writeObject(__out, _lookupTypeInfo("workOrderSearchFields", "http://soap.sforce.com/2006/04/metadata", "workOrderSearchFields", "http://www.w3.org/2001/XMLSchema", "string", 0, -1, true), workOrderSearchFields, workOrderSearchFields__is_set);
  }

  /**
   * Wraps the fields in an element whose name the caller supplies, so the same object can be
   * written under different element names while xsi:type still names FieldServiceSettings.
   */
  @Override
  public void write(QName __element, XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    // The start tag uses the caller's QName, and the matching end tag below uses the same one, so
    // the pair always agrees.
    __out.writeStartTag(__element.getNamespaceURI(), __element.getLocalPart());
    // Declares the concrete schema type in the metadata namespace, so a reader expecting the
    // parent Metadata type can still tell which subclass this is.
    __typeMapper.writeXsiType(__out, "http://soap.sforce.com/2006/04/metadata", "FieldServiceSettings");
    // Goes through the overridable writeFields, so the parent's fields come out before this
    // class's.
    this.writeFields(__out, __typeMapper);
    __out.writeEndTag(__element.getNamespaceURI(), __element.getLocalPart());
  }

  /**
   * Parent fields first, then writeFields1; this is the same parent-first order that loadFields
   * reads in, so swapping these two calls would break the element order the readers rely on.
   */
  @Override
  protected void writeFields(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    super.writeFields(__out, __typeMapper);
    writeFields1(__out, __typeMapper);
  }

  /**
   * Consumes this element's start tag, reads the children through loadFields, then consumes the
   * end tag. The xsi:type that write emits is not checked on this path.
   */
  @Override
  public void load(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    __typeMapper.consumeStartTag(__in);
    loadFields(__in, __typeMapper);
    __typeMapper.consumeEndTag(__in);
  }

  /**
   * super.loadFields must run first, so the parent's elements, which come first on the wire, are
   * consumed before loadFields1 starts looking for advancedDataSyncOrgPreference.
   */
  @Override
  protected void loadFields(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    super.loadFields(__in, __typeMapper);
    loadFields1(__in, __typeMapper);
  }

  /**
   * No setup beyond the field initializers: every flag false, primitives at false or 0, strings
   * and object fields null, the three arrays empty, and the cache empty.
   */
  public FieldServiceSettings() {
  }

  /**
   * Builds a bracketed dump: the class label, the parent's toString text, one line per field from
   * toString1, then a closing bracket and a newline. With nothing set, every field still appears,
   * showing its default.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[FieldServiceSettings ");
    sb.append(super.toString());
    toString1(sb);
    sb.append("]\n");
    return sb.toString();
  }

  /**
   * Formats one entry as a space, the name, an equals sign, the value rendered by Verbose.toString
   * in single quotes, and a newline. Primitive fields arrive autoboxed because the parameter is
   * Object.
   */
  private void toStringHelper(StringBuilder sb, String name, Object value) {
    sb.append(' ').append(name).append("='").append(Verbose.toString(value)).append("'\n");
  }

  /**
   * Calls every field writer in one fixed order, which must stay identical to loadFields1. The
   * readers only take the next element when it matches, so if enableBatchWindow were written
   * before enableAdvancedDataSync, setEnableAdvancedDataSync would peek enableBatchWindow, fail to
   * match, and leave its field unset.
   */
  private void writeFields1(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
    writeFieldAdvancedDataSyncOrgPreference(__out, __typeMapper);
    writeFieldApptAssistantExpiration(__out, __typeMapper);
    writeFieldApptAssistantInfoUrl(__out, __typeMapper);
    writeFieldApptAssistantRadiusUnitValue(__out, __typeMapper);
    writeFieldApptAssistantRadiusValue(__out, __typeMapper);
    writeFieldApptAssistantStatus(__out, __typeMapper);
    writeFieldCanPopulateGoogleAddress(__out, __typeMapper);
    writeFieldCanSendAppCenterCrashReports(__out, __typeMapper);
    writeFieldCanStoreMobileAnalytics(__out, __typeMapper);
    writeFieldCanceledDefaultStatus(__out, __typeMapper);
    writeFieldCannotCompleteDefaultStatus(__out, __typeMapper);
    writeFieldCompletedDefaultStatus(__out, __typeMapper);
    writeFieldDeepLinkPublicSecurityKey(__out, __typeMapper);
    writeFieldDispatchedDefaultStatus(__out, __typeMapper);
    writeFieldDoesAllowEditSaForCrew(__out, __typeMapper);
    writeFieldDoesAvlCalcInclOvertime(__out, __typeMapper);
    writeFieldDoesAvlCalcInclPrimOnly(__out, __typeMapper);
    writeFieldDoesShareSaParentWoWithAr(__out, __typeMapper);
    writeFieldDoesShareSaWithAr(__out, __typeMapper);
    writeFieldEnableAdvancedDataSync(__out, __typeMapper);
    writeFieldEnableBatchWindow(__out, __typeMapper);
    writeFieldEnableDocumentBuilder(__out, __typeMapper);
    writeFieldEnableFloatingWorkOrder(__out, __typeMapper);
    writeFieldEnableLsdkMode(__out, __typeMapper);
    writeFieldEnablePopulateWorkOrderAddress(__out, __typeMapper);
    writeFieldEnableStandbyMode(__out, __typeMapper);
    writeFieldEnableWorkOrders(__out, __typeMapper);
    writeFieldEnableWorkPlansAutoGeneration(__out, __typeMapper);
    writeFieldEnableWorkStepManualStatusUpdate(__out, __typeMapper);
    writeFieldEnrouteStatus(__out, __typeMapper);
    writeFieldFieldServiceNotificationsOrgPref(__out, __typeMapper);
    writeFieldFieldServiceOrgPref(__out, __typeMapper);
    writeFieldInProgressDefaultStatus(__out, __typeMapper);
    writeFieldIsGeoCodeSyncEnabled(__out, __typeMapper);
    writeFieldIsLocationHistoryEnabled(__out, __typeMapper);
    writeFieldMobileFeedbackEmails(__out, __typeMapper);
    writeFieldNoneDefaultStatus(__out, __typeMapper);
    writeFieldO2EngineEnabled(__out, __typeMapper);
    writeFieldObjectMappingItem(__out, __typeMapper);
    writeFieldOptimizationServiceAccess(__out, __typeMapper);
    writeFieldOverrideDefaultLwcStyling(__out, __typeMapper);
    writeFieldScheduledDefaultStatus(__out, __typeMapper);
    writeFieldServiceAppointmentsDueDateOffsetOrgValue(__out, __typeMapper);
    writeFieldWorkOrderDurationSource(__out, __typeMapper);
    writeFieldWorkOrderLineItemSearchFields(__out, __typeMapper);
    writeFieldWorkOrderSearchFields(__out, __typeMapper);
  }

  /**
   * Tries each stream setter once, in the same order as writeFields1. Each single-valued setter
   * consumes at most one element, and the three array setters hand their repeated elements to
   * readObject. A setter whose element is not next reads nothing and leaves its field as it was.
   */
  private void loadFields1(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
    setAdvancedDataSyncOrgPreference(__in, __typeMapper);
    setApptAssistantExpiration(__in, __typeMapper);
    setApptAssistantInfoUrl(__in, __typeMapper);
    setApptAssistantRadiusUnitValue(__in, __typeMapper);
    setApptAssistantRadiusValue(__in, __typeMapper);
    setApptAssistantStatus(__in, __typeMapper);
    setCanPopulateGoogleAddress(__in, __typeMapper);
    setCanSendAppCenterCrashReports(__in, __typeMapper);
    setCanStoreMobileAnalytics(__in, __typeMapper);
    setCanceledDefaultStatus(__in, __typeMapper);
    setCannotCompleteDefaultStatus(__in, __typeMapper);
    setCompletedDefaultStatus(__in, __typeMapper);
    setDeepLinkPublicSecurityKey(__in, __typeMapper);
    setDispatchedDefaultStatus(__in, __typeMapper);
    setDoesAllowEditSaForCrew(__in, __typeMapper);
    setDoesAvlCalcInclOvertime(__in, __typeMapper);
    setDoesAvlCalcInclPrimOnly(__in, __typeMapper);
    setDoesShareSaParentWoWithAr(__in, __typeMapper);
    setDoesShareSaWithAr(__in, __typeMapper);
    setEnableAdvancedDataSync(__in, __typeMapper);
    setEnableBatchWindow(__in, __typeMapper);
    setEnableDocumentBuilder(__in, __typeMapper);
    setEnableFloatingWorkOrder(__in, __typeMapper);
    setEnableLsdkMode(__in, __typeMapper);
    setEnablePopulateWorkOrderAddress(__in, __typeMapper);
    setEnableStandbyMode(__in, __typeMapper);
    setEnableWorkOrders(__in, __typeMapper);
    setEnableWorkPlansAutoGeneration(__in, __typeMapper);
    setEnableWorkStepManualStatusUpdate(__in, __typeMapper);
    setEnrouteStatus(__in, __typeMapper);
    setFieldServiceNotificationsOrgPref(__in, __typeMapper);
    setFieldServiceOrgPref(__in, __typeMapper);
    setInProgressDefaultStatus(__in, __typeMapper);
    setIsGeoCodeSyncEnabled(__in, __typeMapper);
    setIsLocationHistoryEnabled(__in, __typeMapper);
    setMobileFeedbackEmails(__in, __typeMapper);
    setNoneDefaultStatus(__in, __typeMapper);
    setO2EngineEnabled(__in, __typeMapper);
    setObjectMappingItem(__in, __typeMapper);
    setOptimizationServiceAccess(__in, __typeMapper);
    setOverrideDefaultLwcStyling(__in, __typeMapper);
    setScheduledDefaultStatus(__in, __typeMapper);
    setServiceAppointmentsDueDateOffsetOrgValue(__in, __typeMapper);
    setWorkOrderDurationSource(__in, __typeMapper);
    setWorkOrderLineItemSearchFields(__in, __typeMapper);
    setWorkOrderSearchFields(__in, __typeMapper);
  }

  /**
   * Prints every field in writer order, whatever its set flag. An unset boolean therefore shows
   * its false default, and in this output it cannot be told apart from an explicit false.
   */
  private void toString1(StringBuilder sb) {
    toStringHelper(sb, "advancedDataSyncOrgPreference", advancedDataSyncOrgPreference);
    toStringHelper(sb, "apptAssistantExpiration", apptAssistantExpiration);
    toStringHelper(sb, "apptAssistantInfoUrl", apptAssistantInfoUrl);
    toStringHelper(sb, "apptAssistantRadiusUnitValue", apptAssistantRadiusUnitValue);
    toStringHelper(sb, "apptAssistantRadiusValue", apptAssistantRadiusValue);
    toStringHelper(sb, "apptAssistantStatus", apptAssistantStatus);
    toStringHelper(sb, "canPopulateGoogleAddress", canPopulateGoogleAddress);
    toStringHelper(sb, "canSendAppCenterCrashReports", canSendAppCenterCrashReports);
    toStringHelper(sb, "canStoreMobileAnalytics", canStoreMobileAnalytics);
    toStringHelper(sb, "canceledDefaultStatus", canceledDefaultStatus);
    toStringHelper(sb, "cannotCompleteDefaultStatus", cannotCompleteDefaultStatus);
    toStringHelper(sb, "completedDefaultStatus", completedDefaultStatus);
    toStringHelper(sb, "deepLinkPublicSecurityKey", deepLinkPublicSecurityKey);
    toStringHelper(sb, "dispatchedDefaultStatus", dispatchedDefaultStatus);
    toStringHelper(sb, "doesAllowEditSaForCrew", doesAllowEditSaForCrew);
    toStringHelper(sb, "doesAvlCalcInclOvertime", doesAvlCalcInclOvertime);
    toStringHelper(sb, "doesAvlCalcInclPrimOnly", doesAvlCalcInclPrimOnly);
    toStringHelper(sb, "doesShareSaParentWoWithAr", doesShareSaParentWoWithAr);
    toStringHelper(sb, "doesShareSaWithAr", doesShareSaWithAr);
    toStringHelper(sb, "enableAdvancedDataSync", enableAdvancedDataSync);
    toStringHelper(sb, "enableBatchWindow", enableBatchWindow);
    toStringHelper(sb, "enableDocumentBuilder", enableDocumentBuilder);
    toStringHelper(sb, "enableFloatingWorkOrder", enableFloatingWorkOrder);
    toStringHelper(sb, "enableLsdkMode", enableLsdkMode);
    toStringHelper(sb, "enablePopulateWorkOrderAddress", enablePopulateWorkOrderAddress);
    toStringHelper(sb, "enableStandbyMode", enableStandbyMode);
    toStringHelper(sb, "enableWorkOrders", enableWorkOrders);
    toStringHelper(sb, "enableWorkPlansAutoGeneration", enableWorkPlansAutoGeneration);
    toStringHelper(sb, "enableWorkStepManualStatusUpdate", enableWorkStepManualStatusUpdate);
    toStringHelper(sb, "enrouteStatus", enrouteStatus);
    toStringHelper(sb, "fieldServiceNotificationsOrgPref", fieldServiceNotificationsOrgPref);
    toStringHelper(sb, "fieldServiceOrgPref", fieldServiceOrgPref);
    toStringHelper(sb, "inProgressDefaultStatus", inProgressDefaultStatus);
    toStringHelper(sb, "isGeoCodeSyncEnabled", isGeoCodeSyncEnabled);
    toStringHelper(sb, "isLocationHistoryEnabled", isLocationHistoryEnabled);
    toStringHelper(sb, "mobileFeedbackEmails", mobileFeedbackEmails);
    toStringHelper(sb, "noneDefaultStatus", noneDefaultStatus);
    toStringHelper(sb, "o2EngineEnabled", o2EngineEnabled);
    toStringHelper(sb, "objectMappingItem", objectMappingItem);
    toStringHelper(sb, "optimizationServiceAccess", optimizationServiceAccess);
    toStringHelper(sb, "overrideDefaultLwcStyling", overrideDefaultLwcStyling);
    toStringHelper(sb, "scheduledDefaultStatus", scheduledDefaultStatus);
    toStringHelper(sb, "serviceAppointmentsDueDateOffsetOrgValue", serviceAppointmentsDueDateOffsetOrgValue);
    toStringHelper(sb, "workOrderDurationSource", workOrderDurationSource);
    toStringHelper(sb, "workOrderLineItemSearchFields", workOrderLineItemSearchFields);
    toStringHelper(sb, "workOrderSearchFields", workOrderSearchFields);
  }
}
