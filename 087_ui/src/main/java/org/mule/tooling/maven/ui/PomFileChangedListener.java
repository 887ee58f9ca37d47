/*
 * Reacts to pom.xml changes in workspace projects. When a changed pom parses as a Maven model, it
 * refreshes the project's classpath if Maven support is enabled both globally and for that
 * project. When the pom does not parse, it replaces the file's problem markers with a single error
 * marker. After a change, postPomChanged compares the Mule version resolved from the pom with the
 * project's current runtime, switches to a matching installed server definition, or schedules a
 * warning dialog on the UI thread when none is installed. One shared instance holds a set of
 * projects whose changes onPomChanged skips, managed through ignore and notice.
 */
package org.mule.tooling.maven.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.MavenPlugin;
import org.mule.tooling.maven.core.event.PomChangedEventHandler;
import org.mule.tooling.maven.ui.actions.UpdateProjectClasspath;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.runtime.ui.installer.RuntimeInstaller;
import org.mule.tooling.ui.widgets.CoolMessageDialogWithToggle;
import org.mule.tooling.ui.widgets.dialog.MessageDialogWithProgress;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

public class PomFileChangedListener implements PomChangedEventHandler {
	
	/**
	 * Holder idiom: the JVM initializes this nested class on the first call to instance(), so the
	 * listener is created lazily and only once per class loader.
	 */
	private static class Singleton {
		private final static PomFileChangedListener instance = new PomFileChangedListener();
	}

	public static PomFileChangedListener instance() {
		return Singleton.instance;
	}

	/**
	 * Projects whose pom changes onPomChanged skips. Because it is a set, calling ignore twice for
	 * one project needs only one notice to re-enable it.
	 */
	private Set<IProject> ignoredProjects = new HashSet<IProject>();

	/**
	 * A CoreException from the classpath update is logged here and not rethrown, so one failing
	 * project does not stop the caller.
	 */
	public void onPomChanged(IResource resource, IProject project) {
		try {
			if (!ignoredProjects.contains(project)) {
				doPomChanged(resource, project);
			}
		} catch (CoreException e) {
			MavenUIPlugin.getDefault().logError("There was an error updating " + project.getName() + "'s classpath", e);
		}
	}

	/**
	 * Gates run in order: the project is Maven based, then the pom parses, then both the global
	 * preference and the project flag are on. The parse check sits before the preference check, so
	 * markers are refreshed even when Maven support is disabled.
	 */
	private void doPomChanged(IResource resource, IProject project) throws CoreException {
		if (MavenUtils.isMavenBased(project)) {
			if (isPomParseable(resource)) {
				IMuleProject muleProject = MuleRuntime.create(project);
				final MavenMuleProjectDecorator projectDecorator = MavenMuleProjectDecorator.decorate(muleProject);
				if (MavenUIPlugin.getDefault().getPreferences().isGlobalMavenSupportEnabled() && projectDecorator.isMavenSupportEnabled()) {
					UpdateProjectClasspath.get().execute(muleProject, new NullProgressMonitor());
				}
			}
		}
	}

	private boolean isPomParseable(IResource resource) {
		// The IllegalArgumentException is not caught by onPomChanged, so a null or non-file
		// resource reaches the caller as an unchecked exception.
		if (resource == null || !(resource instanceof IFile)) {
			throw new IllegalArgumentException();
		}
		MavenXpp3Reader reader = new MavenXpp3Reader();
		FileInputStream fileInputStream = null;
		try {
			// Reads the file from its file-system location rather than through the workspace API.
			fileInputStream = new FileInputStream(new File(resource.getLocationURI()));
			reader.read(fileInputStream);
			// A successful parse clears earlier problem markers, including the one left by
			// addPomNotParseableMarker, so a repaired pom loses its error.
			resource.deleteMarkers(IMarker.PROBLEM, false, IResource.DEPTH_INFINITE);
		} catch (XmlPullParserException e) {
			addPomNotParseableMarker(resource);
			return false;
		} catch (FileNotFoundException e) {
			MavenUIPlugin.getDefault().logError("Problem handling error markers: pom not found", e);
			return false;
		} catch (IOException | CoreException e) {
			MavenUIPlugin.getDefault().logError("Problem handling error markers", e);
			return false;
		} finally {
			// closeQuietly tolerates the null stream left when the FileInputStream constructor
			// throws.
			IOUtils.closeQuietly(fileInputStream);
		}
		return true;
	}

	private void addPomNotParseableMarker(IResource resource) {
		try {
			// Existing problem markers are deleted first, so repeated failed parses leave one
			// marker instead of stacking them.
			resource.deleteMarkers(IMarker.PROBLEM, false, IResource.DEPTH_INFINITE);
			IMarker marker = resource.createMarker(IMarker.PROBLEM);
			marker.setAttribute(IMarker.MESSAGE, "Pom file is not parseable");
			marker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		} catch (CoreException e) {
			MavenUIPlugin.getDefault().logError("Problem handling error markers", e);
		}
	}

	/**
	 * While a project is ignored, its pom edits neither update markers nor refresh the classpath;
	 * notice restores normal handling.
	 */
	public void ignore(IProject project) {
		ignoredProjects.add(project);
	}

	public void notice(IProject project) {
		ignoredProjects.remove(project);
	}

	@Override
	public void postPomChanged(IResource resource, MavenMuleProjectDecorator mavenMuleProjectDecorator) {
		// An empty Optional means no version could be resolved, and the project's runtime is left
		// alone. For example, a pom resolving to "3.9.0" on a project whose runtime reports
		// "3.8.0" triggers an update.
		Optional<String> muleVersion = mavenMuleProjectDecorator.getResolvedMuleVersionInPom();
		if (muleVersion.isPresent()) {
			if (!muleVersion.get().equals(mavenMuleProjectDecorator.getServerDefinition().getVersionWithSuffix())) {
				updateRuntimeFromPom(mavenMuleProjectDecorator, muleVersion.get());
			}
		}
	}

	private void updateRuntimeFromPom(final MavenMuleProjectDecorator mavenMuleProjectDecorator, final String muleVersion) {
		// Linear search for an exact string match on the version with suffix; the first matching
		// definition wins.
		List<IServerDefinition> serverDefinitions = MuleCorePlugin.getServerManager().getServerDefinitions();
		IServerDefinition targetServerDefinition = null;
		for (IServerDefinition serverDefinition : serverDefinitions) {
			if (serverDefinition.getVersionWithSuffix().equals(muleVersion)) {
				targetServerDefinition = serverDefinition;
				break;
			}
		}
		if (targetServerDefinition != null) {
			doUpdateRuntimeFromPom(mavenMuleProjectDecorator, targetServerDefinition);
		} else {
			// The dialog must run on the SWT display thread. asyncExec queues it and returns at
			// once, so this method does not block its caller.
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					onUnavailableRuntime(muleVersion, mavenMuleProjectDecorator);					
				}
			});
		}
	}

	private void doUpdateRuntimeFromPom(MavenMuleProjectDecorator mavenMuleProjectDecorator, IServerDefinition serverDefinition) {
		try {
			// The runtime is switched by server definition id; failures are logged and the project
			// keeps its previous runtime.
			mavenMuleProjectDecorator.getMuleProject().changeRuntime(serverDefinition.getId());
		} catch (CoreException e) {
			MavenPlugin.logError("There was a problem updating the project's runtime to match the Mule version specified in the pom.xml file", e);
		}
	}

	private void onUnavailableRuntime(final String version, MavenMuleProjectDecorator project) {
		Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// The installation branch is currently never taken: the condition is always true
		if (!"We still have not figured out a way to install a server and change a project's runtime".isEmpty()) {
			displayWarningIfConfigured(version, project, parent);
		} else {
			installRuntime(version, parent);
		}
	}

	private void installRuntime(final String version, final Shell parent) {
		// Asks whether to search remote repositories. The runnable checks that the version is
		// available and, if so, registers a listener that only logs bundle events and then opens
		// the installer; otherwise it reports that the runtime is missing. A ProvisionException is
		// both shown and logged.
		MessageDialog progressMonitorDialog = new MessageDialogWithProgress(parent, new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				RuntimeInstaller installer = RuntimeInstaller.create(version);
				try {
					if (installer.isRuntimeAvailable(monitor)) {
						MavenUIPlugin.getDefault().getBundle().getBundleContext().addBundleListener(new BundleListener() {

							@Override
							public void bundleChanged(BundleEvent event) {
								MuleCorePlugin.logInfo("Bundle event: " + event);
							}
						});

						installer.open();
					} else {
						MessageDialog.openInformation(parent, "Missing runtime", "The specified server runtime could not be found in the remote repository.");
					}
				} catch (ProvisionException e) {
					MessageDialog.openError(parent, "Problem searching for runtime servers", "There was a problem querying for runtimes in the remote runtimes repository.");
					MavenUIPlugin.getDefault().logError("There was a problem querying for runtimes in the remote runtimes repository", e);
				}
			}
		}, "Missing runtime", "Do you want to search remote repositories for a runtime version " + version + "?", "Searching for runtime");
		progressMonitorDialog.open();
	}

	private void displayWarningIfConfigured(final String version, MavenMuleProjectDecorator project, final Shell parent) {
		// The warning appears only while the user preference allows it.
		if (MavenUIPlugin.getDefault().getPreferences().isDisplayRuntimeVersionWarning()) {
			String message = "The configured server runtime version (" + version + ") is not currently installed. " + "The project " + project.getName()
					+ " will continue to use " + project.getServerDefinition().getLabel() + ", " + "meaning that some features will work assuming that as the configured server version.\n"
					+ "You can install the desired server runtime through the menu Help -> Install New Software... "
					+ "and then configure it through the mule-project.xml editor.";
			// Single OK button at default index 0, with the "don't show again" toggle initially
			// unchecked.
			CoolMessageDialogWithToggle coolMessageDialogWithToggle = new CoolMessageDialogWithToggle(parent, "Missing server runtime", null, message, MessageDialog.WARNING,
					new String[] { "OK" }, new int[1], 0, "Don't show this warning again", false);
			coolMessageDialogWithToggle.open();
			// The toggle state is stored negated: ticking it sets the preference to false, so
			// later version mismatches are silent until the preference is turned back on.
			MavenUIPlugin.getDefault().getPreferences().setDisplayRuntimeVersionWarning(!coolMessageDialogWithToggle.getToggleState());
		}
	}
}
