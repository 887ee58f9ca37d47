/*
 * Collects file helpers for the DataWeave plugin: locating files inside its bundle, converting
 * workspace files to local files, choosing unused file names in a folder, creating files from text
 * or bytes, and listing a Mule project's .dwl files. Failures in file creation and reading are
 * logged and not rethrown.
 */
package org.mule.tooling.dfl.ui.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.InvalidParameterException;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.dfl.ui.internal.DflActivator;
import org.mule.tooling.utils.SilentRunner;

@SuppressWarnings("restriction")
public final class ResourcesHelper {

  private static class FileComparator implements Comparator<File> {

    @Override
    public int compare(File o1, File o2) {
      // XOR is true only when exactly one of the two is a directory, so plain files sort before
      // directories. Otherwise names are compared case-sensitively, so "B.txt" comes before
      // "a.txt".
      if (o1.isDirectory() ^ o2.isDirectory())
        return o1.isDirectory() ? 1 : -1;
      return o1.getName().compareTo(o2.getName());
    }
  }

  public final static Comparator<File> compareByTypeAndName = new FileComparator();

  private ResourcesHelper() {}

  public static File getFile(String path) throws IOException {
    File bundle = FileLocator.getBundleFile(DflActivator.getInstance().getBundle());
    return new File(bundle, path);
  }

  public static File toFile(IFile file) {
    URI uri = (file.isLinked()) ? file.getRawLocationURI() : file.getLocationURI();
    return SilentRunner.run(new Callable<File>() {

      @Override
      public File call() throws Exception {
        // With option 0, EFS returns null when the store is not local.
        return EFS.getStore(uri).toLocalFile(0, new NullProgressMonitor());
      }
    }, null);
  }

  /**
   * Returns true if a file with the specified name does not exist in the
   * current folder.
   */
  public static boolean isUniqueName(IFolder folder, String newFileName, String extension) {
    // Only the given name is lowercased, so the test assumes a lowercase extension: ("Map.DWL",
    // ".dwl") checks Map.DWL as is, while ("map", ".dwl") checks map.dwl.
    if (newFileName.toLowerCase().endsWith(extension)) {
      return !folder.getFile(newFileName).exists();
    }
    return !folder.getFile(newFileName + extension).exists();
  }

  public static String uniqueOSFileName(IFolder folder, String prefix, String extension) {
    String result = prefix.toLowerCase();
    int index = 1;
    // Checks the file system through the resource's location, not the workspace tree. For prefix
    // "Out" and ".dwl" it tries out.dwl, then Out_1.dwl, Out_2.dwl and so on; only the first try
    // is lowercased.
    while (folder.getFile(result + extension).getLocation().toFile().exists()) {
      result = prefix + "_" + index;
      index++;
    }

    return result + extension;
  }

  /**
   * Creates the file with the given content.
   *
   * @param content content
   */
  public static void createFile(IFile file, String content) {
    if (content == null) {
      throw new InvalidParameterException("Content cannot be null");
    }

    // The text is encoded with the platform default charset.
    createFile(file, content.getBytes());
  }

  /**
   * Creates the file with the given bytes as content.
   */
  public static void createFile(IFile file, byte[] bytes) {
    try {
      try (InputStream source = new ByteArrayInputStream(bytes);) {
        // IResource.NONE makes creation fail if the file already exists. That failure and any
        // other exception are only logged, so callers receive no error.
        file.create(source, IResource.NONE, null);
      }
    } catch (Exception e) {
      PluginUtils.logError("Error reading file", e);
    }
  }

  public static String readFileContent(String fileRelativePath) {
    try {
      // The path is resolved inside this plugin's bundle through getFile; on IOException an empty
      // string is returned.
      return CoreUtils.readInputStreamContent(new FileInputStream(getFile(fileRelativePath)));
    } catch (IOException e) {
      MuleCorePlugin.logError("Error reading file", e);
      return "";
    }
  }

  public static List<IResource> getDFLFiles(IMuleProject project) {
    return CoreUtils.filterResources(project, new IResourceVisitor() {

      @Override
      public boolean visit(IResource resource) throws CoreException {
        // Only files match, by a case-sensitive .dwl suffix; folders always answer false.
        if (resource instanceof IFile && resource.getName().endsWith(".dwl")) {
          return true;
        }
        return false;
      }
    });
  }

}
