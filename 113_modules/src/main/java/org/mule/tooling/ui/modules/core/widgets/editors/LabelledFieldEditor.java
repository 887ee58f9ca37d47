/*
 * Base for field editors that show a caption beside or above an input control, which subclasses
 * build in internalCreateControl. createControl first builds the label: a CLabel; a radio button
 * when the attribute has alternatives; or, for global references with an extra checkbox, a
 * composite holding a check button and a CLabel. It then adds the control and an optional browse
 * button. setEnabled and loadFrom tie the control's enablement to the label's button, and
 * computeLabelSize with updateLabelSize let a layouter align label widths.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.GlobalRefAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.utils.JavaFactory;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public abstract class LabelledFieldEditor extends AbstractFieldEditor implements IFieldEditorLayouter {

  /**
   * The control treated as the label: the checkbox composite when hasCheckbox is true, otherwise
   * createdLabel; it stays null when no caption is shown.
   */
  protected Control label;
  protected Button browse;
  /**
   * Whatever createLabel returned: a CLabel, or a radio Button when the attribute has
   * alternatives.
   */
  protected Control createdLabel;
  protected Control internalControl;

  protected boolean hasCheckbox;
  /**
   * Assigned only when the additional checkbox is built, so uncheckCheckBox may be called only in
   * that case.
   */
  private Button checkButton;

  public LabelledFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite parent, IMessageFlowNode node) {
    super(ctx, atr, parent, node);
  }

  public LabelledFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
    super(ctx, atr, parent);
  }

  // In case the label is a button handle it!
  @Override
  public void setEnabled(boolean enabled) {
    // A radio-button label gates the control: with enabled true but the radio unchecked, the
    // control stays disabled, while the browse button follows enabled alone.
    Control label = getLabel();
    if (label instanceof Button) {
      Button bs = (Button) label;
      bs.setEnabled(enabled);
      setInternalControlEnabled(enabled && bs.getSelection());
    } else {
      setInternalControlEnabled(enabled);
    }
    if (browse != null) {
      browse.setEnabled(enabled);
    }
  }

  protected void uncheckCheckBox() {
    checkButton.setSelection(false);
  }

  @Override
  protected Control createControl(Composite parent) {
    hasCheckbox = false;
    // No label is made when there is no helper, the caption is empty or the group caption is
    // ignored; getLabel then stays null.
    if (attributeHelper != null && StringUtils.isNotEmpty(attributeHelper.getCaption()) && !attributeHelper.ignoreGroupCaption()) {
      Composite compositeForLabel = parent;
      if (attributeHelper instanceof GlobalRefAttributeHelper) {
        GlobalRefAttributeHelper globalRefHelper = (GlobalRefAttributeHelper) attributeHelper;
        String checkboxName = globalRefHelper.getAdditionalCheckbox();
        if (checkboxName != null) {
          // The check button and caption get their own three-column composite, 192 pixels wide at
          // default height, which then stands in as the label.
          hasCheckbox = true;
          Composite newComposite = new Composite(parent, SWT.NONE);

          GridLayout gl = new GridLayout(3, false);
          GridData gd = new GridData(192, -1);
          Button button = new Button(newComposite, SWT.CHECK);
          ThemeUtils.setCssClass(button, "CheckBoxButton");
          // The box starts checked, so the control starts enabled.
          button.setSelection(true);
          checkButton = button;
          button.setData((new GridData()));
          button.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
              boolean selected = button.getSelection();
              // Here the label is a Composite, not a Button, so setEnabled takes its plain branch
              // and switches the control and browse button with the checkbox state.
              LabelledFieldEditor.this.setEnabled(selected);
            }
          });
          button.setText(checkboxName);
          newComposite.setLayout(gl);
          newComposite.setLayoutData(gd);
          compositeForLabel = newComposite;
        }
      }
      createdLabel = createLabel(compositeForLabel);
      if (hasCheckbox) {
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.END, SWT.CENTER).applyTo(createdLabel);
        setLabel(compositeForLabel);
      } else {
        setLabel(createdLabel);
        GridDataFactory.fillDefaults().align(SWT.FILL, getLabelVerticalAlignment()).applyTo(createdLabel);
      }
      // This must run after setLabel, because setLabelText reads the label through getLabel.
      setLabelText(parent);
    }

    Composite editorWrapper = createEditorWrapper(parent);
    Control ts = internalCreateControl(editorWrapper);
    internalControl = ts;
    ts.setLayoutData(getLayoutData());
    createExtraContent(editorWrapper);
    return ts;
  }

  protected int getLabelVerticalAlignment() {
    return SWT.FILL;
  }

  public Control getInternalControl() {
    return internalControl;
  }

  protected Composite createEditorWrapper(Composite parent) {
    return parent;
  }

  protected void createExtraContent(Composite parent) {
    // A browse button exists only when the helper has a value factory.
    if (getHelper().getValueFactory() != null) {
      browse = new Button(parent, SWT.NONE);
      browse.setText("...");
      browse.addSelectionListener(new SelectionAdapter() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          // The factory is asked on each click; a null result leaves the value untouched, and
          // results that are not a String, IType or IResource are ignored.
          Object selectedValue = getHelper().getValueFactory().getValue(context);
          if (selectedValue != null) {
            if (selectedValue instanceof String) {
              setValue(calculateValue(selectedValue.toString()));
            } else if (selectedValue instanceof IType) {
              IType type = (IType) selectedValue;
              setValue(type.getFullyQualifiedName());
              setSelectedType(type);
            } else if (selectedValue instanceof IResource) {
              IResource selectedResource = (IResource) selectedValue;
              // Resources are stored as paths relative to the project.
              setValue(CoreUtils.generateRelativePath(context.getProject().getProject(), selectedResource));
            }
          }
        }
      });
      browse.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).indent(-7, 0).create());
    }
  }

  /**
   * Only applies when the helper asks for project-relative values and the text starts with the
   * project's absolute location; if the relative path comes back empty, the original text is kept.
   * A path outside the project, such as /tmp/data.csv, is returned unchanged.
   */
  protected String calculateValue(String selectedValue) {
    if (getHelper().shouldBeRelativeToProject()) {
      IMuleProject project = getContext().getProject();
      String projectPath = project.getProject().getLocation().toOSString();
      if (StringUtils.isNotBlank(selectedValue) && selectedValue.startsWith(projectPath)) {
        String relativePath = CoreUtils.generateRelativePath(project.getProject(), selectedValue);
        if (StringUtils.isNotEmpty(relativePath)) {
          return relativePath;
        }
      }
    }
    return selectedValue;
  }


  private IType selectedType;

  protected void setSelectedType(IType type) {
    selectedType = type;
  }

  public IType getSelectedType() {
    return selectedType;
  }

  protected void setLabelText(Composite parent) {
    Control label = getLabel();
    String text = getHelper().getCaption();
    // The tooltip prefers the warning message and falls back to the description.
    String description = StringUtils.isNotEmpty(getHelper().getWarningMessage())?getHelper().getWarningMessage():getHelper().getDescription();
    // Only the plain CLabel branch sets a tooltip; it replaces the one set earlier by
    // setWarningLabelAndMessage, because this runs after createLabel.
    if (hasCheckbox) {
      ((CLabel) createdLabel).setText(text + ":");
    } else if (label instanceof Button) {
      ((Button) label).setText(text + ":");
    } else if (label instanceof CLabel) {
      String dots = ":";
      // A caption shown above the control gets no colon: "Timeout" stays "Timeout" there but
      // becomes "Timeout:" beside the control.
      if (attributeHelper.isCaptionIsUp()) {
        dots = "";
      }
      ((CLabel) label).setText(text + dots);
      ((CLabel) label).setToolTipText(WordUtils.wrap(description, calculateWidthTooltip(parent)));
    }
  }

  /**
   * Serves both as the fallback tooltip wrap width in characters and as the control's width hint
   * in pixels.
   */
  private final static int DEFAULT_WIDTH = 200;

  /**
   * Counts how many average-width characters fit in 80% of the active shell: a 1000-pixel shell
   * gives 800 pixels, and 8-pixel characters give a wrap at 100. Falls back to 200 with no current
   * display or active shell, or when the count is 0.
   */
  private int calculateWidthTooltip(Composite parent) {
    Display display = Display.getCurrent();
    if (display != null && display.getActiveShell() != null) {
      final int shellWidth = (int) (display.getActiveShell().getBounds().width * .8);

      final GC gc = new GC(parent);
      gc.setFont(parent.getFont());
      final FontMetrics fontMetrics = gc.getFontMetrics();
      // The GC is disposed as soon as the metrics are read, since it holds an operating-system
      // resource.
      gc.dispose();
      final int charwidth = Dialog.convertWidthInCharsToPixels(fontMetrics, 1);
      int width = 0;
      if (charwidth != 0) {
        width = shellWidth / charwidth;
      }
      if (width == 0) {
        return DEFAULT_WIDTH;
      } else {
        return width;
      }
    }
    return DEFAULT_WIDTH;
  }


  protected Control createLabel(Composite parent) {
    if (attributeHelper.getAlternatives().isEmpty()) {
      Composite labelComposite = parent;
      // A caption above the control gets its own composite spanning three columns, so it takes a
      // full row.
      if (attributeHelper.isCaptionIsUp()) {
        labelComposite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(labelComposite);
        GridDataFactory.fillDefaults().span(3, 1).applyTo(labelComposite);
      }
      final CLabel label = new CLabel(labelComposite, SWT.TOP);
      // Deprecation for the project's server version takes precedence over a general warning
      // message; both show the warning icon.
      if (attributeHelper.isDeprecatedIn(getContext().getProject().getServerDefinition().getVersion())) {
          setWarningLabelAndMessage(label,attributeHelper.getDeprecatedMessage());
      } else if (StringUtils.isNotEmpty(attributeHelper.getWarningMessage())) {
          setWarningLabelAndMessage(label, attributeHelper.getWarningMessage());
      }
      return label;
    } else {
      Button button = new Button(parent, SWT.RADIO);
      button.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          // Only the control is switched here; the browse button is not touched.
          setInternalControlEnabled(button.getSelection());
        }
      });
      return button;
    }
  }

  private void setWarningLabelAndMessage(CLabel label, String message) {
    label.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK));
    // The warning icon is always set; a blank message leaves the tooltip as it was.
    if (StringUtils.isNotBlank(message)) {
      label.setToolTipText(message);
    }
  }

  protected void setInternalControlEnabled(boolean enabled) {
    // Going to the superclass skips this class's override, so the radio and browse-button handling
    // is not rerun.
    super.setEnabled(enabled);
  }

  @Override
  protected Control getInfoDecorationControl() {
    if (browse != null) {
      return browse;
    } else {
      return control;
    }
  }

  protected GridData getLayoutData() {
    return GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(singleHorizontalSpan() ? 1 : 2, 1).hint(DEFAULT_WIDTH, SWT.DEFAULT).create();
  }

  protected boolean singleHorizontalSpan() {
    // One column when a button follows the control, meaning a value factory or an enum helper with
    // a non-blank, enabled button class. A JavaFactory value factory also counts as a class
    // creator and gives span 2, while any other value factory gives span 1.
    boolean hasButton = attributeHelper.getValueFactory() != null || (attributeHelper instanceof EnumHelper && StringUtils.isNotBlank(((EnumHelper) attributeHelper).getButtonClass()) && !((EnumHelper) attributeHelper).isButtonDisabled());
    boolean hasClassCreator = attributeHelper.getValueFactory() != null && (attributeHelper.getValueFactory() instanceof JavaFactory);
    if (hasButton && !hasClassCreator) {
      return true;
    }
    return false;
  }

  protected abstract Control internalCreateControl(Composite parent);

  public void setLabel(Control label) {
    this.label = label;
  }

  public Control getLabel() {
    return label;
  }

  public int computeLabelSize() {
    // Returns the label's preferred width, or 0 when there is no label or it is disposed.
    int msize = 0;
    if (getLabel() != null && !getLabel().isDisposed()) {
      int labelX = getLabel().computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
      msize = Math.max(msize, labelX);
    }
    return msize;
  }

  public void updateLabelSize(int size) {
    // Only a label that still has no layout data gets the fixed width; layout data already
    // assigned in createControl is left as it is.
    if (getLabel() != null && getLabel().getLayoutData() == null) {
      GridData layoutData = new GridData(size, SWT.DEFAULT);
      adjustLabelLayout(layoutData);
      getLabel().setLayoutData(layoutData);
    }
  }

  protected void adjustLabelLayout(GridData layoutData) {
    layoutData.verticalAlignment = SWT.CENTER;
  }

  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
    super.loadFrom(node, props);
    // With alternatives, a non-empty loaded value checks the radio and enables the control, while
    // null or "" unchecks it and disables the control.
    if (!attributeHelper.getAlternatives().isEmpty()) {
      boolean selected = (getValue() != null && getValue().length() > 0);
      if (label != null) {
        ((Button) getLabel()).setSelection(selected);
      }
      setInternalControlEnabled(selected);
    }
  }

  public Control getContentControl() {
    return label;
  }

  public Button getBrowseButton() {
    return browse;
  }
}
