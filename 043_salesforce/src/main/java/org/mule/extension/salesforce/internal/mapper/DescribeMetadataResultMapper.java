/*
 * Converts the metadata API's describe-metadata response into the connector's
 * DescribeMetadataResult. The public map copies the organization namespace and the partial-save
 * and test-required flags, then passes each metadata object in the array to the private overload,
 * which copies child XML names, directory name, folder and meta-file flags, suffix and XML name.
 * Output order follows the input array.
 */
package org.mule.extension.salesforce.internal.mapper;

import java.util.ArrayList;
import java.util.List;

import org.mule.extension.salesforce.api.metadata.DescribeMetadataResult;
import org.mule.extension.salesforce.api.metadata.DescribeMetadataResult.DescribeMetadataObject;

public class DescribeMetadataResultMapper {

  public DescribeMetadataResult map(com.sforce.soap.metadata.DescribeMetadataResult describeMetadataResultFromSalesforce) {
    DescribeMetadataResult describeMetadataResultExposedToClient = new DescribeMetadataResult();
    describeMetadataResultExposedToClient.setOrganizationNamespace(describeMetadataResultFromSalesforce.getOrganizationNamespace());
    describeMetadataResultExposedToClient.setPartialSaveAllowed(describeMetadataResultFromSalesforce.isPartialSaveAllowed());
    describeMetadataResultExposedToClient.setTestRequired(describeMetadataResultFromSalesforce.isTestRequired());
    List<DescribeMetadataObject> describeMetadataObjects = new ArrayList<>();
    // There is no null check, so a null metadata-object array throws a NullPointerException; an
    // empty array yields an empty list.
    for (com.sforce.soap.metadata.DescribeMetadataObject describeMetadataObjectFromSalesforce : describeMetadataResultFromSalesforce
        .getMetadataObjects()) {
      // Resolves to the private overload by argument type, not back to this method.
      describeMetadataObjects.add(map(describeMetadataObjectFromSalesforce));
    }
    describeMetadataResultExposedToClient.setMetadataObjects(describeMetadataObjects);
    return describeMetadataResultExposedToClient;
  }

  private DescribeMetadataObject map(com.sforce.soap.metadata.DescribeMetadataObject describeMetadataObjectFromSalesforce) {
    DescribeMetadataObject describeMetadataObjectExposedToClient = new DescribeMetadataObject();
    // Child XML names are handed over as the library returns them, with no conversion.
    describeMetadataObjectExposedToClient.setChildXmlNames(describeMetadataObjectFromSalesforce.getChildXmlNames());
    describeMetadataObjectExposedToClient.setDirectoryName(describeMetadataObjectFromSalesforce.getDirectoryName());
    describeMetadataObjectExposedToClient.setInFolder(describeMetadataObjectFromSalesforce.isInFolder());
    describeMetadataObjectExposedToClient.setMetaFile(describeMetadataObjectFromSalesforce.isMetaFile());
    describeMetadataObjectExposedToClient.setSuffix(describeMetadataObjectFromSalesforce.getSuffix());
    describeMetadataObjectExposedToClient.setXmlName(describeMetadataObjectFromSalesforce.getXmlName());
    return describeMetadataObjectExposedToClient;
  }
}
