/*
 * Sends a GraphQL query and returns the raw response text; the monitored form can also throw
 * InterruptedException.
 */
package org.mule.tooling.exchange.client;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Client for running graphql query
 *
 */
public interface GraphQlClient {

  String query(String queryString) throws ExternalServiceCallException;
  
  String query(String queryString, IProgressMonitor monitor) throws ExternalServiceCallException, InterruptedException;
}
