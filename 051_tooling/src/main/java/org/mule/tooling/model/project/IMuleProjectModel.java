/*
 * Only name, description and extensions must be implemented. Every other member has a default:
 * coordinates answer null, optionals and lists answer empty, the state answers VALID, the listener
 * methods do nothing, and each mutator throws the exception built by unsupported(). A model
 * overrides only what it can really hold or change. Callers must check the coordinates for null,
 * since these answer null rather than Optional.empty().
 */
package org.mule.tooling.model.project;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.ProjectModelState;

/**
 * The descriptor model of a project: its coordinates, name and description, runtime, extensions, dependencies,
 * domain and repositories. The pom-backed model implements all of it; the legacy mule-project.xml descriptor only
 * holds a name, a description and extensions, so the defaults below answer empty and refuse changes.
 */
public interface IMuleProjectModel {

  String getName();

  void setName(String name);

  String getDescription();

  void setDescription(String description);

  List<MuleExtension> getMuleExtensions();

  /**
   * Null, not an empty Optional, so callers reading coordinates must check for it.
   */
  default String getGroupId() {
    return null;
  }

  default String getArtifactId() {
    return null;
  }

  default String getVersion() {
    return null;
  }

  /**
   * A model that keeps this default is never reported in any state but VALID.
   */
  default ProjectModelState getModelState() {
    return ProjectModelState.VALID;
  }

  default Optional<String> getRuntimeQualifier() {
    return Optional.empty();
  }

  /**
   * Every mutator here throws; a model must override a mutator before callers may use it.
   */
  default void setRuntimeQualifier(String runtimeId) {
    throw unsupported();
  }

  default Optional<String> getProperty(String key) {
    return Optional.empty();
  }

  default void setProperty(String name, String value) {
    throw unsupported();
  }

  default void addMuleExtension(MuleExtension muleExtension) {
    throw unsupported();
  }

  default void removeMuleExtension(MuleExtension muleExtension) {
    throw unsupported();
  }

  default List<MavenDependency> getDependencies() {
    return Collections.emptyList();
  }

  default List<MavenDependency> getAPISpecDependencies() {
    return Collections.emptyList();
  }

  default List<MavenDependency> getAsyncAPISpecDependencies() {
    return Collections.emptyList();
  }

  default List<MavenDependency> getAllAPIDependencies() {
    return Collections.emptyList();
  }

  default List<MavenDependency> getDataWeaveDependencies() {
    return Collections.emptyList();
  }

  default void addMavenDependency(MavenDependency dependency) {
    throw unsupported();
  }

  default void addMavenDependencies(List<MavenDependency> dependencies) {
    throw unsupported();
  }

  default void removeMavenDependency(MavenDependency dependency) {
    throw unsupported();
  }

  default Optional<MavenDependency> getDomainDependency() {
    return Optional.empty();
  }

  default void setDomainDependency(Optional<MavenDependency> newDomainDependency) {
    throw unsupported();
  }

  default List<Repository> getRepositories() {
    return Collections.emptyList();
  }

  /**
   * With both listener defaults left in place, registering is a no-op and such a model never
   * notifies anyone.
   */
  default void addModelListener(IMuleProjectModelListener modelListener) {
  }

  default void removeModelListener(IMuleProjectModelListener modelListener) {
  }

  /**
   * Built when a mutator runs, so getName() is read at that moment: name "demo" gives "The project
   * descriptor demo can't be changed: it is not a pom", and a null name prints "null".
   */
  private UnsupportedOperationException unsupported() {
    return new UnsupportedOperationException("The project descriptor " + getName() + " can't be changed: it is not a pom");
  }
}
