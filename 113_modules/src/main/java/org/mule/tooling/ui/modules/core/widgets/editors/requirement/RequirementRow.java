/*
 * Shows one requirement as a row of four controls (status image, name, shortened location, button)
 * and lets the user add or change it through a popup menu of dependency managers. validate hands
 * an ImageUpdater callback to RequirementValidator; when the result arrives, the callback sets the
 * status image, switches the button between "Configure..." and "Modify...", and fills the location
 * label. Opening the menu rebuilds its entries from the current button text, so the offered action
 * follows the latest validation. Running an entry that returns a dependency makes the owning
 * RequirementsEditor revalidate every row.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.requirement;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dependencymanagement.RequirementDependencyManager;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.requirement.AbstractValidationCallback;
import org.mule.tooling.core.requirement.RequirementValidator;
import org.mule.tooling.core.requirement.ValidationResult;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.module.Requirement;
import org.mule.tooling.ui.widgets.ValidationFeedback;
import org.mule.tooling.ui.widgets.ValidationWidgetStatus;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

/**
 * Represents a single requirement row on the requirements editor. It contains the image that shows if the requirement is complete,
 * a label to show the name of the requirement and a button to add/modify said requirement.
 */
public class RequirementRow {

    private static final String MODIFY_ACTION_LABEL = "Modify...";
    private static final String ADD_ACTION_LABEL = "Configure...";
    /**
     * Widget-data key on selectedFileLabel that keeps the full location, since the visible text
     * may be shortened.
     */
    private static final String DATA_ORIGINAL_LOCATION_LABEL = "original_location_label";
    public static final int MAX_SELECTED_FILE_TEXT_LENGTH = 32;
    public static final String SELECTED_FILE_TEXT_PREFIX = "(";
    public static final String SELECTED_FILE_TEXT_SUFFIX = ")";
    public static final String SELECTED_FILE_TEXT_FILL_TOKEN = "...";
    private static final int BUTTON_PADDING = 5;
    /**
     * SWT.DEFAULT as a height hint leaves each control at its preferred height.
     */
    private static final int ROW_HEIGHT = SWT.DEFAULT;
    private final ValidationFeedback img;
    private final Label nameLabel;
    private final Label selectedFileLabel;
    private final Button button;
    private final Requirement requirement;
    private final RequirementsEditor requirementsEditor;
    private IMuleProject project;
    private List<RequirementDependencyManager> requirementDependencyManagers;

    /**
     * Validation callback that copies a ValidationResult onto the row's widgets; it holds only the
     * widgets and the requirement, not the row itself.
     */
    private static class ImageUpdater extends AbstractValidationCallback<ValidationResult> {

        private final ValidationFeedback img;
        private final Button button;
        private Label selectedFileLabel;
        private Requirement requirement;

        public ImageUpdater(ValidationFeedback img, Button button, Label selectedFileLabel, Requirement requirement) {
            super(true);
            this.img = img;
            this.button = button;
            this.selectedFileLabel = selectedFileLabel;
            this.requirement = requirement;
        }

        @Override
        public void doRun(ValidationResult result) {
            // The row can be disposed before an asynchronous validation finishes, so the update is
            // dropped when the button or label is gone.
            if (WidgetUtils.isAnyDisposedOrNull(new Widget[] {button, selectedFileLabel})) {
                return;
            }
            final ValidationWidgetStatus widgetStatus =
                    ValidationWidgetStatus.create(result.getStatus(), result.getTime(), result.getMessage());
            img.setStatus(widgetStatus);
            // The button text is the state read later by fillContextMenu to choose MODIFY or ADD.
            if (result.isSuccessful()) {
                button.setText(MODIFY_ACTION_LABEL);
            } else {
                button.setText(ADD_ACTION_LABEL);
            }
            String locationLabel = result.getLocationLabel();
            // The full label is stored before shortening so runRequirementManager can pass the
            // real location to the manager.
            selectedFileLabel.setData(DATA_ORIGINAL_LOCATION_LABEL, locationLabel);
            selectedFileLabel
                    .setText(locationLabel.equals(requirement.getEmptyLocationLabel()) ? locationLabel : prettyPrintLocation(
                            locationLabel));
            selectedFileLabel.setToolTipText(locationLabel);
            // Relayout is needed because the label text length changes and its grid cell grabs
            // horizontal space.
            selectedFileLabel.getParent().layout();
        }
    }

    public RequirementRow(Composite parent, Requirement requirement, IMuleProject project, RequirementsEditor requirementsEditor) {
        this.project = project;
        this.requirement = requirement;
        this.requirementsEditor = requirementsEditor;
        this.requirementDependencyManagers = RequirementDependencyManager.RequirementDependencyManagerExtension.getAll();

        // The four controls are created in the parent in column order, matching the editor's
        // four-column grid; changing the order or count shifts every row.
        img = new ValidationFeedback(parent);
        GridDataFactory.swtDefaults().hint(SWT.DEFAULT, ROW_HEIGHT).applyTo(img.getControl());

        nameLabel = new Label(parent, SWT.NONE);
        nameLabel.setText(requirement.getName());
        GridDataFactory.swtDefaults().hint(SWT.DEFAULT, ROW_HEIGHT).applyTo(nameLabel);

        selectedFileLabel = new Label(parent, SWT.NONE);
        selectedFileLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));

        GridDataFactory.swtDefaults().grab(true, false).hint(SWT.DEFAULT, ROW_HEIGHT).applyTo(selectedFileLabel);

        button = new Button(parent, SWT.NONE);
        button.setText(ADD_ACTION_LABEL);
        // The width is sized for the longer of the two labels plus padding, so switching between
        // "Configure..." and "Modify..." never resizes the button; for example, 12 characters plus
        // 5 gives a hint for 17 characters, and 5 more pixels are added below.
        Point hint = WidgetUtils.getHintForControl(button, Math.max(ADD_ACTION_LABEL.length(), MODIFY_ACTION_LABEL.length())
                + BUTTON_PADDING);
        GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).hint(hint.x + BUTTON_PADDING, SWT.DEFAULT)
                .applyTo(button);

        // The target project is resolved once, when the row is built; validation still runs
        // against the original project.
        IMuleProject projectToModify = getProjectToModify(project, requirementsEditor.getParentPage().getMessageFlowNode());
        Menu menu = createPopupMenu(button, projectToModify, requirement);

        // Open automatically the popup menu when clicking on the button
        button.addListener(SWT.Selection, event -> {
            // A click opens the popup only when it is not already showing and the menu still
            // exists.
            if (event.widget == button && !menu.isVisible() && !menu.isDisposed()) {
                menu.setVisible(true);
            }
        });
    }

    private Menu createPopupMenu(Button button, IMuleProject muleProject, Requirement requirement) {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // Remove-all-when-shown together with the listener below clears and refills the menu each
        // time it opens, so its entries reflect the current button text.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(manager -> {
            fillContextMenu(button, menuMgr, muleProject, requirement);
        });
        Menu menu = menuMgr.createContextMenu(button);
        button.setMenu(menu);
        return menu;
    }

    private void fillContextMenu(Button button, MenuManager menuMgr, IMuleProject muleProject, Requirement requirement) {
        // A button showing "Modify..." means the last validation succeeded; any other text,
        // including the initial one, means ADD.
        final RequirementDependencyManager.Action action = MODIFY_ACTION_LABEL.equals(button.getText())
                ? RequirementDependencyManager.Action.MODIFY : RequirementDependencyManager.Action.ADD;
        requirementDependencyManagers
                .stream()
                .filter(requirementManager -> requirementManager.applies(action, muleProject, requirement))
                .sorted()
                .map(requirementManager -> {
                    String label = requirementManager.getLabel(action);
                    return new Action(label) {

                        @Override
                        public void run() {
                            runRequirementManager(button, muleProject, requirement, action, requirementManager);
                        }
                    };
                })
                .forEach(menuMgr::add);
    }

    final void runRequirementManager(Button button, IMuleProject muleProject, Requirement requirement,
            RequirementDependencyManager.Action action, RequirementDependencyManager requirementManager) {
        final Shell activeShell = button.getDisplay().getActiveShell();
        // The full location comes from the label's widget data, not its possibly shortened text; a
        // missing value or the empty-location label becomes an empty Optional.
        final Object locationLabel = selectedFileLabel.getData(DATA_ORIGINAL_LOCATION_LABEL);
        final Optional<String> relativeLocation =
                locationLabel == null || locationLabel.equals(requirement.getEmptyLocationLabel()) ? Optional.empty() : Optional
                        .ofNullable((String) locationLabel);
        // The manager receives the node most recently loaded into the editor, which is null if
        // loadFrom has not run yet.
        final Optional<MavenDependency> actionedDependency =
                requirementManager.run(action, activeShell, muleProject, requirementsEditor.getNode(), requirement,
                        relativeLocation);
        // An empty result means nothing changed, so no revalidation is started.
        actionedDependency.ifPresent(d -> requirementsEditor.validateRows());
    }

    /**
     * If the project is an application with a non-default domain and the node's connector belongs to that domain, the domain
     * project is returned so the artifact is persisted there. Otherwise the given project is returned.
     */
    private IMuleProject getProjectToModify(IMuleProject project, IMessageFlowNode messageFlowNode) {

        IMuleProject projectToModify = project;

        // Only application projects are checked; any other kind keeps the given project.
        if (MuleProjectKind.APPLICATION.classifies(project)) {
            try {
                IMuleApplicationProject muleAppProject = (IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(project);
                IMuleDomain domain = muleAppProject.getDomain();
                if (!muleAppProject.hasDefaultDomain() && domain != null) {

                    if (MuleResourceUtils.checkConnectorBelongsToDomain(project, CoreUtils.getNameProperty(messageFlowNode))) {
                        if (domain instanceof IMuleDomainProject) {
                            projectToModify = (IMuleDomainProject) domain;
                        }
                    }
                }
            } catch (Throwable e1) {
                MuleCorePlugin.logError("Cannot get domain from project.", e1);
            }
        }
        return projectToModify;
    }

    /**
     * Runs the validation for this requirement.
     *
     * @param executorService The executor service that will be used to run the validations
     */
    public void validate(ExecutorService executorService) {
        // A fresh callback is built on each call, so several validations may be in flight for the
        // same row.
        ImageUpdater callback = new ImageUpdater(img, button, selectedFileLabel, requirement);

        RequirementValidator.validate(project, requirement, callback, executorService);
    }

    /**
     * This method pretty prints a path so it fits on the size expected on the MAX_SELECTED_FILE_TEXT_LENGTH constant
     *
     * @param location the original location
     * @return a pretty print formatted location
     */
    public static String prettyPrintLocation(String location) {
        // Blank input, including null, is returned unchanged without parentheses.
        if (StringUtils.isBlank(location)) {
            return location;
        }
        if (location.length() <= MAX_SELECTED_FILE_TEXT_LENGTH) {
            return SELECTED_FILE_TEXT_PREFIX + location + SELECTED_FILE_TEXT_SUFFIX;
        }
        // About a quarter of the room left after the ellipsis goes to the start of the path, and
        // the rest goes to the end: (32 - 3) * 0.25 = 7.25 truncates to 7, and second = 32 - (7 +
        // 3) = 22.
        int first = (int) ((MAX_SELECTED_FILE_TEXT_LENGTH - SELECTED_FILE_TEXT_FILL_TOKEN.length()) * 0.25);
        int second = MAX_SELECTED_FILE_TEXT_LENGTH - (first + SELECTED_FILE_TEXT_FILL_TOKEN.length());

        // A 40-character path becomes "(" + its first 7 characters + "..." + its last 22
        // characters + ")", which is 32 characters inside the parentheses.
        return SELECTED_FILE_TEXT_PREFIX + location.substring(0, first) + SELECTED_FILE_TEXT_FILL_TOKEN
                + location.substring(location.length() - second) + SELECTED_FILE_TEXT_SUFFIX;
    }

    public Label getNameLabel() {
        return nameLabel;
    }

    public Button getButton() {
        return button;
    }
}
