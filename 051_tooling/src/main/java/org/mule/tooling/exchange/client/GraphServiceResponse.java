/*
 * A page of graph service results, with a check for more and a call that fetches the next page.
 */
package org.mule.tooling.exchange.client;

import java.util.List;

public interface GraphServiceResponse<T> {

	public List<T> getElements();

	public boolean hasMoreElements();

	public List<T> fetchNextElements() throws ExternalServiceCallException;
}
