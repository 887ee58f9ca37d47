/*
 * Runs a paged search against Maven Central and hands each page to a callback as a query result.
 * Subclasses supply the request parameters, a progress task name and a per-artifact accuracy
 * score. execute fetches up to ROWS artifacts from an offset through MavenCentralClient and turns
 * each returned artifact map into a dependency result item. It then wraps the items in a success
 * or failure result. The instance keeps a running offset that grows with each fetched page, so
 * repeated calls to the no-offset execute walk through the hits page by page.
 */
package org.mule.tooling.maven.query.internal.central;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.m2.MavenModelHelper;
import org.mule.tooling.core.m2.query.MavenQuery;
import org.mule.tooling.core.m2.query.MavenQueryCallback;
import org.mule.tooling.core.m2.query.MavenQueryResult;
import org.mule.tooling.core.m2.query.MavenQueryResultItem;
import org.mule.tooling.maven.query.internal.DefaultQueryResultItem;
import org.mule.tooling.maven.query.internal.FailureQueryResult;
import org.mule.tooling.maven.query.internal.SuccessQueryResult;

@SuppressWarnings("restriction")
public abstract class MavenCentralQuery implements MavenQuery {

  /**
   * Page size sent with each search; a page holds at most this many artifacts, and fewer after
   * MavenCentralResponse drops hits that lack a group, artifact or version.
   */
  private static final int ROWS = 10;
  private MavenCentralClient mavenCentralClient;
  /**
   * Starts at 0; e.g. two no-offset calls that each return 10 artifacts request offsets 0 and then
   * 10, leaving this at 20. The explicit-offset overload also advances it.
   */
  private int offset = 0;

  protected abstract Map<String, String> getParamsMap();

  public MavenCentralQuery() {
    mavenCentralClient = MavenCentralClient.create();
  }

  public void execute(MavenQueryCallback callback, IProgressMonitor monitor) {
    execute(callback, offset, monitor);
  }

  @Override
  public void execute(MavenQueryCallback callback, int _offset, IProgressMonitor monitor) {
    String name = getTaskName();
    // Four work units, one reported after each step below; done() in the finally block closes the
    // task even if the search or the callback throws.
    monitor.beginTask(name, 4);
    monitor.subTask(name);
    try {
      monitor.worked(1);
      Map<String, String> params = getParamsMap();
      monitor.worked(1);
      // Cancellation is checked only here, before the network call; once the search starts it runs
      // to the end and the callback is still invoked.
      if (!monitor.isCanceled()) {
        MavenCentralResponse response = mavenCentralClient.search(params, _offset, ROWS);
        // A failed response yields an empty artifact list, so the offset does not move on failure.
        offset += response.getArtifacts().size();
        monitor.worked(1);
        callback.finished(toQueryResult(response, _offset));
        monitor.worked(1);
      }
    } finally {
      monitor.done();
    }
  }

  protected abstract String getTaskName();

  protected String encode(String searchTerm) {
    // URLEncoder turns spaces into '+'; turn them back into spaces.
    try {
      return URLEncoder.encode(searchTerm, "UTF-8").replaceAll("\\+", " ");
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is a charset every JVM must support, so this branch is not expected to run.
      throw new RuntimeException(e);
    }
  }

  private MavenQueryResult toQueryResult(MavenCentralResponse response, int offset) {
    MavenQueryResult result = null;
    if (response.isSuccessful()) {
      // The success result gets the offset this page started at, the server's total hit count and
      // this query itself.
      result = SuccessQueryResult.withResults(toResultItemList(response.getArtifacts()), offset, response.getTotalHitCount(), this);
    } else {
      result = FailureQueryResult.withMessage(response.getFailureMessage());
    }
    return result;
  }

  private List<MavenQueryResultItem> toResultItemList(List<Map<String, String>> artifacts) {
    List<MavenQueryResultItem> itemList = new ArrayList<MavenQueryResultItem>(artifacts.size());
    for (Map<String, String> artifactMap : artifacts) {
      String groupId = artifactMap.get(MavenCentralResponse.GROUP_ID);
      String artifactId = artifactMap.get(MavenCentralResponse.ARTIFACT_ID);
      String version = artifactMap.get(MavenCentralResponse.LATEST_VERSION);
      double accuracy = getAccuracy(groupId, artifactId, version);
      // Each item takes the latest-version field as its version and passes null as its second
      // argument.
      MavenQueryResultItem item = new DefaultQueryResultItem(MavenModelHelper.mavenDependency(new String[] {groupId, artifactId, version}), null, accuracy);
      itemList.add(item);
    }
    return itemList;
  }

  protected abstract double getAccuracy(String groupId, String artifactId, String version);

}
