package org.mule.tooling.runtime.launch;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells that the launch was refused: a project uses the DataMapper, which only an Enterprise runtime runs.
 */
public class DataMapperErrorDialog extends MessageDialog {

  public DataMapperErrorDialog(Shell parentShell) {
    super(parentShell, "DataMapper requires an Enterprise runtime", null,
        "One of the projects to launch uses the DataMapper, which runs only on an Enterprise runtime. "
            + "Choose an Enterprise runtime for the launch, or remove the DataMapper from the project.",
        MessageDialog.ERROR, 0, "OK");
  }
}
