/*
 * Static helpers that the Maven UI uses to run builds and to schedule update checks. getJobTitle
 * names both the job and its console, getMessageConsole opens that console with a run icon, and
 * getMavenRunner builds a runner from the plugin's preferences and the project's JVM. computeDelay
 * turns the stored time of the last update check into the wait that remains before the next one.
 */
package org.mule.tooling.maven.ui.utils;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.MessageConsole;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.VMUtils;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.runner.MavenRunner;
import org.mule.tooling.maven.runner.MavenRunnerBuilder;
import org.mule.tooling.maven.runner.MavenRunnerConfiguration;
import org.mule.tooling.maven.ui.MavenImages;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.ui.preferences.NotificationsPreferences;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.utils.ObjectHolder;

public class MavenUiUtils {

	/**
	 * The runner gets the plugin's preference-backed configuration and the default JVM home
	 * resolved for the given Java project.
	 */
	public static MavenRunner getMavenRunner(IJavaProject javaProject) {
		final MavenRunnerConfiguration preferencesAccessor = MavenUIPlugin.getDefault().getPreferences();
		return MavenRunnerBuilder.with(preferencesAccessor).setJavaHome(VMUtils.getDefaultJvmHome(javaProject))
				.build();
	}

	public static String getJobTitle(IMuleProject muleProject, MavenCommandLine commandline) {
		// Example: a project named orders running the command "clean install" gives "[orders]
		// clean install".
		return MessageFormat.format("[{0}] {1}", muleProject.getName(), commandline.getCommand());
	}

	public static MessageConsole getMessageConsole(IMuleProject muleProject, MavenCommandLine commandline) {
		// Display.getCurrent is null off the UI thread, so a background caller falls back to the
		// default display.
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		final ObjectHolder<ImageDescriptor> imageDescriptorHolder = new ObjectHolder<ImageDescriptor>();
		// syncExec blocks until the icon has been read on the UI thread, and the holder carries
		// the value out of the Runnable.
		display.syncExec(new Runnable() {

			@Override
			public void run() {
				imageDescriptorHolder.set(MavenImages.DESC_RUN_MVN);
			}
		});
		MessageConsole newMessageConsole = UiUtils.getMessageConsole(getJobTitle(muleProject, commandline),
				imageDescriptorHolder.get());
		// The console view is brought up for the console with this job's title before the console
		// is returned.
		ConsolePlugin.getDefault().getConsoleManager().showConsoleView(newMessageConsole);
		return newMessageConsole;
	}

	/**
	 * Describes the project itself as a "zip" artifact with the given scope, using the project's
	 * own group id, artifact id and version.
	 */
	public static MavenDependency getDependency(MavenMuleProjectDecorator mavenProject, MavenDependency.Scope scope) {
		MavenDependency dependency = PojoMavenDependencyBuilder.newInstance().withGroupId(mavenProject.getGroupId())
				.withArtifactId(mavenProject.getArtifactId()).withVersion(mavenProject.getVersion()).withScope(scope)
				.withType("zip").build();
		return dependency;
	}
	
	/**
	 * Returns the milliseconds left until configuredDelayInDays have passed since the last check,
	 * and never less than 0. Example: a 7-day delay with the last check 2 days ago gives 5 days,
	 * or 432000000 ms.
	 */
	public static long computeDelay(int configuredDelayInDays) {
		LocalDateTime lastCheckDate;
		try {
			lastCheckDate = LocalDateTime.parse(NotificationsPreferences.dateOfLastCheckForUpdates(),
					 DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
		} catch (DateTimeParseException e) {
			// An unparseable stored date counts as a check made now, so the full configured delay
			// is returned.
			lastCheckDate = LocalDateTime.now();
		}
		long calculatedDelay = TimeUnit.DAYS.toMillis(configuredDelayInDays)
				- ChronoUnit.MILLIS.between(lastCheckDate, LocalDateTime.now());
		return calculatedDelay > 0 ? calculatedDelay : 0;
	}
}
