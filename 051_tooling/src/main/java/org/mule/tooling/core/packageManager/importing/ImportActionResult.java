/*
 * Outcome of running one import action: either a failure, a follow-up action to run next, or the
 * finished projects. The static factories fill exactly one of the three fields and leave the rest
 * null, and the getters expose each as an Optional so callers can test which kind they got.
 */
package org.mule.tooling.core.packageManager.importing;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.model.IMuleProject;

public class ImportActionResult {

	private final ProjectImportAction nextAction;
	private final CoreException exception;
	private final List<IMuleProject> muleProjects;

	private ImportActionResult(ProjectImportAction nextAction, CoreException exception, List<IMuleProject> muleProject) {
		this.nextAction = nextAction;
		this.exception = exception;
		this.muleProjects = muleProject;
	}

	public static ImportActionResult withNextAction(ProjectImportAction nextAction) {
		return new ImportActionResult(nextAction, null, null);
	}

	public static ImportActionResult withException(CoreException e) {
		return new ImportActionResult(null, e, null);
	}

	public static ImportActionResult withMuleProject(IMuleProject muleProject) {
		// Wraps the single project in a fixed-size list.
		return new ImportActionResult(null, null, Arrays.asList(muleProject));
	}

	public static ImportActionResult withMuleProject(List<IMuleProject> muleProjects) {
		return new ImportActionResult(null, null, muleProjects);
	}

	public boolean isSuccessful() {
		// Success only means no exception is set, so a result carrying nothing at all also counts
		// as successful.
		if (exception == null) {
			return true;
		} else {
			return false;
		}
	}

	public Optional<ProjectImportAction> getNextAction() {
		return Optional.ofNullable(nextAction);
	}

	public Optional<List<IMuleProject>> getMuleProjects() {
		return Optional.ofNullable(muleProjects);
	}

	public Optional<CoreException> getException() {
		return Optional.ofNullable(exception);
	}
}
