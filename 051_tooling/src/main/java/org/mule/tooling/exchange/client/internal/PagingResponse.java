package org.mule.tooling.exchange.client.internal;

import java.util.Collections;
import java.util.List;

import org.mule.tooling.exchange.client.ExternalServiceCallException;
import org.mule.tooling.exchange.client.GraphServiceResponse;

/**
 * GraphServiceResponse that performs more queries with limit and offset as more results are demanded. Two members per instance
 * are persisted:
 *
 * <ul>
 * <li>The first call result. Therefore, the minimum limit value recognized is <code>1</code>.
 * <li>The limit for searches. Offset is derived from the accumulated results thus far in the response.
 * </ul>
 *
 */
public class PagingResponse<T> implements GraphServiceResponse<T> {

  private final int limit;
  private final ResultsSupplier<T> resultsSupplier;
  private List<T> results;

  public PagingResponse(List<T> results, ResultsSupplier<T> resultsSupplier) {
    this.results = results;
    // The first page size becomes the page size for every later fetch.
    this.limit = results.size();
    this.resultsSupplier = resultsSupplier;
  }

  public static <T> PagingResponse<T> create(List<T> results, ResultsSupplier<T> resultsSupplier) {
    // Rejecting empty input keeps limit at least 1, so the modulo in hasMoreElements never divides
    // by zero.
    if (results == null || results.isEmpty()) {
      throw new IllegalArgumentException("results cannot be a null/empty list");
    }
    return new PagingResponse<>(results, resultsSupplier);
  }

  @Override
  public List<T> getElements() {
    return results;
  }

  @Override
  public boolean hasMoreElements() {
    // A full last page suggests more remain. With limit 20, 40 results give true and 45 give
    // false.
    if ((results.size() % limit) == 0) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public List<T> fetchNextElements() throws ExternalServiceCallException {
    try {
      // The offset is the count held so far. New results are appended to the original list, which
      // must therefore be mutable.
      List<T> newResults = resultsSupplier.getResults(results.size(), limit);
      results.addAll(newResults);
      return newResults;
    } catch (InterruptedException e) {
      // Interruption ends paging quietly with an empty page.
      return Collections.emptyList();
    }
  }
}
