/*
 * Copies a Partner get-updated result into the connector's DTO, passing the id array through and
 * converting the latest-covered Calendar to LocalDateTime with MappingUtil.
 */
package org.mule.extension.salesforce.internal.mapper;

import org.mule.extension.salesforce.api.utility.GetUpdatedResult;

public class GetUpdatedResultMapper {
    public GetUpdatedResult map(com.sforce.soap.partner.GetUpdatedResult getUpdatedResultFromSalesforce) {
        GetUpdatedResult getUpdatedResultExposedToClient = new GetUpdatedResult();
        getUpdatedResultExposedToClient.setIds(getUpdatedResultFromSalesforce.getIds());
        getUpdatedResultExposedToClient.setLatestDateCovered(MappingUtil.calendarToLocalDateTime(getUpdatedResultFromSalesforce.getLatestDateCovered()));

        return getUpdatedResultExposedToClient;
    }

}
