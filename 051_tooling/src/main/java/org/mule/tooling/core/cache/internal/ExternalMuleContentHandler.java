/*
 * In-memory content holder for an InMemoryFile: the content string and path stay in fields and can
 * be replaced, and no file on disk backs them.
 */
package org.mule.tooling.core.cache.internal;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.mule.tooling.utils.InMemoryFile;

final public class ExternalMuleContentHandler implements InMemoryFile.IContentHandler {

  String content;
  IPath  path;

  /**
   * The constructor takes a concrete Path, but setPath accepts any IPath.
   */
  public ExternalMuleContentHandler(String content, Path path) {
    super();
    this.content = content;
    this.path = path;
  }

  @Override
  public void setContent(String content) {
    this.content = content;
  }

  @Override
  public String getContent() {
    return content;
  }

  public IPath getPath() {
    return path;
  }

  public void setPath(IPath path) {
    this.path = path;
  }

  @Override
  public File getContentFile() {
    return null;
  }

}
