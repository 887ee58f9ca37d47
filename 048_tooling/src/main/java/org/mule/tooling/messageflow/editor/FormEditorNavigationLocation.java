package org.mule.tooling.messageflow.editor;

import org.apache.commons.lang.StringUtils;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.NavigationLocation;

/**
 * A history entry for one page of the multi-page flow editor; its page and name are fixed when it
 * is created.
 */
public class FormEditorNavigationLocation extends NavigationLocation {
	private int pageIndex;
	private boolean isFlowEditor;
	private String locationName;

	protected FormEditorNavigationLocation(MultiPageMessageFlowEditor editorPart) {
		super(editorPart);
		this.pageIndex = editorPart.getActivePage();
		this.locationName = computeLocationName(editorPart);
		// Recorded so that returning to the flow page clears the flow viewer's selection.
		this.isFlowEditor = editorPart.getFlowEditorIndex() == pageIndex;
	}

	@Override
	public void saveState(IMemento memento) {
		// not needed
	}

	@Override
	public void restoreState(IMemento memento) {
		// not needed
	}

	/**
	 * Restores the location at the given page.
	 */
	@Override
	public void restoreLocation() {
		IEditorInput input = (IEditorInput) getInput();
		// Nothing is restored once the input no longer exists.
		if (!input.exists()) {
			return;
		}

		IEditorPart editorPart = getEditorPart();
		if (editorPart instanceof MultiPageMessageFlowEditor) {
			MultiPageMessageFlowEditor editor = (MultiPageMessageFlowEditor) editorPart;
			editor.setActivePage(pageIndex);
			if (isFlowEditor) {
				editor.getFlowEditor().getViewer().deselectAll();
			}
		}
	}

	/**
	 * Returns the pages's name as the location's name.
	 */
	@Override
	public String getText() {
		return locationName;
	}

	/**
	 * Merges the current location into the currentLocation if the page indexes are equal
	 */
	@Override
	public boolean mergeInto(INavigationLocation currentLocation) {
		if (currentLocation instanceof FormEditorNavigationLocation) {
			FormEditorNavigationLocation isLocation = (FormEditorNavigationLocation) currentLocation;
			// Two entries for the same page count as one, whatever their names.
			boolean samePage = pageIndex == isLocation.pageIndex;
			return samePage;
		}
		return false;
	}

	/**
	 * Not used since the name is determined at creation time
	 */
	@Override
	public void update() {
		// Name computed on construction.
	}

	private String computeLocationName(MultiPageMessageFlowEditor editor) {
		String activeEditorTitle = editor.getActiveEditor().getTitle();
		String editorTitle = editor.getTitle();
		// Example: editor "a.xml" with active page "Source" gives "a.xml - Source"; a blank page
		// title gives just "a.xml".
		return StringUtils.isBlank(activeEditorTitle) ? editorTitle : editorTitle + " - " + activeEditorTitle;
	}
}
