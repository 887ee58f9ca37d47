/*
 * Base for Mule editor validators: it keeps the editor document handed over by connect and, on a
 * full validation pass, clears this validator's earlier messages and handles each URI from the
 * context. For a file inside a Mule project, the current document text (not the saved file) is
 * parsed into a temporary configuration, which the subclass's validate(IFile, MuleConfiguration)
 * checks. The result goes to the editor reporter first, then to the problems pane, and after that
 * the Mule markers fetched before the second report are deleted. connect must run before
 * validation because innerValidate reads the document; without one, the failure is only logged.
 */
package org.mule.tooling.ui.modules.core.validation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.wst.sse.ui.internal.reconcile.validator.ISourceValidator;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.builder.IMuleValidator;
import org.mule.tooling.core.builder.MuleMarkers;
import org.mule.tooling.core.builder.MuleValidationResult;
import org.mule.tooling.core.cache.MuleConfigurationUtils;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public abstract class AbstractMuleValidator implements IMuleValidator, IValidator, ISourceValidator {
  private static final String ERROR_DELEGATE_SECURITY_PROVIDERS_IS_NOT_ALLOWED =
      "Element: delegate-security-provider is not allowed to be child of element Spring Security manager";
  /**
   * Set by connect and cleared by disconnect; innerValidate and the subclasses read the editor
   * text from it.
   */
  protected IDocument document;

  @Override
  public void connect(IDocument document) {
    this.document = document;
  }

  @Override
  public void disconnect(IDocument document) {
    this.document = null;
  }

  /**
   * Incremental checks of a dirty region produce no messages, so all checking goes through the
   * full-pass overload below.
   */
  @Override
  public void validate(IRegion dirtyRegion, IValidationContext helper, IReporter reporter) {
  }

  @Override
  public void validate(IValidationContext helper, IReporter reporter) throws ValidationException {
    // Dropping this validator's old messages first keeps repeated passes from stacking duplicates.
    reporter.removeAllMessages(this);
    for (String uri : helper.getURIs()) {
      validateWithUri(reporter, uri);
    }
  }

  private void validateWithUri(IReporter reporter, String uri) {
    final IPath xmlPath = new Path(uri);
    // A workspace file path needs a project segment plus a file name, and IWorkspaceRoot.getFile
    // rejects shorter paths, so such URIs are skipped.
    if (xmlPath.segmentCount() < 2)
      return;
    final IFile xmlConfigFile = ResourcesPlugin.getWorkspace().getRoot().getFile(xmlPath);
    IProject project = xmlConfigFile.getProject();
    final IMuleProject muleProject = MuleRuntime.create(project);
    // When no Mule project is obtained for the file's project, the file is not validated.
    if (muleProject != null) {
      StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {

        @Override
        public Void call() throws Exception {
          innerValidate(reporter, xmlConfigFile, muleProject);
          return null;
        }
      }, muleProject);
    }
  }

  private void innerValidate(IReporter reporter, IFile xmlConfigFile, IMuleProject muleProject)
      throws CoreException, UnsupportedEncodingException, IOException {

    try {
      final Charset charset = MuleResourceUtils.getCharset(xmlConfigFile);
      // Strips the extension, so "flow.xml" gives "flow"; a name with no dot makes substring
      // throw, and the catch below logs that.
      final String configName = xmlConfigFile.getName().substring(0, xmlConfigFile.getName().lastIndexOf('.'));
      final MuleConfiguration tempMuleConfiguration = MuleConfigurationUtils
          .createTemporaryNewMuleConfiguration(muleProject, this.document.get(), configName, charset);
      MuleConfigurationUtils.setScopeAndVisibility(xmlConfigFile, tempMuleConfiguration);

      MuleValidationResult result = validate(xmlConfigFile, tempMuleConfiguration);
      result.reportInEditor(reporter, this);
      // Filtering runs after the editor report and before the problems-pane report. The check
      // looks only at XML errors, so when there are none, configuration errors keep this message.
      if (!result.getXmlErrors().isEmpty()) {
        removeErrorsSpringSecurityManager(result);
      }
      // These are fetched before reportInProblemsPane, so the deletion below touches only markers
      // that existed before that call.
      List<IMarker> muleMarkers = MuleMarkers.getAllMuleMarkers(xmlConfigFile, this);
      result.reportInProblemsPane();

      // clear markers only after reportInProblemsPane
      muleMarkers.forEach(m -> {
        try {
          m.delete();
        } catch (CoreException e) {
          MuleCorePlugin.logWarning("There was a problem parsing the XML of " + xmlConfigFile.getLocation(), e);
        }
      });
    } catch (Exception e) {
      // Any failure, including a missing document, is logged as a warning and ends the pass for
      // this file.
      MuleCorePlugin.logWarning("There was a problem parsing the XML of " + xmlConfigFile.getLocation(), e);
    }
  }

  /**
   * Removes the delegate-security-provider errors reported inside a Spring Security manager from the result.
   * 
   * @param result
   */
  private void removeErrorsSpringSecurityManager(MuleValidationResult result) {
    // Matches the whole message text exactly, in both the XML error list and the configuration
    // error list.
    result.getXmlErrors()
        .removeIf(xmlError -> xmlError.getMessage().equals(ERROR_DELEGATE_SECURITY_PROVIDERS_IS_NOT_ALLOWED));
    result.getMuleConfigurationErrors()
        .removeIf(xmlError -> xmlError.getMessage().equals(ERROR_DELEGATE_SECURITY_PROVIDERS_IS_NOT_ALLOWED));
  }

  /**
   * True once connect has supplied a non-null document and disconnect has not cleared it.
   */
  protected boolean isDocumentSet() {
    if (document != null) {
      return true;
    }
    return false;
  }

}
