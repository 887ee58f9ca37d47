/*
 * Content handler with no content: setContent discards its argument, getContent returns the empty
 * string, and getContentFile returns null.
 */
package org.mule.tooling.core.cache.internal;

import java.io.File;

import org.mule.tooling.utils.InMemoryFile;

final class NullContentHandler implements InMemoryFile.IContentHandler {

  @Override
  public void setContent(String content) {}

  @Override
  public String getContent() {
    return "";
  }

  @Override
  public File getContentFile() {
    return null;
  }
}
