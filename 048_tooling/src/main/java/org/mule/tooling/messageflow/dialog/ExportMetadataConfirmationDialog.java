/*
 * Asks whether to export metadata as custom metadata into a target container, offering Yes, No and
 * a Customize button. Yes reloads the active flow editor and runs a metadata propagation job for
 * the configuration from the origin path. It then resolves, persists and assigns the result using
 * the selected entity's element before tracking an analytics event. Customize opens the supplied
 * child dialog and then cancels this one. The open and childOpen flags record which dialog is
 * showing, and the child clears childOpen through setChildOpen.
 */
package org.mule.tooling.messageflow.dialog;

import java.util.Optional;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.metadata.custom.metadata.assistant.CustomMetadataAssistantService;
import org.mule.tooling.metadata.datasense.DataSenseJob;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.ui.MuleImages;

public class ExportMetadataConfirmationDialog extends Dialog {

  private static final String CUSTOMIZE_BUTTON_TEXT = "Customize";

  private MessageFlowEditor flowEditor;

  private Label contentLabel;

  private Label imageLabel;

  /**
   * Set when Customize opens the child dialog; cleared by cancelPressed here or by the child.
   */
  private Boolean childOpen = Boolean.FALSE;

  private String title = "Custom metadata is not set";

  private String mainText;

  /**
   * True only between open() and close().
   */
  private Boolean open;

  private Dialog childDialog;

  /**
   * buttonPressed handles only the OK and Cancel ids by default, so the button with this id acts
   * solely through the selection listener added in createButtonsForButtonBar.
   */
  private final int CUSTOMIZE_ID = 100;
  private CustomMetadataAssistantService customMetadataAssistantService;
  private MulePath originPath;
  private String eventKey;
  private Container targetContainer;

  /**
   * The flow editor is captured from the active page at construction, so later changes of the
   * active editor do not change which editor getFlowEditor returns.
   */
  public ExportMetadataConfirmationDialog(Shell parentShell, org.eclipse.jface.dialogs.Dialog childDialog, String mainText,
      String title, CustomMetadataAssistantService customMetadataAssistantService, Container targetContainer, MulePath originPath,
      String eventKey) {
    super(parentShell);
    setFlowEditor(MessageFlowUtils.getFlowEditorFromActivePage());
    this.childDialog = childDialog;
    this.mainText = mainText;
    this.title = title;
    this.open = Boolean.FALSE;
    this.customMetadataAssistantService = customMetadataAssistantService;
    this.originPath = originPath;
    this.eventKey = eventKey;
    this.targetContainer = targetContainer;

  }

  protected void configureShell(final Shell shell) {
    super.configureShell(shell);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // The button bar spans the full width, so the spacer below can push Customize left and the No
    // and Yes buttons right.
    parent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    final Button button = createButton(parent, CUSTOMIZE_ID, CUSTOMIZE_BUTTON_TEXT, false);
    button.setToolTipText(CUSTOMIZE_BUTTON_TEXT);

    final Label spacer = new Label(parent, SWT.NONE);
    spacer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    // createButton adds one column for each button it creates, but the plain spacer label gets
    // none, so a column is added for it here; unequal column widths let the spacer take the free
    // space.
    GridLayout layout = ((GridLayout) parent.getLayout());
    layout.numColumns++;
    layout.makeColumnsEqualWidth = false;

    // No maps to Cancel and Yes to OK, which is the default button.
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.NO_LABEL, false);

    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.YES_LABEL, true);

    button.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // The flags are set before the child opens; cancelPressed then closes this dialog and
        // resets childOpen to false.
        childOpen = Boolean.TRUE;
        open = Boolean.FALSE;
        childDialog.open();
        cancelPressed();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {

      }
    });
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    // Two columns: the alert icon on the left spans two rows, and the title and explanation sit on
    // the right.
    composite.setLayout(new GridLayout(2, false));
    GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL
        | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
    gridData.widthHint = 400;
    composite.setLayoutData(gridData);

    imageLabel = new Label(composite, SWT.NONE);
    Image image = MuleImages.ALERT_NOTE_IMAGE;
    ImageData imageData = image.getImageData();
    // A new Image is built from the alert image's data, so the label shows its own copy.
    Image modifiedImage = new Image(getShell().getDisplay(), imageData);
    imageLabel.setImage(modifiedImage);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(10, 0).span(1, 2).grab(false, true).applyTo(imageLabel);

    contentLabel = new Label(composite, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BOTTOM).indent(6, 20).span(1, 1).grab(false, false)
        .applyTo(contentLabel);
    contentLabel.setText(title);

    Label explanationLabel = new Label(composite, SWT.WRAP);
    explanationLabel.setText(mainText);
    GridData explanationLabelData =
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BOTTOM).indent(6, 10).span(1, 2).grab(true, true).create();
    explanationLabelData.widthHint = 500;
    explanationLabel.setLayoutData(explanationLabelData);

    // The title uses the registry's bold default font enlarged to height 16; the new Font is made
    // from the fetched font data, so the registry's font keeps its size.
    Font font = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    FontData data = font.getFontData()[0];
    data.setHeight(16);
    font = new Font(font.getDevice(), data);
    contentLabel.setFont(font);

    return composite;
  }

  @Override
  public int open() {
    open = Boolean.TRUE;
    int id = super.open();
    return id;
  }

  @Override
  protected void okPressed() {
    // The editor is reloaded first so the propagation job reads the current model root.
    MessageFlowUtils.getFlowEditorFromActivePage().reload();
    DataSenseJob propagationJob = customMetadataAssistantService
        .getMetadataPropagationJob((MuleConfiguration) getFlowEditor().getModelRoot().getEntity(), originPath);

    // Requires an entity to be selected in the active editor; an empty Optional makes get throw
    // NoSuchElementException.
    Optional<EntityEditPart<?>> entityOptional = MessageFlowUtils.getFlowEditorFromActivePage().getSelectedEntity();
    IMessageFlowEntity originEntity = entityOptional.get().getEntity();

    customMetadataAssistantService.resolveTranslatePersistAndAssignMetadata(propagationJob, propagationJob,
                                                                            originEntity.getElement(), targetContainer, true);
    // The event is tracked only after the metadata call returns and before the dialog closes.
    AnalyticsRecordsFactory.single(eventKey, flowEditor.getMuleProject()).track();
    super.okPressed();
  }

  @Override
  protected void cancelPressed() {
    childOpen = Boolean.FALSE;
    super.cancelPressed();
  }


  @Override
  public boolean close() {
    open = Boolean.FALSE;
    return super.close();
  }

  public void setFlowEditor(MessageFlowEditor flowEditor) {
    this.flowEditor = flowEditor;
  }

  public MessageFlowEditor getFlowEditor() {
    return flowEditor;
  }

  public Dialog getChildDialog() {
    return childDialog;
  }

  public Boolean getChildOpen() {
    return childOpen;
  }

  public void setChildOpen(Boolean isOpen) {
    this.childOpen = isOpen;
  }

  public Boolean getOpen() {
    return this.open;
  }

}
