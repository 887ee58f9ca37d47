/*
 * Reads and writes a project's design information as JSON in sample_data/design-info.json under
 * src/test/resources, using Gson. loadFrom and saveTo both resolve the path through
 * testResourcesFolder, so the file saveTo writes is the one loadFrom reads. Neither method throws
 * for file or parse problems: both log a warning, and loadFrom then returns empty.
 */
package org.mule.tooling.core.meta;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;

public class DesignInformationUtils {
  private static final String SAMPLE_DATA_FOLDER_NAME = "sample_data";

  private DesignInformationUtils() {
    // Utility class
  }

  /**
   * Returns empty if src/test/resources or sample_data is not accessible, if the file does not
   * exist, if reading or parsing fails, or if Gson yields null. Unlike saveTo, it never creates
   * anything.
   */
  public static Optional<DesignInformation> loadFrom(IMuleProject muleProject) {
    IFolder testResourcesFolder = testResourcesFolder(muleProject);
    if (testResourcesFolder.isAccessible()) {
      IFolder folder = testResourcesFolder.getFolder(SAMPLE_DATA_FOLDER_NAME);
      if (folder.isAccessible()) {
        IFile file = folder.getFile("design-info.json");
        if (file.exists()) {
          try (InputStream is = file.getContents()) {
            // Decoding uses the platform default charset, which is also what getBytes uses when
            // saveTo encodes.
            BufferedReader buf = new BufferedReader(new InputStreamReader(is));
            Gson gson = new Gson();
            return Optional.ofNullable(gson.fromJson(buf, DesignInformation.class));
          } catch (JsonSyntaxException | IOException | CoreException e) {
            MuleCorePlugin.logWarning("Unexpected error loading design information file", e);
          }
        }
      }
    }
    return Optional.empty();
  }

  /**
   * Does nothing if src/test/resources is not accessible. Otherwise it creates sample_data when
   * missing, then creates the file or overwrites it with pretty-printed JSON.
   */
  public static void saveTo(IMuleProject muleProject, DesignInformation designInformation) {
    IFolder testResourcesFolder = testResourcesFolder(muleProject);
    if (testResourcesFolder.isAccessible()) {
      IFolder folder = testResourcesFolder.getFolder(SAMPLE_DATA_FOLDER_NAME);
      IFile file = folder.getFile("design-info.json");

      Gson gson = new GsonBuilder().setPrettyPrinting().create();
      String jsonDesignInfo = gson.toJson(designInformation);

      try {
        IProgressMonitor monitor = new NullProgressMonitor();

        if (!folder.exists()) {
          // Only the sample_data level is created here, so its parent must already exist; the
          // isAccessible check above ensures that.
          folder.create(true, true, monitor);
        }

        if (!file.exists()) {
          file.create(new ByteArrayInputStream(jsonDesignInfo.getBytes()), true, monitor);
        } else {
          // With force true and keepHistory false, the old contents are replaced without a local
          // history entry.
          file.setContents(new ByteArrayInputStream(jsonDesignInfo.getBytes()), true, false, monitor);
        }

        // Refreshes one level below sample_data so the workspace picks up the written file.
        folder.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
      } catch (CoreException e) {
        MuleCorePlugin.logWarning("Unexpected error saving design information file", e);
      }
    }
  }

  private static IFolder testResourcesFolder(IMuleProject muleProject) {
    return muleProject.getFolder("src/test/resources");
  }
}
