/*
 * Builds the body of the migration dialog: an instruction label, a bold group with one section for
 * each concrete MigrationStep class in the list, and a closing note on reopening the dialog. Each
 * section shows the first step's short description and a tooltip icon with its long description.
 * It also shows an optional documentation link and a checkbox table of the projects of that
 * class's steps, beside select-all and deselect-all buttons. All tables write into one
 * step-to-checked map in which every step starts checked. Each change tells the supplied consumer
 * whether any step remains checked and re-evaluates the two buttons.
 */
package org.mule.tooling.update.migration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Consumer;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.util.FormLayoutUtils;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.update.MuleUpdatePlugin;

/**
 * Composite that shows a list of migrations with their project and description.
 */
public class MigrationStepsComposite extends Composite {

	private static final String DESELECT_ALL = "Deselect all";
	private static final String SELECT_ALL = "Select all";
	private static final String ACCESS_MIGRATION_AGAIN_LABEL = "This dialog can be opened again by opening the Help menu and selecting \"Validate workspace compatibility\"";
	private static final String MULE_PROJECTS = "Mule Projects";
	private static final String ERROR_OPENING_LINK_DOCUMENTATION = "Error opening documentation link for migration";
	private static final String LINK_LABEL = "<a>Learn more</a>";
	private static final String FOR_PROJECTS = " for the projects:";
	public static final String TITLE = "Update your Workspace";
	public static final String DESCRIPTION = "The current workspace has configuration files that need to be updated to work with the latest version of Anypoint Studio.";
	private static final String LABEL_TEXT_WITH_API_PROJECTS = "Please select the changes you want to perform once the \"Perform Update\" button is pressed.";
	private List<MigrationStep> migrationSteps;
	/**
	 * Check state of every step across all sections; keys follow MigrationStep equals and
	 * hashCode, so equal steps share one entry.
	 */
	private Map<MigrationStep, Boolean> stepsSelected = new HashMap<>();
	/**
	 * Receives true while at least one step is checked and false once none is; called on every
	 * checkbox or button change.
	 */
	private Consumer<Boolean> checkboxChangedConsumer;

	public MigrationStepsComposite(Composite parent, List<MigrationStep> steps, Consumer<Boolean> onCheckboxChanged) {
		super(parent, SWT.NONE);
		this.migrationSteps = steps;
		checkboxChangedConsumer = onCheckboxChanged;
		// Passing this composite as the parent makes the layout and children below belong to the
		// composite itself.
		createControl(this);
		forceFocus();
	}

	private void createControl(Composite parent) {

		setFont(parent.getFont());

		Label label = new Label(this, SWT.WRAP);
		label.setText(LABEL_TEXT_WITH_API_PROJECTS);
		GridDataFactory.fillDefaults().applyTo(label);
		GridLayoutFactory.fillDefaults().applyTo(parent);

		Control lastCreatedComponent = label;

		createGroupWithSteps(parent, lastCreatedComponent, migrationSteps);

		Text informationText = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		informationText.setBackground(getBackground());
		informationText.setText(ACCESS_MIGRATION_AGAIN_LABEL);
		GridDataFactory.fillDefaults().indent(5, 0).align(SWT.FILL, SWT.CENTER).applyTo(informationText);
	}

	private Control createGroupWithSteps(Composite parent, Control lastCreatedComponent,
			List<MigrationStep> migrationSteps) {
		Group muleProjectGroup = UiUtils.createGroupWithTitle(parent, MULE_PROJECTS, 1);
		WidgetUtils.setFontStyle(muleProjectGroup, SWT.BOLD);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(muleProjectGroup);
		GridLayoutFactory.fillDefaults().applyTo(muleProjectGroup);

		// Steps are bucketed by runtime class, keeping list order inside a bucket; for example A1
		// on p1, A2 on p2 and B1 on p1 give a section for A listing p1 and p2 and one for B
		// listing p1.
		Map<Class<? extends MigrationStep>, List<MigrationStep>> typesOfMigration = new HashMap<>();
		for (MigrationStep step : migrationSteps) {
			if (!typesOfMigration.containsKey(step.getClass())) {
				typesOfMigration.put(step.getClass(), new LinkedList<>());
			}

			typesOfMigration.get(step.getClass()).add(step);
		}

		// HashMap iteration order decides the order of sections, which may differ from the order
		// of the input list.
		for (Entry<Class<? extends MigrationStep>, List<MigrationStep>> entry : typesOfMigration.entrySet()) {
			if (!entry.getValue().isEmpty()) {
				// The first step of a bucket stands for the whole bucket, so its descriptions and
				// link are shown for every step of that class.
				lastCreatedComponent = addGroupForMigrations(muleProjectGroup, lastCreatedComponent,
						entry.getValue().get(0), entry.getValue());
			}
		}
		return lastCreatedComponent;
	}

	private Control addGroupForMigrations(Composite parent, Control lastCreatedComponent, MigrationStep mainStep,
			List<MigrationStep> steps) {

		Composite stepComposite = new Composite(parent, SWT.NONE);
		stepComposite.setLayout(FormLayoutUtils.formLayout(0, 0));
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).applyTo(stepComposite);

		Label label = new Label(stepComposite, SWT.NO_FOCUS);
		label.setText(mainStep.getShortDescription() + FOR_PROJECTS);
		FormLayoutUtils.attach(label).top().left();

		CLabel infoApiVersionImag = new CLabel(stepComposite, SWT.NONE);
		infoApiVersionImag
				.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION)
						.getImage());
		infoApiVersionImag.setToolTipText(mainStep.getLongDescription());
		// The info icon sits to the right of the label, and its tooltip carries the long
		// description.
		FormLayoutUtils.attach(infoApiVersionImag).topFrom(lastCreatedComponent, 0).leftFrom(label, 0);

		// The link is added only when the documentation link is not null, empty or whitespace.
		if (!StringUtils.isBlank(mainStep.getDocumentationLink())) {
			Link link = new Link(stepComposite, SWT.NO_FOCUS);
			link.setText(LINK_LABEL);
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					try {
						// Opens the link with the system's default program; any failure is logged
						// instead of reaching the event loop.
						Program.launch(mainStep.getDocumentationLink());
					} catch (Exception e) {
						MuleUpdatePlugin.logError(ERROR_OPENING_LINK_DOCUMENTATION, e);
					}
				}
			});
			FormLayoutUtils.attach(link).top(0).leftFrom(infoApiVersionImag, 5);
		}

		lastCreatedComponent = label;

		// The table is placed below the label through lastCreatedComponent.
		createTableWithProjects(lastCreatedComponent, steps, stepComposite);
		return stepComposite;
	}

	private void createTableWithProjects(Control lastCreatedComponent, List<MigrationStep> steps,
			Composite stepComposite) {
		Composite gridComposite = new Composite(stepComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 5, 0).numColumns(2).equalWidth(false)
				.applyTo(gridComposite);
		FormLayoutUtils.attach(gridComposite).topFrom(lastCreatedComponent, 5).left().right();

		// SWT.CHECK gives each row a checkbox; SWT.SINGLE limits selection to one row but not how
		// many rows are checked.
		final TableViewer checkboxTable = new TableViewer(gridComposite,
				SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);

		// Stays 80 when there are no steps; otherwise it becomes four times the height of the last
		// row added, e.g. 20-pixel rows give 80, so about four rows show before scrolling.
		int height = 80;
		for (MigrationStep step : steps) {
			TableItem item = new TableItem(checkboxTable.getTable(), SWT.NONE);
			item.setText(step.getProject().getName());
			item.setChecked(true);
			// The step is stored on its row so the handlers can map a row back to its map entry.
			item.setData(step);
			height = item.getBounds().height * 4;
			stepsSelected.put(step, true);
		}

		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, height).align(SWT.FILL, SWT.BEGINNING)
				.applyTo(checkboxTable.getTable());

		Composite buttonsComposite = new Composite(gridComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(buttonsComposite);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(buttonsComposite);

		Button selectAllButton = new Button(buttonsComposite, SWT.PUSH);
		selectAllButton.setText(SELECT_ALL);
		Dialog.applyDialogFont(selectAllButton);

		Button deselectAllButton = new Button(buttonsComposite, SWT.PUSH);
		deselectAllButton.setText(DESELECT_ALL);

		selectAllButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checks each row and runs the shared handler per row, so the map, the consumer
				// and both buttons update as rows change.
				Arrays.asList(checkboxTable.getTable().getItems()).forEach(item -> {
					item.setChecked(true);
					handleButtonCheckedChange(item, selectAllButton, deselectAllButton);
				});
			}
		});

		Dialog.applyDialogFont(deselectAllButton);

		deselectAllButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Arrays.asList(checkboxTable.getTable().getItems()).forEach(item -> {
					item.setChecked(false);
					handleButtonCheckedChange(item, selectAllButton, deselectAllButton);
				});
			}
		});

		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(selectAllButton);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).indent(0, 0).applyTo(deselectAllButton);

		checkboxTable.getTable().addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Fires for row selection as well as checkbox toggles; the handler only reads the
				// row's current check state, so either kind just resyncs the map.
				handleButtonCheckedChange((TableItem) e.item, selectAllButton, deselectAllButton);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing.
			}
		});

		// Starts disabled because every row begins checked; deselect-all stays enabled.
		selectAllButton.setEnabled(false);
	}

	private void handleButtonCheckedChange(TableItem item, Button selectAllButton, Button deselectAllButton) {
		// The row's state is recorded first because the three checks below read the map.
		stepsSelected.put((MigrationStep) item.getData(), item.getChecked());
		checkboxChangedConsumer.accept(hasCheckboxSelected());
		// Both buttons are judged against every step in the map, not only this table's rows, so a
		// section's select-all stays enabled while any step elsewhere is unchecked.
		deselectAllButton.setEnabled(!areAllDeselected());
		selectAllButton.setEnabled(!areAllSelected());
	}

	/**
	 * Returns on the first checked step; an empty map yields false.
	 */
	private boolean hasCheckboxSelected() {
		for (Entry<MigrationStep, Boolean> entry : stepsSelected.entrySet()) {
			if (entry.getValue()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty map counts as all selected.
	 */
	private boolean areAllSelected() {
		for (Entry<MigrationStep, Boolean> entry : stepsSelected.entrySet()) {
			if (!entry.getValue()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The inverse of hasCheckboxSelected; an empty map counts as all deselected.
	 */
	private boolean areAllDeselected() {
		for (Entry<MigrationStep, Boolean> entry : stepsSelected.entrySet()) {
			if (entry.getValue()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the live map rather than a copy, so callers see later checkbox changes.
	 */
	public Map<MigrationStep, Boolean> getMigrationsStepsStatus() {
		return this.stepsSelected;
	}

	public List<MigrationStep> getMigrationSteps() {
		return migrationSteps;
	}
}
