/*
 * Supplies a transformation target's script either from a classpath file named by the "resource"
 * property or from the inline "text" property. Whether "resource" is present decides which.
 * getOrCreateFile finds an existing resource, or creates it and any missing folders under the
 * project's Mule resources folder. For inline targets it returns a lazily made in-memory .dwl file
 * with this object as its content handler.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.model;

import com.google.common.base.Optional;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.UUID;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.utils.IFileProvider;
import org.mule.tooling.utils.InMemoryFile;
import org.mule.tooling.utils.LazyVal;

public class TransformationTargetSource implements InMemoryFile.IContentHandler, IFileProvider {

  private PropertyCollection transformationProperties;
  private IMuleProject muleProject;
  /**
   * Made on the first get with a random UUID name; the same file is reused after that.
   */
  private LazyVal<IFile> memoryFile;

  private TransformationTargetSource(IMuleProject muleProject, PropertyCollection transformationProperties) {
    this.transformationProperties = transformationProperties;
    this.muleProject = muleProject;
    memoryFile = new LazyVal<IFile>() {

      @Override
      protected IFile doGet() {
        // Passes this source as the content handler of the in-memory file.
        return InMemoryFile.createInMemoryFile(UUID.randomUUID().toString() + ".dwl", TransformationTargetSource.this, muleProject.getJavaProject().getProject());
      }
    };
  }

  public boolean isInline() {
    return !isResource();
  }

  public boolean isResource() {
    // Any non-null "resource" property counts, even one with an empty value.
    if (transformationProperties.getProperty("resource") != null)
      return true;
    return false;
  }

  public String getResource() {
    // Call only when isResource is true.
    return transformationProperties.getProperty("resource").getValue();
  }

  public String getFileName() {
    return CoreUtils.toFileName(getResource());
  }

  public String getContent() {
    if (isResource())
      return getFileContent();
    return PropertiesUtils.getPropertyValue(transformationProperties, "text", "");
  }

  private String getFileContent() {
    String r;
    // "\\A" as delimiter makes the scanner return the whole stream at once
    try (Scanner scanner = new Scanner(getOrCreateFile().getContents(), StandardCharsets.UTF_8.toString())) {
      // An empty file makes next() throw NoSuchElementException, which returns "" just as a read
      // failure does.
      r = scanner.useDelimiter("\\A").next();
    } catch (NoSuchElementException | CoreException e) {
      return "";
    }
    return r;
  }

  public void asInline() {
    // After this getContent reads "text", which defaults to "" when absent.
    transformationProperties.removeProperty("resource");
  }

  public void asResource(String resourceName) {
    // "text" is dropped so a resource target keeps no stale inline script.
    transformationProperties.removeProperty("text");
    transformationProperties.setProperty("resource", TransformationTarget.toClasspathResource(resourceName));
  }

  public void setResource(String name) {
    // Unlike asResource, the name is stored as given: no classpath prefix is added and "text" is
    // kept.
    transformationProperties.setProperty("resource", name);
  }

  public IFile getOrCreateFile() {
    if (isResource()) {
      Optional<IFile> resource = CoreUtils.getResource(getResource(), muleProject);
      if (resource.isPresent()) {
        return resource.get();
      } else {
        // The resource is not found, so its file handle is built under the Mule resources folder.
        IFile result = muleProject.getMuleResourcesFolder().getFile(getFileName());
        if (!result.exists()) {
          try {

            IFolder folderHandle = (IFolder) result.getParent();
            if (!folderHandle.exists()) {
              IPath path = folderHandle.getFullPath();
              IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
              int numSegments = path.segmentCount();
              if (numSegments > 2 && !root.getFolder(path.removeLastSegments(1)).exists()) {
                // If the direct parent of the path doesn't exist,
                // try to create the
                // necessary
                // directories.
                for (int i = numSegments - 2; i > 0; i--) {
                  IFolder folder = root.getFolder(path.removeLastSegments(i));
                  if (!folder.exists()) {
                    folder.create(false, true, new NullProgressMonitor());
                  }
                }
              }
              folderHandle.create(false, true, new NullProgressMonitor());
            }

            // The new file starts empty.
            result.create(new ByteArrayInputStream("".getBytes()), true, new NullProgressMonitor());

          } catch (CoreException e) {
            // The error is only printed, and the handle is still returned even if the file was not
            // created.
            e.printStackTrace();
          }
        }

        return result;
      }
    }
    // Inline targets get the in-memory file.
    return memoryFile.get();

  }

  /**
   * Unlike getOrCreateFile, this never creates anything, and inline targets give absent.
   */
  public Optional<IFile> getFile() {
    if (isResource())
      return CoreUtils.getResource(getResource(), muleProject);
    return Optional.absent();
  }

  public static TransformationTargetSource wrap(IMuleProject muleProject, PropertyCollection properties) {
    return new TransformationTargetSource(muleProject, properties);
  }

  public void setContent(String content) {
    // The value is written to "text" even on a resource target, where getContent reads the file
    // instead.
    transformationProperties.setProperty("text", content);
  }

}
