package org.mule.tooling.core.deployer;

import java.io.File;
import java.util.Optional;

import org.mule.tooling.core.model.IMuleProject;

/**
 * Defines a request to package an application.
 *
 *
 */
public interface PackagingRequest {

  /**
   * @return the project to be packaged.
   */
  IMuleProject getProject();

  /**
   * @return the output file. If {@link Optional#empty()} then it uses default directory and name.
   */
  Optional<File> getOutputFile();

  /**
   * If represents a deployable but lightweight package instead a full compressed and indexed deployable artifact.
   *
   * @return Whether the package will be lightweight or not.
   */
  boolean isLightweight();

  /**
   * Also packages the project sources.
   *
   * @return Whether the package is including the project sources.
   */
  boolean attachSources();

  /**
   * Also includes the linked projects inside the application when packaged.
   *
   * @return Whether the package has the application dependence inline or not.
   */
  boolean includeLinkedProjects();

  /**
   * Only packages the application sources.
   *
   * @return Whether the package will only package the sources.
   */
  boolean onlySources();

  /**
   * Fetches an optional dependent building option. If value not found it returns an empty optional.
   *
   * @param optionName The property name to access the option.
   * @return The option value. Or {@link Optional#empty()} if value not found.
   */
  Optional<Object> getOption(String optionName);

  /**
   * If prints Maven version on mvn build like when launching applications
   * @return whether the Maven version is checked
   */
  boolean checkMavenVersion();

  /**
   * True if .m2 repository is in local folder
   * @return whether the local repository is used
   */
  boolean useLocalRepo();
}
