/*
 * Translates a query string into the connector's native query language, inside a DataSense runner
 * built from a class loader, a project and a configuration. translate stores the query and runs
 * the runner under a busy cursor. execute resolves the named global element into a Mule artifact;
 * if the artifact offers NativeQueryMetadataTranslator, it parses the query as DSQL and asks for
 * the native form. The outcome is stored in translated, which translate returns.
 */
package org.mule.tooling.ui.modules.core.metadata.query;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.mihalis.opal.busyindicator.OBusyIndicator;
import org.mule.common.MuleArtifact;
import org.mule.common.MuleArtifactFactoryException;
import org.mule.common.Result;
import org.mule.common.config.XmlConfigurationMuleArtifactFactory;
import org.mule.common.metadata.NativeQueryMetadataTranslator;
import org.mule.common.query.dsql.parser.MuleDsqlParser;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.api.impl.StudioModelAccessCallback;
import org.mule.tooling.metadata.api.utils.FailureDummyResult;
import org.mule.tooling.metadata.utils.DataSenseMuleRunner;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.w3c.dom.Element;

class QueryTranslator  extends DataSenseMuleRunner {
  private String query;

  /**
   * Not reset between calls. execute leaves it unchanged when no config ref is set, when the
   * global element is not found, or when the artifact cannot be created.
   */
  Result<String> translated = null;
  private String configRefName;

  QueryTranslator(ClassLoader runnableClassLoader, IMuleProject muleProject, MuleConfiguration muleConfiguration, String configRefName) {
    super(runnableClassLoader, muleProject, muleConfiguration);
    this.configRefName = configRefName;
  }


  @Override
  protected void execute(StudioModelAccessCallback studioModelAccessCallback, XmlConfigurationMuleArtifactFactory artifactFactory) {
    Element globalElement = null;
    if(null != configRefName) {
      globalElement = studioModelAccessCallback.getGlobalElement(configRefName);
    }

    if(null != globalElement) {
      MuleArtifact artifact = null;

      // If the artifact cannot be created, an error is logged and execute returns without
      // recording a failure result.
      try {
        artifact = artifactFactory.getArtifact(globalElement, studioModelAccessCallback);
      } catch (MuleArtifactFactoryException e) {
        MuleCorePlugin.getLog().log(new Status(IStatus.ERROR, "org.mule.tooling.core", "Could not get Mule artifact for: " + globalElement));
        return;
      }

      if(artifact.hasCapability(NativeQueryMetadataTranslator.class)) {
        NativeQueryMetadataTranslator translator = artifact.getCapability(NativeQueryMetadataTranslator.class);
        // Parse or translation exceptions become a failure result that carries the cause, so
        // callers get a Result rather than an exception.
        try {
          translated = (Result<String>) translator.toNativeQuery(new MuleDsqlParser().parse(query));
        }catch (Exception e) {
          translated = new FailureDummyResult("Could not translate query to its native language", e);
        }
      }else {
        translated = new FailureDummyResult("Could not translate query to its native language");
      }
    }



  }

  public Result<String> translate(String query) {
    this.query = query;
    Runnable translateRunnable = new Runnable() {
      @Override
      public void run() {
        QueryTranslator.this.run();
      }
    };
    // Display.getCurrent() is null off the UI thread, so translate must be called on the UI
    // thread.
    Display display = Display.getCurrent();
    Cursor cursor = display.getSystemCursor(SWT.CURSOR_WAIT);
    OBusyIndicator.showWhile(display, translateRunnable, cursor);
    return translated;
  }
}
