package org.mule.tooling.core.m2.query;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A Query to a maven repo that can be executed. An instance is responsible to
 * know how to fetch different results depending on the query-dsl supported by
 * the repository.
 */
public interface MavenQuery {

	/**
	 * Executes the query asynchronously.
	 * 
	 * @param resultCallback
	 *            The callback to call when the query is completed.
	 */
	void execute(MavenQueryCallback resultCallback, IProgressMonitor monitor);

	/**
	 * Executes the query asynchronously, starting with the results after the
	 * offset provided.
	 * 
	 * @param resultCallback
	 *            The callback to call when the query is completed.
	 */
	void execute(MavenQueryCallback resultCallback, int offset, IProgressMonitor monitor);


}
