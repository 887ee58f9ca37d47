/*
 * Callbacks for search text edits and for query results that failed.
 */
package org.mule.tooling.ui.m2.dependency;

import org.mule.tooling.core.m2.query.MavenQueryResult;

public interface MavenDependencySearchListener {

  void onQueryFailed(MavenQueryResult result);

  void onQueryChanged(String queyText);
}
