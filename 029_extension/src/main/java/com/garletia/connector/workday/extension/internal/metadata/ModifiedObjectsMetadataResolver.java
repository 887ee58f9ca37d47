/*
 * Resolves Mule metadata keys and output types for the "ModifiedObjects" category. Its keys are
 * the names of the ObjectType constants. For a key, getOutputType picks an XML type id and a field
 * name. It then reads the WSDL output body of that constant's operation through a
 * WorkdayMetadataRetriever and drills into the first field under Response_Data. That field's type
 * is wrapped in a new object with one field. The retriever reads WSDL locations from the context's
 * connection, so output resolution needs a connection while key listing does not.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import static java.util.stream.Collectors.toSet;
import static org.mule.metadata.api.builder.BaseTypeBuilder.create;
import static org.mule.runtime.api.metadata.resolving.FailureCode.RESOURCE_UNAVAILABLE;

import com.garletia.connector.workday.extension.internal.model.ObjectType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeyBuilder;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;
import org.mule.runtime.api.metadata.resolving.TypeKeysResolver;

public class ModifiedObjectsMetadataResolver implements TypeKeysResolver, OutputTypeResolver<String> {

  private static final String RESPONSE_DATA = "Response_Data";

  @Override
  public MetadataType getOutputType(MetadataContext context, String key) throws ConnectionException, MetadataResolvingException {
    // Enum valueOf throws IllegalArgumentException for a name that matches no constant, before the
    // switch runs. The default branch is therefore reached only by constants that are not listed
    // here.
    final ObjectType objectType = ObjectType.valueOf(key);

    String objectId;
    String objectKey;

    // Chooses the id of the returned type and the key of its single field. For example, WORKERS
    // gives the id "WorkerType" and a field named "Worker".
    switch (objectType) {
      case JOB_PROFILES:
        objectId = "Job_Profile_Get_DataType";
        objectKey = "Job_Profile";
        break;
      case WORKERS:
        objectId = "WorkerType";
        objectKey = "Worker";
        break;
      case POSITIONS:
        objectId = "Position_RestrictionType";
        objectKey = "Position";
        break;
      case EVERGREEN_REQUISITIONS:
        objectId = "Evergreen_Job_RequisitionType";
        objectKey = "Evergreen_Job_Requisition";
        break;
      case JOB_REQUISITIONS:
        objectId = "Job_RequisitionType";
        objectKey = "Job_Requisition";
        break;
      default:
        throw new MetadataResolvingException("Unknown key: " + key, FailureCode.INVALID_METADATA_KEY);
    }

    // A new retriever is built on every call, so the WSDL is parsed again for each resolution.
    final WorkdayMetadataRetriever retriever = new WorkdayMetadataRetriever(objectType.getService());
    final MetadataType operationMetadata = retriever.getOutputMetadata(context, ObjectType.valueOf(key).getOperation());

    // Assumes the output body is a DefaultObjectType whose field list is an ArrayList, and takes
    // its first field as the response wrapper. Another shape fails with ClassCastException, and an
    // empty list fails with IndexOutOfBoundsException.
    final ObjectFieldType responseMetadataWrapper =
        ((ArrayList<ObjectFieldType>) ((DefaultObjectType) operationMetadata).getFields()).get(0);
    // If the wrapper has no Response_Data field, this throws MetadataResolvingException with
    // RESOURCE_UNAVAILABLE.
    final DefaultObjectType responseDataMetadata =
        ((DefaultObjectType) ((DefaultObjectType) responseMetadataWrapper.getValue()).getFieldByName(RESPONSE_DATA)
            .orElseThrow(() -> new MetadataResolvingException("Illegal state - No metadata for the first field.",
                                                              RESOURCE_UNAVAILABLE))
            .getValue());

    // The first field inside Response_Data is taken as the record type exposed to callers.
    final MetadataType metadataType = ((ArrayList<ObjectFieldType>) responseDataMetadata.getFields()).get(0).getValue();
    ObjectTypeBuilder baseObjectBuilder = create(MetadataFormat.XML).objectType();
    baseObjectBuilder = baseObjectBuilder.id(objectId);
    // The record type becomes the value of the single named field, for example "Job_Profile" for
    // JOB_PROFILES.
    baseObjectBuilder.addField().key(objectKey).value(metadataType);
    return baseObjectBuilder.build();
  }

  @Override
  public Set<MetadataKey> getKeys(MetadataContext context) {
    // Builds one key per constant, named exactly as the constant, so getOutputType's valueOf
    // accepts every key returned here.
    return Arrays.stream(ObjectType.values())
        .map(type -> MetadataKeyBuilder.newKey(type.name()).build())
        .collect(toSet());
  }

  @Override
  public String getResolverName() {
    // The resolver name and the category name are the same string.
    return getCategoryName();
  }

  @Override
  public String getCategoryName() {
    return "ModifiedObjects";
  }
}
