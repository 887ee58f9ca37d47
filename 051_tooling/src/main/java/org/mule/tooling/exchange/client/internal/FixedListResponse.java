/*
 * Wraps a list that was already fetched in full, so there is never a further page. hasMoreElements
 * is always false, and fetchNextElements returns an empty list without querying.
 */
package org.mule.tooling.exchange.client.internal;

import java.util.Collections;
import java.util.List;

import org.mule.tooling.exchange.client.ExternalServiceCallException;
import org.mule.tooling.exchange.client.GraphServiceResponse;

/**
 * GraphServiceResponse that gathers all data in a single query.
 *
 */
public class FixedListResponse<T> implements GraphServiceResponse<T> {

  private final List<T> elements;

  public static <T> FixedListResponse<T> create(List<T> elements) {
    return new FixedListResponse<>(elements);
  }

  private FixedListResponse(List<T> elements) {
    // The list is stored as given, not copied, so any changes the caller makes to it show through
    // getElements.
    this.elements = elements;
  }

  @Override
  public List<T> getElements() {
    return elements;
  }

  @Override
  public boolean hasMoreElements() {
    return false;
  }

  @Override
  public List<T> fetchNextElements() throws ExternalServiceCallException {
    return Collections.emptyList();
  }
}
