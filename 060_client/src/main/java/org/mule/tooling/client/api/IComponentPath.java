package org.mule.tooling.client.api;

/** The location of a component in an application, as a path such as {@code flow/processors/0}. */
public interface IComponentPath {

  String toPath();

  /** The first segment of the path: the flow or global element that holds the component. */
  String getRoot();

  /** Whether the path names a flow or global element itself, not a component inside one. */
  boolean isRoot();
}
