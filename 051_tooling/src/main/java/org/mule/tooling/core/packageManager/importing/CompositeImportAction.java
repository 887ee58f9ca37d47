/*
 * Runs a group of import actions as one step and merges their outcomes. run executes every child
 * in list order, each on an equal slice of the shared progress monitor, and only then looks at the
 * results: the first failure is returned as is. Otherwise any follow-up actions are wrapped in a
 * new composite, so the whole group advances one stage at a time. validate gathers every child's
 * messages and follow-ups the same way.
 */
package org.mule.tooling.core.packageManager.importing;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.collection.ListView;

public class CompositeImportAction implements ProjectImportAction {

	/**
	 * Children in the order they run and are validated; the list given to the constructor is used
	 * directly.
	 */
	private final List<ProjectImportAction> actions;

	public CompositeImportAction(List<ProjectImportAction> nextActions) {
		this.actions = nextActions;
	}
	
	public List<ProjectImportAction> getActions() {
		return actions;
	}

	@Override
	public ImportActionResult run(IProgressMonitor monitor) {
		// Each child gets 100 ticks, so with three children the monitor spans 300 and each split
		// covers a third.
		SubMonitor submonitor = SubMonitor.convert(monitor, actions.size() * 100);
		// All children run before any result is checked, so a failure in the first child does not
		// stop the later ones.
		List<ImportActionResult> results = actions.stream().map(action ->
			action.run(submonitor.split(100))
		).collect(Collectors.toList());

		List<ImportActionResult> successResults = new LinkedList<>();
		for (ImportActionResult result : results) {
			if (!result.isSuccessful()) {
				return result;
			}
			successResults.add(result);
		}

		List<ProjectImportAction> nextActions = successResults.stream().map(successResult->
			successResult.getNextAction()
		).filter(action -> action.isPresent()).map(action -> action.get()).collect(Collectors.toList());

		ImportActionResult result;
		// When at least one child produced a follow-up, the projects of the other children are not
		// carried into this result.
		if (!nextActions.isEmpty()) {
			result = ImportActionResult.withNextAction(new CompositeImportAction(nextActions));
		} else {
			// With no children, or no projects reported, this yields a result holding an empty
			// list.
			List<IMuleProject> muleProjects = successResults.stream().map(r -> r.getMuleProjects()).filter(x -> x.isPresent()).flatMap(action -> action.get().stream()).collect(Collectors.toList());
			result = ImportActionResult.withMuleProject(muleProjects);
		}
		return result;
	}

	@Override
	public ImportValidationResult validate() {
		List<ImportValidationResult> results = actions.stream().map(action -> action.validate()).collect(Collectors.toList());

		// Message lists are combined pairwise with ListView.of; with no children the result is an
		// empty list.
		List<String> errorMessages = results.stream()
			.map(result -> result.getErrorMessages())
			.reduce(ListView::of).orElse(Collections.emptyList());

		List<ProjectImportAction> nextActions = results.stream()
			.map(result -> result.getNextAction())
			.filter(action -> action.isPresent())
			.map(action -> action.get())
			.collect(Collectors.toList());
		// A composite is built even when no child has a follow-up, as long as there are no errors.
		ProjectImportAction nextCompositeAction = errorMessages.isEmpty() ? new CompositeImportAction(nextActions) : null;
		
		return new DefaultValidationResult(nextCompositeAction, errorMessages);
	}
}
