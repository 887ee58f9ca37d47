package org.mule.tooling.maven.ui.actions;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;

/**
 * Asks the user before continuing when a project declares snapshot dependencies.
 */
public class CheckSnapshotDependencies {

  /**
   * Checks whether project's dependencies contain snapshots, displaying a confirmation dialog to the user if affirmative.
   * 
   * @return true if the dialog was confirmed, or if there was no snapshot; false if the dialog was cancelled.
   */
  public static boolean checkSnapshots(IMuleProject muleProject) {
    // The dialog is shown only when a snapshot exists; otherwise the check passes silently.
    if (hasSnapshots(muleProject) && !promptContinueWithSnapshot()) {
      return false;
    }
    return true;
  }

  /**
   * @return true if any of the declared dependencies is a snapshot
   */
  public static boolean hasSnapshots(IMuleProject muleProject) {
    List<MavenDependency> dependencies = muleProject.getDeclaredDependencies();
    for (MavenDependency dep : dependencies) {
      if (dep.isSnapshot()) {
        return true;
      }
    }
    return false;
  }

  private static boolean promptContinueWithSnapshot() {
    // Opens an SWT dialog on the default display's active shell, so this must run on the UI
    // thread.
    return MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Continue with snapshots?",
                                     "Your application contains snapshot dependencies. This is not recommended because a change in the dependency may impact behavior after deployment.");
  }

}
