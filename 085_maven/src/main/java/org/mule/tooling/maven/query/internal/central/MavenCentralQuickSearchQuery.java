/*
 * Supplies the Maven Central request for a free-text term: a single q parameter, a task name for
 * progress reporting and the same accuracy for every result.
 */
package org.mule.tooling.maven.query.internal.central;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class MavenCentralQuickSearchQuery extends MavenCentralQuery {

  private String searchTerm;

  public MavenCentralQuickSearchQuery(String searchTerm) {
    this.searchTerm = searchTerm;
  }

  @Override
  protected Map<String, String> getParamsMap() {
    Map<String, String> params = new HashMap<String, String>();
    boolean containsColon = searchTerm.contains(":");
    String encodedSearchTerm = encode(searchTerm);
    // Terms that contain a colon, like group:artifact, are wrapped in double quotes after
    // encoding; e.g. org.mule:mule-core becomes "org.mule%3Amule-core", while mule core stays mule
    // core.
    params.put("q", containsColon ? MessageFormat.format("\"{0}\"", encodedSearchTerm) : encodedSearchTerm);
    return params;
  }

  @Override
  protected String getTaskName() {
    return "Searching Maven Central for " + searchTerm;
  }

  @Override
  protected double getAccuracy(String groupId, String artifactId, String version) {
    // TODO This accuracy does not have in mind the searchTerm. Need another calculation here.
    return 0.5;
  }


}
