/*
 * Second page of the new Java project wizard, taking its output location from the first page
 * instead of from the default given to init.
 */
package org.mule.tooling.ui.wizards;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPageOne;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPageTwo;

public class NewJavaWizardPageTwo extends NewJavaProjectWizardPageTwo {

  private NewJavaProjectWizardPageOne javaProjectWizardPageOne;

  public NewJavaWizardPageTwo(NewJavaProjectWizardPageOne mainPage) {
    super(mainPage);
    this.javaProjectWizardPageOne = mainPage;
  }

  /**
   * The defaultOutputLocation argument is ignored and page one's output location is passed on; all
   * other arguments go through unchanged.
   */
  @Override
  public void init(IJavaProject jproject, IPath defaultOutputLocation, IClasspathEntry[] defaultEntries, boolean defaultsOverrideExistingClasspath) {
    super.init(jproject, javaProjectWizardPageOne.getOutputLocation(), defaultEntries, defaultsOverrideExistingClasspath);
  }
}
