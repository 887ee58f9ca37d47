/*
 * Wraps a component path string, derives its root from the text before the first slash, and
 * compares and hashes by the string alone.
 */
package org.mule.tooling.client;

import java.util.Objects;

import org.mule.tooling.client.api.IComponentPath;

/**
 * A component's location as its path string ({@code flow/processors/0}); two paths are equal when their strings are.
 */
public final class ToolingComponentPath implements IComponentPath {

  private static final String SEPARATOR = "/";

  private final String path;

  private ToolingComponentPath(String path) {
    this.path = path;
  }

  public static ToolingComponentPath from(String path) {
    // A null path fails here with a NullPointerException naming path, so every instance holds a
    // string.
    return new ToolingComponentPath(Objects.requireNonNull(path, "path"));
  }

  @Override
  public String toPath() {
    return path;
  }

  @Override
  public String getRoot() {
    int index = path.indexOf(SEPARATOR);
    // For flow/processors/0 the first slash is at index 4 and the root is flow; a path without a
    // slash is its own root, which also makes isRoot true.
    return index < 0 ? path : path.substring(0, index);
  }

  @Override
  public boolean isRoot() {
    return !path.contains(SEPARATOR);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof ToolingComponentPath && path.equals(((ToolingComponentPath) obj).path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }

  @Override
  public String toString() {
    return path;
  }
}
