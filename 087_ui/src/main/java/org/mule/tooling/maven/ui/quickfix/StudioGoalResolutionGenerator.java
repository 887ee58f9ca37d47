/*
 * Offers three quick fixes for any marker this generator is attached to: open the project's
 * pom.xml in its default editor, show the Maven output console, or rerun the project classpath
 * update. getResolutions never looks at the marker, so every such marker gets all three fixes. Two
 * of the fixes cast the marker's resource to a project, so they expect markers placed on projects.
 * The pom fix moves its work onto the UI thread, and its errors go through the shared logging
 * helper.
 */
package org.mule.tooling.maven.ui.quickfix;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.part.FileEditorInput;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.ui.actions.UpdateProjectClasspath;

public class StudioGoalResolutionGenerator implements IMarkerResolutionGenerator {

	private final class RunStudioGoalMarkerResolution implements
			IMarkerResolution {

		@Override
		public void run(IMarker marker) {
			// The cast throws ClassCastException if the marker sits on a file or folder rather
			// than on a project.
			IProject iProject = (IProject) marker.getResource();
			IMuleProject muleProject = MuleRuntime.create(iProject);
			// Runs on the caller's thread with a no-op monitor, so the user sees no progress
			// and cannot cancel; the action logs its failures.
			UpdateProjectClasspath.get().execute(muleProject,
					new NullProgressMonitor());
		}

		@Override
		public String getLabel() {
			return "Attempt to re-update project dependencies";
		}
	}

	/**
	 * Both catch branches of the pom fix use this helper, so every failure to open the editor is
	 * logged under the same message.
	 */
	private void logQuickFixError(CoreException e) {
		MavenUIPlugin.getDefault().logError("Error applying quick fix", e);
	}

	private final class OpenPomFileMarkerResolution implements
			IMarkerResolution {

		@Override
		public void run(final IMarker marker) {

			// Display.getCurrent is non-null only on a UI thread; falling back to the default
			// display lets run be called from any thread.
			Display display = Display.getCurrent() == null ? Display.getDefault()
					: Display.getCurrent();
			// asyncExec queues the work and returns at once, so exceptions inside are caught and
			// logged here and never reach the caller of run.
			display.asyncExec(new Runnable() {

				@Override
				public void run() {
					try {
						IWorkbenchWindow activeWorkbenchWindow = PlatformUI
								.getWorkbench().getActiveWorkbenchWindow();
						// With no active window or page, the fix does nothing at all.
						if (activeWorkbenchWindow != null) {
							IWorkbenchPage page = activeWorkbenchWindow
									.getActivePage();
							if (page != null) {
								IProject iProject = (IProject) marker
										.getResource();
								IMuleProject muleProject = MuleRuntime
										.create(iProject);
								MavenMuleProjectDecorator mavenMuleProjectDecorator = MavenMuleProjectDecorator
										.decorate(muleProject);
								File pomFile = mavenMuleProjectDecorator
										.getPomFile();
								// Turns the decorator's java.io.File into a workspace IFile so it
								// can be wrapped in a FileEditorInput below.
								IFile file = CoreUtils.getResourceFromFile(pomFile);
								// The editor is chosen by file name, so pom.xml opens in whichever
								// editor is registered as its default.
								IEditorDescriptor desc = PlatformUI
										.getWorkbench().getEditorRegistry()
										.getDefaultEditor(file.getName());

								page.openEditor(new FileEditorInput(file),
										desc.getId());
							}
						}
					} catch (PartInitException e) {
						logQuickFixError(e);
					} catch (CoreException e) {
						logQuickFixError(e);
					}
				}
			});
		}

		@Override
		public String getLabel() {
			return "Open and edit pom.xml file";
		}
	}

	private final class OpenMavenOutputConsoleMarkerResolution implements
			IMarkerResolution {

		@Override
		public void run(IMarker marker) {
			MessageConsole genericOutputConsole = MavenUIPlugin.getDefault()
					.getGenericOutputConsole();
			ConsolePlugin.getDefault().getConsoleManager()
					.showConsoleView(genericOutputConsole);
		}

		@Override
		public String getLabel() {
			return "Review Maven Output console for more details on the problem";
		}
	}

	@Override
	public IMarkerResolution[] getResolutions(IMarker marker) {
		// The array positions set the order in which the fixes are returned: pom first, console
		// second, classpath update last. New instances are made on each call.
		IMarkerResolution[] iMarkerResolutions = new IMarkerResolution[3];
		iMarkerResolutions[0] = new OpenPomFileMarkerResolution();
		iMarkerResolutions[1] = new OpenMavenOutputConsoleMarkerResolution();
		iMarkerResolutions[2] = new RunStudioGoalMarkerResolution();
		return iMarkerResolutions;
	}

}
