// Stand-in for outside code: org.mule.runtime.api.meta.model.display.PathModel (extension SDK / runtime API), members called here only.
package org.mule.runtime.api.meta.model.display;

public final class PathModel {

  public enum Type {
    DIRECTORY, FILE, ANY
  }

  private PathModel() {
  }
}

