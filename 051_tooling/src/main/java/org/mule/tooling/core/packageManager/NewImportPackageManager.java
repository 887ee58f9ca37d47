/*
 * Imports a Mule project into the Eclipse workspace from a directory or an archive file, then
 * queues post-import actions for each project it opens. importProject chooses the path. A
 * directory holding a .project is opened in place, or opened after being copied into the
 * workspace. An archive that CoreUtils reports as a new export has each .zip under /META-INF
 * extracted into the workspace by importInnerZippedProject and ProjectFileVisitor, renamed when a
 * name was given. Anything else goes to LegacyImportPackageManager; openProject does the Eclipse
 * create and open and applies the label and runtime fields.
 */
package org.mule.tooling.core.packageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NewImportPackageManager implements BasePackageManager {

  /**
   * Requested name: when non-null it becomes the Mule label in openProject, and when non-empty it
   * replaces the archive folder name on extraction.
   */
  private String projectName;
  private File rootFile;
  /**
   * Runtime that each opened project is switched to; null keeps the runtime the project already
   * declares.
   */
  private String runtimeId;
  /**
   * For directory imports, chooses copying into the workspace over opening in place; archive
   * contents are extracted into the workspace regardless, and the legacy importer receives the
   * flag too.
   */
  private boolean copyToWorkspace;

  public NewImportPackageManager(String projectName,
      File rootFile, String runtimeId, boolean copyToWorkspace) {
    this.projectName = projectName;
    this.rootFile = rootFile;
    this.runtimeId = runtimeId;
    this.copyToWorkspace = copyToWorkspace;
  }

  public void importProject(IProgressMonitor monitor)
      throws InvocationTargetException, IOException {
    if (rootFile.isDirectory()) {
      File dotProject = new File(rootFile, ".project");
      if (dotProject.exists()) {
        IMuleProject project = null;
        if (copyToWorkspace) {
          IPath locationInWorkspace = ResourcesPlugin.getWorkspace().getRoot()
              .getLocation().append(this.projectName);
          File locationInWorkspaceFile = locationInWorkspace.toFile();
          // The target folder is named after projectName, and the project is then created from
          // that copy rather than from rootFile.
          FileUtils.copyDirectory(rootFile, locationInWorkspaceFile);
          project = openProject(monitor, locationInWorkspace.toFile(),
              this.projectName);
        } else {
          project = openProject(monitor, rootFile, this.projectName);
        }
        // Only scheduled here: the post-import actions run later in a workspace job, after this
        // method has returned.
        PostImportActionsJob.schedule(project);
      } else {
        // A directory without a .project file is not handled by this class and goes to the legacy
        // importer.
        importUsingLegacyMethod(monitor);
      }
    } else {
      // Let's see if this is a new export
      try (FileSystem zipFileSystem = FileSystems.newFileSystem(
          rootFile.toPath(), (ClassLoader) null)) {
        // rootFile is opened as a zip file system, and the try-with-resources closes it only after
        // every inner project is opened or the legacy import returns.
        if (CoreUtils.isNewExport(zipFileSystem)) {
          // Scan for internal .zip so we can unzip them.
          Path metaInfDir = zipFileSystem.getPath("/META-INF");
          final List<String> projectNames = new ArrayList<String>();
          // Every inner zip is extracted before any project is opened below, and names are
          // collected in walk order.
          Files.walkFileTree(metaInfDir, new SimpleFileVisitor<Path>() {

            @Override
            public FileVisitResult visitFile(Path aFile,
                BasicFileAttributes aAttrs) throws IOException {
              if (aFile.getFileName().toString().endsWith(".zip")) {
                // The returned name is the non-empty projectName field if one was set, otherwise
                // the zip's base name.
                projectNames.add(importInnerZippedProject(aFile));
              }
              return super.visitFile(aFile, aAttrs);
            }
          });
          for (String projectName : projectNames) {
            // Opens <workspace>/<name>, the folder that ProjectFileVisitor wrote for this project.
            IMuleProject project = openProject(monitor,
                ResourcesPlugin.getWorkspace().getRoot().getLocation()
                    .append(projectName).toFile(),
                projectName);

            PostImportActionsJob.schedule(project);
          }
        } else {
          importUsingLegacyMethod(monitor);
        }
      }
    }
  }

  /**
   * Creates and opens a workspace project from the .project under rootFile and wraps it as an
   * IMuleProject. The label and runtime come from the fields, not the arguments; a save happens
   * only when one of them was applied, otherwise the project is just refreshed. Progress uses 30,
   * 40 and 10 units of the caller's monitor, and a CoreException is rethrown wrapped in
   * InvocationTargetException.
   */
  private IMuleProject openProject(IProgressMonitor monitor, File rootFile,
      String projectName) throws InvocationTargetException {
    try {

      File dotProject = new File(rootFile, ".project");
      IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
      IProject project = root.getProject(projectName);
      IProjectDescription description = project.getWorkspace()
          .loadProjectDescription(
              new org.eclipse.core.runtime.Path(dotProject.getAbsolutePath()));
      // Overrides the name stored in .project, so the workspace project is created under
      // projectName even when the file carries another name.
      description.setName(projectName);
      project.create(description, new SubProgressMonitor(monitor, 30));
      project.open(new SubProgressMonitor(monitor, 40));
      IMuleProject muleProject = MuleRuntime.create(project);
      boolean modified = false;
      if (this.projectName != null) {
        muleProject.setLabel(this.projectName);
        modified = true;
      }
      if (runtimeId != null) {

        muleProject.changeRuntime(runtimeId);
        modified = true;
      }
      if (modified) {
        muleProject.save();
      } else {
        CoreUtils.refreshProject(projectName,
            new SubProgressMonitor(monitor, 10));
      }
      return muleProject;
    } catch (CoreException e) {
      throw new InvocationTargetException(e);
    }
  }

  /**
   * Extracts one zip entry of the outer archive into the workspace and returns the project name
   * used. Example: entry app.zip gives projectFileName app. With projectName empty the result is
   * app and nothing is renamed. With projectName mine, the folder /app inside the zip is written
   * as <workspace>/mine and its .project name is rewritten.
   */
  private String importInnerZippedProject(Path zippedMuleProject)
      throws IOException {
    // replaceAll strips every occurrence of .zip, not only the suffix.
    String projectFileName = zippedMuleProject.getFileName().toString()
        .replaceAll("\\.zip", "");
    String finalProjectName = (!StringUtils.isEmpty(projectName)) ? projectName
        : projectFileName;

    File temporalZipFile = MuleResourceUtils
        .createTemporalZipPath(finalProjectName);

    URI temporalZipFileUri = temporalZipFile.toURI();
    Path temporalZipFilePath = Paths.get(temporalZipFileUri);
    Map<String, String> env = new HashMap<>();
    env.put("create", "false");
    // The nested zip is copied to a real temporary file so a zip file system can be opened over it
    // through a jar: URI; create=false requires that file to exist already.
    Files.copy(zippedMuleProject, temporalZipFilePath);

    IPath workspaceLocation = ResourcesPlugin.getWorkspace().getRoot()
        .getLocation();
    Path workspacePath = Paths.get(workspaceLocation.toFile().toURI());

    try (FileSystem zippedMuleProjectFileSystem = FileSystems.newFileSystem(
        URI.create("jar:" + temporalZipFileUri.toString()), env);) {

      // The walk starts at a top-level folder named like the zip, so the inner archive is expected
      // to hold /<projectFileName>/...
      Path root = zippedMuleProjectFileSystem
          .getPath("/" + projectFileName);
      // Passing null when the two names are equal makes the visitor copy paths unchanged.
      Files.walkFileTree(root, new ProjectFileVisitor(workspacePath,
          projectFileName, finalProjectName.equals(projectFileName) ? null
              : finalProjectName));
    } finally {
      // The temporary copy is deleted whether or not the walk succeeds.
      FileUtils.deleteQuietly(temporalZipFile);
    }
    return finalProjectName;
  }

  /**
   * Copies a project tree from a zip file system into the workspace folder. When a new name is
   * set, it replaces the first /originalZipFileProject segment with /newProjectName and rewrites
   * .project to carry that name.
   */
  private final class ProjectFileVisitor extends SimpleFileVisitor<Path> {

    private final Path newProjectPath;
    private final String originalZipFileProject;
    /**
     * Null means no renaming: paths and .project are copied as they are.
     */
    private String newProjectName;

    private ProjectFileVisitor(Path newProjectPath,
        String originalZipFileProject, String newProjectName) {
      this.newProjectPath = newProjectPath;
      this.originalZipFileProject = originalZipFileProject;
      this.newProjectName = newProjectName;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path aDir,
        BasicFileAttributes aAttrs)
        throws IOException {
      Path targetDir = aDir;
      if (newProjectName != null) {
        // Example: /app/src/main with original app and new name mine becomes /mine/src/main.
        targetDir = Paths.get(aDir.toString().replaceFirst(
            Pattern.quote("/" + originalZipFileProject),
            "/" + newProjectName));
      }
      // Directories are created before their children are visited. Copying a directory creates an
      // empty one and, without REPLACE_EXISTING, fails if the target already exists.
      Files.copy(aDir,
          resolveTarget(targetDir),
          StandardCopyOption.COPY_ATTRIBUTES);
      return super.preVisitDirectory(aDir, aAttrs);
    }

    /**
     * Joins the workspace path with the zip path and normalizes the result, e.g. /ws plus
     * /mine/src gives /ws/mine/src. An entry such as /app/../../x normalizes outside /ws and is
     * rejected with an IOException, which ends the walk.
     */
    private Path resolveTarget(Path target) throws IOException {
      Path base = newProjectPath.normalize();
      Path resolved = Paths.get(newProjectPath.toString(), target.toString())
          .normalize();
      if (!resolved.startsWith(base)) {
        throw new IOException("Archive entry is outside the workspace: "
            + target);
      }
      return resolved;
    }

    @Override
    public FileVisitResult visitFile(Path aFile, BasicFileAttributes aAttrs)
        throws IOException {
      Path targetFile = aFile;
      if (newProjectName != null) {
        targetFile = Paths.get(aFile.toString().replaceFirst(
            Pattern.quote("/" + originalZipFileProject),
            "/" + newProjectName));
        // Only .project is rewritten, and only when renaming; without a new name it is copied byte
        // for byte like every other file.
        if (aFile.getFileName().toString().equals(".project")) {
          updateDotProjectFile(aFile,
              resolveTarget(targetFile));
        } else {
          Files.copy(aFile,
              resolveTarget(targetFile),
              StandardCopyOption.COPY_ATTRIBUTES);
        }
      } else {
        Files.copy(aFile,
            resolveTarget(targetFile),
            StandardCopyOption.COPY_ATTRIBUTES);
      }
      return super.visitFile(aFile, aAttrs);
    }

    /**
     * Parses the archive's .project, sets the text of every projectDescription/name element to
     * newProjectName and writes the result to the target. CREATE_NEW makes the write fail if the
     * target exists. Parse, XPath, transform and I/O failures are logged rather than thrown, so
     * the walk continues with the remaining files.
     */
    private void updateDotProjectFile(Path originalDotProject,
        Path targetDotProject) {

      try (InputStream inputStream = Files.newInputStream(originalDotProject,
          StandardOpenOption.READ);

          OutputStream outputStream = Files.newOutputStream(
              targetDotProject, StandardOpenOption.CREATE_NEW,
              StandardOpenOption.TRUNCATE_EXISTING);) {
        // The .project file comes from an imported archive; do not resolve external entities
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setFeature(
            "http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature(
            "http://xml.org/sax/features/external-parameter-entities", false);
        documentBuilderFactory.setFeature(
            "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        documentBuilderFactory.setExpandEntityReferences(false);
        Document doc = documentBuilderFactory
            .newDocumentBuilder().parse(inputStream);
        XPath xpath = XPathFactory.newInstance().newXPath();
        NodeList nodes = (NodeList) xpath.evaluate("//projectDescription/name",
            doc, XPathConstants.NODESET);
        for (int idx = 0; idx < nodes.getLength(); idx++) {
          nodes.item(idx).setTextContent(newProjectName);
        }
        // A default identity transformer serializes the modified DOM into the target stream.
        TransformerFactory.newInstance().newTransformer()
            .transform(new DOMSource(doc), new StreamResult(outputStream));

      } catch (SAXException | IOException | ParserConfigurationException
          | XPathExpressionException | TransformerFactoryConfigurationError
          | TransformerException e) {
        MuleCorePlugin.logError(
            "Cannot modify .project file while importing.", e);
      }
    }
  }

  /**
   * Hands every field unchanged to LegacyImportPackageManager for input that this class does not
   * take the new-format path for.
   */
  private void importUsingLegacyMethod(IProgressMonitor monitor)
      throws InvocationTargetException {
    LegacyImportPackageManager legacyImportPackageManager = new LegacyImportPackageManager(
        projectName, rootFile, runtimeId, copyToWorkspace);
    legacyImportPackageManager.importProject(monitor);
  }
}
