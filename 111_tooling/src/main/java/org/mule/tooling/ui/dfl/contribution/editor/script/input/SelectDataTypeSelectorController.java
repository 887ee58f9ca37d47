/*
 * Drives a dialog for choosing sample data types. handle binds the editor and gives it the project
 * and the fetched requirement elements, validate checks the editor's current elements, and onSave
 * keeps them as the response. setMessageLogger must be called before validate, which writes to the
 * logger.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import java.util.List;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.widgets.dialog.IDialogEditorPresenter;
import org.mule.tooling.ui.widgets.dialog.IEditorMessageLogger;

public class SelectDataTypeSelectorController implements IDialogEditorPresenter<SelectSampleDataEditor> {

	private SelectSampleDataEditor editor;
	private IEditorMessageLogger logger;
	private List<SelectMetadataElement> response;
	private List<SelectMetadataElement> fetchedRequirements;
	private IMuleProject project;

	public SelectDataTypeSelectorController(
			List<SelectMetadataElement> fetchedRequirements, IMuleProject project) {
		this.fetchedRequirements = fetchedRequirements;
		this.project = project;
	}

	@Override
	public void handle(SelectSampleDataEditor editor) {
		this.editor = editor;
		editor.setProject(project);
		this.editor.setRequiredSampleData(fetchedRequirements);
	}

	public void validate() {
		editor.clearFocus();
		// Resets the dialog to OK first, so a previous error clears once every element is
		// resolved.
		logger.okMessage(this, 0);
		for (SelectMetadataElement element : editor.getMetadataList()) {
			// An element fails only if all three hold: no metadata result, marked unknown, and no
			// data type.
			if (element.getMetadataResult() == null && element.isUnknown()
					&& element.getDataType() == null) {
				logger.errorMessage(this,
						"Metadata for selected types cannot be Unknown. Click on it to change the type.",
						0);
				// Only the first failing element is reported.
				return;
			}
		}
	}

	public void onSave() {
		editor.clearFocus();
		setResponse(editor.getMetadataList());
	}

	public void setResponse(List<SelectMetadataElement> response) {
		this.response = response;
	}

	/**
	 * Stays null until onSave runs.
	 */
	public List<SelectMetadataElement> getResponse() {
		return response;
	}

	public void onCancel() {

	}

	public void setMessageLogger(IEditorMessageLogger logger) {
		this.logger = logger;
	}

}
