/*
 * Carries one item to index: its path, the storage to read, its container path and type, and the
 * owning project, all fixed by the constructor. getStringContent reads the storage as text inside
 * SafeRunner.exec, passing two messages that name the path.
 */
package org.mule.tooling.platform.indexer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.mule.tooling.platform.utils.SafeRunner;

public class DocumentContent {

  private IPath path;
  private IStorage content;
  private IPath container;
  private ContainerType containerType;
  private IProject project;

  public DocumentContent(IProject project, IPath path, IStorage content, IPath container, ContainerType containerType) {
    super();
    this.project = project;
    this.path = path;
    this.content = content;
    this.container = container;
    this.containerType = containerType;
  }

  public String getStringContent() {
    return SafeRunner.exec(() -> {

      // Try-with-resources closes the stream whether or not reading succeeds.
      try (InputStream in = content.getContents()) {
        if (content instanceof IFile) {
          // Workspace files are decoded with their own charset; any other storage is read as
          // UTF-8.
          return IOUtils.toString(in, ((IFile) content).getCharset());
        } else {
          return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
      }
    }, "Reading content " + path.toString(),
                               "Reading content " + path.toString() + ", full path:" + path.toFile().getAbsolutePath());
  }

  public IProject getProject() {
    return project;
  }

  public ContainerType getContainerType() {
    return containerType;
  }

  public IPath getPath() {
    return path;
  }

  public IStorage getContent() {
    return content;
  }

  public IPath getContainer() {
    return container;
  }

}
