/*
 * Converts a list of metadata-API FileProperties into the connector's FileProperties objects, one
 * per input element and in the same order. Names and IDs are copied, the two timestamps go through
 * MappingUtil.calendarToLocalDateTime, and the manageable state is matched by name through
 * EnumMapper. A null or empty input yields an empty list.
 */
package org.mule.extension.salesforce.internal.mapper;

import com.sforce.soap.metadata.FileProperties;
import com.sforce.soap.metadata.ManageableState;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class FilePropertiesMapper {

  public List<org.mule.extension.salesforce.api.metadata.FileProperties> map(List<FileProperties> filesPropertiesFromSalesforce) {
    List<org.mule.extension.salesforce.api.metadata.FileProperties> filesProperties = new ArrayList<>();

    // CollectionUtils.isEmpty is true for both null and empty lists, so in either case the method
    // returns the new empty ArrayList rather than null.
    if (!CollectionUtils.isEmpty(filesPropertiesFromSalesforce)) {
      for (FileProperties filePropertiesFromSalesforce : filesPropertiesFromSalesforce) {
        org.mule.extension.salesforce.api.metadata.FileProperties filePropertiesExposedToClient =
                new org.mule.extension.salesforce.api.metadata.FileProperties();

        // Mapping the fields of the FileProperties.
        filePropertiesExposedToClient.setCreatedBy(filePropertiesFromSalesforce.getCreatedById());
        filePropertiesExposedToClient.setCreatedByName(filePropertiesFromSalesforce.getCreatedByName());
        // createdDate is set with the converted value itself, while lastModifiedDate below is
        // turned into text after conversion.
        filePropertiesExposedToClient.setCreatedDate(MappingUtil
                .calendarToLocalDateTime(filePropertiesFromSalesforce.getCreatedDate()));
        filePropertiesExposedToClient.setFileName(filePropertiesFromSalesforce.getFileName());
        filePropertiesExposedToClient.setFullName(filePropertiesFromSalesforce.getFullName());
        filePropertiesExposedToClient.setId(filePropertiesFromSalesforce.getId());
        filePropertiesExposedToClient.setLastModifiedById(filePropertiesFromSalesforce.getLastModifiedById());
        filePropertiesExposedToClient.setLastModifiedByName(filePropertiesFromSalesforce.getLastModifiedByName());
        // ISO_DATE_TIME renders the converted value as date, a T, then time with seconds and any
        // non-zero fraction; no offset or zone is written, since a LocalDateTime carries none.
        filePropertiesExposedToClient
                .setLastModifiedDate(MappingUtil.calendarToLocalDateTime(filePropertiesFromSalesforce.getLastModifiedDate())
                        .format(DateTimeFormatter.ISO_DATE_TIME));

        // A new EnumMapper is built on every iteration, rebuilding the EnumSet of client states
        // each time.
        EnumMapper<ManageableState, org.mule.extension.salesforce.api.metadata.FileProperties.ManageableState> manageableStateEnumMapper =
                new EnumMapper<>(org.mule.extension.salesforce.api.metadata.FileProperties.ManageableState.class);
        // Matching is by name ignoring case; a null state, or one with no client counterpart,
        // leaves manageableState null.
        filePropertiesExposedToClient.setManageableState(manageableStateEnumMapper
                .map(filePropertiesFromSalesforce.getManageableState()));
        
        filePropertiesExposedToClient.setNamespacePrefix(filePropertiesFromSalesforce.getNamespacePrefix());
        filePropertiesExposedToClient.setType(filePropertiesFromSalesforce.getType());

        filesProperties.add(filePropertiesExposedToClient);
      }

    }

    return filesProperties;
  }
}
