/*
 * Turns an HTTP response from the Maven Central search service into a success flag, a total hit
 * count, a list of artifacts and a failure message. The constructor reads the status and body at
 * once. A 200 body is parsed as JSON with Gson, and any other status marks failure with the raw
 * body as the message. Even on 200, success also requires responseHeader.status to be 0. Only hits
 * whose group, artifact and version pass the CoreUtils blank check are kept, each stored under the
 * key_ constants that MavenCentralQuery reads back.
 */
package org.mule.tooling.maven.query.internal.central;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.mule.tooling.core.utils.CoreUtils;

@SuppressWarnings("unchecked")
public class MavenCentralResponse {

  public static final String GROUP_ID = "key_groupId";
  public static final String ARTIFACT_ID = "key_artifactId";
  public static final String LATEST_VERSION = "key_latestver";
  private Gson gson = new Gson();
  private boolean successful;
  private int totalHitCount;
  private List<Map<String, String>> artifacts;
  private String failureMessage;

  public MavenCentralResponse(Response clientResponse) {
    int status = clientResponse.getStatus();
    // The body is read once, before the status switch, so it is available both for parsing and as
    // the failure message.
    String body = clientResponse.readEntity(String.class);
    switch (status) {
      case HttpURLConnection.HTTP_OK:
        parse(body);
        break;
      default:
        successful = false;
        failureMessage = body;
        break;
    }
  }

  private void parse(String jsonContent) {
    // Gson maps untyped JSON objects to maps, arrays to lists and every number to a Double, which
    // is why the counts below are cast to Double.
    Map<String, Object> jsonMap = gson.fromJson(jsonContent, Map.class);
    successful = getStatus(jsonMap);
    if (successful) {
      totalHitCount = getTotalHitCount(jsonMap);
      // artifacts stays null on failure; the public getArtifacts() then returns an empty list.
      artifacts = getArtifacts(jsonMap);
    } else {
      failureMessage = jsonContent;
    }
  }

  private List<Map<String, String>> getArtifacts(Map<String, Object> jsonMap) {
    // Reads response.docs, one map per search hit, with short keys g, a and v and an optional
    // latestVersion.
    List<Map<String, Object>> docs = (List<Map<String, Object>>) getResponse(jsonMap).get("docs");
    List<Map<String, String>> artifacts = new ArrayList<Map<String, String>>(docs.size());
    for (Map<String, Object> docsElement : docs) {
      HashMap<String, String> artifact = getArtifact(docsElement);
      // A null artifact marks an incomplete hit; it is skipped, and the rest of the page is kept.
      if (artifact != null)
        artifacts.add(artifact);
    }
    return artifacts;
  }

  private HashMap<String, String> getArtifact(Map<String, Object> docsElement) {
    HashMap<String, String> artifact = null;
    String groupId = getGroupId(docsElement);
    String artifactId = getArtifactId(docsElement);
    String version = getVersion(docsElement);
    if (CoreUtils.areNotBlank(new String[] {groupId, artifactId, version})) {
      artifact = new HashMap<String, String>(3);
      artifact.put(GROUP_ID, groupId);
      artifact.put(ARTIFACT_ID, artifactId);
      artifact.put(LATEST_VERSION, version);
    }
    return artifact;
  }

  private String getVersion(Map<String, Object> docsElement) {
    Object latestVersion = docsElement.get("latestVersion");
    Object version = docsElement.get("v");
    // latestVersion wins when present and v is used otherwise, e.g. latestVersion 2.0 with v 1.0
    // yields 2.0.
    return (String) (latestVersion != null ? latestVersion : version);
  }

  private String getArtifactId(Map<String, Object> docsElement) {
    return (String) docsElement.get("a");
  }

  private String getGroupId(Map<String, Object> docsElement) {
    return (String) docsElement.get("g");
  }

  private int getTotalHitCount(Map<String, Object> jsonMap) {
    // e.g. numFound parsed as 1234.0 becomes 1234.
    int totalHitCount = Double.valueOf((Double) getResponse(jsonMap).get("numFound")).intValue();
    return totalHitCount;
  }

  private Map<String, Object> getResponse(Map<String, Object> jsonMap) {
    Map<String, Object> response = (Map<String, Object>) jsonMap.get("response");
    return response;
  }

  private boolean getStatus(Map<String, Object> jsonMap) {
    Map<String, Object> responseHeader = (Map<String, Object>) jsonMap.get("responseHeader");
    int status = Double.valueOf((Double) responseHeader.get("status")).intValue();
    // 0 means a successful query. Other values are error codes.
    if (status == 0)
      return true;
    return false;
  }

  public boolean isSuccessful() {
    return successful;
  }

  public int getTotalHitCount() {
    return totalHitCount;
  }

  public List<Map<String, String>> getArtifacts() {
    // Never null: failed or unparsed responses return an immutable empty list.
    return artifacts != null ? artifacts : Collections.<Map<String, String>>emptyList();
  }

  public String getFailureMessage() {
    return failureMessage;
  }

}
