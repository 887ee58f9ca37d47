/*
 * Picks the tooling client version to use as the highest version among the given or registered
 * extensions. Construction fails on a null or empty list.
 */
package org.mule.tooling.core.tooling;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class ToolingClientExtensionManager {

  private final List<ToolingClientExtension> extensions;

  private ToolingClientExtensionManager(List<ToolingClientExtension> extensions) {
    if (extensions == null || extensions.isEmpty()) {
      throw new IllegalArgumentException("Extensions cannot be empty, at least the default runtime should be present");
    }
    // Copying means later changes to the caller's list do not affect this manager.
    this.extensions = Lists.newArrayList(extensions);
  }

  public String getToolingClientVersion() {
    // max relies on ToolingClientExtension.compareTo, so with 1.2.0 and 1.10.0 it returns
    // "1.10.0".
    return Collections.max(extensions)
        .getToolingClientVersion();
  }

  public static ToolingClientExtensionManager build(List<ToolingClientExtension> extensions) {
    return new ToolingClientExtensionManager(extensions);
  }

  public static ToolingClientExtensionManager build() {
    // Reads the extension point again on every call; nothing is cached here.
    return build(IExtensionPointReader.create(ToolingClientExtension.class).readAll());
  }

}
