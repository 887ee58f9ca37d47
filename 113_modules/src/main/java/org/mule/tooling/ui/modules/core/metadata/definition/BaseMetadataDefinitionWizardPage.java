/*
 * Base Eclipse wizard page for choosing or defining metadata, which hands all result and
 * validation work to an IMetadataDefinitionEditor set through setContentEditor. getResult first
 * flushes the editor with applyChanges and then reads its result, so the editor must be set before
 * the wizard asks for a result or validator. Each page gets its own fresh ChangeManager, while the
 * project and callback passed in are only stored for subclasses. The inner WizardValidationMessage
 * ties validation messages to the page's error message and completion state.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.wizard.WizardPage;
import org.mule.tooling.core.model.IMuleProject;

public abstract class BaseMetadataDefinitionWizardPage extends WizardPage implements CustomMetadataWizardPage {
  protected static final String ID = "METADATA_DEFINITION_PAGE";
  protected static final String TITLE = "Select metadata type";
  protected static final String DESCRIPTION = "Choose metadata type from tree and click Select";
  public static final String CUSTOM_METADATA_LABEL = "User Defined";

  private IMetadataDefinitionEditor contentEditor;
  private IMuleProject muleProject;
  private IMetadataDefinitionWizardCallback metadataDefinitionWizardCallback;
  private ChangeManager changeManager;

  protected BaseMetadataDefinitionWizardPage(IMuleProject muleProject, IMetadataDefinitionWizardCallback metadataDefinitionWizardCallback) {
    super(ID);
    setTitle(TITLE);
    setDescription(DESCRIPTION);
    setMuleProject(muleProject);
    setMetadataDefinitionWizardCallback(metadataDefinitionWizardCallback);
    setChangeManager(new ChangeManager());
  }

  protected IMuleProject getMuleProject() {
    return muleProject;
  }

  /**
   * Applying before reading means pending edits are in the returned result; with no editor set
   * this throws a NullPointerException.
   */
  public MetadataResult getResult() {
    getContentEditor().applyChanges();
    return getContentEditor().getResult();
  }

  public IMetadataDefinitionValidator getValidator() {
    return getContentEditor().getValidator();
  }

  public IMetadataDefinitionEditor getContentEditor() {
    return contentEditor;
  }

  public void setContentEditor(IMetadataDefinitionEditor contentEditor) {
    this.contentEditor = contentEditor;
  }

  public void setMuleProject(IMuleProject muleProject) {
    this.muleProject = muleProject;
  }

  public IMetadataDefinitionWizardCallback getMetadataDefinitionWizardCallback() {
    return metadataDefinitionWizardCallback;
  }

  public void setMetadataDefinitionWizardCallback(IMetadataDefinitionWizardCallback metadataDefinitionWizardCallback) {
    this.metadataDefinitionWizardCallback = metadataDefinitionWizardCallback;
  }

  public ChangeManager getChangeManager() {
    return changeManager;
  }

  public void setChangeManager(ChangeManager changeManager) {
    this.changeManager = changeManager;
  }

  public class WizardValidationMessage implements OnValidationMessage {
    /**
     * Any error message also marks the page incomplete, so the wizard cannot treat it as finished.
     */
    public void setValidationMessage(String description) {
      setMessage(description, DialogPage.ERROR);
      setPageComplete(false);
    }

    public void clear() {
      // A showing message is cleared and the editor revalidates, which may post a new error;
      // completion is only restored when no message was present.
      if (getMessage() != null) {
        setMessage(null);
        getContentEditor().validate();
      } else {
        setPageComplete(true);
      }
    }
  }

}
