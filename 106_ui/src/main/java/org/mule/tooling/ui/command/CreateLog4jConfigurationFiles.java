/*
 * Command handler that writes default Log4j configuration files into the project selected in the
 * package explorer. The project's server definition supplies the file names and template contents.
 * The main file goes into the resources folder; only application projects also get a test file in
 * the test resources folder. An existing file is overwritten only after the user confirms, and
 * each template has the project name substituted in before it is written.
 */
package org.mule.tooling.ui.command;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.Log4jConfigurationExtension;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.utils.UiUtils;

public class CreateLog4jConfigurationFiles extends AbstractHandler {


  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // With no selected project the command does nothing; failures are logged rather than shown to
    // the user.
    IMuleProject mp = UiUtils.getSelectedMuleProjectInPackageExplorer();
    if (mp != null) {
      try {
        doRun(mp);
      } catch (CoreException | IOException ce) {
        MuleUIPlugin.getDefault().logError("There was an error generating log4j configuration files for project " + mp.getName(),
                                           ce);
      }
    }
    return null;
  }



  private void doRun(IMuleProject mp) throws CoreException, IOException {
    Optional<Log4jConfigurationExtension> log4jConfiguration =
        Log4jConfigurationExtension.getLog4jConfiguration(mp.getServerDefinition());
    // When the server definition offers no Log4j configuration, nothing is written.
    if (log4jConfiguration.isPresent()) {
      Log4jConfigurationExtension l4jCfg = log4jConfiguration.get();
      IFile mainConfiguration = mp.getMuleResourcesFolder().getFile(l4jCfg.getMainFileName());;
      if (shouldWrite(mainConfiguration)) {
        writeFile(mainConfiguration, l4jCfg.getMainFile(), mp);
      }
      // classifies checks the project kind before the adapted project is cast, so projects of
      // other kinds skip the test file.
      if (MuleProjectKind.APPLICATION.classifies(mp)) {
        IMuleApplicationProject app = (IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(mp);
        IFile testConfiguration = app.getMuleTestResourcesFolder().getFile(l4jCfg.getTestFileName());
        if (shouldWrite(testConfiguration)) {
          writeFile(testConfiguration, l4jCfg.getTestFile(), mp);
        }
      }
    }
  }

  /**
   * Returns true for a missing file. For an existing file it asks the user and returns true only
   * if they confirm the overwrite.
   */
  public boolean shouldWrite(IFile file) {
    if (file.exists()) {
      if (file.exists()) {
        if (override(file)) {
          return true;
        }
      }
    } else {
      return true;
    }
    return false;
  }

  public void writeFile(IFile destFile, URL srcFile, IMuleProject prj) throws CoreException, IOException {
    try (Reader inputS = new InputStreamReader(srcFile.openStream());) {
      String content = IOUtils.toString(inputS);
      // Every occurrence of the placeholder is replaced, so for a project named orders a template
      // line naming APPLICATIONNAME.log becomes orders.log.
      String replaced = content.replaceAll("APPLICATIONNAME", prj.getName());

      InputStream stream = new ByteArrayInputStream(replaced.getBytes());
      // A missing file is created; an existing one has its contents replaced, with local history
      // kept.
      if (!destFile.exists()) {
        destFile.create(stream, true, null);
      } else {
        destFile.setContents(stream, true, true, null);
      }
    }
  }

  private boolean override(IFile file) {
    // Display.getCurrent returns null off the UI thread, so this must run on the UI thread, which
    // is where the command handler calls it.
    return MessageDialog
        .openConfirm(Display.getCurrent().getActiveShell(),
                     "Create Log4j Configuration",
                     "A Log4j configuration file already exists at " + file.getFullPath()
                         + ".\nDo you want to overwrite it with default contents?");
  }


}
