/*
 * A modal dialog that shows release-notes pages one at a time and can then lead to a workspace
 * migration page. Two stack layouts work together: one swaps the content between
 * ReleaseNotesComposite pages and the MigrationStepsComposite, and the other swaps between two
 * button bars. Back, Next and Skip move between pages through buttonPressed. Next on the last
 * page, or Skip, either ends the dialog or switches both stacks to the migration view, depending
 * on whether migration steps exist. Every close runs each page's opt-in action.
 */
package org.mule.tooling.update.whatsnew.wizard;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.update.migration.MigrationStep;
import org.mule.tooling.update.migration.MigrationStepsComposite;
import org.mule.tooling.update.migration.MigrationStrategyManager;
import org.mule.tooling.update.whatsnew.ReleaseNotesItem;

public class StudioUpdateWizardDialog extends TitleAreaDialog {

	private static final String DIRECTIONS_TO_WHATSNEW = "You can come back to this dialog later through the Help menu > What's new in Anypoint Studio.";
	public static final String CANCEL_MESSAGE_FORMAT = "We strongly recommend going through the workspace upgrade process.\n\n{0}Are you sure you want to cancel?";
	/**
	 * Fills {0} with the Help-menu directions plus a blank line, placed before the final question.
	 */
	private static final String CANCEL_MESSAGE = MessageFormat.format(CANCEL_MESSAGE_FORMAT, DIRECTIONS_TO_WHATSNEW + "\n\n");
	private static final String PAGE_TITLE_FORMAT = "Welcome to Anypoint Studio {0}!";
	private static final String SHELL_TITLE = "Anypoint Studio";
	public static final String LABEL_MIGRATION_OK = "Perform update";
	private static final String LABEL_SKIP = "Skip";
	private static final String LABEL_OK = "OK";
	private static final String LABEL_NEXT = "Next";
	private static final String LABEL_PREVIOUS = "Back";
	private static final String LABEL_SKIP_TO_UPDATE = "Skip to Update";
	private static final String PAGE_MESSAGE = "Check the latest changes and improvements";
	/**
	 * The custom button ids count up from 345, so they differ from JFace's OK_ID and CANCEL_ID and
	 * get no default handling from the base class.
	 */
	private static final int BASE_ID = 345;
	private static final int NEXT_ITEM_ID = BASE_ID + 1;
	private static final int PREV_ITEM_ID = BASE_ID + 2;
	private static final int MIG_OK_ID = BASE_ID + 4;
	private static final int MIG_CANCEL_ID = BASE_ID + 5;
	private static final int SKIP_ID = BASE_ID + 6;
	
	private List<ReleaseNotesItem> releaseNotes;
	/**
	 * The release-notes page that is on top; Back and Next find it by its index in
	 * releaseNotesDetailsComposites.
	 */
	private ReleaseNotesComposite currentReleaseNotesItem;
	private List<MigrationStep> migrationSteps;
	/**
	 * Null when there are no migration steps.
	 */
	private MigrationStepsComposite migrationComposite;
	private StackLayout stackLayout;
	private Composite stackingLayoutComposite;
	/**
	 * One page per release-notes item, in the same order as releaseNotes.
	 */
	private List<ReleaseNotesComposite> releaseNotesDetailsComposites = new ArrayList<ReleaseNotesComposite>();
	private Composite migrationButtonBar;
	/**
	 * Each bar field holds the inner button composite, and its parent (the part with the
	 * separator) is what the button stack shows.
	 */
	private Composite stackingButtonBar;
	private StackLayout buttonBarStackLayout;
	private Composite releaseNotesButtonBar;

	public static StudioUpdateWizardDialog createDialog(Shell parentShell, List<ReleaseNotesItem> releaseNotes, List<MigrationStep> migrationSteps) {
		return new StudioUpdateWizardDialog(parentShell, releaseNotes, migrationSteps);
	}

	protected StudioUpdateWizardDialog(Shell parentShell, List<ReleaseNotesItem> releaseNotes, List<MigrationStep> migrationSteps) {
		super(parentShell);
		this.releaseNotes = releaseNotes;
		this.migrationSteps = migrationSteps;
		// The style has no SWT.CLOSE or SWT.RESIZE bit.
		setShellStyle(SWT.TITLE | SWT.APPLICATION_MODAL);

	}

	@Override
	public boolean isHelpAvailable() {
		return false;
	}

	/**
	 * super.create builds the dialog area and the button bar, so the pages and buttons exist
	 * before the first page is shown. releaseNotes must not be empty, or get(0) throws.
	 */
	@Override
	public void create() {
		super.create();
		ReleaseNotesItem firstReleaseNotesItem = releaseNotes.get(0);
		setTitle(MessageFormat.format(PAGE_TITLE_FORMAT, firstReleaseNotesItem.getReleaseName()));
		setMessage(PAGE_MESSAGE);
		getShell().setText(SHELL_TITLE);

		// Set release notes composite for the first item
		updateReleaseNotesItem(releaseNotesDetailsComposites.get(0));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		createControl(composite);
		return composite;
	}

	/**
	 * Builds both button bars up front and stacks them, so switchToMigration only has to change
	 * the stack's top control.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		stackingButtonBar = new Composite(parent, SWT.NONE);
		releaseNotesButtonBar = doCreateButtonBar(stackingButtonBar);
		migrationButtonBar = doCreateButtonBar(stackingButtonBar);
		createButtonsForReleaseNotesButtonBar();
		createButtonsForMigrationButtonBar();
		buttonBarStackLayout = new StackLayout();
		stackingButtonBar.setLayout(buttonBarStackLayout);
		// The stack's direct children are the outer composites made by doCreateButtonBar, so the
		// separator shows together with the buttons.
		buttonBarStackLayout.topControl = releaseNotesButtonBar.getParent();
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(stackingButtonBar);
		return stackingButtonBar;
	}

	/**
	 * Left empty so superCreateButtonBar adds no buttons; each bar gets its buttons afterwards in
	 * createButtonsFor*ButtonBar.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	}

	private void createButtonsForMigrationButtonBar() {
		// Dialog.createButton registers each button by id for getButton and adds one column to the
		// bar's grid.
		setButtonLayoutData(createButton(migrationButtonBar, MIG_CANCEL_ID, IDialogConstants.CANCEL_LABEL, false));
		setButtonLayoutData(createButton(migrationButtonBar, MIG_OK_ID, LABEL_MIGRATION_OK, false));
	}

	/**
	 * Returns the inner button composite; its parent holds the separator.
	 */
	private Composite doCreateButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		// add a separator line for the button bar
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().applyTo(separator);

		// create a layout for the button bar
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		composite.setFont(parent.getFont());

		// add the help control if necessary
		if (isHelpAvailable()) {
			Control helpControl = createHelpControl(composite);
			((GridData) helpControl.getLayoutData()).horizontalIndent = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		}

		// create the actual button bar
		return superCreateButtonBar(composite);
	}

	/**
	 * Creates the pages button bar
	 * 
	 * @return Composite
	 */
	protected Composite superCreateButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		// create a layout with spacing and margins appropriate for the font
		// size.
		GridLayout layout = new GridLayout();
		layout.numColumns = 0; // this is incremented by createButton
		layout.makeColumnsEqualWidth = true;
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		composite.setLayout(layout);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());

		// Add the buttons to the button bar.
		createButtonsForButtonBar(composite);
		((GridData) composite.getLayoutData()).grabExcessHorizontalSpace = true;
		return composite;
	}

	private void createButtonsForReleaseNotesButtonBar() {
		// Back and Next exist only when there is more than one page, so updateButtons checks them
		// for null.
		if (releaseNotes.size() > 1) {
			setButtonLayoutData(createButton(releaseNotesButtonBar, PREV_ITEM_ID, LABEL_PREVIOUS, false));
			setButtonLayoutData(createButton(releaseNotesButtonBar, NEXT_ITEM_ID, LABEL_NEXT, false));
		}
		// Without migration steps the label is "Skip" for several pages and "OK" for one; with
		// steps it is "Skip to Update".
		String labelSkip = migrationSteps.isEmpty() ?  (releaseNotes.size() > 1? LABEL_SKIP : LABEL_OK): LABEL_SKIP_TO_UPDATE;
		Button skipButton = createButton(releaseNotesButtonBar, SKIP_ID, labelSkip, false);
		setButtonLayoutData(skipButton);
	}

	private void createControl(Composite composite) {
		stackingLayoutComposite = new Composite(composite, SWT.NONE);
		// Each page gets the widest image page built before it. For items [image 300, text], the
		// text page gets 300, so its body hint becomes 300 rather than 200.
		int maxWidth = 0;
		for (ReleaseNotesItem releaseNotesItem : releaseNotes) {
			ReleaseNotesComposite releaseNotesDetailsComposite = new ReleaseNotesComposite(stackingLayoutComposite, SWT.NONE, releaseNotesItem, maxWidth);
			releaseNotesDetailsComposites.add(releaseNotesDetailsComposite);
			if (releaseNotesItem.hasImage()) {
				int itemMaxWidth = releaseNotesDetailsComposite.getMaxWidth();
				maxWidth = Math.max(itemMaxWidth, maxWidth);
			}
		}
		
		if (!migrationSteps.isEmpty()) {
			// The callback looks up the Perform update button by id when it runs, so it needs the
			// migration bar to exist by then.
			migrationComposite = new MigrationStepsComposite(stackingLayoutComposite, migrationSteps, enabled -> getButton(MIG_OK_ID).setEnabled(enabled));
			GridLayoutFactory.fillDefaults().applyTo(migrationComposite);
		}


		stackLayout = new StackLayout();
		stackingLayoutComposite.setLayout(stackLayout);
		GridDataFactory.fillDefaults().applyTo(stackingLayoutComposite);
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(composite);

	}

	/**
	 * The current page is set before updateButtons because the button states come from its index.
	 */
	private void updateReleaseNotesItem(ReleaseNotesComposite nextReleaseNotesItem) {
		stackLayout.topControl = nextReleaseNotesItem;
		stackingLayoutComposite.layout();
		currentReleaseNotesItem = nextReleaseNotesItem;
		updateButtons();
	}

	@Override
	public boolean close() {
		// Every exit path goes through close, including okPressed, Skip, a finished migration and
		// a confirmed cancel, so opt-in actions run whichever path is taken.
		for (ReleaseNotesComposite releaseNoteComposite : releaseNotesDetailsComposites){
			releaseNoteComposite.performAfterAction();
		}
		return super.close();
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		// If the steps throw, the error is logged and close inside performMigrationSteps is
		// skipped, so the dialog stays open.
		case MIG_OK_ID:
			try {
				performMigrationSteps();
			} catch (InvocationTargetException e) {
				MuleCorePlugin.logError("There was a problem performing migration steps", e);
			} catch (InterruptedException e) {
				MuleCorePlugin.logError("There was a problem performing migration steps", e);
			}
			break;
		case MIG_CANCEL_ID:
			onMigrationCancel();
			break;
		case NEXT_ITEM_ID:
			// On the last page, Next either accepts the dialog when there is nothing to migrate or
			// switches to the migration view.
			if (releaseNotesDetailsComposites.indexOf(currentReleaseNotesItem) == (releaseNotesDetailsComposites.size() - 1)) {
				if (migrationSteps.isEmpty()) {
					super.okPressed();
				} else if (stackLayout.topControl == releaseNotesDetailsComposites.get(releaseNotesDetailsComposites.size() - 1)
						&& !migrationSteps.isEmpty()) {
					switchToMigration();
				}
			} else {
				// On pages before the last, Next moves one index forward.
				ReleaseNotesComposite nextReleaseNotesItem = releaseNotesDetailsComposites
						.get(releaseNotesDetailsComposites.indexOf(currentReleaseNotesItem) + 1);
				updateReleaseNotesItem(nextReleaseNotesItem);
			}
			break;
		case SKIP_ID:
			// Skip ends the dialog only when no migration is pending; otherwise it jumps straight
			// to migration.
			if (migrationSteps.isEmpty()) {
				close();
			} else {
				switchToMigration();
			}
			break;
		case PREV_ITEM_ID:
			// Back is disabled on index 0 by updateButtons, so the index here is never below zero.
			ReleaseNotesComposite prevReleaseNotesItem = releaseNotesDetailsComposites.get(releaseNotesDetailsComposites.indexOf(currentReleaseNotesItem) - 1);
			updateReleaseNotesItem(prevReleaseNotesItem);
			break;
		default:
			break;
		}
		// None of the custom ids is OK or Cancel, so this call adds no further action for them.
		super.buttonPressed(buttonId);
	}

	private void onMigrationCancel() {
		// Closes only if the user answers Yes to the confirmation.
		boolean reallyCancel = MessageDialog.openQuestion(getShell(), SHELL_TITLE, CANCEL_MESSAGE);
		if (reallyCancel) {
			this.close();
		}

	}

	private void performMigrationSteps() throws InvocationTargetException, InterruptedException {
		// The steps to run come from the composite, not from the list given to the constructor.
		List<MigrationStep> steps = migrationComposite.getMigrationSteps();
		MigrationStrategyManager.runMigrationStepsInDialog(steps, getShell());
		close();
	}

	/**
	 * Called only when migrationSteps is non-empty, so migrationComposite exists here.
	 */
	private void switchToMigration() {
		setTitle("Update your Workspace");
		setMessage("The current workspace needs to be upgraded to have the best experience with the latest version of Anypoint Studio.");
		stackLayout.topControl = migrationComposite;
		// Shows the outer composite of the migration bar so its separator stays visible.
		buttonBarStackLayout.topControl = migrationButtonBar.getParent();
		stackingButtonBar.layout();
		stackingLayoutComposite.layout();
	}

	/**
	 * With three pages, page 0 disables Back; page 2 disables Skip and renames Next to OK when
	 * there is nothing to migrate. Skip always exists, and Next and Back exist only with more than
	 * one page.
	 */
	private void updateButtons() {
		Button nextButton = getButton(NEXT_ITEM_ID);
		Button previousButton = getButton(PREV_ITEM_ID);
		Button skipButton = getButton(SKIP_ID);
		if (previousButton != null) {
			previousButton.setEnabled(releaseNotesDetailsComposites.indexOf(currentReleaseNotesItem) != 0);
		}
		if (nextButton != null) {
			if (releaseNotesDetailsComposites.indexOf(currentReleaseNotesItem) == (releaseNotesDetailsComposites.size() - 1)) {
				skipButton.setEnabled(false);
				nextButton.setText(migrationSteps.isEmpty() ? LABEL_OK : LABEL_NEXT);
			} else {
				skipButton.setEnabled(true);
				nextButton.setText(LABEL_NEXT);
			}
		}
	}

}
