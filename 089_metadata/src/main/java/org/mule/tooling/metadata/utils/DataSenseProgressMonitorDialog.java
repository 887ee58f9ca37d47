package org.mule.tooling.metadata.utils;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The progress dialog of a DataSense retrieval run in the foreground.
 */
public class DataSenseProgressMonitorDialog extends ProgressMonitorDialog {

  public DataSenseProgressMonitorDialog(Shell parent) {
    super(parent);
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("DataSense");
  }
}
