/*
 * Wizard page that gathers the signed-in user, the business group and the project's Maven details
 * before a project is published to Exchange. createControl stacks a login/business-group component
 * above a Maven info component and then wires both to validateField. validateField runs ordered
 * checks and sets the page's completion flag and error message from the first one that fails. The
 * wizard reads the chosen user, organization, coordinates, deployable file and Exchange asset
 * through the getters. All of these getters need createControl to have run first.
 */
package org.mule.tooling.maven.ui;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.Organization;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.ui.authentication.widgets.UserLoginStatusComponent;
import org.mule.tooling.ui.widgets.util.FormLayoutUtils;

public class PublishToExchangeWizardPageOne extends WizardPage {

    private static final String INVALID_VERSION = "Invalid version. Semantic version expected. Example: 1.0.0";
    private static final String EMPTY_VALUES = "Some fields contains empty values";
    private static final String INVALID_PROJECT_TYPE = "Project type field is required";
    private static final String INVALID_PROJECT_TYPE_IS_NOT_THE_SAME = "Project type selected is not the same as in Exchange";
    private static final String INVALID_ARTIFACT_ID = "Invalid Artifact Id";
    private static final String BUSINESS_GROUP = "Business group";
    private static final String ADD_ACCOUNT = "Add account";
    private static final String USER = "User";
    private static final String PAGE_TITLE = "Publish to Exchange";
    private static final String ORG_MULE_TOOLING_EXCHANGE_PUBLISH = "org.mule.tooling.exchange.publish";
    private static final String PUBLISH_TO_EXCHANGE_TITLE = "Configure your project to publish it to Exchange";

    private final MavenMuleProjectDecorator mavenDecorator;
    /**
     * Both components are assigned only in createControl, so every getter and validation below
     * relies on the control having been created first.
     */
    private MavenInfoComponent mavenInfoComponent;
    private UserLoginStatusComponent userDataModule;


    public PublishToExchangeWizardPageOne(MavenMuleProjectDecorator mavenDecorator) {
        // No title image is passed.
        super(ORG_MULE_TOOLING_EXCHANGE_PUBLISH, PAGE_TITLE, null);
        this.mavenDecorator = mavenDecorator;

    }

    @Override
    public void createControl(Composite parent) {
        setMessage(PUBLISH_TO_EXCHANGE_TITLE);
        Composite pageOneMainComposite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(pageOneMainComposite);
        pageOneMainComposite.setLayout(FormLayoutUtils.formLayout());

        // The user composite is built first because the Maven block is laid out relative to it.
        userDataModule = UserLoginStatusComponent.createWithUserAndBusinessGroupSelector(USER, ADD_ACCOUNT, BUSINESS_GROUP, PAGE_TITLE);
        Composite userComposite = userDataModule.createControl(pageOneMainComposite);
        FormLayoutUtils.attach(userComposite).top().left(5).right(5);

        mavenInfoComponent = new MavenInfoComponent(mavenDecorator);
        Composite mavenInfoCompo = mavenInfoComponent.createComponents(pageOneMainComposite);
        // topFrom anchors the Maven block 5 pixels below the user block, so the two stack
        // vertically across the full width.
        FormLayoutUtils.attach(mavenInfoCompo).topFrom(userComposite, 5).left().right();

        setControl(pageOneMainComposite);
        // The listener and validations are attached after both components exist, because each of
        // them reads mavenInfoComponent.
        userDataModule.addBusinessGroupCustomListener(getBusinessGroupListener());
        initValidations();
    }

    private Consumer<Organization> getBusinessGroupListener() {
        return (selectedOrganization) -> {
            AuthUser activeUser = CoreUtils.getLoginManager().retrieveActiveAuthUser();
            // Changing the business group refreshes the group id from Exchange for the active
            // user.
            mavenInfoComponent.updateGroupIdByExchange(selectedOrganization, activeUser);
            // The page state is first set from the Exchange lookup alone. validateField then
            // reruns every check, so its result is the one that remains.
            setValidationError(!mavenInfoComponent.hasExchangeError(), mavenInfoComponent.getExchangeErrorDescription());
            validateField();
        };
    }

    protected void initValidations() {
        // Validating before listeners are attached makes the initial page state reflect values
        // already filled in from the project.
        validateField();
        setFieldValidations();
    }

    private void setValidationError(boolean valid, String errorDescription) {
        // Passing true with a null description marks the page complete and clears any shown error.
        setPageComplete(valid);
        setErrorMessage(errorDescription);
    }

    private void setFieldValidations() {

        // Edits to the version, artifact id and name re-run validation on each keystroke.
        List<Text> componentsToCheck = Arrays.asList(mavenInfoComponent.getVersion(), mavenInfoComponent.getArtifactId(), mavenInfoComponent.getName());
        ModifyListener validateListener = event -> validateField();

        componentsToCheck.forEach(t -> t.addModifyListener(validateListener));
        // A project type change first lets the component revalidate its own selection, so
        // validateField sees the updated state.
        mavenInfoComponent.getProjectTypeCombo().addSelectionChangedListener(event -> {
            mavenInfoComponent.validateSelectedProjectType();
            validateField();
        });
    }

    public AuthUser getCurrentUser() {
        return userDataModule.getCurrentUser();
    }

    public Organization getCurrentOrganization() {
        return userDataModule.getCurrentOrganization();
    }

    public Optional<File> getDeployablePom() {
        return mavenInfoComponent.getDeployableFile();
    }

    public String getArtifactId() {
        return mavenInfoComponent.getArtifactId().getText();
    }

    public String getGroupId() {
        return mavenInfoComponent.getGroupId().getText();
    }

    public MavenInfoComponent getMavenInfoComponent() {
        return mavenInfoComponent;
    }

    public void saveChanges() {
        mavenInfoComponent.saveChanges();
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so only one message shows at
     * a time. For example, an empty name together with a malformed version reports only the
     * empty-fields message.
     */
    protected void validateField() {
        if (mavenInfoComponent.hasEmptyFields()) {
            setValidationError(false, EMPTY_VALUES);
            return;
        }

        if (!mavenInfoComponent.isValidSemVersion()) {
            setValidationError(false, INVALID_VERSION);
            return;
        }

        if (!mavenInfoComponent.hasProjectTypeSelected()) {
            setValidationError(false, INVALID_PROJECT_TYPE);
            return;
        }

        if (mavenInfoComponent.isSelectedProjectTypeDifferentAsInExchange()) {
            setValidationError(false, INVALID_PROJECT_TYPE_IS_NOT_THE_SAME);
            return;
        }

        if (mavenInfoComponent.isValidArtifactId()) {
            setValidationError(false, INVALID_ARTIFACT_ID);
            return;
        }

        // Errors from the Exchange lookup are shown using the component's own description.
        if (mavenInfoComponent.hasExchangeError()) {
            setValidationError(false, mavenInfoComponent.getExchangeErrorDescription());
            return;
        }

        // The snapshot check runs only after all others pass. It also switches the version icon to
        // an error state, which the success path resets to the info icon.
        if (mavenInfoComponent.isSnapshotVersion()) {
            setValidationError(false, "SNAPSHOTS are not supported in Studio");
            mavenInfoComponent.setErrorSnapshotVersionIcon();
            return;
        }

        mavenInfoComponent.setInfoVersionIcon();
        setValidationError(true, null);
    }


    public void performHelp() {
        // Opens the help page with the platform's default program for the link.
        Program.launch("https://docs.garletia.com/studio/latest/export-to-exchange-task");
    }

    public ExchangeAsset getExchangeAsset() {
        // Delegates to the component, which holds the asset last retrieved from Exchange.
        return mavenInfoComponent.getLatestExchangeAsset();
    }

}
