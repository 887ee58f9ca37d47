/*
 * Shows a wizard part that lets the user pick one Mule server definition from a sorted combo, or
 * shows only a "none installed" label when no definitions exist. The list is fetched once in the
 * constructor, either the EE servers or every definition from the server manager, depending on
 * onlyEE. createControl must run before initializeDefaults or setServerDefinition, because both
 * act on the combo it builds. Every selection change, whether from the user or from code, goes
 * through onListSelectionChanged, which updates the status handler's completeness flag and error
 * message and publishes the chosen definition under KEY_SERVER_DEFINITION.
 */
package org.mule.tooling.ui.common;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.common.internal.NaiveStatusHandler;
import org.mule.tooling.ui.jface.MuleLabelProvider;
import org.mule.tooling.ui.preferences.MuleStudioPreference;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.wizards.extensible.PartStatusHandler;
import org.mule.tooling.ui.wizards.extensible.WizardContext;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

public class ServerComboChooserComponent implements WizardPagePartExtension {

	/**
	 * Key under which onServerChanged publishes the current selection, which may be null, to the
	 * status handler.
	 */
	public static final String KEY_SERVER_DEFINITION = "serverDefinition";

	/**
	 * The constructor sets this to a NaiveStatusHandler, and setStatusHandler can replace it;
	 * every selection change reports to whichever handler is set at that moment.
	 */
	@WizardContext
	private PartStatusHandler statusHandler;

	private static final String NO_SERVERS_AVAILABLE = "There are no Mule Servers installed";

	private static final String NO_SERVERS_EE_AVAILABLE = "There are no Mule EE Servers installed";

	/**
	 * Taken once at construction; a later setOnlyEE call does not refetch it and only changes
	 * which empty-list message createControl shows.
	 */
	private List<IServerDefinition> serverDefinitions;

	/**
	 * Stays null unless createControl found at least one definition, since only createServersTable
	 * creates it.
	 */
	private ComboViewer runtimesCombo;

	/**
	 * Written by setServerDefinition and onServerChanged; it is null after the combo selection
	 * becomes empty.
	 */
	@WizardContext
	private IServerDefinition serverDefinition;

	private String groupTitle;

	private boolean onlyEE;

	public ServerComboChooserComponent() {
		this("Runtime", false);
	}

	public ServerComboChooserComponent(boolean onlyEE) {
		this("Runtime", onlyEE);
	}

	public ServerComboChooserComponent(String groupTitle) {
		this(groupTitle, false);
	}

	public ServerComboChooserComponent(String groupTitle, boolean onlyEE) {
		this.onlyEE = onlyEE;
		// onlyEE must already be assigned here, because getServerDefinitions reads it through
		// isOnlyEE to choose the source list.
		this.serverDefinitions = getServerDefinitions();
		this.groupTitle = groupTitle;
		statusHandler = new NaiveStatusHandler();

	}

	private List<IServerDefinition> getServerDefinitions() {
		if (isOnlyEE()) {
			return CoreUtils.getEEServers();
		} else {
			return MuleCorePlugin.getServerManager().getServerDefinitions();
		}
	}

	@Override
	public Control createControl(final Composite container) {
		final Group serverGroup = UiUtils.createGroupWithTitle(container, groupTitle, 1);

		// With an empty list the combo is never created, so the methods that touch runtimesCombo
		// must not run in that case.
		if (!serverDefinitions.isEmpty()) {
			createServersTable(serverGroup);
		} else {
			final Label noServersMessage = new Label(serverGroup, SWT.NONE);
			noServersMessage.setText(isOnlyEE() ? ServerComboChooserComponent.NO_SERVERS_EE_AVAILABLE : ServerComboChooserComponent.NO_SERVERS_AVAILABLE);
			GridDataFactory.fillDefaults().span(2, 1).applyTo(noServersMessage);
		}

		// Rebuilds the group's existing GridLayout, keeping the horizontal spacing and making the
		// vertical spacing about 1.5 times larger with integer math: y = 5 gives 5 / 2 * 3 = 6.
		// The cast needs the group to already have a GridLayout.
		GridLayoutFactory.createFrom((GridLayout) serverGroup.getLayout()).spacing(LayoutConstants.getSpacing().x, LayoutConstants.getSpacing().y / 2 * 3).applyTo(serverGroup);

		return serverGroup;
	}

	/**
	 * Selects the default Mule runtime from the user preferences in the combo
	 * viewer, if the viewer has any items.
	 */
	private void setDefaultServerSelection() {
		// The input is the serverDefinitions list that createServersTable gave the combo.
		final List<?> items = (List<?>) runtimesCombo.getInput();

		if (!items.isEmpty()) {
			final MuleStudioPreference preference = new MuleStudioPreference();

			final IServerDefinition defaultRuntime = preference.getDefaultRuntimeSelection();
			// Setting the selection fires the combo's selection listener, so the status handler
			// and the serverDefinition field are updated as though the user had picked the
			// runtime; true also reveals the item.
			runtimesCombo.setSelection(new StructuredSelection(defaultRuntime), true);
		}
	}

	public IServerDefinition getServerDefinition() {
		return serverDefinition;
	}

	public void setServerDefinition(final IServerDefinition serverDefinition) {
		// A definition not in the fetched list is ignored, and both the field and the combo stay
		// unchanged; the match uses the list's equals-based contains.
		if (serverDefinitions.contains(serverDefinition)) {
			this.serverDefinition = serverDefinition;
			setSelectedServerDefinition(serverDefinition);
		}
	}

	private void setSelectedServerDefinition(final IServerDefinition serverDefinition) {
		// This fires the selection listener as well, which sets serverDefinition again and
		// notifies the status handler.
		runtimesCombo.setSelection(new StructuredSelection(serverDefinition));
	}

	private void createServersTable(final Group serverGroup) {

		runtimesCombo = new ComboViewer(serverGroup);
		runtimesCombo.setContentProvider(new ArrayContentProvider());
		runtimesCombo.setLabelProvider(new MuleLabelProvider());
		// The comparator is set before the input, so items appear already sorted.
		runtimesCombo.setComparator(createComparator());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(runtimesCombo.getCombo());
		runtimesCombo.setInput(serverDefinitions);

		runtimesCombo.addSelectionChangedListener(event -> {
			final ISelection selection = event.getSelection();

			// Only structured selections reach onListSelectionChanged; any other kind is ignored.
			if (selection instanceof IStructuredSelection) {
				onListSelectionChanged((IStructuredSelection) selection);
			}
		});
	}

	private ViewerComparator createComparator() {
		return new ViewerComparator() {
			@Override
			public int compare(final Viewer viewer, final Object e1, final Object e2) {
				final IServerDefinition serverDefinition1 = (IServerDefinition) e1;
				final IServerDefinition serverDefinition2 = (IServerDefinition) e2;
				// The arguments are swapped, so the combo lists definitions in the reverse of
				// IServerDefinition's natural order.
				return serverDefinition2.compareTo(serverDefinition1);
			}
		};
	}

	void addClabel(final Composite composite, final String text, final Image image) {
		final CLabel onpremLabel = new CLabel(composite, SWT.NONE);
		onpremLabel.setText(text);
		onpremLabel.setImage(image);
		final GridDataFactory swtDefaults = GridDataFactory.swtDefaults();
		// A width of -1 keeps the default width, while the height hint matches the image height so
		// the label is at least as tall as its icon.
		swtDefaults.hint(-1, image.getImageData().height).applyTo(onpremLabel);
	}

	void onListSelectionChanged(final IStructuredSelection structuredSelection) {
		final boolean selectionNotEmpty = !structuredSelection.isEmpty();

		// Completeness follows the selection directly: empty means the part is incomplete, and any
		// selection means complete.
		statusHandler.setPartComplete(this, selectionNotEmpty);

		if (selectionNotEmpty) {
			onServerChanged((IServerDefinition) structuredSelection.getFirstElement());
			statusHandler.clearErrors(this);
		} else {
			// An empty selection publishes null and sets an error message, so the handler sees the
			// part as incomplete with a reason.
			onServerChanged(null);
			statusHandler.setErrorMessage(this, "Please select a Mule Server");
		}
	}

	private void onServerChanged(final IServerDefinition serverDefinition) {
		this.serverDefinition = serverDefinition;
		statusHandler.notifyUpdate(this, KEY_SERVER_DEFINITION, serverDefinition);
	}

	/**
	 * The selection is read through getServerDefinition, so finishing needs no work here.
	 */
	@Override
	public void performFinish(final IProgressMonitor monitor) {
	}

	public void setStatusHandler(final PartStatusHandler statusHandler) {
		this.statusHandler = statusHandler;
	}

	@Override
	public void initializeDefaults() {
		// This guard keeps setDefaultServerSelection from reaching a combo that was never created.
		if (!serverDefinitions.isEmpty()) {
			setDefaultServerSelection();
		}
	}

	public boolean isOnlyEE() {
		return onlyEE;
	}

	public void setOnlyEE(boolean onlyEE) {
		this.onlyEE = onlyEE;
	}
}
