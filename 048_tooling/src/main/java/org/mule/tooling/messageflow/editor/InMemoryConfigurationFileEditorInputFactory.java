/*
 * Lets the workbench save and restore editor inputs for configuration files read from inside an
 * archive. saveState writes the archive path, the entry name and the project name into a memento
 * under three keys. createElement reads them back, opens the file at that path as a file system,
 * reads the entry as text in the default charset, and wraps the text in an in-memory configuration
 * file tied to the workspace project. Any absent key or read error gives null.
 */
package org.mule.tooling.messageflow.editor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.cache.internal.ExternalMuleContentHandler;
import org.mule.tooling.core.io.IMuleResources;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.utils.InMemoryConfigurationFile;

public class InMemoryConfigurationFileEditorInputFactory implements IElementFactory {

  /**
   * The workbench uses this id to find the factory when restoring a saved input, so it must match
   * the factory's registration.
   */
  private static final String ID_FACTORY = "org.mule.tooling.messageflow.editor.InMemoryConfigurationFileEditorInputFactory";
  /**
   * Memento keys written by saveState and read by createElement; the two methods must use the same
   * three.
   */
  private static final String TAG_JAR_PATH = "jarPath";
  private static final String TAG_CONFIGURATION_NAME = "confName";
  private static final String TAG_PROJECT_NAME = "project";

  public IAdaptable createElement(IMemento memento) {
    String confName = memento.getString(TAG_CONFIGURATION_NAME);
    String jarPathStr = memento.getString(TAG_JAR_PATH);
    String projectName = memento.getString(TAG_PROJECT_NAME);
    // Incomplete state cannot be restored, and null tells the workbench that no input could be
    // created.
    if (confName == null || jarPathStr == null || projectName == null) {
      return null;
    }
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
    if (project == null) {
      return null;
    }
    File file = new File(jarPathStr);
    // Both resources close when the block ends, so the entry is first read fully into a string and
    // the resulting in-memory file does not depend on the open file system.
    try (FileSystem fs = FileSystems.newFileSystem(file.toPath())) {
      Path p = fs.getPath(confName);
      try (InputStream is = Files.newInputStream(p)) {
        // This path names the archive on disk, not the entry inside it; saveState later stores it
        // again as the archive path.
        org.eclipse.core.runtime.Path path = new org.eclipse.core.runtime.Path(file.toPath().toString());
        String configurationFileContent = CoreUtils.inputStreamToString(is, IMuleResources.DEFAULT_CHARSET);
        InMemoryConfigurationFile configurationFile = InMemoryConfigurationFile.createInMemoryConfigurationFile(path,
                                                                                                                confName,
                                                                                                                new ExternalMuleContentHandler(configurationFileContent,
                                                                                                                                               path),
                                                                                                                project);
        return new InMemoryConfigurationFileEditorInput(configurationFile);
      }
    } catch (IOException e) {
      // The error is logged and control falls through to return null.
      MuleCorePlugin.logError("Error reading configuration: " + confName + " from " + file.getAbsolutePath(), e);
    }
    return null;
  }

  public static String getFactoryId() {
    return ID_FACTORY;
  }

  /**
   * Writes the three keys createElement needs; the cast relies on the input being built around an
   * InMemoryConfigurationFile, which its constructor requires.
   */
  public static void saveState(IMemento memento, InMemoryConfigurationFileEditorInput input) {
    InMemoryConfigurationFile adapter = (InMemoryConfigurationFile) input.getFile();
    memento.putString(TAG_JAR_PATH, adapter.getLocation().toString());
    memento.putString(TAG_CONFIGURATION_NAME, adapter.getConfName());
    memento.putString(TAG_PROJECT_NAME, adapter.getProject().getName());
  }
}
