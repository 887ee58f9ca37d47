/*
 * Builds the popup shown when fetching metadata fails, along with the actions it offers. When an
 * operation is attached, the content area shows the message in a read-only text and adds up to two
 * links below it. One link opens the global element dialog for the connector configuration behind
 * the failing node; the other opens an error dialog with the stack trace. Without an operation,
 * only the message is shown in a plain label. Editing resolves a non-global node to the global
 * element it references, may switch to the application's domain project, finds or opens an editor
 * that holds that element, and applies the dialog's changes as a property update command.
 */
package org.mule.tooling.ui.modules.core.metadata.notifications;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.command.UpdatePropertiesCommand;
import org.mule.tooling.messageflow.dialog.GlobalElementDialog;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.GlobalElementDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.ui.modules.core.metadata.action.DataSenseOperation;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.notification.AbstractNotificationPopup;

public abstract class DataSenseJobNotificationPopup extends AbstractNotificationPopup {

  /**
   * Auto-close delay in milliseconds; three seconds converts to 3000.
   */
  private static final long DEFAULT_DELAY_CLOSE = TimeUnit.SECONDS.toMillis(3);

  private static final String MORE_INFO = "More info";

  private static final String EDIT_CONNECTOR = "Edit connector";

  private String message;
  private String stackTrace;
  /**
   * Null for the simple form, such as the warning popup; when it is present, it decides the title,
   * the layout and the edit link.
   */
  private DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation;

  /**
   * Any argument may be null, and the content area chooses its layout from which ones are set.
   */
  public DataSenseJobNotificationPopup(String message, String stackTrace,
      DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation) {
    this.message = message;
    this.stackTrace = stackTrace;
    this.dataSenseOperation = dataSenseOperation;
    setDelayClose(DEFAULT_DELAY_CLOSE);
  }

  @Override
  protected void createContentArea(Composite composite) {

    // The operation takes precedence over the message; when both the operation and the message are
    // null, the content area stays empty.
    if (dataSenseOperation != null) {
      createNotificationErrorMessageWithOptions(composite);
    } else if (message != null) {
      createSimpleNotificationErrorMessage(composite);
    }
  }

  @Override
  protected String getPopupShellTitle() {
    // The generic title is used whenever there is no operation, because the node name comes only
    // from the operation.
    String title = "Problem while fetching metadata";
    if (dataSenseOperation != null) {
      String messageFlowNodeName = dataSenseOperation.getMessageFlowNode().getName();
      title = "Problem while fetching metadata for: " + messageFlowNodeName;
    }
    return title;
  }

  @Override
  protected abstract Image getPopupShellImage(int maximumHeight);

  /**
   * creates the given message and shows specific actions dataSenseOperation can perform for the user
   *
   * @param composite
   */
  private void createNotificationErrorMessageWithOptions(Composite composite) {
    // The message falls back to a fixed hint when it is null, while a null stack trace leaves an
    // empty builder and so suppresses the more info link.
    final StringBuilder messageBuilder = new StringBuilder();
    final StringBuilder stackTraceBuilder = new StringBuilder();

    if (message != null) {
      messageBuilder.append(message);
    } else {
      messageBuilder.append("Unspecified connection error. Please check your connector configuration.");
    }

    if (stackTrace != null) {
      stackTraceBuilder.append(stackTrace);
    }

    // The read-only check is made against the configuration that owns the referenced global
    // element, not the node's own configuration.
    MuleConfiguration muleConfiguration = getCorrectMuleConfigurationFor(dataSenseOperation);
    // Two columns are used only when the edit link will be shown, so that both links can sit side
    // by side under the text; otherwise a single column is used.
    final int numberOfColumns =
        dataSenseOperation.showEditLinkIfError() && !muleConfiguration.isReadOnly() ? 2 : 1;

    GridLayoutFactory.fillDefaults().numColumns(numberOfColumns).margins(5, 5).equalWidth(true).applyTo(composite);

    StyledText styledText = new StyledText(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
    styledText.setText(messageBuilder.toString());
    styledText.setEditable(false);
    // Removing the caret keeps the text selectable but without a blinking cursor, so it reads as a
    // message rather than an input field.
    styledText.setCaret(null);

    // Let the styled text fill the whole first row.
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).span(numberOfColumns, 1).grab(true, true)
        .applyTo(styledText);

    // One factory is shared by both links so that each is centered in its own equal-width column.
    GridDataFactory linkFactory =
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false);
    //Add edit connector link.
    if (dataSenseOperation.showEditLinkIfError() && !muleConfiguration.isReadOnly()) {
      // This must be created before the more info link so it takes the first column of the link
      // row.
      createEditConnectorLink(composite, linkFactory);
    }
    //Add more info link.
    String stack = stackTraceBuilder.toString();
    // A blank trace has nothing to show in the error dialog, so the link is left out.
    if (StringUtils.isNotBlank(stack)) {
      createMoreInfoLink(composite, linkFactory, stack);
    }
  }

  private void createSimpleNotificationErrorMessage(Composite composite) {

    GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(true).applyTo(composite);
    Label label = new Label(composite, SWT.WRAP);
    // The label gets a fixed size hint of 256 by 128 pixels and grabs horizontal space only.
    label.setLayoutData(new GridData(256, 128, true, false, 1, 1));
    label.setText(message);
  }

  /**
   * For a global element, the operation's configuration is returned unchanged; for any other node,
   * the configuration that declares the global element it references is returned.
   */
  private MuleConfiguration getCorrectMuleConfigurationFor(
                                                           DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation) {

    IMuleProject muleProject;
    IMessageFlowNode messageFlowNode;
    MuleConfiguration muleConfiguration;
    muleProject = dataSenseOperation.getMuleProject();
    messageFlowNode = dataSenseOperation.getMessageFlowNode();
    muleConfiguration = dataSenseOperation.getMuleConfiguration();

    //The entity is not a global element.
    if (!(messageFlowNode instanceof GlobalElement)) {
      // The node names its connector configuration by reference, and the name is resolved to the
      // global element within the same project.
      String globalReferenceName = MetadataUtils.getGlobalReference(messageFlowNode);
      messageFlowNode = CoreUtils.retrieveGlobalElement(muleProject, globalReferenceName);
      // There MuleConfiguration must changed for the project in specific.
      muleConfiguration = MetadataUtils.getMuleConfigurationFor(muleProject, globalReferenceName);

    }
    return muleConfiguration;
  }

  /**
   * The listener keeps the popup so it can close it before the dialog opens.
   */
  private void createEditConnectorLink(Composite composite, GridDataFactory linkFactory) {
    makeLink(composite, EDIT_CONNECTOR, linkFactory, new EditConnectorSelectionAdapter(this,
                                                                                       dataSenseOperation));
  }

  private void createMoreInfoLink(Composite composite, GridDataFactory linkFactory, String stackTrace) {
    makeLink(composite, MORE_INFO, linkFactory, new MoreInfoSelectionAdapter(this, stackTrace));
  }

  private void makeLink(Composite linkCompo, String text, GridDataFactory gridDataFactory,
                        SelectionListener listener) {
    Link link = new Link(linkCompo, SWT.WRAP);
    // The anchor tags are what make the text a clickable hyperlink in an SWT Link.
    link.setText("<A>" + text + "</A>");
    link.addSelectionListener(listener);
    gridDataFactory.applyTo(link);
  }

  /**
   * Opens the global element dialog for the failing node's connector configuration, in the domain
   * project when the application's domain declares it.
   */
  private static final class EditConnectorSelectionAdapter extends SelectionAdapter {

    private AbstractNotificationPopup popup;
    private DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation;

    public EditConnectorSelectionAdapter(AbstractNotificationPopup popup,
        DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation) {
      this.popup = popup;
      this.dataSenseOperation = dataSenseOperation;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
      IMuleProject muleProject;
      IMessageFlowNode messageFlowNode;
      MuleConfiguration muleConfiguration;
      muleProject = dataSenseOperation.getMuleProject();
      messageFlowNode = dataSenseOperation.getMessageFlowNode();
      muleConfiguration = dataSenseOperation.getMuleConfiguration();

      //The entity is not a global element.
      if (!(messageFlowNode instanceof GlobalElement)) {
        // This uses the same resolution as the layout code, so the edit action targets the
        // configuration whose read-only state allowed the link.
        String globalReferenceName = MetadataUtils.getGlobalReference(messageFlowNode);
        messageFlowNode = CoreUtils.retrieveGlobalElement(muleProject, globalReferenceName);
        // There MuleConfiguration must changed for the project in specific.
        muleConfiguration = MetadataUtils.getMuleConfigurationFor(muleProject, globalReferenceName);

      }


      //Check if the mule project must be set to the domain
      if (MuleProjectKind.APPLICATION.classifies(muleProject)) {
        // Domains apply only to application projects; any other kind keeps its own project.
        IMuleProject adaptedToApplication = MuleProjectKind.APPLICATION.adapt(muleProject);
        IMuleApplicationProject muleApplication = (IMuleApplicationProject) adaptedToApplication;
        IMuleDomain domain = muleApplication.getDomain();
        if (domain instanceof IMuleDomainProject) {
          // A default domain is treated as absent, so only a real domain project that declares a
          // global element with the same name takes over as the project to edit in.
          IMuleDomainProject muleDomain = muleApplication.hasDefaultDomain() ? null : (IMuleDomainProject) domain;
          if (muleDomain != null) {
            String nameProperty = CoreUtils.getNameProperty(messageFlowNode);
            IMessageFlowNode domainGlobalElement = CoreUtils.retrieveGlobalElement(muleDomain, nameProperty);
            if (domainGlobalElement != null) {
              muleProject = muleDomain;
            }
          }
        }
      }

      // The popup is closed first, whether or not an element was found.
      popup.close();
      if (messageFlowNode != null) {
        // The locals were reassigned above, so final copies are needed for the lambda to capture
        // them.
        final IMessageFlowNode messageFlowNodeForCallable = messageFlowNode;
        final MuleConfiguration muleConfigurationForCallable = muleConfiguration;
        final IMuleProject muleProjectForCallable = muleProject;
        // The edit runs on the UI thread in the design context of the chosen project, which may be
        // the domain project.
        StudioDesignContextRunner.runSilentWithMuleProjectInUI(() -> {
          editGlobalElement(messageFlowNodeForCallable, muleConfigurationForCallable, muleProjectForCallable);
          return null;
        }, muleProject);
      }
    }

  }

  /**
   * -  Get the mule configuration related to this entity path.
   * -  If the editor is part of the current mule configurations then it uses it.
   * -  If the editor is not opened it look up for the editor which have the
   *    index for this mule configuration and opens it.
   * - If none editor have the index for this mule configuration then
   *    the edit actions are disabled.
   *
   * @param messageFlowNode - The node to edit.
   *
   * @param muleConfiguration - The muleConfiguration to uses.
   *
   * @param muleProject - The mule ProjectInfo.
   */
  private static void editGlobalElement(IMessageFlowNode messageFlowNode, MuleConfiguration muleConfiguration,
                                        IMuleProject muleProject) {

    // The node's path is what is used to locate the same element in another configuration instance
    // or editor.
    MulePath nodePath = muleConfiguration.getPathFor(messageFlowNode);
    // The active editor is preferred when its configuration holds the path; otherwise, an editor
    // is opened on the first cached configuration file that holds it.
    final MultiPageMessageFlowEditor openEditor =
        Optional.of(MessageFlowUtils.getMultiPageMessageFlowEditor())
            .filter(editor -> configurationContainsEntity(nodePath, editor.getMuleConfiguration()))
            .orElseGet(() -> openContainingEditor(muleProject, nodePath));
    // When no editor holds the element, nothing is edited.
    if (openEditor != null) {
      final MuleConfiguration targetConfiguration = openEditor.getMuleConfiguration();
      // The element is looked up again in the editor's own configuration, so that the dialog edits
      // the instance that the editor displays.
      final GlobalElement nodeToEdit = (GlobalElement) targetConfiguration.getEntityFor(nodePath);
      doEditGlobalElement(openEditor.getSite().getShell(), muleProject, nodeToEdit, targetConfiguration);
    }
  }

  /**
   * Scans the project's cached configurations in the map's iteration order and opens the first
   * file whose configuration contains the path.
   */
  private static MultiPageMessageFlowEditor openContainingEditor(IMuleProject muleProject, MulePath nodePath) {

    Map<IFile, MuleConfiguration> resourceToConfigMap = muleProject.getConfigurationsCache().getResourceToConfigMap();
    for (Map.Entry<IFile, MuleConfiguration> entry : resourceToConfigMap.entrySet()) {
      if (configurationContainsEntity(nodePath, entry.getValue())) {
        try {
          final MultiPageMessageFlowEditor editor =
              (MultiPageMessageFlowEditor) UiUtils.openEditorForFile(entry.getKey(),
                                                                     "org.mule.tooling.messageflow.messageFlowEditor");
          if (editor != null) {
            // The editor is switched to its global elements page so that the edited element is
            // visible.
            editor.openGlobalElementsPage();
          }
          return editor;
        } catch (PartInitException e) {
          // A file that fails to open is logged, and the scan moves on to the next matching
          // configuration.
          MuleCorePlugin.logError("Unable to open editor for " + entry.getKey(), e);
        }
      }
    }
    // Null means no cached configuration contains the path.
    return null;
  }

  private static void doEditGlobalElement(Shell shell, IMuleProject muleProject, GlobalElement globalElement,
                                          MuleConfiguration muleConfiguration) {

    // The dialog reads the configuration through a supplier that always returns this one.
    final GlobalElementDialog dialog =
        new GlobalElementDialog(shell, muleProject, globalElement, () -> muleConfiguration);

    // Cancelling the dialog leaves the element unchanged.
    if (dialog.open() == IDialogConstants.OK_ID) {
      // The properties are taken before the command runs so the command can hold both the old and
      // the new values.
      IReadOnlyPropertyCollection previous = globalElement.getProperties();
      PropertyCollection updated = dialog.getUpdatedProperties().asPropertyCollection();
      EntityDecorator<GlobalElement> decorator = new GlobalElementDecorator(globalElement);

      // The change is applied to the configuration of the editor for this file, and that editor is
      // opened if needed; if no editor can be found, the method throws.
      final MuleConfiguration targetConfiguration =
          MessageFlowUtils.getOrOpenMultiPageEditorFor(muleConfiguration, muleProject)
              .map(editor -> editor.getMuleConfiguration())
              .orElseThrow(() -> new IllegalStateException("the mule configuration passed should belong to an already open editor"));
      MuleConfigurationDecorator muleConfigurationDecorator = new MuleConfigurationDecorator(targetConfiguration);

      // The change goes through a command with the previous properties rather than being set
      // directly on the element.
      final UpdatePropertiesCommand<?> command =
          new UpdatePropertiesCommand<>(muleProject, muleConfigurationDecorator, decorator, previous, updated);

      command.execute();
    }
  }

  /**
   * A path counts as contained when the configuration resolves it to a non-null entity.
   */
  private static boolean configurationContainsEntity(MulePath nodePath, MuleConfiguration muleConfiguration) {
    if (muleConfiguration.getEntityFor(nodePath) != null) {
      return true;
    }
    return false;
  }

  /**
   * Listener for the more info link of the popup.
   */
  private static final class MoreInfoSelectionAdapter extends SelectionAdapter {

    /**
     * The trace is fixed when the popup is built, and it is later split into the dialog's reason
     * and its details.
     */
    private final String stackTrace;
    private AbstractNotificationPopup popup;


    private MoreInfoSelectionAdapter(AbstractNotificationPopup popup, String stackTrace) {
      this.popup = popup;
      this.stackTrace = stackTrace;
    }

    /**
     * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     * When the more info listener is selected, creates a exception dialog with the stack trace.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
      // A blank trace does nothing, and the popup stays open.
      if (StringUtils.isNotBlank(stackTrace)) {
        popup.close();
        // The first line of the stack trace is the reason; a single-line trace is used whole.
        final int firstLineEnd = stackTrace.indexOf("\n");
        // For example, the trace "java.lang.Exception: boom\n\tat A.b" gives the reason
        // "java.lang.Exception: boom".
        final String reason = firstLineEnd >= 0 ? stackTrace.substring(0, firstLineEnd) : stackTrace;
        ErrorDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Metadata retrieval failed",
                              "Metadata retrieval failed because of this problem:",
                              MetadataUtils.createMultiStatus("org.mule.tooling.metadata", reason,
                                                              MetadataUtils.StackTraceElementProvider
                                                                  .fromStackTrace(stackTrace)));
      }
    }
  }

}
