/*
 * Converts Bulk API job descriptions in both directions between the async client's JobInfo and the
 * connector's JobInfo. Enum fields (operation, state, concurrency mode and content type) go
 * through an EnumMapper built with the target enum class, dates go through MappingUtil between
 * Calendar and LocalDateTime, and all other fields are copied as they are. The two map overloads
 * mirror each other field for field, so a field added to one direction should be added to the
 * other as well to keep round trips complete.
 */
package org.mule.extension.salesforce.internal.mapper;

import com.sforce.async.ConcurrencyMode;
import com.sforce.async.ContentType;
import com.sforce.async.JobStateEnum;
import com.sforce.async.OperationEnum;

import org.mule.extension.salesforce.api.bulk.JobInfo;

public class JobInfoMapper {
      /**
       * Builds the client-facing JobInfo from the async client's JobInfo; each enum field gets its
       * own EnumMapper instance, created per call.
       */
      public JobInfo map(com.sforce.async.JobInfo jobInfoFromSalesforce) {
        JobInfo jobInfoExposedToClient = new JobInfo();
        jobInfoExposedToClient.setId(jobInfoFromSalesforce.getId());
        // The EnumMapper is given only the target enum class; its generic parameters name the
        // source type.
        EnumMapper<OperationEnum, org.mule.extension.salesforce.api.bulk.OperationEnum> operationEnumMapper = new EnumMapper<>(org.mule.extension.salesforce.api.bulk.OperationEnum.class);
        jobInfoExposedToClient.setOperation(operationEnumMapper.map(jobInfoFromSalesforce.getOperation()));
        jobInfoExposedToClient.setObject(jobInfoFromSalesforce.getObject());
        jobInfoExposedToClient.setCreatedById(jobInfoFromSalesforce.getCreatedById());
        // Creation and modstamp times change from Calendar to LocalDateTime here; the reverse
        // method applies localDateTimeToCalendar to the same two fields.
        jobInfoExposedToClient.setCreatedDate(MappingUtil.calendarToLocalDateTime(jobInfoFromSalesforce.getCreatedDate()));
        jobInfoExposedToClient.setSystemModstamp(MappingUtil.calendarToLocalDateTime(jobInfoFromSalesforce.getSystemModstamp()));
        EnumMapper<JobStateEnum, org.mule.extension.salesforce.api.bulk.JobStateEnum> jobStateEnumMapper = new EnumMapper<>(org.mule.extension.salesforce.api.bulk.JobStateEnum.class);
        jobInfoExposedToClient.setState(jobStateEnumMapper.map(jobInfoFromSalesforce.getState()));
        jobInfoExposedToClient.setExternalIdFieldName(jobInfoFromSalesforce.getExternalIdFieldName());
        EnumMapper<ConcurrencyMode, org.mule.extension.salesforce.api.bulk.ConcurrencyMode> concurrencyModeEnumMapper = new EnumMapper<>(org.mule.extension.salesforce.api.bulk.ConcurrencyMode.class);
        jobInfoExposedToClient.setConcurrencyMode(concurrencyModeEnumMapper.map(jobInfoFromSalesforce.getConcurrencyMode()));
        // The async side exposes the fast-path flag through getFastPathEnabled, while the
        // connector side uses isFastPathEnabled in the reverse mapping.
        jobInfoExposedToClient.setFastPathEnabled(jobInfoFromSalesforce.getFastPathEnabled());
        // The batch counters and record counts that follow are copied unchanged; no totals are
        // recomputed from the individual counts.
        jobInfoExposedToClient.setNumberBatchesQueued(jobInfoFromSalesforce.getNumberBatchesQueued());
        jobInfoExposedToClient.setNumberBatchesInProgress(jobInfoFromSalesforce.getNumberBatchesInProgress());
        jobInfoExposedToClient.setNumberBatchesCompleted(jobInfoFromSalesforce.getNumberBatchesCompleted());
        jobInfoExposedToClient.setNumberBatchesFailed(jobInfoFromSalesforce.getNumberBatchesFailed());
        jobInfoExposedToClient.setNumberBatchesTotal(jobInfoFromSalesforce.getNumberBatchesTotal());
        jobInfoExposedToClient.setNumberRecordsProcessed(jobInfoFromSalesforce.getNumberRecordsProcessed());
        jobInfoExposedToClient.setNumberRetries(jobInfoFromSalesforce.getNumberRetries());
        EnumMapper<ContentType, org.mule.extension.salesforce.api.bulk.ContentType> contentTypeEnumMapper = new EnumMapper<>(org.mule.extension.salesforce.api.bulk.ContentType.class);
        jobInfoExposedToClient.setContentType(contentTypeEnumMapper.map(jobInfoFromSalesforce.getContentType()));
        jobInfoExposedToClient.setApiVersion(jobInfoFromSalesforce.getApiVersion());
        jobInfoExposedToClient.setAssignmentRuleId(jobInfoFromSalesforce.getAssignmentRuleId());
        jobInfoExposedToClient.setNumberRecordsFailed(jobInfoFromSalesforce.getNumberRecordsFailed());
        // The three processing-time values are passed through as they are, with no unit
        // conversion.
        jobInfoExposedToClient.setTotalProcessingTime(jobInfoFromSalesforce.getTotalProcessingTime());
        jobInfoExposedToClient.setApiActiveProcessingTime(jobInfoFromSalesforce.getApiActiveProcessingTime());
        jobInfoExposedToClient.setApexProcessingTime(jobInfoFromSalesforce.getApexProcessingTime());

        return jobInfoExposedToClient;
    }

    /**
     * Builds an async client JobInfo from the connector's JobInfo, the inverse of the method
     * above; Java picks between the two overloads by the argument's type.
     */
    public com.sforce.async.JobInfo map(JobInfo jobInfoExposedToClient) {
        com.sforce.async.JobInfo jobInfoFromSalesforce = new com.sforce.async.JobInfo();
        jobInfoFromSalesforce.setId(jobInfoExposedToClient.getId());
        // Here the EnumMapper is built with the async client's enum class as the target, the
        // opposite of the forward mapping.
        EnumMapper<org.mule.extension.salesforce.api.bulk.OperationEnum, OperationEnum> operationEnumMapper = new EnumMapper<>(OperationEnum.class);
        jobInfoFromSalesforce.setOperation(operationEnumMapper.map(jobInfoExposedToClient.getOperation()));
        jobInfoFromSalesforce.setObject(jobInfoExposedToClient.getObject());
        jobInfoFromSalesforce.setCreatedById(jobInfoExposedToClient.getCreatedById());
        // localDateTimeToCalendar is applied to the same two date fields that the forward method
        // converts with calendarToLocalDateTime.
        jobInfoFromSalesforce.setCreatedDate(MappingUtil.localDateTimeToCalendar(jobInfoExposedToClient.getCreatedDate()));
        jobInfoFromSalesforce.setSystemModstamp(MappingUtil.localDateTimeToCalendar(jobInfoExposedToClient.getSystemModstamp()));
        EnumMapper<org.mule.extension.salesforce.api.bulk.JobStateEnum, JobStateEnum> jobStateEnumMapper = new EnumMapper<>(JobStateEnum.class);
        jobInfoFromSalesforce.setState(jobStateEnumMapper.map(jobInfoExposedToClient.getState()));
        jobInfoFromSalesforce.setExternalIdFieldName(jobInfoExposedToClient.getExternalIdFieldName());
        EnumMapper<org.mule.extension.salesforce.api.bulk.ConcurrencyMode, ConcurrencyMode> concurrencyModeEnumMapper = new EnumMapper<>(ConcurrencyMode.class);
        jobInfoFromSalesforce.setConcurrencyMode(concurrencyModeEnumMapper.map(jobInfoExposedToClient.getConcurrencyMode()));
        // The connector DTO's boolean getter is is-prefixed, unlike the get-prefixed getter on the
        // async side.
        jobInfoFromSalesforce.setFastPathEnabled(jobInfoExposedToClient.isFastPathEnabled());
        jobInfoFromSalesforce.setNumberBatchesQueued(jobInfoExposedToClient.getNumberBatchesQueued());
        jobInfoFromSalesforce.setNumberBatchesInProgress(jobInfoExposedToClient.getNumberBatchesInProgress());
        jobInfoFromSalesforce.setNumberBatchesCompleted(jobInfoExposedToClient.getNumberBatchesCompleted());
        jobInfoFromSalesforce.setNumberBatchesFailed(jobInfoExposedToClient.getNumberBatchesFailed());
        jobInfoFromSalesforce.setNumberBatchesTotal(jobInfoExposedToClient.getNumberBatchesTotal());
        jobInfoFromSalesforce.setNumberRecordsProcessed(jobInfoExposedToClient.getNumberRecordsProcessed());
        jobInfoFromSalesforce.setNumberRetries(jobInfoExposedToClient.getNumberRetries());
        // Content type is the last of the four enum fields converted, in the same order as in the
        // forward method.
        EnumMapper<org.mule.extension.salesforce.api.bulk.ContentType, ContentType> contentTypeEnumMapper = new EnumMapper<>(ContentType.class);
        jobInfoFromSalesforce.setContentType(contentTypeEnumMapper.map(jobInfoExposedToClient.getContentType()));
        jobInfoFromSalesforce.setApiVersion(jobInfoExposedToClient.getApiVersion());
        jobInfoFromSalesforce.setAssignmentRuleId(jobInfoExposedToClient.getAssignmentRuleId());
        jobInfoFromSalesforce.setNumberRecordsFailed(jobInfoExposedToClient.getNumberRecordsFailed());
        jobInfoFromSalesforce.setTotalProcessingTime(jobInfoExposedToClient.getTotalProcessingTime());
        jobInfoFromSalesforce.setApiActiveProcessingTime(jobInfoExposedToClient.getApiActiveProcessingTime());
        jobInfoFromSalesforce.setApexProcessingTime(jobInfoExposedToClient.getApexProcessingTime());

        // Every field that the forward method reads is written back here, so mapping an object out
        // and back covers the same set of fields.
        return jobInfoFromSalesforce;
    }
}
