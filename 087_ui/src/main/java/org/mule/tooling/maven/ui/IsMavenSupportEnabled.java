/*
 * Answers Eclipse expression property tests about Maven support. The global "enabled" property
 * reads the UI plugin's preferences, while the per-project properties look at the Mule project
 * selected in the package explorer and wrap it in a MavenMuleProjectDecorator for its Maven
 * settings and pom state.
 */
package org.mule.tooling.maven.ui;

import org.eclipse.core.expressions.PropertyTester;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.ui.utils.UiUtils;

public class IsMavenSupportEnabled extends PropertyTester {

	private static final String SUPPORT_ENABLED = "enabled";
	private static final String SUPPORT_ENABLED_FOR_PROJECT = "enabledForProject";
	private static final String IS_MAVEN_BASED = "isMavenBased";
	private static final String POM_WELL_FORMED = "isPomWellFormed";

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (SUPPORT_ENABLED.equals(property)) {
			return MavenUIPlugin.getDefault().getPreferences().isGlobalMavenSupportEnabled();
		}

		// Both properties need a selected, Maven-based project, so with no selection or a
		// non-Maven project they are false.
		if (SUPPORT_ENABLED_FOR_PROJECT.equals(property) || POM_WELL_FORMED.equals(property)) {
			final IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();
			if (muleProject != null && MavenUtils.isMavenBased(muleProject)) {
				// A well-formed pom counts only when Maven support is also enabled for the
				// project, and the && skips the pom check otherwise.
				if (POM_WELL_FORMED.equals(property)) {
					if (isMavenSupportEnabledFor(muleProject)
							&& MavenMuleProjectDecorator.decorate(muleProject).isPomWellFormed()) {
						return true;
					} else {
						return false;
					}
				} else {
					return isMavenSupportEnabledFor(muleProject);
				}
			} else {
				return false;
			}

		} else if (IS_MAVEN_BASED.equals(property)) {
			final IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();
			if (muleProject != null) {
				return MavenUtils.isMavenBased(muleProject);
			} else {
				return false;
			}
		} else {
			// Any property name other than the four constants makes the test throw instead of
			// returning false.
			throw new RuntimeException("Unknown property [" + property + "]");
		}
	}

	private boolean isMavenSupportEnabledFor(IMuleProject muleProject) {
		final MavenMuleProjectDecorator projectDecorator = MavenMuleProjectDecorator.decorate(muleProject);
		return projectDecorator.isMavenSupportEnabled();
	}

}
