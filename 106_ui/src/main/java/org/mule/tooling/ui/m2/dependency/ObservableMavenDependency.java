/*
 * Wraps a PojoMavenDependency that starts with compile scope and jar type. Each setter reads the
 * stored value and writes the new one only when it differs. It then tells every listener, in
 * registration order, the previous and new values, passing this wrapper as the dependency. Getters
 * simply delegate to the wrapped object.
 */
package org.mule.tooling.ui.m2.dependency;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;

/**
 * Represents a mutable dependency transforming changes in values in notifications to {@link MavenDependencyChangeListener}.
 */
public class ObservableMavenDependency implements MavenDependency {

  /**
   * Notified in insertion order, with no deduplication, so a listener added twice is called twice.
   */
  private List<MavenDependencyChangeListener> listeners;
  /**
   * Holds every value; this class keeps no state of its own beyond the listener list.
   */
  private PojoMavenDependency dependency;

  public ObservableMavenDependency() {
    this.listeners = new ArrayList<>();
    dependency = PojoMavenDependencyBuilder.newInstance().withScope(Scope.COMPILE).withType("jar").build();
  }

  /**
   * @param artifactId Specifies the artifact id of the artifact.
   */
  public void setArtifactId(String artifactId) {
    String previous = dependency.getArtifactId();
    // A null stored value always counts as a change, so setting null then still notifies with
    // (null, null). An equal non-null value is ignored, so calling setArtifactId with the same id
    // twice notifies once.
    if (previous == null || !previous.equals(artifactId)) {
      // The value is stored before listeners run, so a listener that reads getArtifactId sees the
      // new value.
      dependency.setArtifactId(artifactId);
      for (MavenDependencyChangeListener listener : listeners) {
        listener.artifactIdChanged(this, previous, artifactId);
      }
    }
  }

  /**
   * @param groupId Specifies the group id of the artifact.
   */
  public void setGroupId(String groupId) {
    String previous = dependency.getGroupId();
    if (previous == null || !previous.equals(groupId)) {
      dependency.setGroupId(groupId);
      for (MavenDependencyChangeListener listener : listeners) {
        listener.groupIdChanged(this, previous, groupId);
      }
    }
  }

  /**
   * @param version Specifies the version of the artifact.
   */
  public void setVersion(String version) {
    String previous = dependency.getVersion();
    if (previous == null || !previous.equals(version)) {
      dependency.setVersion(version);
      for (MavenDependencyChangeListener listener : listeners) {
        listener.versionChanged(this, previous, version);
      }
    }
  }

  /**
   * @param scope Specifies the scope of the artifact.
   */
  public void setScope(Scope scope) {
    Scope previous = dependency.getScope();
    if (previous == null || !previous.equals(scope)) {
      dependency.setScope(scope);
      for (MavenDependencyChangeListener listener : listeners) {
        listener.scopeChanged(this, previous, scope);
      }
    }
  }

  /**
   * @param classifier Specifies the classifier of the artifact.
   */
  public void setClassifier(String classifier) {
    Optional<String> previous = dependency.getClassifier();
    // For Optional-backed fields, an absent previous value counts as a change, and listeners
    // receive it as null through orElse.
    if (!previous.isPresent() || !previous.get().equals(classifier)) {
      dependency.setClassifier(classifier);
      for (MavenDependencyChangeListener listener : listeners) {
        listener.classifierChanged(this, previous.orElse(null), classifier);
      }
    }
  }

  /**
   * @param type Specifies the type of the artifact.
   */
  public void setType(String type) {
    Optional<String> previous = dependency.getType();
    if (!previous.isPresent() || !previous.get().equals(type)) {
      dependency.setType(type);
      for (MavenDependencyChangeListener listener : listeners) {
        listener.typeChanged(this, previous.orElse(null), type);
      }
    }
  }

  /**
   * @param systemPath Specifies the system path of the artifact.
   */
  public void setSystemPath(String systemPath) {
    Optional<String> previous = dependency.getSystemPath();
    if (!previous.isPresent() || !previous.get().equals(systemPath)) {
      dependency.setSystemPath(systemPath);
      for (MavenDependencyChangeListener listener : listeners) {
        listener.systemPathChanged(this, previous.orElse(null), systemPath);
      }
    }
  }

  /**
   * @param optional Indicates whether is optional or not.
   */
  public void setOptional(boolean optional) {
    Optional<Boolean> previous = dependency.isOptional();
    // The primitive is boxed for the comparison, so true after true is ignored, while the first
    // call on an unset flag always notifies.
    if (!previous.isPresent() || !previous.get().equals(optional)) {
      dependency.setOptional(optional);
      for (MavenDependencyChangeListener listener : listeners) {
        listener.optionalChanged(this, previous.orElse(null), optional);
      }
    }
  }

  @Override
  public String getGroupId() {
    return dependency.getGroupId();
  }

  @Override
  public String getArtifactId() {
    return dependency.getArtifactId();
  }

  @Override
  public String getVersion() {
    return dependency.getVersion();
  }

  @Override
  public Scope getScope() {
    return dependency.getScope();
  }

  @Override
  public Optional<String> getClassifier() {
    return dependency.getClassifier();
  }

  @Override
  public Optional<String> getType() {
    return dependency.getType();
  }

  @Override
  public Optional<String> getSystemPath() {
    return dependency.getSystemPath();
  }

  @Override
  public Optional<Boolean> isOptional() {
    return dependency.isOptional();
  }

  /**
   * Registered listeners hear only changes made after registration, and this class offers no
   * removal method.
   */
  public void addDependencyChangeListener(MavenDependencyChangeListener listener) {
    listeners.add(listener);
  }

  @Override
  public boolean isSharedDependency() {
    // Delegates to the wrapped object; no setter here changes this value, so it never produces a
    // notification.
    return dependency.isSharedDependency();
  }
}
