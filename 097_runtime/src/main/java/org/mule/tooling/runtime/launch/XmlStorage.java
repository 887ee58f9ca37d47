/*
 * A read-only, in-memory IStorage that serves a fixed string as its contents. It reports a given
 * path as its full path and keeps a second, temporary path for callers.
 */
package org.mule.tooling.runtime.launch;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class XmlStorage implements IStorage {

  private String content;
  private IPath  dependencyPath;
  private IPath  tempPath;

  public XmlStorage(String input) {
    content = input;
  }

  public XmlStorage(String input, IPath realPath, IPath tempPath) {
    this(input);
    dependencyPath = realPath;
    this.tempPath = tempPath;
  }

  public <T> T getAdapter(Class<T> adapter) {
    return null;
  }

  public InputStream getContents() throws CoreException {
    // Each call returns a fresh stream over the string's bytes in the platform default charset.
    return new ByteArrayInputStream(content.getBytes());
  }

  public IPath getFullPath() {
    return dependencyPath;
  }

  public IPath getTempPath() {
    return tempPath;
  }

  public String getName() {
    // The name is always empty, and getAdapter always returns null.
    return "";
  }

  public boolean isReadOnly() {
    return true;
  }
  
}
