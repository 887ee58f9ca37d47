/*
 * Builds a quick-search query for Maven Central from one search term, or a NoOpQuery when the term
 * is empty.
 */
package org.mule.tooling.maven.query.internal.central;

import org.mule.tooling.core.m2.query.MavenQuery;
import org.mule.tooling.core.m2.query.MavenQueryBuilder;
import org.mule.tooling.maven.query.internal.NoOpQuery;

public class MavenCentralQuickSearchBuilder implements MavenQueryBuilder {

  private String searchTerm;

  public MavenQueryBuilder setSearchTerm(String searchTerm) {
    this.searchTerm = searchTerm;
    return this;
  }

  public MavenQuery build() {
    // setSearchTerm must be called with a non-null value before build, because isEmpty is called
    // on the term.
    if (!searchTerm.isEmpty())
      return new MavenCentralQuickSearchQuery(searchTerm);
    else
      return new NoOpQuery();
  }



}
