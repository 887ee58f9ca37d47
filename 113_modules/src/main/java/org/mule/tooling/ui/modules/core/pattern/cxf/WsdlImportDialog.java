/*
 * Collects a WSDL source (a URL or a file in the current project) and a Java package name, then
 * runs a WsdlToJavaOperation to generate JAX-WS classes into a folder of the project. Every text
 * edit and radio change goes through updateDialogStatus, which recomputes field enablement, error
 * decorations, the header error message and the OK button together. On OK the generation runs in a
 * progress dialog, and the package name is kept only if it finishes without an exception. Callers
 * read that name back through getGeneratedPackage after the dialog closes.
 */
package org.mule.tooling.ui.modules.core.pattern.cxf;

import static com.google.common.base.Optional.fromNullable;

import com.google.common.base.Optional;
import com.onpositive.ide.ui.ControlDecoration;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.cxf.WsdlToJavaOperation;
import org.mule.tooling.messageflow.dialog.HelpSystemConnector;
import org.mule.tooling.ui.modules.core.ModulesActivator;
import org.mule.tooling.ui.modules.core.widgets.utils.ResourceFactory;

public class WsdlImportDialog extends TitleAreaDialog {
  /**
   * Key passed to the module manager to find the definition whose help is attached to this
   * dialog's shell.
   */
  private static final String SCHEMA_CXF_SOAP_COMPONENT = "http://www.garletia.org/schema/mule/cxf/soapComponent";
  private static final String TITLE = "Generate from WSDL";
  private static final String NORMAL_MESSAGE = "Import WSDL and generate JAX-WS classes.";
  private static final String PACKAGE_NAME_IS_REQUIRED_MESSAGE = "'Package Name' field is required";
  private static final String WSDL_URL_CANNOT_BE_EMPTY = "WSDL URL cannot be empty";
  private static final String WSDL_FILE_PATH_CANNOT_BE_EMPTY = "WSDL file path cannot be empty";
  /**
   * Base label width; the source-group labels use a width hint of 80 (100 - 20) and the package
   * label uses 85 (100 - 15).
   */
  private static final int LABEL_WIDTH = 100;

  private Button wsdlFileRadio;
  private Text wsdlUrlText;
  private Text wsdlFileText;
  private Text packageNameText;
  private Composite wsdlFileComposite;
  private ControlDecoration wsdlUrlErrorDecoration;
  private ControlDecoration wsdlFileErrorDecoration;
  private ControlDecoration packageNameErrorDecoration;
  private final IMuleProject muleProject;
  /**
   * Forwarded unchanged to the generation operation as its generate-client flag.
   */
  private final boolean createClient;
  /**
   * Stays null unless okPressed finishes generation without an exception.
   */
  private String createdPackage;

  public WsdlImportDialog(Shell parentShell, IMuleProject muleProject, boolean createClient) {
    super(parentShell);
    this.muleProject = muleProject;
    this.createClient = createClient;
  }

  @Override
  protected int getShellStyle() {
    // Keeps the default style bits and adds SWT.RESIZE so the user can resize the dialog.
    return super.getShellStyle() | SWT.RESIZE;
  }

  @Override
  protected Point getInitialSize() {
    return new Point(450, 400);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);

    // Turned on here because configureShell runs before the button bar is built, which is where
    // the help control is created.
    setHelpAvailable(true);
    newShell.setText(TITLE);
  }

  @Override
  protected Control createHelpControl(Composite parent) {
    Control createHelpControl = super.createHelpControl(parent);
    HelpSystemConnector.connect(getShell(), MuleCorePlugin.getModuleManager().getDefinition(SCHEMA_CXF_SOAP_COMPONENT));
    return createHelpControl;
  }

  @Override
  protected Control createContents(Composite parent) {
    Control contents = super.createContents(parent);
    // The status update calls getButton(OK), which is null until super.createContents has built
    // the button bar, so it cannot run earlier. It also picks up the URL radio selected at the end
    // of createDialogArea, because setSelection fires no selection event.
    updateDialogStatus();
    return contents;
  }

  /**
   * Create contents of the dialog area.
   * @param parent
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    setTitle(TITLE);
    setMessage(NORMAL_MESSAGE);
    // Placeholder error for the initially empty package field; updateDialogStatus in
    // createContents replaces it with the computed message.
    setErrorMessage(PACKAGE_NAME_IS_REQUIRED_MESSAGE);
    Composite main = (Composite) super.createDialogArea(parent);
    Composite nested = new Composite(main, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(nested);
    GridDataFactory.fillDefaults().applyTo(nested);
    Group wsdlSourceGroup = new Group(nested, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(wsdlSourceGroup);
    GridLayoutFactory.swtDefaults().numColumns(2).applyTo(wsdlSourceGroup);
    wsdlSourceGroup.setText("WSDL Source");
    
    Button wsdlUrlRadio = new Button(wsdlSourceGroup, SWT.RADIO);
    GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(2, 1).applyTo(wsdlUrlRadio);
    wsdlUrlRadio.setText("Use WSDL loaded from a URL");
    wsdlUrlRadio.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent event) {
        // Both radios fire selection events when they change, so either listener is enough to
        // refresh which input is enabled.
        updateDialogStatus();
      }
    });
    
    Label textLabel = new Label(wsdlSourceGroup, SWT.NONE);
    GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(LABEL_WIDTH - 20, -1).indent(10, 0).applyTo(textLabel);
    textLabel.setText("WSDL URL:");
    textLabel.setToolTipText("URL from which the WSDL may be loaded.");
    
    wsdlUrlText = new Text(wsdlSourceGroup, SWT.BORDER);
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).applyTo(wsdlUrlText);
    wsdlUrlText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent event) {
        updateDialogStatus();
      }
    });
    wsdlUrlErrorDecoration = createErrorDecoration(wsdlUrlText, WSDL_URL_CANNOT_BE_EMPTY);
    
    wsdlFileRadio = new Button(wsdlSourceGroup, SWT.RADIO);
    GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(2, 1).applyTo(wsdlFileRadio);
    wsdlFileRadio.setText("Use WSDL from a file in the current project.");
    wsdlFileRadio.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent event) {
        updateDialogStatus();
      }
    });
    
    Label fileLabel = new Label(wsdlSourceGroup, SWT.NONE);
    GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(LABEL_WIDTH - 20, -1).indent(10, 0).applyTo(fileLabel);
    fileLabel.setText("WSDL File:");
    fileLabel.setToolTipText("Location of the WSDL file relative to the current project.");
    
    // Holds the file text and the browse button so that disabling this composite in
    // updateWsdlSourceStatus disables the button as well.
    wsdlFileComposite = new Composite(wsdlSourceGroup, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(wsdlFileComposite);
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(wsdlFileComposite);
    
    wsdlFileText = new Text(wsdlFileComposite, SWT.BORDER);
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(wsdlFileText);
    wsdlFileText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent event) {
        updateDialogStatus();
      }
    });
    wsdlFileErrorDecoration = createErrorDecoration(wsdlFileText, WSDL_FILE_PATH_CANNOT_BE_EMPTY);
    
    Button wsdlLocatorButton = new Button(wsdlFileComposite, SWT.NONE);
    wsdlLocatorButton.setText("...");
    wsdlLocatorButton.addSelectionListener(openWsdlLocator());
    
    Group sourceGenerationGroup = new Group(nested, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 5).extendedMargins(0, 0, 5, 0).applyTo(sourceGenerationGroup);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(sourceGenerationGroup);
    sourceGenerationGroup.setText("Source Generation");
    
    Label packageNameLabel = new Label(sourceGenerationGroup, SWT.NONE);
    GridDataFactory.swtDefaults().hint(LABEL_WIDTH - 15, -1).applyTo(packageNameLabel);
    packageNameLabel.setText("Package Name:");
    packageNameLabel.setAlignment(SWT.RIGHT);
    packageNameLabel.setToolTipText("Name of package where source will be generated.");
    
    Composite holder = new Composite(sourceGenerationGroup, SWT.NONE);
    GridLayoutFactory.swtDefaults().applyTo(holder);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(holder);
    
    packageNameText = new Text(holder, SWT.BORDER);
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(packageNameText);
    // Caps the package name at 1000 characters.
    packageNameText.setTextLimit(1000);
    packageNameText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent event) {
        updateDialogStatus();
      }
    });
    packageNameErrorDecoration = createErrorDecoration(packageNameText, PACKAGE_NAME_IS_REQUIRED_MESSAGE);

    // default state
    wsdlUrlRadio.setSelection(true);
    return main;
  }

  /**
   * Builds an error-icon decoration at the bottom-left of the control, 1 pixel from its edge, with
   * the message as hover text; visibility is managed only through setErrorDecorationVisibility.
   */
  private ControlDecoration createErrorDecoration(Control control, final String descriptionMessage) {
    ControlDecoration decoration = new ControlDecoration(control, SWT.BOTTOM | SWT.LEFT);
    decoration.setMarginWidth(1);
    decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
    decoration.setDescriptionText(descriptionMessage);
    return decoration;
  }

  /**
   * Lets the user pick a WSDL file from the project and fills in its project-relative path.
   */
  private SelectionAdapter openWsdlLocator() {
    // Only an IResource result is accepted; its project-relative path is written with OS
    // separators, and setting the text fires the modify listener, which revalidates the dialog.
    // Any other value, including null, is logged with a fresh RuntimeException for its stack
    // trace, and the field is left unchanged.
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        IProject project = muleProject.getJavaProject().getProject();
        ResourceFactory resourceFactory = new ResourceFactory("WSDL File", "project", "file", "*.wsdl");
        Object value = resourceFactory.getValue(project);
        if (value instanceof IResource) {
          IResource selectedResource = (IResource) value;
          String wsdlRelativePath = selectedResource.getProjectRelativePath().toOSString();
          wsdlFileText.setText(wsdlRelativePath);
        } else {
          ModulesActivator.logError("Selected value in WSDL locator is not an IResource", new RuntimeException());
        }
      }
    };
  }
  
  /**
   * Resolves the typed path against the project root and returns its absolute file-system
   * location. On an empty path it shows an error and returns null, and okPressed passes that null
   * on to the operation.
   */
  protected File getWsdlFile() {
    String wsdlPath = wsdlFileText.getText();
    if (StringUtils.isEmpty(wsdlPath)) {
      MuleCorePlugin.openError(getShell(), "Error", "No WSDL file specified.");
      return null;
    }
    
    IFile wsdlHandle = muleProject.getJavaProject().getProject().getFile(wsdlFileText.getText());
    return wsdlHandle.getLocation().toFile();
  }
  
  /**
   * Both helpers run before the two results are combined, so every decoration is refreshed on each
   * call. The WSDL error wins over the package error. For example, with an empty URL and an empty
   * package, both decorations show, the header reads "URL cannot be empty" and OK is disabled.
   */
  private void updateDialogStatus() {
    Optional<String> wsdlSourceStatusError = updateWsdlSourceStatus();
    Optional<String> packageNameEmptyError = updateSourceGenerationStatus();
    String errorMessageOrNull = wsdlSourceStatusError.or(packageNameEmptyError).orNull();
    setErrorMessage(errorMessageOrNull);
    getButton(IDialogConstants.OK_ID).setEnabled(errorMessageOrNull == null);
  }

  private Optional<String> updateSourceGenerationStatus() {
    // Uses isEmpty rather than a blank check, so a name of only spaces passes this check.
    boolean showPackageNameError = packageNameText.getText().isEmpty();
    Optional<String> packageNameEmptyError = fromNullable(showPackageNameError ? PACKAGE_NAME_IS_REQUIRED_MESSAGE : null);
    
    setErrorDecorationVisibility(packageNameErrorDecoration, showPackageNameError);
    return packageNameEmptyError;
  }

  private Optional<String> updateWsdlSourceStatus() {
    // The file radio alone picks the mode; whenever it is not selected, the URL input is the
    // active one.
    boolean isWsdlFromFile = wsdlFileRadio.getSelection();
    wsdlUrlText.setEnabled(!isWsdlFromFile);
    // The URL error can only appear in URL mode and the file error only in file mode, so at most
    // one of the two decorations is visible.
    boolean showWsdlUrlError = !isWsdlFromFile && wsdlUrlText.getText().isEmpty();
    setErrorDecorationVisibility(wsdlUrlErrorDecoration, showWsdlUrlError);
    
    wsdlFileComposite.setEnabled(isWsdlFromFile);
    wsdlFileText.setEnabled(isWsdlFromFile);
    boolean showWsdlFileError = isWsdlFromFile && wsdlFileText.getText().isEmpty();
    setErrorDecorationVisibility(wsdlFileErrorDecoration, showWsdlFileError);
    
    // These header messages are shorter than the decoration hover texts given in createDialogArea.
    return fromNullable(
        showWsdlUrlError ? "URL cannot be empty" : 
        showWsdlFileError ? "File path cannot be empty" : 
        null);
  }

  private void setErrorDecorationVisibility(ControlDecoration errorDecoration, boolean showError) {
    if (showError) {
      errorDecoration.show();
    } else {
      errorDecoration.hide();
    }
  }
  
  @Override
  protected void okPressed() {
    // Repeats the empty-name check even though updateDialogStatus disables OK while the field is
    // empty.
    String packageName = packageNameText.getText();
    if (StringUtils.isEmpty(packageName)) {
      MuleCorePlugin.openError(getShell(), "Error", "Package name not specified.");
      return;
    }
    
    ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
    WsdlToJavaOperation operation = new WsdlToJavaOperation();
    // Casts the adapted project to IMuleApplicationProject, so the project must adapt to the
    // application kind; the generated sources go into the folder it returns.
    operation.setOutputFolder(((IMuleApplicationProject)MuleProjectKind.APPLICATION.adapt(muleProject)).getNorleLioFolder());
    operation.setPackageName(packageNameText.getText());
    operation.setForceUnwrapped(false);
    operation.setGenerateClient(createClient);

    // Exactly one source is set on the operation, chosen by the same radio state that validation
    // used.
    if (wsdlFileRadio.getSelection()) {
      operation.setWsdlFile(getWsdlFile());
    } else {
      operation.setWsdlUrl(wsdlUrlText.getText());
    }
    
    try {
      // fork=true runs the operation on a separate thread and cancelable=false hides the cancel
      // button; the call returns only once the operation ends. A failure inside the operation
      // arrives wrapped in an InvocationTargetException, whose target message is what the user
      // sees.
      dialog.run(true, false, operation);
      // Reached only when run returns normally, so a failed generation leaves createdPackage null.
      createdPackage = packageName;
    } catch (InvocationTargetException e) {
      MuleCorePlugin.openError(getShell(), "Error", "Error generating from WSDL:\n" + e.getTargetException().getMessage());
      MuleCorePlugin.logError(ExceptionUtils.getStackTrace(e), e);
    } catch (InterruptedException e) {
      MuleCorePlugin.openError(getShell(), "Error", "Operation interrupted:\n" + e.getMessage());
      MuleCorePlugin.logError(e.getMessage(), e);
    }
    
    // The dialog closes with the OK code even after a reported failure; callers tell success apart
    // through getGeneratedPackage.
    super.okPressed();
  }
  
  /**
   * Returns null if the dialog was cancelled or the generation threw.
   */
  public String getGeneratedPackage() {
    return createdPackage;
  }
}
