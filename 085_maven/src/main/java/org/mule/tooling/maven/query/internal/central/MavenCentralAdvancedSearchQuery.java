/*
 * A Maven Central query by exact coordinates. The group, artifact and version set through the
 * setters become a single "q" parameter built from only the non-blank fields, and every hit is
 * given accuracy 1.0.
 */
package org.mule.tooling.maven.query.internal.central;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MavenCentralAdvancedSearchQuery extends MavenCentralQuery {

	private String artifactId;
	private String version;
	private String groupId;

	public void setArtifactId(String artifactId) {
		this.artifactId = artifactId;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	protected Map<String, String> getParamsMap() {
		List<String> preParams = new ArrayList<>();
		if (StringUtils.isNotBlank(groupId)) {
			preParams.add(MessageFormat.format("g:\"{0}\"", groupId));
		}
		if (StringUtils.isNotBlank(artifactId)) {
			preParams.add(MessageFormat.format("a:\"{0}\"", artifactId));
		}
		if (StringUtils.isNotBlank(version)) {
			preParams.add(MessageFormat.format("v:\"{0}\"", version));
		}
		Map<String, String> params = new HashMap<>();
		// With group "org.mule" and artifact "mule-core" this yields
		// g:"org.mule"%20AND%20a:"mule-core", joined with the literal text %20AND%20. With all
		// three blank the query is an empty string.
		String query = StringUtils.join(preParams, "%20AND%20");
		params.put("q", query);
		return params;
	}

	@Override
	protected String getTaskName() {
		// The group and its colon are left out when blank, so the label then reads
		// artifact:version.
		StringBuilder searchTerm = new StringBuilder(StringUtils.isBlank(groupId) ? "" : groupId + ":");
		searchTerm.append(artifactId);
		searchTerm.append(":");
		searchTerm.append(version);
		return "Searching Maven Central (advanced) for " + searchTerm.toString();
	}

	@Override
	protected double getAccuracy(String groupId, String artifactId, String version) {
		return 1.0;
	}

}
