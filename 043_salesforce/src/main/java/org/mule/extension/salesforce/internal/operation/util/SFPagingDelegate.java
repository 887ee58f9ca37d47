/*
 * Runs a parameterized query through an injected query command, pages through the results with
 * queryMore, and returns each batch as a list of field maps. The provider methods delegate to an
 * inner iterator. It performs the first query lazily, on whichever of hasNext, next or getSize is
 * called first, and then holds the current QueryResult; next hands that result out and fetches the
 * following batch. QueryPagingProvider drives the same iterator through hasNext and getNext to
 * produce XML instead of maps. For count queries, the size from the first query is offered as the
 * total.
 */
package org.mule.extension.salesforce.internal.operation.util;

import com.sforce.soap.partner.QueryResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.operation.util.cmd.query.IQueryCmd;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

public class SFPagingDelegate
    implements PagingProvider<SalesforceConnection, Map<String, Object>> {

  private final static ConnectorLogger logger = ConnectorLoggerImpl.newInstance(SFPagingDelegate.class);
  /**
   * Performs only the first query. It receives the template, the parameters and the escape flag,
   * so it decides how parameters are placed into the template.
   */
  private final IQueryCmd queryCmd;
  private final String template;
  private final Map<String, String> parameters;
  /**
   * Used for the first query, every queryMore call and the record conversion.
   */
  private Map<String, Object> requestHeaders;
  private PageIterator pageIterator = new PageIterator();
  private ReadTimeoutParams readTimeout;
  private boolean escapeSpecialCharactersForParametersValue;

  public SFPagingDelegate(String template,
                          Map<String, String> parameters,
                          boolean escapeSpecialCharactersForParametersValue,
                          Map<String, Object> requestHeaders,
                          ReadTimeoutParams readTimeout,
                          IQueryCmd queryCmd) {

    logger.debug("SFPagingDelegate constructor called", () -> ConnectorLoggerImpl.quickMap(new Object[][] {{"template", template},
                                                                       {"parameters", parameters},
                                                                       {"requestHeaders", requestHeaders}}));

    this.template = template;
    this.parameters = parameters;
    this.escapeSpecialCharactersForParametersValue = escapeSpecialCharactersForParametersValue;
    this.requestHeaders = requestHeaders;
    this.queryCmd = queryCmd;
    this.readTimeout = readTimeout;
  }

  @Override
  public List<Map<String, Object>> getPage(SalesforceConnection connection) {
    if (!hasNext(connection)) {
      logger.debug("Returning empty list as iteration has finished");
      return Collections.emptyList();
    }

    // getNext returns the held batch and moves the iterator on, so the next batch is already held
    // by the time these records are converted.
    List<Map<String, Object>> items = SalesforceUtils.convertSObjectsToListOfMap(getNext(connection).getRecords(), connection, requestHeaders, readTimeout);

    logger.debug("Returning current page", () -> ConnectorLoggerImpl.quickMap("pageSize", items.size()));

    return items;
  }

  @Override
  public Optional<Integer> getTotalResults(SalesforceConnection connection) {
    // Only templates that start with "select count(" after lowercasing report a total. "SELECT
    // COUNT() FROM Account" becomes "select count() from account" and matches, but a template with
    // leading spaces does not.
    if(template.toLowerCase().startsWith("select count(")){
      return Optional.of(pageIterator.getSize(connection));
    }
    return Optional.empty();
  }

  @Override
  public void close(SalesforceConnection connection){
  }

  public boolean hasNext(SalesforceConnection connection) {
    return pageIterator.hasNext(connection);
  }

  public QueryResult getNext(SalesforceConnection connection) {
    return pageIterator.next(connection);
  }

  public class PageIterator
  {
    private Integer size;
    private boolean isFirst = true;
    private QueryResult current;

    /**
     * Forces the first query when needed, because size stays null until then.
     */
    public int getSize(SalesforceConnection connection)
    {
      initialFetch(connection);
      return size;
    }

    public boolean hasNext(SalesforceConnection connection)
    {
      initialFetch(connection);
      // Continues while the server marks the result as not done, or while the held batch still has
      // records to hand out.
      return !current.isDone() || current.getRecords().length != 0;
    }

    public QueryResult next(SalesforceConnection connection)
    {
      initialFetch(connection);
      // The held batch is returned. While hasNext holds, it is replaced by the queryMore result
      // for its locator, so each call fetches one batch ahead.
      QueryResult result = current;

      if (hasNext(connection))
      {
        logger.debug("Querying next page", () -> ConnectorLoggerImpl.quickMap("queryLocator", current.getQueryLocator()));

        current = connection.getCoreService().queryMore(current.getQueryLocator(), requestHeaders, readTimeout);
      }

      return result;
    }

    private void initialFetch(SalesforceConnection connection)
    {
      if (isFirst)
      {
        // Runs the first query only and keeps its size for getTotalResults. isFirst is cleared
        // only after the query returns, so a failed query is retried on the next call.
        current = queryCmd.query(connection.getCoreService(), template, parameters, escapeSpecialCharactersForParametersValue, requestHeaders, readTimeout);
        size = current.getSize();
        isFirst = false;
      }
    }
  }
}
