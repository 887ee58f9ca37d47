package org.mule.tooling.dfl.ui.engine;

import java.util.List;

/** The media types an older runtime's engine offers: the same list as the newer engine helper's. */
public class MimeTypeManager extends org.mule.tooling.weave.engine.MimeTypeManager {

  public MimeTypeManager(List<String> mimeTypes) {
    super(mimeTypes);
  }

  public static MimeTypeManager buildDefault() {
    return new MimeTypeManager(DEFAULT_MIME_TYPES);
  }
}
