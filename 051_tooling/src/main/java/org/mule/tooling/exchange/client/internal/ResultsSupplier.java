/*
 * Fetches one page of results, given the count already received and the page size.
 */
package org.mule.tooling.exchange.client.internal;

import java.util.List;

import org.mule.tooling.exchange.client.ExternalServiceCallException;

@FunctionalInterface
public interface ResultsSupplier<T> {

  List<T> getResults(int offset, int limit) throws ExternalServiceCallException, InterruptedException;
}
