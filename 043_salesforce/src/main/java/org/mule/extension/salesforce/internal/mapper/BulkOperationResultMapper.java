/*
 * Turns a list of connector Result objects into a Mule BulkOperationResult, one BulkItem per
 * result in list order, with the success flag, record id and the result itself as payload.
 */
package org.mule.extension.salesforce.internal.mapper;

import java.util.List;

import org.mule.extension.salesforce.api.core.Result;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.runtime.api.bulk.BulkItem;
import org.mule.runtime.api.bulk.BulkItem.BulkItemBuilder;
import org.mule.runtime.api.bulk.BulkOperationResult;
import org.mule.runtime.api.bulk.BulkOperationResult.BulkOperationResultBuilder;

public class BulkOperationResultMapper<T extends Result> {

  /**
   * {@link List} of {@link Result}
   * 
   * @param results
   * @return A Mule's {@link BulkOperationResult} based in a list of {@link Result}
   */
  public BulkOperationResult<T> map(List<T> results) {
    BulkOperationResultBuilder<T> builder = BulkOperationResult.builder();
    // An empty list still yields one unsuccessful item with a fixed message, so the returned
    // result always has at least one item; a null list fails here with a NullPointerException.
    if (results.isEmpty()) {
      BulkItemBuilder<T> bulkItemBuilder = BulkItem.builder();
      bulkItemBuilder.setSuccessful(false);
      bulkItemBuilder.setMessage("No items were processed");
      builder.addItem(bulkItemBuilder);
    } else {
      results.forEach(result -> {
        BulkItemBuilder<T> bulkItemBuilder = BulkItem.builder();
        bulkItemBuilder.setSuccessful(result.isSuccess());
        bulkItemBuilder.setRecordId(result.getId());
        bulkItemBuilder.setPayload(result);
        // Only the first error is used: message "Required field missing" with status code
        // "REQUIRED_FIELD_MISSING" gives the exception text "Required field missing
        // REQUIRED_FIELD_MISSING"; any further errors are dropped.
        if (result.getErrors() != null && !result.getErrors().isEmpty()) {
          String errorMessage = result.getErrors().get(0).getMessage();
          bulkItemBuilder.setMessage(errorMessage);
          String errorStatusCode = result.getErrors().get(0).getStatusCode();
          bulkItemBuilder.setStatusCode(errorStatusCode);
          bulkItemBuilder.setException(new SalesforceException(String.format("%s %s", errorMessage, errorStatusCode)));
        }
        builder.addItem(bulkItemBuilder);
      });
    }
    return builder.build();
  }

}
