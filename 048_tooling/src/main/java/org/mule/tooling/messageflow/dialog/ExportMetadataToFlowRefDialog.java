/*
 * Shows the metadata a flow would propagate and lets the user set propagation preferences in a
 * side-by-side tree; OK stores the result as custom metadata of a target container.
 * createDialogArea lays out the content text, a warning banner with a Learn More link, the tree
 * explorer, and a loading label and bar. importMetadata then reloads the active editor and fills
 * the tree in a deferred UI runnable. okPressed reruns the propagation job, translates and
 * persists the result with the explorer's preferences, and tracks an analytics event. OK and
 * Cancel both clear the childOpen flag of the dialog given through setParentDialog.
 */
package org.mule.tooling.messageflow.dialog;

import java.util.Optional;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.metadata.SideToSideMetadataTreeExplorer;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.metadata.custom.metadata.assistant.CustomMetadataAssistantService;
import org.mule.tooling.metadata.custom.metadata.assistant.MetadataActualExpectedParametersContainer;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.widgets.progress.bar.ProgressBarMonitor;

public class ExportMetadataToFlowRefDialog extends Dialog {

  private static final String CUSTOM_METADATA_LABEL = "Custom Metadata";

  private static final String LOADING_METADATA_LABEL = "Loading metadata";

  private MessageFlowEditor flowEditor;

  private MuleConfiguration selectedMuleConfiguration;

  private MuleConfiguration currentMuleConfiguration;

  private CustomMetadataAssistantService customMetadataAssistantService;

  /**
   * Becomes true once importMetadata has started loading.
   */
  private Boolean exportData;

  /**
   * Filled by the deferred load, then overwritten in okPressed with a fresh job result.
   */
  private PropagationInfo propagationInfo;

  private SideToSideMetadataTreeExplorer metadataTreeExplorer;

  private ProgressBar metadataLoadingBar;

  private MulePath originPath;

  private String content = "";

  private Label loadingMetadataLabel;

  /**
   * Must be set through setParentDialog before OK or Cancel, since both dereference it.
   */
  private ExportMetadataConfirmationDialog parentDialog;

  private String eventKey;

  private static final String WARNING_LABEL =
      "The flow's metadata will be set as custom metadata only for this flow. If you make changes, you should set up the\nflow's metadata again. <a>Learn More</a>";

  private Container targetContainer;

  public ExportMetadataToFlowRefDialog(Shell parentShell, CustomMetadataAssistantService customMetadataAssistantService,
      Container targetContiner, MulePath originPath, String content, String eventKey) {
    super(parentShell);
    setFlowEditor(MessageFlowUtils.getFlowEditorFromActivePage());
    this.customMetadataAssistantService = customMetadataAssistantService;
    this.exportData = Boolean.FALSE;
    this.targetContainer = targetContiner;
    this.originPath = originPath;
    this.content = content;
    this.eventKey = eventKey;

  }

  protected void configureShell(final Shell shell) {
    super.configureShell(shell);
    shell.setText(CUSTOM_METADATA_LABEL);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(new GridLayout(2, false));
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    composite.setLayoutData(gridData);

    Label contentLabel = new Label(composite, SWT.NONE);
    // The content label spans both columns and seven rows.
    GridData contentGridData =
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(6, 0).span(2, 7).grab(true, false).create();
    contentLabel.setLayoutData(contentGridData);
    contentLabel.setText(content);

    generateLabelGroup(composite).pack();

    // The explorer gets data only when importMetadata's runnable calls updateMetadata.
    metadataTreeExplorer = new SideToSideMetadataTreeExplorer(composite, SWT.NONE, customMetadataAssistantService);

    loadingMetadataLabel = new Label(composite, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(6, 6).span(2, 2).grab(false, false)
        .applyTo(loadingMetadataLabel);
    loadingMetadataLabel.setText(LOADING_METADATA_LABEL);

    metadataLoadingBar = new ProgressBar(composite, SWT.NONE);
    metadataLoadingBar.setBounds(100, 10, 200, 20);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).span(3, 1).indent(6, 6)
        .grab(true, false).applyTo(metadataLoadingBar);
    // Loading starts only after every widget exists, because the deferred runnable touches the
    // explorer, the bar and the label.
    importMetadata();

    return composite;
  }

  @Override
  protected void okPressed() {
    // The job result is fetched again here instead of reusing the one loaded in importMetadata.
    propagationInfo = customMetadataAssistantService.getMetadataPropagationJob(currentMuleConfiguration, originPath)
        .joinAndGetPropagationInfo();
    MetadataActualExpectedParametersContainer preferencesContainer = metadataTreeExplorer.getPropagationPreference();

    // Requires a selected entity in the active editor; an empty Optional makes get throw.
    Optional<EntityEditPart<?>> entityOptional = MessageFlowUtils.getFlowEditorFromActivePage().getSelectedEntity();
    IElementWrapper originFlowElement = entityOptional.get().getEntity().getElement();
    // The same propagation info fills both of the first two parameters, and the preferences chosen
    // in the explorer are passed along with the target container.
    customMetadataAssistantService.translatePersistAndAssignMetadata(propagationInfo, propagationInfo, originFlowElement,
                                                                     preferencesContainer, targetContainer, true);
    AnalyticsRecordsFactory.single(eventKey, MessageFlowUtils.getFlowEditorFromActivePage().getMuleProject()).track();
    // The flag is cleared before super.okPressed closes this dialog.
    parentDialog.setChildOpen(Boolean.FALSE);
    super.okPressed();
  }

  @Override
  protected void cancelPressed() {
    parentDialog.setChildOpen(Boolean.FALSE);
    super.cancelPressed();
  }

  /**
   * Reloads the active editor, reads its configuration root and starts a 100-unit progress task.
   * The rest runs through Display.asyncExec, so it executes later on the UI thread after
   * createDialogArea returns, not on a background thread. The bar advances 40 units before the job
   * join, 20 after it and 40 after the tree update, for a total of 100.
   */
  private void importMetadata() {
    MessageFlowUtils.getFlowEditorFromActivePage().reload();
    currentMuleConfiguration = (MuleConfiguration) getFlowEditor().getModelRoot().getEntity();
    this.exportData = Boolean.TRUE;
    ProgressBarMonitor progressBarMonitor = new ProgressBarMonitor(metadataLoadingBar);
    progressBarMonitor.beginTask("metadata extraction", 100);
    Display.getDefault().asyncExec(() -> {
      progressBarMonitor.worked(40);
      propagationInfo =
          customMetadataAssistantService.getMetadataPropagationJob(currentMuleConfiguration, originPath).joinAndGetPropagationInfo();
      progressBarMonitor.worked(20);
      // Once data arrives, the explorer is shown and the loading bar and label are hidden; focus
      // goes to the explorer's first child, which must exist.
      metadataTreeExplorer.updateMetadata(propagationInfo);
      metadataTreeExplorer.setVisible(Boolean.TRUE);
      metadataLoadingBar.setVisible(Boolean.FALSE);
      loadingMetadataLabel.setVisible(Boolean.FALSE);
      metadataTreeExplorer.setTabSelectionToZero();
      metadataTreeExplorer.getChildren()[0].forceFocus();
      progressBarMonitor.worked(40);
      progressBarMonitor.done();
    });

  }

  private Composite generateLabelGroup(Composite parent) {
    Composite group = new Composite(parent, SWT.BORDER);
    // Spans both columns of the dialog area, indented 6 pixels.
    GridData gridDataGroup = new GridData(SWT.FILL, SWT.LEFT, false, false, 2, 1);
    gridDataGroup.horizontalIndent = 6;
    group.setLayoutData(gridDataGroup);
    group.setLayout(new GridLayout(3, false));
    // INHERIT_NONE keeps children from taking the group's background, so the group and each child
    // are given white separately.
    group.setBackground(new org.eclipse.swt.graphics.Color(255, 255, 255));
    group.setBackgroundMode(SWT.INHERIT_NONE);

    Label warningIconLabel = new Label(group, SWT.SHADOW_NONE);
    warningIconLabel.setImage(MuleImages.WARN_EDITOR_IMAGE);
    warningIconLabel.setBackground(new org.eclipse.swt.graphics.Color(255, 255, 255));

    Link link = new Link(group, SWT.NONE);
    link.setText(WARNING_LABEL);
    link.setBackground(new org.eclipse.swt.graphics.Color(255, 255, 255));
    // Clicking Learn More opens the help page with the system's default handler; any exception
    // from the launch is caught and ignored, so the dialog stays open.
    link.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent event) {
        try {
          Program.launch("https://docs.garletia.com/studio/latest/metadata-propagation-between-flows");
        } catch (Exception e) {
        }
      }
    });

    return group;
  }

  public void setFlowEditor(MessageFlowEditor flowEditor) {
    this.flowEditor = flowEditor;
  }

  public MessageFlowEditor getFlowEditor() {
    return flowEditor;
  }

  public MuleConfiguration getSelectedMuleConfiguration() {
    return selectedMuleConfiguration;
  }

  public Boolean getExportData() {
    return exportData;
  }

  public PropagationInfo getPropagationInfo() {
    return propagationInfo;
  }

  public void setParentDialog(ExportMetadataConfirmationDialog parentDialog) {
    this.parentDialog = parentDialog;
  }

}
