/*
 * Contract for a dependency as the properties UI uses it: the wrapped Maven dependency, its
 * coordinates, name, organization, classifier and scope, a current version that can be changed
 * alongside an original one, and the set of versions available to choose from.
 */
package org.mule.tooling.ui.properties;

import java.util.Set;

import org.mule.tooling.core.m2.dependency.MavenDependency;

public interface IDependency {

    static final String DEFAULT_CLASSIFIER = "mule-plugin";

    public MavenDependency getDependency();

    public void setVersion(String newVersion);

    public Set<String> getAvailableVersions();

    public void addAvailableVersion(String groupId, String artifactId);

    public String getName();

    public String getDescription();

    public String getGroupId();

    public String getArtifactId();

    public String getVersion();

    public String getOriginalVersion();

    public String getClassifier();

    public String getOrganizationId();

    public void setName(String selectedArtifact);

    public void setOriginalVersion(String originalVersion);

    public boolean isSnapshot();

    public MavenDependency.Scope getScope();
}
