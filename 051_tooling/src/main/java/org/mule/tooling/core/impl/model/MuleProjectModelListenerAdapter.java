/*
 * Gives IMuleProjectModelListener a do-nothing default for every callback. Each callback passes
 * the model and its own arguments to defaultHandleEvent, which does nothing here. Subclasses
 * override only the events they care about, or override defaultHandleEvent to receive every event
 * in one place.
 */
package org.mule.tooling.core.impl.model;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.model.project.IMuleProjectModel;
import org.mule.tooling.model.project.IMuleProjectModelListener;
import org.mule.tooling.model.project.MuleExtension;

public abstract class MuleProjectModelListenerAdapter implements IMuleProjectModelListener {

  /**
   * args holds the event's values in callback order: for example previous then current for
   * coordinate changes, or key then value for modelChanged.
   */
  protected void defaultHandleEvent(IMuleProjectModel projectModel, Object... args) {
    // do nothing
  }

  @Override
  public void extensionsAddedToModel(IMuleProjectModel projectModel, List<MuleExtension> extensions) {
    defaultHandleEvent(projectModel, extensions);
  }

  @Override
  public void extensionsRemovedFromModel(IMuleProjectModel projectModel, List<MuleExtension> extensions) {
    defaultHandleEvent(projectModel, extensions);
  }

  @Override
  public void dependenciesAddedToModel(IMuleProjectModel projectModel, List<MavenDependency> extensions) {
    // The list parameter holds dependencies despite its name; it is passed on as it is.
    defaultHandleEvent(projectModel, extensions);
  }

  @Override
  public void dependenciesRemovedFromModel(IMuleProjectModel projectModel, List<MavenDependency> extensions) {
    defaultHandleEvent(projectModel, extensions);
  }

  @Override
  public void domainDependencyChangedInModel(IMuleProjectModel projectModel, Optional<MavenDependency> previous,
      Optional<MavenDependency> current) {
    // Optional arguments are passed wrapped, not unwrapped, so an override sees empty Optionals
    // rather than nulls.
    defaultHandleEvent(projectModel, previous, current);
  }

  @Override
  public void coordinatesChangedInModel(IMuleProjectModel projectModel, MavenDependency previous, MavenDependency current) {
    defaultHandleEvent(projectModel, previous, current);
  }

  @Override
  public void runtimeQualifierChangedInModel(IMuleProjectModel projectModel, Optional<String> previous, Optional<String> current) {
    defaultHandleEvent(projectModel, previous, current);
  }

  @Override
  public void modelChanged(IMuleProjectModel projectModel, String key, Object value) {
    // key and value are passed as two separate arguments.
    defaultHandleEvent(projectModel, key, value);
  }

  @Override
  public void apiSpecDependenciesAddedToModel(IMuleProjectModel projectModel, List<MavenDependency> extensions) {
    defaultHandleEvent(projectModel, extensions);
  }

  @Override
  public void apiSpecDependenciesRemovedFromModel(IMuleProjectModel projectModel, List<MavenDependency> extensions) {
    defaultHandleEvent(projectModel, extensions);
  }
}
