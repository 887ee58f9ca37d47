/*
 * Converts a batch description from the Salesforce async library into the connector's own
 * BatchInfo, copying ids, state message, record counts and processing times unchanged, translating
 * the state through EnumMapper and turning Calendar timestamps into LocalDateTime with
 * MappingUtil. The input must not be null, since its getters are called directly.
 */
package org.mule.extension.salesforce.internal.mapper;

import com.sforce.async.BatchStateEnum;

import org.mule.extension.salesforce.api.bulk.BatchInfo;

public class BatchInfoMapper {

  public BatchInfo map(com.sforce.async.BatchInfo batchInfoFromSalesforce) {
    BatchInfo batchInfoExposedToClient = new BatchInfo();
    batchInfoExposedToClient.setId(batchInfoFromSalesforce.getId());
    batchInfoExposedToClient.setJobId(batchInfoFromSalesforce.getJobId());
    // Built anew on each call and given the connector's enum class as the target type of the state
    // conversion.
    EnumMapper<BatchStateEnum, org.mule.extension.salesforce.api.bulk.BatchStateEnum> batchStateEnumMapper =
        new EnumMapper<>(org.mule.extension.salesforce.api.bulk.BatchStateEnum.class);
    batchInfoExposedToClient.setState(batchStateEnumMapper.map(batchInfoFromSalesforce.getState()));
    batchInfoExposedToClient.setStateMessage(batchInfoFromSalesforce.getStateMessage());
    batchInfoExposedToClient.setCreatedDate(MappingUtil.calendarToLocalDateTime(batchInfoFromSalesforce.getCreatedDate()));
    batchInfoExposedToClient.setSystemModstamp(MappingUtil.calendarToLocalDateTime(batchInfoFromSalesforce.getSystemModstamp()));
    // Counts and times are copied without conversion.
    batchInfoExposedToClient.setNumberRecordsProcessed(batchInfoFromSalesforce.getNumberRecordsProcessed());
    batchInfoExposedToClient.setNumberRecordsFailed(batchInfoFromSalesforce.getNumberRecordsFailed());
    batchInfoExposedToClient.setTotalProcessingTime(batchInfoFromSalesforce.getTotalProcessingTime());
    batchInfoExposedToClient.setApiActiveProcessingTime(batchInfoFromSalesforce.getApiActiveProcessingTime());
    batchInfoExposedToClient.setApexProcessingTime(batchInfoFromSalesforce.getApexProcessingTime());
    return batchInfoExposedToClient;
  }
}
