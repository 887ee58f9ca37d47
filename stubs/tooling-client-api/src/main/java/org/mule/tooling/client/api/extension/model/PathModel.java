// Stand-in for outside code: org.mule.tooling.client.api.extension.model.PathModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.io.Serializable;
import java.util.Set;

/** A parameter that is a path: of a file or a directory, with the file extensions it takes and whether URLs do. */
public class PathModel implements Serializable {

  private static final long serialVersionUID = 1L;

  private final PathModelType type;
  private final boolean acceptsUrls;
  private final Set<String> fileExtensions;

  public PathModel(PathModelType type, boolean acceptsUrls, Set<String> fileExtensions) {
    this.type = type;
    this.acceptsUrls = acceptsUrls;
    this.fileExtensions = fileExtensions;
  }

  public PathModelType getType() {
    return type;
  }

  public boolean acceptsUrls() {
    return acceptsUrls;
  }

  public Set<String> getFileExtensions() {
    return fileExtensions;
  }
}
