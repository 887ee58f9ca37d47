package org.mule.extension.salesforce.internal.service.citizen;

import com.garletia.connectors.commons.template.service.ConnectorService;

import java.io.InputStream;
import java.util.Map;

import org.mule.extension.salesforce.api.citizen.BinaryFile;
import org.mule.extension.salesforce.api.composer.Behavior;
import org.mule.extension.salesforce.internal.operation.citizen.SimpleResult;
import org.mule.extension.salesforce.internal.operation.citizen.SimpleUpsertResult;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.api.el.MuleExpressionLanguage;
import org.mule.runtime.api.transformation.TransformationService;

/**
 * Operations for working with Salesforce Citizens.
 *
 */
public interface CitizenService extends ConnectorService {

  /**
   * Uploads a file and attaches it to an existing object in Salesforce.
   *
   * @param parentId             ID in Salesforce of the object to which the file will be attached
   * @param fileProperties       contains the properties of the file to upload
   * @param fileContent          A {@link InputStream} with the file content to be uploaded.
   * @param additionalProperties optional custom fields and their values for the file that's being uploaded
   * @param readTimeoutParams
   * @param expressionLanguage
   * @param transformationService
   * @return {@link SimpleResult} with information about the attachment created in Salesforce
   */
  SimpleResult uploadFile(String parentId, Map<String, Object> fileProperties, InputStream fileContent,
                          Map<String, Object> additionalProperties, ReadTimeoutParams readTimeoutParams,
                          MuleExpressionLanguage expressionLanguage, TransformationService transformationService);

  /**
   * Downloads a file.
   *
   * @param fileType              The type of file. Possible values are: ContentVersion|Document|Attachment
   * @param id                    The ID in Salesforce of the file to download.
   * @param versionProperties     If downloading a ContentVersion, this contains the properties of the version to download.
   * @param readTimeoutParams
   * @param expressionLanguage
   * @param transformationService
   * @return File wrapper with file download information and response stream
   */
  BinaryFile downloadFile(String fileType, String id, Map<String, Object> versionProperties, ReadTimeoutParams readTimeoutParams,
                          MuleExpressionLanguage expressionLanguage, TransformationService transformationService);

  /**
   * Create a record in Salesforce.
   *
   * @param sObjectName      the name of the type of object to create.
   * @param attributeValues  Attribute values of the sObject, as a Map, with name/value pairs. Key should be an attribute name and
   *                         value the attribute value. References to other sObjects can be created using the following format:
   *                         relationshipName/referencedOriginId: referencedOriginIdValue.
   * @param additionalFields Optional custom fields and their values for the record that will be created, as a Map, with
   *                         name/value pairs. Key should be an attribute name and value the attribute value. References to other
   *                         sObjects can be created using the following format:
   *                         relationshipName/referencedOriginId: referencedOriginIdValue.
   * @param readTimeoutParams
   * @return A {@link SimpleResult} with the information about the created record in Salesforce.
   */
  SimpleResult createRecord(String sObjectName, Map<String, Object> attributeValues, Map<String, Object> additionalFields,
                            ReadTimeoutParams readTimeoutParams);

  /**
   * Update a record in Salesforce.
   *
   * @param objectType      name of the type of the sObject to update
   * @param objectId        Salesforce ID of the object that will be updated.
   * @param additionalProps Optional field values to update, as a Map, with name/value pairs. Key should be an attribute name and
   *                        value the attribute value.
   * @param readTimeoutParams
   * @param behaviour
   * @return {@link SimpleResult} with the information about the updated record in Salesforce.
   */
  SimpleResult updateRecord(String objectType, Map<String, Object> objectId, Map<String, Object> additionalProps,
                            ReadTimeoutParams readTimeoutParams, Behavior behaviour);

  /**
   * Upsert a record in Salesforce, matching on the given field.
   *
   * @return {@link SimpleUpsertResult} with the information about the upserted record in Salesforce.
   */
  SimpleUpsertResult upsertRecord(String objectType, String fieldName, Map<String, Object> recordId,
                                  Map<String, Object> additionalProps, ReadTimeoutParams readTimeoutParams, Behavior behaviour);

  /**
   * Delete a record from Salesforce.
   *
   * @param objectType
   * @param recordId             the value of the external ID field that will be deleted.
   * @param readTimeoutParams
   * @return {@link SimpleResult} with the information about the deleted record in Salesforce.
   */
  SimpleResult deleteRecord(String objectType, Map<String, Object> recordId, ReadTimeoutParams readTimeoutParams);

}
