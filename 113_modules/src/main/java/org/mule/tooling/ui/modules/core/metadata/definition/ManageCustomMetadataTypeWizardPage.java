/*
 * Wizard page that hosts a CustomMetadataEditor for defining or editing a custom metadata type.
 * The optional previous key names the type being edited, and it can be set before or after
 * createControl. If the editor already exists, setPreviousKey forwards the key to it; otherwise
 * createControl passes the stored key to the new editor. The editor also receives a
 * validation-message handler, the base page's change manager and a CustomMetadataValidator for the
 * project.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.CustomMetadataEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.CustomMetadataValidator;

/**
 * Displays a custom editor for custom metadata type definition
 */
public class ManageCustomMetadataTypeWizardPage extends BaseMetadataDefinitionWizardPage
{

  /**
   * Key of the type being edited, or null when a new type is being created; the two-argument
   * constructor passes null.
   */
  private String previousKey;

  private CustomMetadataEditor customMetadataEditor;

  public ManageCustomMetadataTypeWizardPage(IMuleProject muleProject, IMetadataDefinitionWizardCallback metadataDefinitionWizardCallback)
  {
    this(muleProject, metadataDefinitionWizardCallback, null);
  }

  public ManageCustomMetadataTypeWizardPage(IMuleProject muleProject, IMetadataDefinitionWizardCallback metadataDefinitionWizardCallback, String key)
  {
    super(muleProject, metadataDefinitionWizardCallback);
    setPreviousKey(key);
  }

  @Override
  public void createControl(Composite parent)
  {
    org.eclipse.swt.widgets.Composite wrapper = new org.eclipse.swt.widgets.Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(wrapper);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);

    WizardValidationMessage onValidationMessage = new WizardValidationMessage();

    CustomMetadataValidator customMetadataValidator = new CustomMetadataValidator(getMuleProject());

    customMetadataEditor = new CustomMetadataEditor(wrapper, getMuleProject(), onValidationMessage, getChangeManager(), customMetadataValidator, getPreviousKey());
    GridLayoutFactory.fillDefaults().applyTo(customMetadataEditor);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(customMetadataEditor);

    setContentEditor(customMetadataEditor);

    setControl(wrapper);
    // The page starts incomplete, which keeps the wizard from finishing until something later
    // marks the page complete.
    setPageComplete(false);
  }

  public String getPreviousKey()
  {
    return previousKey;
  }

  public void setPreviousKey(String previousKey)
  {
    this.previousKey = previousKey;
    // The editor is null before createControl runs; in that case the stored key reaches the editor
    // through its constructor instead.
    if (customMetadataEditor != null)
    {
      customMetadataEditor.setEditingKey(previousKey);
    }
  }
}
