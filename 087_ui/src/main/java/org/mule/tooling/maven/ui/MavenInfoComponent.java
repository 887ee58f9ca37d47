/*
 * Builds the project information form used to publish a Mule project's Maven coordinates to
 * Exchange, and writes the edited values back to the project decorator. createComponents must run
 * first. It fills the name, description and artifact id from the project and leaves the group id
 * disabled and empty. updateGroupIdByExchange then looks up the group id for the chosen
 * organization. Through updateAssetData, it fetches the latest published asset to suggest a
 * version and, when one exists, fixes the name, description, artifact id and project type to the
 * asset's values. Failures on that path are recorded as a flag and a message instead of being
 * thrown, and the validation checks and saveChanges read the widgets' current text.
 */
package org.mule.tooling.maven.ui;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.Organization;
import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.core.m2.ProjectType;
import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.exchange.service.ExchangeClient;
import org.mule.tooling.maven.exchange.service.error.ExchangeUnauthorizedException;
import org.mule.tooling.maven.exchange.service.error.UnrecognizedExchangeProjectTypeException;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.ui.utils.GrayedTooltipTextListener;
import org.mule.tooling.ui.widgets.util.FormLayoutUtils;
import org.mule.tooling.utils.Pair;

public class MavenInfoComponent {

    /**
     * Also used as the tooltip on the version error icon.
     */
    public static final String SNAPSHOTS_NOT_SUPPORTED_ERROR = "SNAPSHOTS are not supported in Studio";
    private static final String PROJECT_TYPE = "Project type:";
    private static final String VERSION = "Version:";
    private static final String ARTIFACT_ID = "Artifact Id:";
    private static final String GROUP_ID = "Group Id:";
    private static final String NAME = "Name:";
    private static final String DESCRIPTION = "Description:";
    private static final String PROJECT_INFORMATION = "Project Information:";

    /**
     * Supplies the initial field values and receives them back in saveChanges.
     */
    private MavenMuleProjectDecorator mavenMuleProject;
    private Text groupIdText;
    private Text artifactIdText;
    private Text versionText;
    private Text nameText;
    private Text descriptionText;

    private ComboViewer projectTypeCombo;
    private CLabel errorImag;
    
    private ExchangeClient exchangeClient;
    /**
     * Set only through updateExchangeServiceError and read through hasExchangeError and
     * getExchangeErrorDescription.
     */
    private boolean errorByExchange = false;
	private String exchangeErrorDescription = null;
	
	private Composite mavenInfo;
	private CLabel versionImg;
	private Label actualVersion;
	private List<ProjectType> allowedProjectType;
	/**
	 * Project type of the latest Exchange asset; it stays null until an asset is found, and while
	 * null isSelectedProjectTypeDifferentAsInExchange returns false.
	 */
	private ProjectType lastProjectType;
	/**
	 * Null until updateAssetData runs, and after a lookup that found no asset.
	 */
	private ExchangeAsset latestExchangeAsset;
	private ExchangeSearcher exchangeSearcher;

    public MavenInfoComponent(MavenMuleProjectDecorator mavenMuleProject) {
        this.mavenMuleProject = mavenMuleProject;
        this.exchangeClient = ExchangeClient.getExchangeClient();
        this.allowedProjectType = ProjectType.getAllowedProjectTypes();
        this.exchangeSearcher = new ExchangeSearcher();
    }

    public Composite createComponents(Composite parent) {
    	mavenInfo  = new Composite(parent, SWT.NONE);
        mavenInfo.setLayout(FormLayoutUtils.formLayout());
        FormLayoutUtils.attach(mavenInfo).left().top().right().bottom();
        
        Label label = new Label(mavenInfo, SWT.CENTER);
        label.setText(PROJECT_INFORMATION);
        FormLayoutUtils.attach(label).left(5).top();
        
        Label nameLabel = new Label(mavenInfo, SWT.NONE);
        nameLabel.setText(NAME);
        FormLayoutUtils.attach(nameLabel).topFrom(label, 10).left(12).right(5);

        nameText = new Text(mavenInfo, SWT.BORDER);
        nameText.setText(mavenMuleProject.getName());
        // Name and description are both capped at 255 characters.
        nameText.setTextLimit(255);
        FormLayoutUtils.attach(nameText).topFrom(nameLabel, 1).left(12).right(5);
        
        Label descriptionLabel = new Label(mavenInfo, SWT.NONE);
        descriptionLabel.setText(DESCRIPTION);
        FormLayoutUtils.attach(descriptionLabel).topFrom(nameText, 10).left(12).right(5);

        descriptionText = new Text(mavenInfo, SWT.BORDER);
        descriptionText.setText(mavenMuleProject.getDescription());
        descriptionText.setTextLimit(255);
        FormLayoutUtils.attach(descriptionText).topFrom(descriptionLabel, 1).left(12).right(5);

        Label groupIdLabel = new Label(mavenInfo, SWT.NONE);
        groupIdLabel.setText(GROUP_ID);
        FormLayoutUtils.attach(groupIdLabel).topFrom(descriptionText, 10).left(12).right(5);

        groupIdText = new Text(mavenInfo, SWT.BORDER);
        // Disabled and left empty here; only updateGroupIdByExchange fills it.
        groupIdText.setEnabled(false);
        FormLayoutUtils.attach(groupIdText).topFrom(groupIdLabel, 1).left(12).right(5);

        CLabel infoGroupIdImag = new CLabel(mavenInfo, SWT.NONE);
        infoGroupIdImag.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
        infoGroupIdImag.setToolTipText("groupId is inherited and cannot be modified");
        FormLayoutUtils.attach(infoGroupIdImag).topFrom(groupIdLabel, 5).left(1).right(5);

        Label artifactLabel = new Label(mavenInfo, SWT.NONE);
        artifactLabel.setText(ARTIFACT_ID);
        FormLayoutUtils.attach(artifactLabel).topFrom(groupIdText, 10).left(12).right(5);

        artifactIdText = new Text(mavenInfo, SWT.BORDER);
        artifactIdText.setText(mavenMuleProject.getArtifactId());
        FormLayoutUtils.attach(artifactIdText).topFrom(artifactLabel, 1).left(12).right(5);

        Label versionLabel = new Label(mavenInfo, SWT.NONE);
        versionLabel.setText(VERSION);
        FormLayoutUtils.attach(versionLabel).topFrom(artifactIdText, 10).left(12).right(5);

        // Starts empty; updateAssetData sets a suggested or formatted version.
        versionText = new Text(mavenInfo, SWT.BORDER);
        FormLayoutUtils.attach(versionText).topFrom(versionLabel, 1).left(12).right(5);

        actualVersion = new org.eclipse.swt.widgets.Label(mavenInfo, SWT.NONE);
        actualVersion.setForeground(GrayedTooltipTextListener.getInactiveColor());
        FormLayoutUtils.attach(actualVersion).topFrom(versionText, 5).right(5);

        versionImg = new CLabel(mavenInfo, SWT.NONE);
        // The version text is still empty at this point, so the information icon is shown rather
        // than the snapshot error icon.
        updateVersionStatusComponent();
        FormLayoutUtils.attach(versionImg).topFrom(versionLabel, 5).left(1).right(5);

        Label projectType = new Label(mavenInfo, SWT.NONE);
        projectType.setText(PROJECT_TYPE);
        FormLayoutUtils.attach(projectType).topFrom(actualVersion, 5).left(12).right(5);
        
        projectTypeCombo = new ComboViewer(mavenInfo);
        projectTypeCombo.setContentProvider(new ArrayContentProvider());
        projectTypeCombo.setInput(allowedProjectType);
        // The pom's type is preselected only when it is in the allowed list; otherwise the
        // EMPTY_SELECTION placeholder is selected, which hasProjectTypeSelected counts as no
        // choice.
        Optional<ProjectType> pomProjectType = mavenMuleProject.getProjectType();
        if(pomProjectType.isPresent() && allowedProjectType.contains(pomProjectType.get())) {
        	projectTypeCombo.setSelection(new StructuredSelection(pomProjectType.get()));
        }else {
        	projectTypeCombo.setSelection(new StructuredSelection(ProjectType.EMPTY_SELECTION));
        }
        FormLayoutUtils.attach(projectTypeCombo.getControl()).topFrom(projectType, 1).left(12).right(5);
        
        errorImag = new CLabel(mavenInfo, SWT.NONE);
        // Shows the error icon straight away when the placeholder is selected.
        validateSelectedProjectType();
        FormLayoutUtils.attach(errorImag).topFrom(projectType, 5).left(1).right(5);

        return mavenInfo;
    }
    
    private void updateAssetData(String groupID) {
		// Uses the artifact id as it currently stands in the field, so the lookup follows the
		// user's edits.
		latestExchangeAsset = exchangeSearcher.getLastVersionExchangeAsset(groupID, getArtifactId().getText());
		// The pair's left side is the suggested version and the right side is the last deployed
		// version.
		Pair<String, String> assetVersions = exchangeSearcher.getAssetVersions(latestExchangeAsset);
		String suggestedVersion = assetVersions.getLeft();
		String lastDeployedVersion = assetVersions.getRight();

		// VERSIONS
		versionText.setText(suggestedVersion != null ? suggestedVersion : MavenUtils.formatToValidVersion(mavenMuleProject.getVersion()));
		if(latestExchangeAsset != null) {
			actualVersion.setText("Last deployed version: " + lastDeployedVersion);
		}else {
			actualVersion.setText("");
		}

		// With an existing asset, name and description take the asset's values, and those fields
		// and the artifact id are disabled.
		if (latestExchangeAsset != null) {
			// Names
			nameText.setText(latestExchangeAsset.getName());
			nameText.setEnabled(false);
			descriptionText.setText(latestExchangeAsset.getDescription());
			descriptionText.setEnabled(false);
			artifactIdText.setEnabled(false);
			
			// Project type
			lastProjectType = ProjectType.from(latestExchangeAsset.getType().toUpperCase());
			if (lastProjectType.isUnrecognized()) {
				throw new UnrecognizedExchangeProjectTypeException(latestExchangeAsset.getType().toUpperCase());
			}
			projectTypeCombo.setSelection(new StructuredSelection(lastProjectType));
			projectTypeCombo.getControl().setEnabled(false);
		}

		// Lays the form out again because the label and field texts may have changed length.
		mavenInfo.layout();
	}

    private void updateVersionStatusComponent() {
        if(isSnapshotVersion()) {
            setErrorSnapshotVersionIcon();
        }else {
            setInfoVersionIcon();
        }
    }

    public void setInfoVersionIcon(){
        versionImg.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
        versionImg.setToolTipText("Assets cannot be rewritten or modified once published");
    }

    public void setErrorSnapshotVersionIcon(){
        versionImg.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
        versionImg.setToolTipText(SNAPSHOTS_NOT_SUPPORTED_ERROR);
    }

    public boolean isSnapshotVersion(){
        // The suffix check is case-sensitive: "1.0.0-SNAPSHOT" matches but "1.0.0-snapshot" does
        // not.
        return StringUtils.endsWith(versionText.getText(), "-SNAPSHOT");
    }

    public void saveChanges() {
        mavenMuleProject.setArtifactId(artifactIdText.getText());
        mavenMuleProject.setGroupId(groupIdText.getText());
        mavenMuleProject.setVersion(versionText.getText());
        mavenMuleProject.setName(nameText.getText());
        mavenMuleProject.setDescription(descriptionText.getText());
        // Stores whatever element is selected, including the EMPTY_SELECTION placeholder when
        // nothing else was chosen.
        mavenMuleProject.setProjectType((ProjectType) projectTypeCombo.getStructuredSelection().getFirstElement());
    }
    
    public boolean hasEmptyFields() {
        // Only artifact id, version and name are required; the description and group id may be
        // empty.
        return artifactIdText.getText().isEmpty() || versionText.getText().isEmpty()
                || nameText.getText().isEmpty();
    }

    public boolean hasProjectTypeSelected() {
    	ProjectType firstElement = (ProjectType) projectTypeCombo.getStructuredSelection().getFirstElement();
    	return  !ProjectType.EMPTY_SELECTION.equals(firstElement);
    }
    
    public void validateSelectedProjectType() {
    	if(hasProjectTypeSelected()) {
    		// A null image removes the error icon.
    		errorImag.setImage(null);
    	}else {
    		errorImag.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
    	}
    }
    
    public boolean isValidArtifactId() {
        return artifactIdText.getText().contains(" ");
    }
    
    public boolean isValidSemVersion() {
		return MavenUtils.isValidSemanticVersion(versionText.getText());
    }

    public boolean isSelectedProjectTypeDifferentAsInExchange() {
    	if(lastProjectType == null) {
    		return false;
    	}
    	// Compares the two project types by reference.
    	return lastProjectType != (ProjectType) projectTypeCombo.getStructuredSelection().getFirstElement();
    }
    
    public boolean hasExchangeError() {
    	return errorByExchange;
    }
    
    public String getExchangeErrorDescription() {
		return exchangeErrorDescription;
	}
    
    public void updateGroupIdByExchange(Organization selectedOrganization, AuthUser activeUser) {
        // The group id is cleared first, so a lookup that fails or is skipped leaves it empty.
        setGroupId("");
		if (selectedOrganization != null) {
			// The lookup runs only when the active user belongs to the active platform URL;
			// otherwise the method ends with the error state left as it was.
			if (activeUser != null && PlatformUrls.getActivePlatformUrl().equals(activeUser.getBaseUrl())) {
				try {
					String groupID = exchangeClient.getGroupID(activeUser, selectedOrganization.getId());
					setGroupId(groupID);
					// The error is cleared before updateAssetData, so an exception thrown from it
					// sets the error again.
					updateExchangeServiceError(false, null);
					updateAssetData(groupID);
				} catch (ExchangeUnauthorizedException e) {
					updateExchangeServiceError(true, "Not Authorized. You currently don't have access to this feature.");
				} catch (UnrecognizedExchangeProjectTypeException e) {
					updateExchangeServiceError(true, e.getMessage());
				} catch (Exception e) {
					updateExchangeServiceError(true, "There was a problem connecting to Exchange.");
				}
			}
		} else {
			// Without an organization, the same not-authorized error is recorded as for
			// ExchangeUnauthorizedException.
			updateExchangeServiceError(true, "Not Authorized. You currently don't have access to this feature.");
		}
	}

	public boolean existInExchange() {
		// Checks the coordinates as they currently stand in the three fields.
		return exchangeSearcher.existInExchange(getGroupId().getText(), getArtifactId().getText(), getVersion().getText());
	}
	
	private void updateExchangeServiceError(boolean error, String description) {
		this.errorByExchange = error;
		this.exchangeErrorDescription = description;
	}

    public Optional<File> getDeployableFile() {
		// Returns an empty Optional when the decorator has no pom file.
		return Optional.ofNullable(mavenMuleProject.getPomFile());
	}
    
    private void setGroupId(String groupId) {
    	groupIdText.setText(groupId);
    }
    
    public Text getArtifactId() {
        return artifactIdText;
    }

    public Text getGroupId() {
        return groupIdText;
    }

    public Text getVersion() {
        return versionText;
    }

    public Text getName() {
        return nameText;
    }
    
    public ComboViewer getProjectTypeCombo() {
        return projectTypeCombo;
    }
    
    public void setCombo(ComboViewer combo) {
		// Replaces only this reference; the combo built in createComponents stays in the form.
		this.projectTypeCombo = combo;
	}

	public ExchangeAsset getLatestExchangeAsset() {
		return latestExchangeAsset;
	}
}
