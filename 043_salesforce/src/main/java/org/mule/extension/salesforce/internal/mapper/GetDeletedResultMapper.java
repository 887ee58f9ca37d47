/*
 * Converts a Partner get-deleted result into the connector's DTO. Each deleted record becomes a
 * DeletedRecord carrying its id and deletion date, and the result's earliest-available and
 * latest-covered Calendars are turned into LocalDateTime values through MappingUtil.
 */
package org.mule.extension.salesforce.internal.mapper;

import java.util.ArrayList;
import java.util.List;

import org.mule.extension.salesforce.api.utility.DeletedRecord;
import org.mule.extension.salesforce.api.utility.GetDeletedResult;

public class GetDeletedResultMapper {
    public GetDeletedResult map(com.sforce.soap.partner.GetDeletedResult getDeletedResultFromSalesforce) {
        GetDeletedResult getDeletedResultExposedToClient = new GetDeletedResult();
        List<DeletedRecord> deletedRecords = new ArrayList<>();
        // The deleted-records array is iterated directly, so it must be non-null; output order
        // follows the input.
        for (com.sforce.soap.partner.DeletedRecord deletedRecordFromSalesforce : getDeletedResultFromSalesforce.getDeletedRecords()) {
            deletedRecords.add(map(deletedRecordFromSalesforce));
        }
        // The DTO takes an array, and toArray with a zero-length argument allocates one of exactly
        // the list's size.
        getDeletedResultExposedToClient.setDeletedRecords(deletedRecords.toArray(new DeletedRecord[0]));
        getDeletedResultExposedToClient.setEarliestDateAvailable(MappingUtil.calendarToLocalDateTime(getDeletedResultFromSalesforce.getEarliestDateAvailable()));
        getDeletedResultExposedToClient.setLatestDateCovered(MappingUtil.calendarToLocalDateTime(getDeletedResultFromSalesforce.getLatestDateCovered()));
        return getDeletedResultExposedToClient;
    }

    /**
     * This private overload handles a single record; Java picks it over the public map by the
     * parameter type.
     */
    private DeletedRecord map(com.sforce.soap.partner.DeletedRecord deletedRecordFromSalesforce) {
        DeletedRecord deletedRecordExposedToClient = new DeletedRecord();
        deletedRecordExposedToClient.setDeletedDate(MappingUtil.calendarToLocalDateTime(deletedRecordFromSalesforce.getDeletedDate()));
        deletedRecordExposedToClient.setId(deletedRecordFromSalesforce.getId());
        return deletedRecordExposedToClient;
    }

}
