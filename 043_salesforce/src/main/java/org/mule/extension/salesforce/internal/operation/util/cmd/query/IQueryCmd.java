/*
 * Declares one query strategy: an implementation runs query text against the given core service
 * and returns a single partner-API QueryResult.
 */
package org.mule.extension.salesforce.internal.operation.util.cmd.query;

import com.sforce.soap.partner.QueryResult;

import java.util.Map;

import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.CoreService;

public interface IQueryCmd {

  /**
   * The mqrQueryMap, isQueryAll flag, polling map and read timeout are all handed to the
   * implementation, which decides how to use them.
   */
  public QueryResult query(CoreService service, String query, Map<String, String> mqrQueryMap, boolean isQueryAll, Map<String, Object> polling, ReadTimeoutParams readTimeout);

}
