/*
 * Converts the partner API's describe-global response into the connector's DescribeGlobalResult.
 * The public map copies encoding and maximum batch size, then walks the sObject array and hands
 * each entry to the private map overload, which copies one sObject's name, labels, key prefix and
 * capability flags field by field. The output list keeps the input order and holds one entry per
 * input sObject.
 */
package org.mule.extension.salesforce.internal.mapper;

import java.util.ArrayList;
import java.util.List;

import org.mule.extension.salesforce.api.metadata.DescribeGlobalResult;
import org.mule.extension.salesforce.api.metadata.DescribeGlobalResult.DescribeGlobalSObjectResult;

public class DescribeGlobalResultMapper {

  /**
   * The input and its sObject array must be non-null: unlike the delete mappers there is no empty
   * check, so a null array throws a NullPointerException in the loop, while an empty array yields
   * an empty list.
   */
  public DescribeGlobalResult map(com.sforce.soap.partner.DescribeGlobalResult describeGlobalResultFromSalesforce) {
    DescribeGlobalResult describeGlobalResultExposedToClient = new DescribeGlobalResult();
    describeGlobalResultExposedToClient.setEncoding(describeGlobalResultFromSalesforce.getEncoding());
    describeGlobalResultExposedToClient.setMaxBatchSize(describeGlobalResultFromSalesforce.getMaxBatchSize());

    List<DescribeGlobalSObjectResult> describeGlobalSObjects = new ArrayList<>();
    for (com.sforce.soap.partner.DescribeGlobalSObjectResult describeGlobalSObjectResultFromSalesforce : describeGlobalResultFromSalesforce
        .getSobjects()) {
      // Java picks the private overload here by the argument's static type, the library's
      // DescribeGlobalSObjectResult, so this is not a recursive call to the public map.
      describeGlobalSObjects.add(map(describeGlobalSObjectResultFromSalesforce));
    }
    describeGlobalResultExposedToClient.setSobjects(describeGlobalSObjects);
    return describeGlobalResultExposedToClient;
  }

  /**
   * Copies all twenty-one properties one to one; a property added to the client type keeps the new
   * object's initial value unless a line is added here.
   */
  private DescribeGlobalSObjectResult map(com.sforce.soap.partner.DescribeGlobalSObjectResult describeGlobalSObjectResultFromSalesforce) {
    DescribeGlobalSObjectResult describeGlobalSObjectResultExposedToClient = new DescribeGlobalSObjectResult();
    describeGlobalSObjectResultExposedToClient.setActivateable(describeGlobalSObjectResultFromSalesforce.isActivateable());
    describeGlobalSObjectResultExposedToClient.setCreateable(describeGlobalSObjectResultFromSalesforce.isCreateable());
    describeGlobalSObjectResultExposedToClient.setCustom(describeGlobalSObjectResultFromSalesforce.isCustom());
    describeGlobalSObjectResultExposedToClient.setCustomSetting(describeGlobalSObjectResultFromSalesforce.isCustomSetting());
    describeGlobalSObjectResultExposedToClient.setDeletable(describeGlobalSObjectResultFromSalesforce.isDeletable());
    describeGlobalSObjectResultExposedToClient
        .setDeprecatedAndHidden(describeGlobalSObjectResultFromSalesforce.isDeprecatedAndHidden());
    describeGlobalSObjectResultExposedToClient.setFeedEnabled(describeGlobalSObjectResultFromSalesforce.isFeedEnabled());
    // Key prefix, labels and name are strings copied as they are; the other properties are boolean
    // flags.
    describeGlobalSObjectResultExposedToClient.setKeyPrefix(describeGlobalSObjectResultFromSalesforce.getKeyPrefix());
    describeGlobalSObjectResultExposedToClient.setLabel(describeGlobalSObjectResultFromSalesforce.getLabel());
    describeGlobalSObjectResultExposedToClient.setLabelPlural(describeGlobalSObjectResultFromSalesforce.getLabelPlural());
    describeGlobalSObjectResultExposedToClient.setLayoutable(describeGlobalSObjectResultFromSalesforce.isLayoutable());
    describeGlobalSObjectResultExposedToClient.setMergeable(describeGlobalSObjectResultFromSalesforce.isMergeable());
    describeGlobalSObjectResultExposedToClient.setMruEnabled(describeGlobalSObjectResultFromSalesforce.isMruEnabled());
    describeGlobalSObjectResultExposedToClient.setName(describeGlobalSObjectResultFromSalesforce.getName());
    describeGlobalSObjectResultExposedToClient.setQueryable(describeGlobalSObjectResultFromSalesforce.isQueryable());
    describeGlobalSObjectResultExposedToClient.setReplicateable(describeGlobalSObjectResultFromSalesforce.isReplicateable());
    describeGlobalSObjectResultExposedToClient.setRetrieveable(describeGlobalSObjectResultFromSalesforce.isRetrieveable());
    describeGlobalSObjectResultExposedToClient.setSearchable(describeGlobalSObjectResultFromSalesforce.isSearchable());
    describeGlobalSObjectResultExposedToClient.setTriggerable(describeGlobalSObjectResultFromSalesforce.isTriggerable());
    // The source getter is spelled isUndeletable while the client setter is setUndeleteable; both
    // carry the same flag.
    describeGlobalSObjectResultExposedToClient.setUndeleteable(describeGlobalSObjectResultFromSalesforce.isUndeletable());
    describeGlobalSObjectResultExposedToClient.setUpdateable(describeGlobalSObjectResultFromSalesforce.isUpdateable());
    return describeGlobalSObjectResultExposedToClient;
  }

}
