/*
 * A query that performs no search. Any execution immediately reports a successful, empty result
 * with offset and total both zero, on the calling thread, and names itself as the originating
 * query.
 */
package org.mule.tooling.maven.query.internal;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.m2.query.MavenQuery;
import org.mule.tooling.core.m2.query.MavenQueryCallback;
import org.mule.tooling.core.m2.query.MavenQueryResultItem;

public class NoOpQuery implements MavenQuery {

	/**
	 * Convenience overload that always starts at offset 0.
	 */
	public void execute(MavenQueryCallback callback, IProgressMonitor monitor) {
		execute(callback, 0, monitor);
	}

	@Override
	public void execute(MavenQueryCallback callback, int offset, IProgressMonitor monitor) {
		callback.finished(SuccessQueryResult.withResults(Collections.<MavenQueryResultItem>emptyList(), 0, 0, this));
	}

}
