/*
 * Describes new or updated records for each ObjectSubType with hand-built XML types rather than
 * WSDL lookups, so it needs no connection. getOutputType wraps one required field, "Worker" or
 * "Job_Requisition", whose value is a flat object of string, boolean, date, number and object
 * fields. Addresses, email addresses and the supervisory organization chain are repeated nested
 * objects, and their child keys carry the namespace prefix. Private helpers either add a field to
 * a given builder or build a standalone nested type. typeReference, an object with a single ID
 * string, is the shared leaf of all the nested types.
 */
package com.garletia.connector.workday.extension.internal.metadata.sidecar;

import static java.util.stream.Collectors.toSet;
import static org.mule.metadata.api.builder.BaseTypeBuilder.create;
import static org.mule.metadata.api.model.MetadataFormat.XML;
import static org.mule.runtime.api.metadata.MetadataKeyBuilder.newKey;

import com.garletia.connector.workday.extension.internal.model.ObjectSubType;

import java.util.Arrays;
import java.util.Set;

import org.mule.metadata.api.builder.BooleanTypeBuilder;
import org.mule.metadata.api.builder.DateTypeBuilder;
import org.mule.metadata.api.builder.NumberTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.builder.StringTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;
import org.mule.runtime.api.metadata.resolving.TypeKeysResolver;

/**
 * Resolves the output metadata of new or updated records for each {@link ObjectSubType}.
 */
public class NewOrUpdatedRecordsMetadataResolver implements TypeKeysResolver, OutputTypeResolver<String> {

  /**
   * Namespace written in the "{namespace}localName" form. It is prepended to the keys of nested
   * fields only; the record's own top-level fields stay unqualified.
   */
  public static final String URN_COM_WORKDAY_BSVC = "{urn:com.workday/bsvc}";

  @Override
  public MetadataType getOutputType(MetadataContext context, String key) {
    // Enum valueOf throws IllegalArgumentException for names that match no constant. Keys from
    // getKeys always match.
    ObjectSubType objectSubType = ObjectSubType.valueOf(key);
    // A subtype handled by neither branch gets this builder back unchanged: an empty object type
    // with no id.
    ObjectTypeBuilder baseObjectBuilder = create(MetadataFormat.XML).objectType();

    // Worker fields are added in order. Email_Addresses, Job_Addresses, Personal_Addresses and
    // Supervisory_Organization_Chain become repeated nested objects, and the other fields are
    // scalars.
    if (ObjectSubType.WORKERS.equals(objectSubType)) {
      ObjectTypeBuilder workerTypeBuilder = create(XML).objectType();
      addStringType(workerTypeBuilder, "Worker_First_Name");
      addStringType(workerTypeBuilder, "Worker_Last_Name");
      addStringType(workerTypeBuilder, "Worker_Id");
      addBooleanType(workerTypeBuilder, "Worker_Status");
      addDateType(workerTypeBuilder, "Resignation_Date");
      addBooleanType(workerTypeBuilder, "Retired");
      addBooleanType(workerTypeBuilder, "Terminated");
      addDateType(workerTypeBuilder, "Termination_Date");
      addStringType(workerTypeBuilder, "Termination_Reason");
      addDateType(workerTypeBuilder, "Date_Of_Birth");
      addStringType(workerTypeBuilder, "Business_Title");
      addStringType(workerTypeBuilder, "Email_Address");
      addEmailAddress(workerTypeBuilder, "Email_Addresses");
      addStringType(workerTypeBuilder, "Phone_Number");
      addStringType(workerTypeBuilder, "Address");
      addAddress(workerTypeBuilder, "Job_Addresses");
      addAddress(workerTypeBuilder, "Personal_Addresses");
      addStringType(workerTypeBuilder, "Country");
      addStringType(workerTypeBuilder, "Position_Title");
      addStringType(workerTypeBuilder, "Position_Id");
      addDateType(workerTypeBuilder, "Position_Start_Date");
      addDateType(workerTypeBuilder, "Hire_Date");
      addStringType(workerTypeBuilder, "Supervisory_Organization");
      addSupervisoryOrganizationChain(workerTypeBuilder, "Supervisory_Organization_Chain");
      addStringType(workerTypeBuilder, "Worker_Type");
      addStringType(workerTypeBuilder, "Position_Time_Type");
      addNumberType(workerTypeBuilder, "Scheduled_Weekly_Hours");

      baseObjectBuilder = baseObjectBuilder.id("Worker");
      // The record itself is marked required, while its inner fields are not.
      baseObjectBuilder.addField().key("Worker").value(workerTypeBuilder).required();
    } else if (ObjectSubType.JOB_REQUISITIONS.equals(objectSubType)) {
      ObjectTypeBuilder requisitionTypeBuilder = create(XML).objectType();
      addStringType(requisitionTypeBuilder, "Job_Requisition_Id");
      addStringType(requisitionTypeBuilder, "Job_Title");
      addStringType(requisitionTypeBuilder, "Job_Summary");
      addStringType(requisitionTypeBuilder, "Job_Description");
      addBooleanType(requisitionTypeBuilder, "Do_Not_Send_To_Recruiting_System");
      addNumberType(requisitionTypeBuilder, "Positions_Available");
      addBooleanType(requisitionTypeBuilder, "Confidential_Requisition");
      addDateType(requisitionTypeBuilder, "Recruiting_Start_Date");
      addDateType(requisitionTypeBuilder, "Target_Hire_Date");
      addStringType(requisitionTypeBuilder, "Job_Profile_Reference");
      addStringType(requisitionTypeBuilder, "Worker_Type");
      addStringType(requisitionTypeBuilder, "Primary_Location");
      addStringType(requisitionTypeBuilder, "Position_Time_Type");
      addStringType(requisitionTypeBuilder, "Employee_Contract_Type");
      addNumberType(requisitionTypeBuilder, "Scheduled_Weekly_Hours");
      addStringType(requisitionTypeBuilder, "Work_Shift");
      addStringType(requisitionTypeBuilder, "Responsibility_Profile");
      // addObjectType adds an object field with no child fields, so these requirement groups carry
      // no declared structure.
      addObjectType(requisitionTypeBuilder, "Competency_Requirements");
      addObjectType(requisitionTypeBuilder, "Work_Experience_Requirements");
      addObjectType(requisitionTypeBuilder, "Education_Requirements");
      addObjectType(requisitionTypeBuilder, "Certification_Requirements");
      addObjectType(requisitionTypeBuilder, "Skills_Requirements");
      addObjectType(requisitionTypeBuilder, "Language_Requirements");
      addObjectType(requisitionTypeBuilder, "Training_Requirements");
      addStringType(requisitionTypeBuilder, "Supervisory_Organization_Id");
      addStringType(requisitionTypeBuilder, "Role_Id");
      addDateType(requisitionTypeBuilder, "Effective_Date");
      addStringType(requisitionTypeBuilder, "File_Name");

      baseObjectBuilder.id("Job_Requisition");
      // Like the Worker branch, the output has a single required field, here keyed
      // "Job_Requisition".
      baseObjectBuilder.addField().key("Job_Requisition").value(requisitionTypeBuilder).required();
    }

    return baseObjectBuilder.build();
  }

  @Override
  public Set<MetadataKey> getKeys(MetadataContext context) {
    // One key per ObjectSubType constant, named exactly as the constant.
    return Arrays.stream(ObjectSubType.values())
        .map(type -> newKey(type.name()).build())
        .collect(toSet());
  }

  @Override
  public String getResolverName() {
    return getCategoryName();
  }

  @Override
  public String getCategoryName() {
    return "NewOrUpdatedRecords";
  }

  /**
   * The scalar helpers return the value builder for further refinement, though every call in this
   * class ignores it and keeps the default type.
   */
  private StringTypeBuilder addStringType(ObjectTypeBuilder objectTypeBuilder, String key) {
    return objectTypeBuilder.addField().key(key).value().stringType();
  }

  private BooleanTypeBuilder addBooleanType(ObjectTypeBuilder objectTypeBuilder, String key) {
    return objectTypeBuilder.addField().key(key).value().booleanType();
  }

  private NumberTypeBuilder addNumberType(ObjectTypeBuilder objectTypeBuilder, String key) {
    return objectTypeBuilder.addField().key(key).value().numberType();
  }

  private DateTypeBuilder addDateType(ObjectTypeBuilder objectTypeBuilder, String key) {
    return objectTypeBuilder.addField().key(key).value().dateType();
  }

  /**
   * Returns the nested object builder so fields could be added, but callers here leave it empty.
   */
  private ObjectTypeBuilder addObjectType(ObjectTypeBuilder objectTypeBuilder, String key) {
    return objectTypeBuilder.addField().key(key).value().objectType();
  }

  /**
   * Adds a repeated field, that is a list of entries. Each entry holds the email text, a comment,
   * usage data, a reference and an ID, all under namespaced keys.
   */
  private void addEmailAddress(ObjectTypeBuilder objectTypeBuilder, String key) {
    ObjectTypeBuilder emailAddresses = objectTypeBuilder.addField().key(key).repeated(true).value().objectType();
    emailAddresses.addField().key(URN_COM_WORKDAY_BSVC + "Email_Address").value().stringType();
    emailAddresses.addField().key(URN_COM_WORKDAY_BSVC + "Email_Comment").value().stringType();
    emailAddresses.addField().key(URN_COM_WORKDAY_BSVC + "Usage_Data").value(usageData());
    emailAddresses.addField().key(URN_COM_WORKDAY_BSVC + "Email_Reference").value(typeReference());
    emailAddresses.addField().key(URN_COM_WORKDAY_BSVC + "ID").value().stringType();
  }

  /**
   * Builds a fresh type on each call: type data plus two references and a comment string. It is
   * shared by email addresses and addresses.
   */
  private MetadataType usageData() {
    ObjectTypeBuilder usageData = create(XML).objectType();
    usageData.addField().key(URN_COM_WORKDAY_BSVC + "Type_Data").value(typeData());
    usageData.addField().key(URN_COM_WORKDAY_BSVC + "Use_For_Reference").value(typeReference());
    usageData.addField().key(URN_COM_WORKDAY_BSVC + "Use_For_Tenanted_Reference").value(typeReference());
    usageData.addField().key(URN_COM_WORKDAY_BSVC + "Comments").value().stringType();

    return usageData.build();
  }

  /**
   * Wraps one Type_Reference, making Usage_Data two levels deep before the ID string is reached.
   */
  private MetadataType typeData() {
    ObjectTypeBuilder typeData = create(XML).objectType();
    typeData.addField().key(URN_COM_WORKDAY_BSVC + "Type_Reference").value(typeReference());

    return typeData.build();
  }

  /**
   * Shared leaf type holding a single namespaced ID string. Each call builds a separate instance.
   */
  private MetadataType typeReference() {
    ObjectTypeBuilder typeReference = create(XML).objectType();
    typeReference.addField().key(URN_COM_WORKDAY_BSVC + "ID").value().stringType();

    return typeReference.build();
  }

  /**
   * Each chain entry has organization and manager references plus a manager object. The field is
   * repeated, so a worker can list many entries.
   */
  private void addSupervisoryOrganizationChain(ObjectTypeBuilder objectTypeBuilder, String key) {
    ObjectTypeBuilder supervisoryOrganizationChain =
        objectTypeBuilder.addField().key(key).repeated(true).value().objectType();
    supervisoryOrganizationChain.addField().key(URN_COM_WORKDAY_BSVC + "Organization_Reference").value(typeReference());
    supervisoryOrganizationChain.addField().key(URN_COM_WORKDAY_BSVC + "Manager_Reference").value(typeReference());
    supervisoryOrganizationChain.addField().key(URN_COM_WORKDAY_BSVC + "Manager").value(manager());
  }

  /**
   * The manager object pairs a worker reference with a descriptor string.
   */
  private MetadataType manager() {
    ObjectTypeBuilder manager = create(XML).objectType();
    manager.addField().key(URN_COM_WORKDAY_BSVC + "Worker_Reference").value(typeReference());
    manager.addField().key(URN_COM_WORKDAY_BSVC + "Worker_Descriptor").value().stringType();

    return manager.build();
  }

  /**
   * Used for both Job_Addresses and Personal_Addresses, so both share this structure. Each
   * repeated entry has country, city and region references, plain address text fields, usage data,
   * a day count and its own reference and ID.
   */
  private void addAddress(ObjectTypeBuilder objectTypeBuilder, String parentKey) {
    ObjectTypeBuilder address = objectTypeBuilder.addField().key(parentKey).repeated(true).value().objectType();
    address.addField().key(URN_COM_WORKDAY_BSVC + "Country_Reference").value(typeReference());
    address.addField().key(URN_COM_WORKDAY_BSVC + "Last_Modified").value().dateType();
    address.addField().key(URN_COM_WORKDAY_BSVC + "Address_Line_Data").value().stringType();
    address.addField().key(URN_COM_WORKDAY_BSVC + "Municipality").value().stringType();
    address.addField().key(URN_COM_WORKDAY_BSVC + "Country_City_Reference").value(typeReference());
    address.addField().key(URN_COM_WORKDAY_BSVC + "Submunicipality_Data").value().stringType();
    address.addField().key(URN_COM_WORKDAY_BSVC + "Country_Region_Reference").value(typeReference());
    address.addField().key(URN_COM_WORKDAY_BSVC + "Country_Region_Descriptor").value().stringType();
    address.addField().key(URN_COM_WORKDAY_BSVC + "Subregion_Data").value().stringType();
    address.addField().key(URN_COM_WORKDAY_BSVC + "Postal_Code").value().stringType();
    address.addField().key(URN_COM_WORKDAY_BSVC + "Usage_Data").value(usageData());
    address.addField().key(URN_COM_WORKDAY_BSVC + "Number_of_Days").value().numberType();
    address.addField().key(URN_COM_WORKDAY_BSVC + "Municipality_Local").value().stringType();
    address.addField().key(URN_COM_WORKDAY_BSVC + "Address_Reference").value(typeReference());
    address.addField().key(URN_COM_WORKDAY_BSVC + "Address_ID").value().stringType();
  }
}
