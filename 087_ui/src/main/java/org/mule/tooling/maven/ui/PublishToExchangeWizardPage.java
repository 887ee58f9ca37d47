/*
 * Builds a wizard page that pairs an account and business-group selector with editable Maven
 * project fields, and keeps the page's completion state and error message in step with them.
 * createControl creates both parts, stacks the Maven fields under the account block, wires the
 * listeners and runs a first validation. Any edit to the version, artifact id, name or project
 * type reruns validateField. A business-group change instead asks MavenInfoComponent to recompute
 * the group id against Exchange. The getters and save methods delegate to those two parts, so they
 * work only after createControl has run.
 */
package org.mule.tooling.maven.ui;

import com.google.common.base.Optional;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.LoginManager;
import org.mule.tooling.core.auth.Organization;
import org.mule.tooling.ui.authentication.widgets.UserDataModule;
import org.mule.tooling.ui.utils.FormLayoutUtils;

public class PublishToExchangeWizardPage extends WizardPage
{
    private static final String INVALID_VERSION = "Invalid version. Semantic version expected. Example: 1.0.0-SNAPSHOT";
    private static final String EMPTY_VALUES = "Some fields contains empty values";
    private static final String INVALID_PROJECT_TYPE = "Project type field is required";
    private static final String INVALID_ARTIFACT_ID = "Invalid Artifact Id";
    private static final String INVALID_PROJECT_NAME = "Project name contains some invalid characters";
    private static final String BUSINESS_GROUP = "Business group";
    private static final String ADD_ACCOUNT = "Add account";
    private static final String USER = "User";
    private static final String PAGE_TITLE = "Publish to Exchange";
    private static final String ORG_MULE_TOOLING_EXCHANGE_PUBLISH = "org.mule.tooling.exchange.publish";
    private static final String PUBLISH_TO_EXCHANGE_TITLE = "Configure your project to publish it to Exchange";
    /**
     * Supplied at construction and handed to MavenInfoComponent when the controls are built.
     */
    private MavenMuleProjectDecorator mavenDecorator;
    private Composite containerComposite;
    /**
     * This and userDataModule stay null until createControl runs, so every delegating method below
     * depends on that call having happened first.
     */
    private MavenInfoComponent mavenInfoComponent;
    private UserDataModule userDataModule;

    public PublishToExchangeWizardPage(MavenMuleProjectDecorator mavenDecorator){
        // The constant serves as the page name, and null means the page shows no image.
        super(ORG_MULE_TOOLING_EXCHANGE_PUBLISH, PAGE_TITLE, null);
        this.mavenDecorator = mavenDecorator;
    }

    @Override
    public void createControl(Composite parent) {
        setMessage(PUBLISH_TO_EXCHANGE_TITLE);
        final Composite completeCompo = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(completeCompo);
        completeCompo.setLayout(FormLayoutUtils.formLayout());

        this.mavenInfoComponent = new MavenInfoComponent(mavenDecorator);
        this.userDataModule = new UserDataModule(USER, ADD_ACCOUNT, BUSINESS_GROUP);
        // The account block is created first because the container below attaches its top edge to
        // it.
        Composite composite = userDataModule.getUserDataModule(completeCompo);

        containerComposite = new Composite(completeCompo, SWT.NONE);
        containerComposite.setLayout(FormLayoutUtils.formLayout(5, 5));
        // The container starts 5 pixels under the account block and stretches to the bottom and to
        // both sides.
        FormLayoutUtils.attach(containerComposite).bottom().topFrom(composite, 5).left().right();

        Composite mavenInfoCompo = mavenInfoComponent.createComponents(containerComposite);

        // The listener is added before setupData, so any selection that setupData makes already
        // reaches it.
        userDataModule.addBusinessGroupCustomListener(getBusinessGroupListener());
        userDataModule.setupData();

        FormLayoutUtils.attach(composite).top().left(5).right(5);

        FormLayoutUtils.attach(mavenInfoCompo).bottom().top().left().right();
        setControl(completeCompo);
        // Validation reads the Maven fields, so it can run only once they have been built.
        initValidations();
    }

    private ISelectionChangedListener getBusinessGroupListener() {
        ISelectionChangedListener businessGroupListener = new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                AuthUser activeUser = LoginManager.INSTANCE.retrieveActiveAuthUser();
                ISelection selection = event.getSelection();
                // The cast assumes the group viewer delivers a structured selection. Its first
                // element is the chosen Organization, or null when nothing is selected.
                IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                Organization selectedOrganization = (Organization) structuredSelection.getFirstElement();
                mavenInfoComponent.updateGroupIdByExchange(selectedOrganization, activeUser);
                // Here page completion follows only the Exchange check; the other field checks are
                // not rerun.
                setValidationError(!mavenInfoComponent.hasExchangeError(),mavenInfoComponent.getExchangeErrorDescription());
            }
        };
        return businessGroupListener;
    }

    protected void initValidations() {
        validateField();
        setFieldValidations();
    }

    private void setValidationError(boolean valid, String errorDescription) {
        setPageComplete(valid);
        // Passing null clears any message shown in the page header.
        setErrorMessage(errorDescription);
    }

    private void setFieldValidations() {
        // A change to any of these three text fields reruns the whole validation.
        final List<Text> componentsToCheck = Arrays.asList(mavenInfoComponent.getVersion(),
                mavenInfoComponent.getArtifactId(),
                mavenInfoComponent.getName());
        ModifyListener validateListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                validateField();
            }
        };
        for (Text elem: componentsToCheck) {
            elem.addModifyListener(validateListener);
        }
        // Choosing a project type fires a selection event rather than a modify event, so the combo
        // needs a listener of its own.
        this.mavenInfoComponent.getProjectTypeCombo().addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                mavenInfoComponent.validateSelectedProjectType();
                validateField();
            }
        });
    }
    /**
     * These accessors read live widget and module state, so they return meaningful values only
     * after createControl.
     */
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

    public void saveChanges() {
        mavenInfoComponent.saveChanges();
    }

    /**
     * Validates the fields and reports the first error found,
     * marking the page complete only when there is none.
     */
    protected void validateField()
    {
        // The checks run in a fixed order and the first failure wins. For example, a form with
        // both empty fields and a bad version shows only the empty-values message.
        if(mavenInfoComponent.hasEmptyFields())
        {
            setValidationError(false, EMPTY_VALUES);
            return;
        }

        if(!mavenInfoComponent.isValidSemVersion())
        {
            setValidationError(false, INVALID_VERSION);
            return;
        }
        if(!mavenInfoComponent.hasProjectTypeSelected())
        {
            setValidationError(false, INVALID_PROJECT_TYPE);
            return;
        }
        if(mavenInfoComponent.isValidArtifactId())
        {
            setValidationError(false, INVALID_ARTIFACT_ID);
            return;
        }
        if(mavenInfoComponent.hasExchangeError())
        {
            setValidationError(false, mavenInfoComponent.getExchangeErrorDescription());
            return;
        }
        // A snapshot version blocks completion even when every other check passes, and the version
        // icon switches to an error marker.
        if(mavenInfoComponent.isSnapshotVersion())
        {
            setValidationError(false,mavenInfoComponent.getSnapshotMessageError());
            mavenInfoComponent.setErrorSnapshotVersionIcon();
            return;
        }
        // Reaching this point means every check passed. The version icon goes back to its
        // informational form and the header error is cleared.
        mavenInfoComponent.setInfoVersionIcon();
        setValidationError(true, null);
    }

    public void applyChangesToPom() {
        mavenInfoComponent.applyChangesToPom();
    }
}
