/*
 * Generates Mule flow XML from a CSDL file chosen in the workspace. `isEnabled` requires a file
 * ending in `csdl.xml` directly in the project's API folder. `execute` first adds the OData
 * extension Maven dependency when no declared extension's qualifier matches its group and
 * artifact. It then schedules a UI job that saves and refreshes the project and passes the
 * selected file, plus every XML config already in `src/main/mule`, to `ODataScaffolder`. The
 * generated XMLs are written back to `src/main/mule`, the project is refreshed, and open flow
 * editors on those files are reloaded. The extension coordinates are read once from
 * `project.properties` when the class loads, and analytics events mark start, error and success.
 */
package org.mule.tooling.apikit.odata4.handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.mule.apikit.ScaffoldingConfig;
import org.mule.apikit.ScaffoldingResult;
import org.mule.apikit.internal.ODataScaffolder;
import org.mule.apikit.odata.ODataModelMapper;
import org.mule.apikit.odata.ScaffoldingConfigImpl;
import org.mule.tooling.apikit.odata4.Activator;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.project.IMuleProjectModel;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.ui.utils.UiUtils;

@SuppressWarnings("restriction")
public class GenerateFlowsHandler extends AbstractHandler {

  private static final String API_FILES_FOLDER = "src/main/resources/api";
  /**
   * Analytics record names: `_INIT` is tracked on every run, then exactly one of `_ERROR` or
   * `_SUCCESS` unless an unexpected throwable escapes.
   */
  private static final String ODATA_SCAFFOLDER_INIT = "STUDIO_GENERATE_ODATA_V4_API";
  private static final String ODATA_SCAFFOLDER_ERROR = "STUDIO_ERROR_GENERATING_ODATA_V4_API";
  private static final String ODATA_SCAFFOLDER_SUCCESS = "STUDIO_ODATA_V4_API_GENERATED_OK";
  private static String ODATAEXTENSION_GROUP_ID;
  private static String ODATAEXTENSION_ARTIFACT_ID;
  private static String ODATAEXTENSION_VERSION;
  private static final Pattern oDataCoordinatesPattern;
  static {
    try {
      final Properties p = new Properties();
      p.load(GenerateFlowsHandler.class.getResourceAsStream("/project.properties"));
      ODATAEXTENSION_GROUP_ID = p.getProperty("odataExtensionGroupId");
      ODATAEXTENSION_ARTIFACT_ID = p.getProperty("odataExtensionArtifactId");
      ODATAEXTENSION_VERSION = p.getProperty("odataExtensionVersion");
    } catch (IOException e) {
      throw new RuntimeException("Unable to find project.properties file");
    }
    // Matches any version of the extension, e.g. with group g and artifact a, the qualifier
    // "g:a:1.0.0" matches "^g:a:.*".
    oDataCoordinatesPattern = Pattern.compile("^" + ODATAEXTENSION_GROUP_ID + ":" + ODATAEXTENSION_ARTIFACT_ID + ":.*");
  }
  /**
   * This is initialized after the static block because of textual order, so it sees the loaded
   * values; with group g, artifact a and version 1.2 it becomes "g:a:1.2".
   */
  private final static String ODATAEXTENSION_COORDINATES = ODATAEXTENSION_GROUP_ID + ":" + ODATAEXTENSION_ARTIFACT_ID + ":"
      + ODATAEXTENSION_VERSION;


  /**
   * Exceptions are logged and disable the command, as in `GenerateCSDLHandler`.
   */
  @Override
  public boolean isEnabled() {
    try {
      IMuleProject project = UiUtils.getSelectedMuleProjectInPackageExplorer();
      if (project == null)
        return false;
      IFolder apiFolder = project.getFolder(API_FILES_FOLDER);
      if (!apiFolder.exists())
        return false;

      return existsCSDLFile(apiFolder);
    } catch (Exception e) {
      Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "org.mule.tooling.apikit.odata4", e.getMessage()));
    }
    return false;
  }

  /**
   * Only direct children are checked, by suffix, so the `odata.csdl.xml` written by
   * `GenerateCSDLHandler` qualifies.
   */
  private boolean existsCSDLFile(IFolder apiFolder) throws CoreException {
    for (IResource resource : apiFolder.members()) {
      if (resource.getName().endsWith("csdl.xml"))
        return true;
    }
    return false;
  }

  /**
   * The dependency is added synchronously on the calling thread, before the generation job is even
   * scheduled.
   */
  @Override
  public Object execute(ExecutionEvent event) {
    final ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
        .getSelectionService().getSelection();
    if (!(selection instanceof IStructuredSelection)) {
      return null;
    }
    IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();
    if (!containOdataExtension(muleProject)) {
      addExtension(muleProject.getMuleProjectModel(), getOdataExtension());
    }
    generateFlows(muleProject, (IStructuredSelection) selection);

    return null;
  }

  private void addExtension(IMuleProjectModel muleProjectModel, MavenDependency extension) {
    muleProjectModel.addMavenDependency(extension);
  }

  /**
   * As with CSDL generation, the first selected element is used as the input; a non-file selection
   * shows the error and schedules nothing.
   */
  private void generateFlows(final IMuleProject muleProject, final IStructuredSelection selection) {
    Optional<IFile> fileFromSelection = Utils.getFileFromSelection(selection);
    if (!fileFromSelection.isPresent()) {
      MessageDialog.openError(Utils.getShell(), "There is no CSDL file defined",
                              String.format("you have to defined an CSDL in %s", API_FILES_FOLDER));
      return;
    }

    // Runs on the UI thread so dialogs and editor refreshes in `doExecute` can touch widgets
    // directly; it always returns `OK` because errors are reported inside.
    UIJob job = new UIJob("Generating flows...") {

      @Override
      public IStatus runInUIThread(IProgressMonitor monitor) {

        doExecute(fileFromSelection.get(), muleProject, monitor);
        return Status.OK_STATUS;
      }

    };
    // The project-wide rule serializes this job with other jobs holding conflicting rules on the
    // project.
    job.setRule(muleProject.getJavaProject().getProject());
    job.setUser(true);
    job.schedule();
  }

  private MavenDependency getOdataExtension() {
    return getExtension(ODATAEXTENSION_COORDINATES);
  }

  /**
   * Delegates to `MavenUtils` with the full group:artifact:version string; the version comes only
   * from `project.properties`.
   */
  private MavenDependency getExtension(String coordinates) {
    return MavenUtils.getPluginDependency(coordinates);
  }

  private boolean containOdataExtension(IMuleProject muleProject) {
    return checkForExtension(muleProject, this::isODataExtension);
  }

  /**
   * Returns true at the first matching extension and false for an empty list.
   */
  private boolean checkForExtension(IMuleProject muleProject, Function<MuleExtension, Boolean> matcher) {
    List<MuleExtension> declaredExtensions = muleProject.getDeclaredExtensions();

    for (MuleExtension ext : declaredExtensions) {
      if (matcher.apply(ext))
        return true;
    }
    return false;
  }

  /**
   * Only the group and artifact prefix is tested, so an already declared extension of any version
   * counts as present and is not replaced.
   */
  private boolean isODataExtension(MuleExtension ext) {
    String qualifier = ext.getQualifier();
    if ((qualifier != null) && oDataCoordinatesPattern.matcher(qualifier).matches())
      return true;
    return false;
  }

  private void doExecute(IFile fileFromSelection, IMuleProject muleProject, IProgressMonitor monitor) {
    // Tracked before the try, so the start is recorded even when the run fails.
    AnalyticsRecordsFactory.single(ODATA_SCAFFOLDER_INIT).track();
    try {
      IProject project = muleProject.getJavaProject().getProject();
      Utils.saveModifiedResources(project);
      project.refreshLocal(IResource.DEPTH_INFINITE, null);

      File oDataAPIDefinition = new File(fileFromSelection.getLocation().toOSString());
      // The same folder supplies the existing configs to the scaffolder and receives the generated
      // files.
      IFolder muleFolder = project.getFolder("src/main/mule");

      ScaffoldingResult result = executeODataScaffolder(oDataAPIDefinition, muleFolder);
      // On a failed result nothing is written; the dialog shows only a heading, and each error's
      // cause is logged separately.
      if (!result.success()) {
        MessageDialog.openError(Utils.getShell(), "Error scaffolding ODATA 4 API", "Errors : \n");
        result.errors().forEach(e -> {
          MuleCorePlugin.logError(e.cause(), new RuntimeException(e.cause()));
        });
        AnalyticsRecordsFactory.single(ODATA_SCAFFOLDER_ERROR).track();
        return;
      }
      List<IFile> scaffolded = writeFiles(result, muleFolder);
      CoreUtils.refreshProject(muleProject, new NullProgressMonitor());
      // Runs after the workspace refresh, so editors reload from files the workspace already knows
      // about.
      refreshEditors(scaffolded);
      AnalyticsRecordsFactory.single(ODATA_SCAFFOLDER_SUCCESS).track();

    } catch (Exception e) {
      MessageDialog.openError(Utils.getShell(), "Error scaffolding ODATA 4 API", e.getLocalizedMessage());
      MuleCorePlugin.logError(e.getLocalizedMessage(), new RuntimeException("Error scaffolding ODATA 4 API", e));
      AnalyticsRecordsFactory.single(ODATA_SCAFFOLDER_ERROR).track();
    } finally {
      monitor.done();
    }
  }


  /**
   * Only direct `.xml` children of the folder are passed, keyed by file name, with `getContents()`
   * opening a stream for each. The third config argument is an empty map. Any failure becomes a
   * `RuntimeException` carrying the definition's file name and the message, which `doExecute`
   * catches.
   */
  private ScaffoldingResult executeODataScaffolder(File oDataAPIDef, IFolder muleFolder) {
    try {
      Map<String, InputStream> inputFiles = new HashMap<>();
    	for (IResource resource : muleFolder.members()) {
	        if (resource instanceof IFile) {
	          IFile currentFile = (IFile)resource;
            if (currentFile.getName().endsWith(".xml")) {
              inputFiles.put(currentFile.getName(), currentFile.getContents());
            }
          }
      }
      ScaffoldingConfig config = new ScaffoldingConfigImpl(oDataAPIDef, inputFiles, new HashMap<>());
      ODataScaffolder scaffolder = new ODataScaffolder(new ODataModelMapper());
      return scaffolder.scaffold(config);
    } catch (Exception e) {
      throw new RuntimeException(String.format("Error scaffolding %s : %s", oDataAPIDef.getName(), e.getMessage()));
    }
  }

  /**
   * Each map key is used as a file name relative to the mule folder; an existing file is truncated
   * and overwritten. The returned list follows the map's iteration order and feeds
   * `refreshEditors`. An `IOException` becomes a `RuntimeException` that `doExecute` reports.
   */
  private static List<IFile> writeFiles(ScaffoldingResult result, IFolder muleFolder) {
    try {
      Map<String, InputStream> muleXmls = result.generatedMuleXmls();
      List<IFile> written = new ArrayList<>();

      for (Map.Entry<String, InputStream> entry : muleXmls.entrySet()) {
        IFile file = muleFolder.getFile(entry.getKey());
        File javaFile = file.getRawLocation().toFile();

        if (!javaFile.exists()) {
          javaFile.createNewFile();
        }

        FileOutputStream stream = new FileOutputStream(javaFile);

        IOUtils.copy(entry.getValue(), stream);
        stream.close();
        written.add(file);
      }
      return written;
    } catch (IOException e) {
      throw new RuntimeException("Error writing generated files", e);
    }
  }

  /**
   * The set gives constant-time lookup per open editor. Only editors whose input XML was just
   * rewritten are re-read from source and saved; other editors are untouched.
   */
  private void refreshEditors(List<IFile> scaffolded) {
    final HashSet<IFile> configsSet = new HashSet<>(scaffolded);
    final Collection<MultiPageMessageFlowEditor> openMultipageMessageFlowEditors = MessageFlowUtils.getOpenMultipageMessageFlowEditors();

    for (MultiPageMessageFlowEditor multiPageMessageFlowEditor : openMultipageMessageFlowEditors) {
      IFile editorInput = multiPageMessageFlowEditor.getFlowEditor().getInputXmlConfigFile();
      if (configsSet.contains(editorInput)) {
        multiPageMessageFlowEditor.updateFlowFromSource();
        multiPageMessageFlowEditor.doSave(new NullProgressMonitor());
      }
    }
  }

}
