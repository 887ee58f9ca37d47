/*
 * Holds the settings for packaging a Mule project and deploying it: the project, several boolean
 * switches, an optional output file and free-form keyed options. Requests come from the static
 * create factories or from Builder. Builder mutates one request it creates up front and hands that
 * same object back from build. Consumers then read the settings through the PackagingRequest
 * accessors.
 */
package org.mule.tooling.core.deployer;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;

/**
 * Default class that represent a packaging request. It can contain several parameters in order to configure the
 * packaging and deployment.
 * 
 */
public class DefaultPackagingRequest implements PackagingRequest {

  /**
   * Fluent builder that starts from a request with every flag false except checkMavenVersion,
   * which keeps its field default of true. Each setter writes straight into that one request, so a
   * setter called after build still changes the request already returned, and calling build twice
   * yields the same object.
   */
  public static class Builder {

    private final DefaultPackagingRequest request;

    /**
     * Unlike create, this does not check the project for null.
     */
    public Builder(IMuleProject muleProject) {
      request = new DefaultPackagingRequest(muleProject, false);
    }

    public Builder asLightWeight() {
      request.lightweight = true;
      return this;
    }

    public Builder attachSources() {
      request.attachSources = true;
      return this;
    }

    public Builder useLocalRepo() {
      request.useLocalRepo = true;
      return this;
    }

    public Builder useLocalRepo(boolean useLocalRepo) {
      request.useLocalRepo = useLocalRepo;
      return this;
    }

    public Builder attachSources(boolean attachSources) {
      request.attachSources = attachSources;
      return this;
    }

    /**
     * Optional.of throws NullPointerException for a null file, so to keep the output file empty,
     * leave this method uncalled.
     */
    public Builder outputFile(File outputFile) {
      request.outputFile = Optional.of(outputFile);
      return this;
    }

    public Builder includeLinkedProjects(boolean includeLinkedProjects) {
      request.includeLinkedProjects = includeLinkedProjects;
      return this;
    }

    public Builder checkMavenVersion(boolean checkMavenVersion) {
      request.checkMavenVersion = checkMavenVersion;
      return this;
    }

    public Builder includeLinkedProjects() {
      request.includeLinkedProjects = true;
      return this;
    }

    /**
     * Options sit in a HashMap, so a later call with the same key replaces the earlier value, and
     * a null value reads back from getOption as empty.
     */
    public Builder withOption(String key, Object value) {
      request.options.put(key, value);
      return this;
    }

    public Builder withOnlySources(boolean onlySources) {
      request.onlySources = onlySources;
      return this;
    }

    public DefaultPackagingRequest build() {
      return request;
    }

  }

  public static Builder builder(IMuleProject muleProject) {
    return new Builder(muleProject);
  }

  private final IMuleProject project;
  private boolean attachSources;
  private String outputPath;
  private Optional<File> outputFile = Optional.empty();
  private boolean includeLinkedProjects;
  private boolean lightweight;
  private boolean onlySources;
  private boolean useLocalRepo;

  private final Map<String, Object> options;

  /**
   * Starts true, and no constructor assigns it, so only Builder.checkMavenVersion can turn the
   * check off.
   */
  private boolean checkMavenVersion = true;

  /**
   * Includes linked projects by default, whereas Builder starts with them excluded.
   */
  public static final PackagingRequest create(IMuleProject muleProject) {
    return create(muleProject, true);
  }

  public static final PackagingRequest create(IMuleProject muleProject, boolean includeLinkedProjects) {
    if (muleProject == null) {
      throw new IllegalArgumentException("muleProject cannot be null");
    }
    return new DefaultPackagingRequest(muleProject, includeLinkedProjects);
  }

  public DefaultPackagingRequest(IMuleProject project, boolean includeLinkedProjects) {
    // Delegates with no output file, with sources neither attached nor exclusive, and with no
    // local repository.
    this(project, Optional.empty(), false, includeLinkedProjects, false, Collections.emptySet(), false);
  }

  public DefaultPackagingRequest(IMuleProject project, Optional<File> outputFileName, boolean attachSources,
                                 boolean includeLinkedProjects, boolean onlySources,
                                 Set<ExternalContributionMuleModule> filteredModules, boolean useLocalRepo) {
    this.project = project;
    this.outputFile = outputFileName;
    this.attachSources = attachSources;
    this.includeLinkedProjects = includeLinkedProjects;
    // Options always start as an empty mutable map, whatever the constructor arguments, so
    // withOption can add to them.
    options = new HashMap<>();
    this.onlySources = onlySources;
    this.useLocalRepo = useLocalRepo;
  }

  @Override
  public IMuleProject getProject() {
    return project;
  }

  @Override
  public boolean isLightweight() {
    return lightweight;
  }

  @Override
  public boolean attachSources() {
    return attachSources;
  }

  @Override
  public boolean includeLinkedProjects() {
    return includeLinkedProjects;
  }

  @Override
  public boolean checkMavenVersion() {
    return checkMavenVersion;
  }

  @Override
  public Optional<File> getOutputFile() {
    return outputFile;
  }

  @Override
  public Optional<Object> getOption(String key) {
    // Optional.ofNullable makes an absent key and a key mapped to null look the same: both give an
    // empty result.
    return Optional.ofNullable(options.get(key));
  }

  @Override
  public boolean onlySources() {
    return onlySources;
  }

  @Override
  public boolean useLocalRepo() {
    return useLocalRepo;
  }

  @Override
  public String toString() {
    // Only the project and the linked-project flag appear; the other settings are left out of the
    // text.
    return "DefaultPackagingRequest [project=" + project + ", includeLinkedProjects=" + includeLinkedProjects + "]";
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false. The hash covers the
    // same fields that equals compares, so equal requests hash alike.
    result = prime * result + (attachSources ? 1231 : 1237);
    result = prime * result + (includeLinkedProjects ? 1231 : 1237);
    result = prime * result + (checkMavenVersion ? 1231 : 1237);
    result = prime * result + ((options == null) ? 0 : options.hashCode());
    result = prime * result + ((outputFile == null) ? 0 : outputFile.hashCode());
    result = prime * result + ((outputPath == null) ? 0 : outputPath.hashCode());
    result = prime * result + ((project == null) ? 0 : project.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    // Requests that differ only in lightweight, onlySources or useLocalRepo compare equal, since
    // the checks below do not look at those fields.
    DefaultPackagingRequest other = (DefaultPackagingRequest) obj;
    if (attachSources != other.attachSources)
      return false;
    if (includeLinkedProjects != other.includeLinkedProjects)
      return false;
    if (checkMavenVersion != other.checkMavenVersion)
      return false;
    if (options == null) {
      if (other.options != null)
        return false;
    } else if (!options.equals(other.options))
      return false;
    if (outputFile == null) {
      if (other.outputFile != null)
        return false;
    } else if (!outputFile.equals(other.outputFile))
      return false;
    if (outputPath == null) {
      if (other.outputPath != null)
        return false;
    } else if (!outputPath.equals(other.outputPath))
      return false;
    if (project == null) {
      if (other.project != null)
        return false;
    } else if (!project.equals(other.project))
      return false;
    return true;
  }

}
