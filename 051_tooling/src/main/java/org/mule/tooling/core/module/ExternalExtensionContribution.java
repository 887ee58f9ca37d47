/*
 * Holds the settings of one externally contributed module, declared as the externalContribution
 * element of the org.mule.tooling.core.contribution extension point. The class annotation ties the
 * type to that element, each @ExtensionAttribute field names one attribute of it, and optional =
 * true marks attributes that may be absent; the OSGi Bundle comes through @Inject instead. Every
 * accessor only reads or writes its field, so no value is checked, parsed or defaulted here, and
 * callers must handle null for attributes left unset.
 */
package org.mule.tooling.core.module;

import jakarta.inject.Inject;

import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.osgi.framework.Bundle;

/**
 * extension point to add extra registration of external Modules
 *
 */
@ExtensionPoint(extensionPointId = "org.mule.tooling.core.contribution", elementName = "externalContribution")
public class ExternalExtensionContribution {


  /**
   * Filled by injection, not from an element attribute; setBundle can still replace it, so it is
   * null if neither happens.
   */
  @Inject
  private Bundle bundle;

  /**
   * Marked required, like every attribute without optional = true; nothing in this class checks
   * that a value actually arrived.
   */
  @ExtensionAttribute
  private String contributionJar;

  @ExtensionAttribute
  private String contributionJavaDocs;

  @ExtensionAttribute
  private String contributionLibPathInMule;

  @ExtensionAttribute
  private String contributionLibs;

  @ExtensionAttribute
  private String contributionNamespace;

  @ExtensionAttribute
  private String contributionNamespaceFile;

  @ExtensionAttribute
  private String contributionNamespacePrefix;

  /**
   * Optional: stays null when the element omits it, as do path, contributionId, minimumVersion,
   * maximumVersion and icon.
   */
  @ExtensionAttribute(optional = true)
  private String contributionSources;

  @ExtensionAttribute
  private String contributionType;

  @ExtensionAttribute
  private String contributionVersion;

  @ExtensionAttribute
  private String name;

  @ExtensionAttribute(optional = true)
  private String path;

  /**
   * Optional identifier; unlike name and version it may be null, so check it before using it as a
   * key.
   */
  @ExtensionAttribute(optional = true)
  private String contributionId;

  /**
   * Kept apart from contributionVersion; both are plain strings and no relation between them is
   * enforced here.
   */
  @ExtensionAttribute
  private String version;

  /**
   * Version bounds are stored as given; nothing here parses them or checks that the minimum is not
   * above the maximum.
   */
  @ExtensionAttribute(optional = true)
  private String minimumVersion;

  @ExtensionAttribute(optional = true)
  private String maximumVersion;

  @ExtensionAttribute(optional = true)
  private String icon;

  /**
   * Primitive boolean, so an omitted attribute leaves it false rather than null.
   */
  @ExtensionAttribute(optional = true)
  private boolean includeDesignTimeClasspath;

  public String getContributionJar() {
    return contributionJar;
  }

  public void setContributionJar(String contributionJar) {
    this.contributionJar = contributionJar;
  }

  public String getContributionJavaDocs() {
    return contributionJavaDocs;
  }

  public void setContributionJavaDocs(String contributionJavaDocs) {
    this.contributionJavaDocs = contributionJavaDocs;
  }

  public String getContributionLibPathInMule() {
    return contributionLibPathInMule;
  }

  public void setContributionLibPathInMule(String contributionLibPathInMule) {
    this.contributionLibPathInMule = contributionLibPathInMule;
  }

  public String getContributionLibs() {
    return contributionLibs;
  }

  public void setContributionLibs(String contributionLibs) {
    this.contributionLibs = contributionLibs;
  }

  public String getContributionNamespace() {
    return contributionNamespace;
  }

  public void setContributionNamespace(String contributionNamespace) {
    this.contributionNamespace = contributionNamespace;
  }

  public String getContributionNamespaceFile() {
    return contributionNamespaceFile;
  }

  public void setContributionNamespaceFile(String contributionNamespaceFile) {
    this.contributionNamespaceFile = contributionNamespaceFile;
  }

  public String getContributionNamespacePrefix() {
    return contributionNamespacePrefix;
  }

  public void setContributionNamespacePrefix(String contributionNamespacePrefix) {
    this.contributionNamespacePrefix = contributionNamespacePrefix;
  }

  public String getContributionSources() {
    return contributionSources;
  }

  public void setContributionSources(String contributionSources) {
    this.contributionSources = contributionSources;
  }

  public String getContributionType() {
    return contributionType;
  }

  public void setContributionType(String contributionType) {
    this.contributionType = contributionType;
  }

  public String getContributionVersion() {
    return contributionVersion;
  }

  public void setContributionVersion(String contributionVersion) {
    this.contributionVersion = contributionVersion;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public Bundle getBundle() {
    return bundle;
  }

  /**
   * Overwrites the injected bundle; later getBundle calls return this value instead.
   */
  public void setBundle(Bundle bundle) {
    this.bundle = bundle;
  }

  public String getMaximumVersion() {
    return maximumVersion;
  }

  public void setMaximumVersion(String maximumVersion) {
    this.maximumVersion = maximumVersion;
  }

  public String getMinimumVersion() {
    return minimumVersion;
  }

  public void setMinimumVersion(String minimumVersion) {
    this.minimumVersion = minimumVersion;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public boolean getIncludeDesignTimeClasspath() {
    return includeDesignTimeClasspath;
  }

  public void setIncludeDesignTimeClasspath(boolean includeDesignTimeClasspath) {
    this.includeDesignTimeClasspath = includeDesignTimeClasspath;
  }

  public String getContributionId() {
    return contributionId;
  }

  public void setContributionId(String contributionId) {
    this.contributionId = contributionId;
  }
}
