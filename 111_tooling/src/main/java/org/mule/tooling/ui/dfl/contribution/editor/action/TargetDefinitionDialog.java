/*
 * Lets the user pick where a transformation writes its output (payload, attributes or a named
 * variable) and whether its script is inline or in a .dwl file under the project's Mule resources
 * folder. createDialogArea builds the scope group and the source group. It then either copies an
 * existing target from model into the widgets or defaults to an inline source. Each widget change
 * reruns validate(), which reports the first problem in the title area. On OK, save() copies
 * widget values into the selected* fields only when validation passes, then hands the dialog to
 * onOk so the caller can read those fields through the getters before the dialog closes.
 */
package org.mule.tooling.ui.dfl.contribution.editor.action;

import java.io.File;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.dfl.ui.utils.Messages;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTargetSource;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;
import org.mule.tooling.utils.OsDetect;

@SuppressWarnings("restriction")
public class TargetDefinitionDialog extends TitleAreaDialog {

  /**
   * Queried for targets that are already declared; it decides which scopes the combo offers and
   * feeds the duplicate checks in validate().
   */
  private IMappingModel messageTransformer;
  private IMuleProject project;
  /**
   * Present when an existing target is being edited and empty when a new one is created. Several
   * checks exempt the edited target from counting as a duplicate of itself.
   */
  private Optional<ITransformationTarget> model;

  /**
   * Written only by save() after validation passes and read by the onOk consumer; until then these
   * defaults stand.
   */
  private TargetScope selectedScope = TargetScope.PAYLOAD;
  private String selectedVariableName = "";

  /**
   * Unlike the scope fields, this is updated at once by the radio handlers, not only on save.
   */
  private SourceType selectedSourceType = SourceType.INLINE;
  private String selectedSourceName = "";

  private ComboViewer targetScopeCombo;
  private Label variableNameLabel;
  private Text variableNameField;

  private Button inlineRadio;
  private Button fileRadio;
  private Text fileNameTextField;
  private Button fileButton;
  /**
   * Receives this dialog after a successful save and before super.okPressed() closes it.
   */
  private Consumer<TargetDefinitionDialog> onOk;
  private static final String SLASH = "/";

  public TargetDefinitionDialog(Shell parentShell, IMappingModel messageTransformer, IMuleProject project,
      Optional<ITransformationTarget> model, Consumer<TargetDefinitionDialog> onOk) {
    super(parentShell);
    this.messageTransformer = messageTransformer;
    this.project = project;
    this.model = model;
    this.onOk = onOk;
    // open() returns at once, so results reach the caller through onOk rather than through the
    // return code.
    setBlockOnOpen(false);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    // Both groups must exist before loadContent or onInlineSelected, because those touch widgets
    // from both of them.
    Composite container = (Composite) super.createDialogArea(parent);
    GridLayoutFactory.fillDefaults().applyTo(container);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
    Group scopeGroup = createScopeArea(container);
    createSourceArea(container);
    if (model.isPresent()) {
      loadContent(scopeGroup);
    } else {
      inlineRadio.setSelection(true);
      onInlineSelected();
    }
    return container;
  }

  private Group createScopeArea(Composite container) {
    Group outputGroup = new Group(container, SWT.SHADOW_IN);
    GridLayoutFactory.fillDefaults().numColumns(3).margins(5, 10).applyTo(outputGroup);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(outputGroup);
    outputGroup.setText("Output");
    targetScopeCombo = new ComboViewer(outputGroup, SWT.READ_ONLY);
    targetScopeCombo.setContentProvider(ArrayContentProvider.getInstance());
    targetScopeCombo.setLabelProvider(new LabelProvider() {

      @Override
      public String getText(Object element) {
        if (element instanceof TargetScope) {
          return ((TargetScope) element).getLabel();
        }
        return super.getText(element);
      }

    });
    // Payload stays offered if no payload target is declared yet, or if the edited target is
    // itself the payload, so it can keep its scope. Attributes follows the same rule: an edited
    // target that is neither payload nor variable is the attributes target.
    boolean includePayload = !messageTransformer.isPayloadTargetDeclared() || (model.isPresent() && model.get().isPayload());
    boolean includeAttributes =
        !messageTransformer.isAttributesTargetDeclared() || (model.isPresent() && !model.get().isPayload() && !model.get().isVariable());

    TargetScope[] values = findTargetScopes(includePayload, includeAttributes);
    targetScopeCombo.setInput(values);
    // The first remaining scope is preselected; VARIABLES is never filtered out, so the array is
    // never empty.
    targetScopeCombo.setSelection(new StructuredSelection(values[0]));
    variableNameLabel = new Label(outputGroup, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(variableNameLabel);
    variableNameLabel.setText("Variable name");
    variableNameField = new Text(outputGroup, SWT.BORDER);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(variableNameField);
    variableNameField.setMessage("Please enter the variable name...");
    variableNameField.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        validate();
      }
    });
    // Initial visibility is set here because the selection listener added below only reacts to
    // later changes.
    boolean requiresName = currentTargetRequiresName();
    variableNameLabel.setVisible(requiresName);
    variableNameField.setVisible(requiresName);
    targetScopeCombo.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        onChangeTargetType(outputGroup);
        validate();
      }
    });
    return outputGroup;
  }

  /**
   * Keeps enum order and drops PAYLOAD and/or ATTRIBUTES when their flag is false. For example,
   * (false, true) yields [ATTRIBUTES, VARIABLES] and (true, true) yields all three.
   */
  private TargetScope[] findTargetScopes(boolean includePayload, boolean includeAttributes) {

    return Arrays.stream(TargetScope.values())
        .filter(input -> (includePayload || (!includePayload && !input.equals(TargetScope.PAYLOAD)))
            && (includeAttributes || (!includeAttributes && !input.equals(TargetScope.ATTRIBUTES))))
        .toArray(size -> new TargetScope[size]);

  }

  private Group createSourceArea(Composite container) {
    Group sourceGroup = new Group(container, SWT.SHADOW_IN);
    GridLayoutFactory.fillDefaults().numColumns(4).margins(5, 10).applyTo(sourceGroup);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(sourceGroup);
    sourceGroup.setText("Source Code");
    sourceGroup.setVisible(true);
    inlineRadio = new Button(sourceGroup, SWT.RADIO);
    GridDataFactory.swtDefaults().applyTo(inlineRadio);
    inlineRadio.setText("Inline");
    inlineRadio.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        onInlineSelected();
        validate();
      }
    });
    fileRadio = new Button(sourceGroup, SWT.RADIO);
    GridDataFactory.swtDefaults().applyTo(fileRadio);
    fileRadio.setText("File");
    fileRadio.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        onFileSelected();
        validate();
      }
    });
    fileNameTextField = new Text(sourceGroup, SWT.BORDER);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fileNameTextField);
    fileNameTextField.setMessage("file_name.dwl");
    // Unlike the variable name field, edits here reach validate() through an
    // IdleModifyEventListener wrapper bound to sourceGroup.
    fileNameTextField.addModifyListener(new IdleModifyEventListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        validate();
      }
    }, sourceGroup));

    fileButton = new Button(sourceGroup, 1048576);
    GridDataFactory.swtDefaults().applyTo(fileButton);
    fileButton.setText("...");
    fileButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // A save-style dialog lets the user name a file that does not exist yet; it starts in the
        // resources folder and shows only .dwl files.
        FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
        String pathToResourceFolder = getPathToResourceFolder();
        dialog.setFilterExtensions(new String[] {"*.dwl"});
        dialog.setFilterPath(pathToResourceFolder);
        String result = dialog.open();
        if (StringUtils.isNotBlank(result)) {
          // A path outside the resources folder only sets an error message and leaves the file
          // name field unchanged.
          if (!result.startsWith(pathToResourceFolder)) {
            TargetDefinitionDialog.this.setMessage(Messages.error_not_in_classpath_question, IMessageProvider.ERROR);
          } else {
            boolean allow = true;
            File selectedFile = new File(result);
            // Overwriting an existing file needs confirmation; declining leaves the field
            // unchanged.
            if (selectedFile.exists()) {
              allow = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), Messages.file_exist_title,
                  Messages.file_exist_question);
            }
            if (allow) {
              saveResourcePath(result);
            }
          }
        }
      }

      // Stores the chosen path relative to the resources folder, with forward slashes. Example:
      // folder /p/src/main/resources and result /p/src/main/resources/dw/a.dwl give
      // substring(length + 1) = "dw/a.dwl". The prefix is checked again, and any RuntimeException
      // shows the same error.
      private void saveResourcePath(String result) {
        try {
          String abstolutePathToResourceFolder = getPathToResourceFolder();
          if (result.startsWith(abstolutePathToResourceFolder)) {
            String text = result.substring(abstolutePathToResourceFolder.length() + 1);
            // quoteReplacement escapes a backslash separator, so the regex matches a literal
            // backslash and Windows paths also come out with "/".
            fileNameTextField.setText(text.replaceAll(Matcher.quoteReplacement(File.separator), SLASH));
          } else {
            TargetDefinitionDialog.this.setMessage(Messages.error_not_in_classpath_question, IMessageProvider.ERROR);
          }
        } catch (RuntimeException ex) {
          TargetDefinitionDialog.this.setMessage(Messages.error_not_in_classpath_question, IMessageProvider.ERROR);
        }
      }

      // Resolves the project's Mule resources folder, for the current editing scope, to an
      // absolute file-system path; used both as the filter path and as the required prefix.
      private String getPathToResourceFolder() {
        EditingScope editingScope = MuleCorePlugin.getDesignContext().getEditingScope();
        IFolder muleResourcesFolder = project.getMuleResourcesFolder(editingScope);
        String abstolutePathToResourceFolder =
            muleResourcesFolder.getLocation().toFile().toPath().toString();
        return abstolutePathToResourceFolder;
      }
    });
    return sourceGroup;
  }

  /**
   * The loaded scope is always among the combo entries, because createScopeArea keeps payload or
   * attributes when the edited target uses them.
   */
  private void loadContent(Group outputGroup) {
    ITransformationTarget target = model.get();
    TargetScope targetScope = getTransformationType(target);
    targetScopeCombo.setSelection(new StructuredSelection(targetScope));
    if (targetScope.equals(TargetScope.VARIABLES)) {
      // Only VARIABLES targets carry a variable name to show.
      variableNameField.setText(target.getVariableName());
    }
    // Called explicitly so the name field's visibility follows the scope that was just loaded.
    onChangeTargetType(outputGroup);
    ITransformationTargetSource source = target.getSource();
    if (source.isInline()) {
      inlineRadio.setSelection(true);
      onInlineSelected();
    } else {
      fileRadio.setSelection(true);
      onFileSelected();
      // The file name is filled in after onFileSelected has enabled the field.
      fileNameTextField.setText(source.getFileName());
    }
  }

  /**
   * Payload is checked first, then variable, which maps through its category with fromCategory;
   * anything else is treated as attributes. A variable with an unknown category therefore maps to
   * PAYLOAD.
   */
  private TargetScope getTransformationType(ITransformationTarget target) {
    if (target.isPayload()) {
      return TargetScope.PAYLOAD;
    }
    if (target.isVariable()) {
      return TargetScope.fromCategory(target.getCategory());
    }
    return TargetScope.ATTRIBUTES;
  }

  private void onChangeTargetType(Composite parent) {
    boolean requiresName = currentTargetRequiresName();
    variableNameLabel.setVisible(requiresName);
    variableNameField.setVisible(requiresName);
    // A recursive relayout lets the group adjust its layout to the label and field that were just
    // shown or hidden.
    parent.layout(true, true);
  }

  /**
   * With the current enum, only VARIABLES needs a name.
   */
  private boolean currentTargetRequiresName() {
    return (!TargetScope.PAYLOAD.equals(getTargetType()) && !TargetScope.ATTRIBUTES.equals(getTargetType()));
  }

  private void onFileSelected() {
    selectedSourceType = SourceType.FILE;
    fileNameTextField.setEnabled(true);
    fileButton.setEnabled(true);
  }

  private void onInlineSelected() {
    fileNameTextField.setEnabled(false);
    fileButton.setEnabled(false);
    selectedSourceType = SourceType.INLINE;
  }

  @Override
  public void create() {
    super.create();
    setTitle("Selection dialog");
    setMessage("Please select your target");
  }

  @Override
  protected void okPressed() {
    // If validation fails, the dialog stays open and shows the error set by validate().
    boolean shouldExit = save();
    if (shouldExit) {
      onOk.accept(this);
      super.okPressed();
    }
  }

  /**
   * The file name is copied only for a FILE source; for INLINE, selectedSourceName keeps its
   * earlier value.
   */
  private boolean save() {
    if (validate()) {
      setSelectedScope(getTargetType());
      setSelectedVariableName(getVariableName());
      if (SourceType.FILE.equals(selectedSourceType)) {
        setSelectedFileName(getSourceFileName());
      }
      return true;
    }
    return false;
  }

  /**
   * Checks run in order and the first failure sets an error and returns false. A new target cannot
   * be payload when a payload is already declared, variables need a non-blank name, duplicates are
   * rejected, and a file source needs a non-blank name that resolves inside the project root.
   * Every path that passes these checks returns true.
   */
  private boolean validate() {
    TargetScope selectedType = getTargetType();
    if (!model.isPresent() && TargetScope.PAYLOAD.equals(selectedType) && messageTransformer.isPayloadTargetDeclared()) {
      setMessage("Payload target is already defined", IMessageProvider.ERROR);
      return false;
    }
    String selectedName = getVariableName();
    if (!TargetScope.PAYLOAD.equals(selectedType) && !TargetScope.ATTRIBUTES.equals(selectedType) && StringUtils.isBlank(selectedName)) {
      setMessage("Variable name cannot be empty", IMessageProvider.ERROR);
      return false;
    }
    if (isSelectedTargetAlreadyDefined(selectedType, selectedName)) {
      setMessage("Selected target is already defined", IMessageProvider.ERROR);
      return false;
    }
    if (SourceType.FILE.equals(selectedSourceType)) {
      String selectedFileName = fileNameTextField.getText();
      if (StringUtils.isBlank(selectedFileName)) {
        setMessage("Invalid file name", IMessageProvider.ERROR);
        return false;
      } else {
        // An empty Optional skips the path checks and falls through to the default message,
        // returning true.
        Optional<String> fullPath =
            CoreUtils.getFileFullPathFromSelectedResource(selectedFileName, project);
        if (fullPath.isPresent()) {
          String path = fullPath.get();
          if (StringUtils.isBlank(path)) {
            setMessage("Invalid file name", IMessageProvider.ERROR);
            return false;
          }
          // The resolved path must start with the project root's absolute path.
          String projectPath = CoreUtils.getProjectRootFile(project).getAbsolutePath();
          if (!path.startsWith(projectPath)) {
            setMessage("File have to be part of the project", IMessageProvider.ERROR);
            return false;
          }
          // These are warning and info messages only; the result is still valid.
          if (!model.isPresent()) {
            setMessage("Selected file already exists, it will be overwritten", IMessageProvider.WARNING);
          } else {
            setMessage("Please configure your target");
          }
          return true;
        }
      }
    }
    setMessage("Please select your target");
    return true;
  }

  /**
   * Only the helper that matches the selected scope can return true; the other two return false.
   */
  private boolean isSelectedTargetAlreadyDefined(TargetScope selectedType, String selectedName) {
    return isSelectedPayloadAlreadyDefined(selectedType) ||
        isSelectedAttributeAlreadyDefined(selectedType) ||
        isSelectedVariableAlreadyDefined(selectedType, selectedName);
  }

  /**
   * Counts as a duplicate only if a payload is declared and the edited target is not that payload.
   * Example: editing the payload target gives true & !true = false, so there is no error.
   */
  private boolean isSelectedPayloadAlreadyDefined(TargetScope selectedType) {
    boolean targetDeclared = false;
    if (TargetScope.PAYLOAD.equals(selectedType)) {
      targetDeclared = messageTransformer.isPayloadTargetDeclared();
      if (model.isPresent()) {
        targetDeclared &= !model.get().isPayload();
      }
    }
    return targetDeclared;
  }

  /**
   * Same rule as for payload: editing the attributes target itself is not a duplicate.
   */
  private boolean isSelectedAttributeAlreadyDefined(TargetScope selectedType) {
    boolean targetDeclared = false;
    if (TargetScope.ATTRIBUTES.equals(selectedType)) {
      targetDeclared = messageTransformer.isAttributesTargetDeclared();
      if (model.isPresent()) {
        targetDeclared &= !model.get().isAttributes();
      }
    }
    return targetDeclared;
  }

  /**
   * Looks the name up under the scope's category ("vars"). Keeping the edited variable's own name
   * clears the flag, but renaming to another declared name does not. Example: editing "a" and
   * typing an existing "b" gives true & (false || true) = true.
   */
  private boolean isSelectedVariableAlreadyDefined(TargetScope selectedType, String selectedName) {
    boolean targetDeclared = false;
    if (TargetScope.VARIABLES.equals(selectedType)) {
      targetDeclared = messageTransformer.isTargetDeclared(selectedType.getCategory(), selectedName);
      if (model.isPresent()) {
        ITransformationTarget currentModel = model.get();
        targetDeclared &= !currentModel.isVariable() || !currentModel.getVariableName().equals(selectedName);
      }
    }
    return targetDeclared;
  }

  private String getVariableName() {
    return variableNameField.getText();
  }

  private String getSourceFileName() {
    return fileNameTextField.getText();
  }

  /**
   * Falls back to PAYLOAD on an empty selection, although createScopeArea preselects the first
   * entry.
   */
  private TargetScope getTargetType() {
    StructuredSelection selection = (StructuredSelection) targetScopeCombo.getSelection();
    if (!selection.isEmpty()) {
      return (TargetScope) selection.getFirstElement();
    }
    return TargetScope.PAYLOAD;
  }

  @Override
  protected Point getInitialSize() {
    // Windows gets a taller initial size than other systems; the width is the same.
    if (OsDetect.getOperatingSystemType() == OsDetect.OsType.Windows) {
      return new Point(450, 500);
    } else {
      return new Point(450, 300);
    }
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  public void setSelectedSourceType(SourceType type) {
    this.selectedSourceType = type;
  }

  public SourceType getSelectedSourceType() {
    return this.selectedSourceType;
  }

  public void setSelectedFileName(String name) {
    this.selectedSourceName = name;
  }

  public String getSelectedFileName() {
    return this.selectedSourceName;
  }

  public TargetScope getSelectedScope() {
    return selectedScope;
  }

  public void setSelectedScope(TargetScope selectedType) {
    this.selectedScope = selectedType;
  }

  public String getSelectedName() {
    return selectedVariableName;
  }

  public void setSelectedVariableName(String selectedVariableName) {
    this.selectedVariableName = selectedVariableName;
  }
}
