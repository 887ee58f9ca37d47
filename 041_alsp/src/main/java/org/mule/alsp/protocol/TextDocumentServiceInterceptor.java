/*
 * Contract for a result post-processing step: getMethodName picks the request it applies to, and
 * intercept maps the request argument and the current result to the result passed on.
 */
package org.mule.alsp.protocol;

public interface TextDocumentServiceInterceptor<K, T> {

	String getMethodName();

	T intercept(K methodArgument, T future);
}
