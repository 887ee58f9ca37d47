/*
 * Chains import steps: each action runs or validates itself, and its result may name a next action
 * to continue with. Results report success, that next action and any error messages.
 */
package org.mule.tooling.core.packageManager.importing;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public interface ProjectImportAction {

	/**
	 * Gives half the progress to this action and half to the rest of the chain. The recursion
	 * continues only while results succeed, and the first failure or the last result is returned.
	 */
	default ImportActionResult runAllActions(IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		ImportActionResult result = this.run(subMonitor.split(50));
		if (result.isSuccessful()) {
			result = result.getNextAction().map(nextAction -> nextAction.runAllActions(subMonitor.split(50))).orElse(result);
		}
		return result;
	}
	
	default ImportValidationResult validateAllActions() {
		ImportValidationResult result = this.validate();
		// On success the next action's own validate result replaces this one; a failing result is
		// returned unchanged.
		return result.isSuccessful() ? result.getNextAction().map(next -> next.validate()).orElse(result) : result;
	}

	ImportActionResult run(IProgressMonitor monitor);

	ImportValidationResult validate();

	public interface ImportValidationResult {

		boolean isSuccessful();

		Optional<ProjectImportAction> getNextAction();

		List<String> getErrorMessages();
	}

	public static class DefaultValidationResult implements ImportValidationResult {

		private final ProjectImportAction nextAction;
		private final List<String> errorMessages;

		public DefaultValidationResult(ProjectImportAction nextAction, List<String> errorMessages) {
			super();
			this.nextAction = nextAction;
			this.errorMessages = errorMessages;
		}

		@Override
		public Optional<ProjectImportAction> getNextAction() {
			return Optional.ofNullable(this.nextAction);
		}

		@Override
		public List<String> getErrorMessages() {
			return this.errorMessages;
		}

		@Override
		public boolean isSuccessful() {
			// Success means the error list is empty, whatever the next action is.
			return errorMessages.isEmpty();
		}

	}

	/**
	 * Shared result with no errors and no next action, so it always reports success.
	 */
	public static ImportValidationResult EMPTY_VALIDATION_RESULT = new DefaultValidationResult(null,
			Collections.emptyList());
}
