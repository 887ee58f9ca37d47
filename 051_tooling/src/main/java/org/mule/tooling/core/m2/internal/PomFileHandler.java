/*
 * Defines the operations for reading and editing one Maven pom file. Callers can read the raw and
 * resolved models and check well-formedness and state. They can add or remove dependencies,
 * repositories, resources, properties and plugins, or edit nodes by XPath. loadPom reads the file
 * and writeChanges persists edits; MuleMavenClientResolver uses loadPom, then addDependency, then
 * edit, then writeChanges.
 */
package org.mule.tooling.core.m2.internal;

import java.io.File;

import javax.xml.xpath.XPathExpressionException;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.Repository;
import org.apache.maven.model.Resource;
import org.mule.tooling.core.m2.IMavenPropertyResolver;
import org.mule.tooling.core.m2.MavenModelHelper;
import org.mule.tooling.core.m2.XmlEditingHelper;

public interface PomFileHandler {

  /**
   * The three states getPomState can report for the handled pom.
   */
  public enum PomState {
    INVALID,
    READ,
    RESOLVED
  }

  public File getPomFile();

  public Model getRawModel();

  public Model getMavenModel();

  public MavenModelHelper getMavenModelHelper();

  public boolean isPomWellFormed();

  public void ensureSync();

  public void removeDependency(Dependency dependency);

  public void addDependency(Dependency dependency);

  public void addRepository(Repository repository);

  public void addRepositoryBefore(Repository repository, Repository before);

  public void addTestResource(Resource resource);

  public void addResource(Resource resource);

  public void writeChanges();

  public void loadPom();

  public void addProperty(String key, String value);

  public void removePlugin(String artifactId, String groupId);

  public void removeProperty(String key);

  public XmlEditingHelper editExecutionConfigurationForPlugin(String artifactId, String groupId, String executionId);

  public XmlEditingHelper editConfigurationForPlugin(String artifactId, String groupId);

  public XmlEditingHelper getOrCreatePlugin(String artifactId, String groupId, String version);

  /**
   * Returns an editor positioned at the node the expression selects; a malformed expression raises
   * XPathExpressionException.
   */
  public XmlEditingHelper edit(String xpathExpression) throws XPathExpressionException;

  public IMavenPropertyResolver getPropertyResolver();

  public PomState getPomState();

}
