// Stand-in for outside code: org.mule.tooling.client.api.extension.model.ExternalLibraryType, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.io.Serializable;

/** The kind of an external library: a native library, a jar or a Maven dependency. */
public class ExternalLibraryType implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String kind;

  public ExternalLibraryType(String kind) {
    this.kind = kind;
  }

  public boolean isNativeLibrary() {
    return "NATIVE".equals(kind);
  }

  public boolean isJar() {
    return "JAR".equals(kind);
  }

  public boolean isDependency() {
    return "DEPENDENCY".equals(kind);
  }
}
