/*
 * A project model reports its changes to these callbacks. Each passes the model first, so one
 * listener can serve several models. Collection changes carry the affected list. Single-valued
 * changes carry the previous and current values.
 */
package org.mule.tooling.model.project;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.core.m2.dependency.MavenDependency;

/**
 * Told of the changes of a project model.
 */
public interface IMuleProjectModelListener {

  void extensionsAddedToModel(IMuleProjectModel projectModel, List<MuleExtension> extensions);

  void extensionsRemovedFromModel(IMuleProjectModel projectModel, List<MuleExtension> extensions);

  void dependenciesAddedToModel(IMuleProjectModel projectModel, List<MavenDependency> dependencies);

  void dependenciesRemovedFromModel(IMuleProjectModel projectModel, List<MavenDependency> dependencies);

  void apiSpecDependenciesAddedToModel(IMuleProjectModel projectModel, List<MavenDependency> dependencies);

  void apiSpecDependenciesRemovedFromModel(IMuleProjectModel projectModel, List<MavenDependency> dependencies);

  /**
   * An empty Optional on either side means no domain dependency before or after the change.
   */
  void domainDependencyChangedInModel(IMuleProjectModel projectModel, Optional<MavenDependency> previous,
                                      Optional<MavenDependency> current);

  /**
   * The coordinates travel as MavenDependency values, one before and one after.
   */
  void coordinatesChangedInModel(IMuleProjectModel projectModel, MavenDependency previous, MavenDependency current);

  void runtimeQualifierChangedInModel(IMuleProjectModel projectModel, Optional<String> previous, Optional<String> current);

  /**
   * Carries a change as a key and an untyped value, which the receiver must cast itself.
   */
  void modelChanged(IMuleProjectModel projectModel, String key, Object value);
}
