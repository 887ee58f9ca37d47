package org.mule.extension.salesforce.internal.service;

import com.garletia.connectors.commons.template.service.ConnectorService;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.extension.salesforce.api.metadata.DeployMetadataRequest;
import org.mule.extension.salesforce.api.metadata.DescribeGlobalResult;
import org.mule.extension.salesforce.api.metadata.DescribeMetadataResult;
import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.api.metadata.FileProperties;
import org.mule.extension.salesforce.api.metadata.MetadataResult;
import org.mule.extension.salesforce.api.metadata.UpsertMetadataResult;
import org.mule.extension.salesforce.internal.metadata.util.enums.MetadataOperationType;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;

/**
 * Service class to handle all the Metadata logic.
 *
 */
public interface MetadataService extends ConnectorService {

  /**
   * Returns the metadata describe information for the specified object
   * 
   * @param type Type of the object to retrieve information from
   * @return Type description
   */
  DescribeSObjectResult describeSObject(String type, Map<String, Object> customHeaders, ReadTimeoutParams readTimeout);

  /**
   * Returns the metadata describe information for the specified objects
   * 
   * @param typeList list of SObjects to describe
   * @return list of Type descriptions
   */
  List<DescribeSObjectResult> describeSObjects(Set<String> typeList, Map<String, Object> customHeaders,
                                               ReadTimeoutParams readTimeout);

  /**
   * Returns a list of all SObjects available in the org.
   * 
   * @return list of available SObjects
   */
  DescribeGlobalResult describeGlobal(Map<String, Object> customHeaders, ReadTimeoutParams readTimeout);

  /**
   * Create and update metadata of the specified sObject/s.
   * 
   * @param type Type of the object to use
   * @param metadata Metadata to be created/updated
   * @param metadataOperation Metadata operation to use
   * @return Result of the metadata operation
   */
  List<MetadataResult> createUpdateMetadata(String type, List<Map<String, Object>> metadata,
                                            MetadataOperationType metadataOperation, Map<String, Object> customHeaders,
                                            ReadTimeoutParams readTimeout);

  /**
   * Deploys a .zip file containing the attributes for the specified objects to Salesforce.
   * 
   * @param deployMetadataDto contains all the required information to deploy a .zip file containing the metadata for the
   *        specified objects.
   */
  void deployMetadata(DeployMetadataRequest deployMetadataDto, Map<String, Object> headers, ReadTimeoutParams readTimeout);

  /**
   * Deletes the list of custom metadata objects of the specified types Delete metadata of a sObject
   * 
   * @param type Type of the object to use
   * @param fullNames list of full names of each object metadata to delete
   * @return Result of the delete operation
   */
  List<MetadataResult> deleteMetadata(String type, List<String> fullNames, Map<String, Object> customHeaders,
                                      ReadTimeoutParams readTimeout);

  /**
   * Describes all the metadata objects available in the target Salesforce organization using the metadata WSDL.
   *
   * @return all the metadata objects available in the target organization
   */
  DescribeMetadataResult describeMetadata(Map<String, Object> customHeaders, ReadTimeoutParams readTimeout);

  /**
   * Creates and updates custom metadata objects for objects defined using Custom MetadataTypes of the same type.
   *
   * @param type Type of the object to use
   * @param upsertMetaData list of custom metadata objects to upsert by type of Salesforce object.
   * @return result of the metadata operation in the UpsertMetadataResult object.
   */
  List<UpsertMetadataResult> upsertMetadata(String type, List<Map<String, Object>> upsertMetaData,
                                            Map<String, Object> customHeaders, ReadTimeoutParams readTimeout);

  /**
   * Renames a metadata object in your organization.
   * 
   * @param type object type
   * @param oldFullName old API full name of object
   * @param newFullName new API full name of object
   * @return result of the metadata operation in the MetadataResult object.
   */
  MetadataResult renameMetadata(String type, String oldFullName, String newFullName, Map<String, Object> customHeaders,
                                ReadTimeoutParams readTimeout);

  /**
   * Reads metadata objects of the specified type and full name.
   *
   * @param type Type of the object to use
   * @param fullNames Full names of object to query metadata
   * @return Metadata of the object built based upon connection information
   */
  List<Map<String, Object>> readMetadata(String type, List<String> fullNames, Map<String, Object> customHeaders,
                                         ReadTimeoutParams readTimeout);

  /**
   * Retrieves a list of available metadata components for the specified object type.
   * 
   * @param type Metadata type to retrieve
   * @return list of the requested metadata objects
   */
  List<FileProperties> listMetadata(String type, Map<String, Object> customHeaders, ReadTimeoutParams readTimeout);

  /**
   * Retrieves a set of metadata files that are specified in either a packageNames list, or a set of fileNames.
   *
   * @param packageNames list of packages to retrieve metadata from
   * @param fileNames files to retrieve
   * @param inputStream input content of the retrieve request
   * @return {@link InputStream} containing the result zip file of the retrieve operation
   */
  InputStream retrieveMetadata(List<String> packageNames, List<String> fileNames, InputStream inputStream,
                               Map<String, Object> customHeaders, ReadTimeoutParams readTimeout);
}
