/*
 * Preference page that lets the user pick the text editor area height as 5, 10 or 15 lines and
 * preview it. textEditorsCurrentHeight follows the stored value on init, the radio selection on
 * change, and the default on restore, so Preview shows the current, possibly unapplied, choice.
 * Preview opens a borderless tool shell under the button holding a scrollable source viewer sized
 * to that many lines, disposed as soon as it closes or loses focus. A slightly darker background
 * colour is created once, reused across previews, and disposed with the page.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.ui.modules.core.ModulesActivator;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class EditorsPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

  /**
   * Preference key shared with EditorsPreferenceInitializer; values are stored as the strings "5",
   * "10" or "15".
   */
  public static final String TEXT_FIELD_EDITOR_LINES_HEIGHT = "text.field.editor.lines.height";
  /**
   * Lazily created SWT colour owned by this page and disposed in dispose.
   */
  private Color shellDarkerBackgroundColor;
  /**
   * Line count the preview uses, kept in step with the unsaved radio selection.
   */
  private int textEditorsCurrentHeight;

  public EditorsPreferencePage() {
    super(GRID);
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    super.propertyChange(event);

    // Radio group events carry the chosen value as a String, always one of the three numeric
    // choices, so parseInt succeeds.
    if (event.getSource() instanceof RadioGroupFieldEditor
        && ((RadioGroupFieldEditor) event.getSource()).getPreferenceName()
            .equals(TEXT_FIELD_EDITOR_LINES_HEIGHT))

    {
      String newValue = (String) event.getNewValue();
      textEditorsCurrentHeight = Integer.parseInt(newValue);
    }
  }

  public void init(IWorkbench workbench) {
    setPreferenceStore(ModulesActivator.getDefault().getPreferenceStore());
    textEditorsCurrentHeight = getPreferenceStore().getInt(TEXT_FIELD_EDITOR_LINES_HEIGHT);
    setDescription("Editors preferences");
  }

  @Override
  protected void performDefaults() {
    super.performDefaults();
    // Restoring defaults resets the tracked height to the store default so the preview matches the
    // reset radio group.
    textEditorsCurrentHeight = getPreferenceStore().getDefaultInt(TEXT_FIELD_EDITOR_LINES_HEIGHT);
  }

  @Override
  protected void createFieldEditors() {
    Group configurationGroup = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
    configurationGroup.setText("Text Editors Settings");
    GridDataFactory.fillDefaults().grab(true, false).applyTo(configurationGroup);
    GridLayoutFactory.swtDefaults().applyTo(configurationGroup);

    // Three columns put the three choices on one row; each label maps to its line count.
    RadioGroupFieldEditor selectTextAreaSize =
        new RadioGroupFieldEditor(TEXT_FIELD_EDITOR_LINES_HEIGHT, "Editor Area Size", 3,
                                  new String[][] {{"Small", "5"}, {"Medium", "10"}, {"Large", "15"}},
                                  configurationGroup);
    selectTextAreaSize.setPreferenceStore(getPreferenceStore());
    addField(selectTextAreaSize);
    Button previewButton = new Button(configurationGroup, SWT.NONE);
    previewButton.setText("Preview");
    previewButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        createShellWithSourceViewer(previewButton);
      }
    });
  }

  private void createShellWithSourceViewer(Control control) {

    // TOOL and NO_TRIM give a borderless popup parented to the preference dialog's shell.
    Shell shell = new Shell(getShell(), SWT.TOOL | SWT.NO_TRIM);
    shell.setLayout(new GridLayout());
    GridLayoutFactory.fillDefaults().applyTo(shell);

    int width = 350;
    // The extra 10 pixels cover the 5-pixel margins above and below the viewer set on the owner
    // composite.
    int height = WidgetUtils.getLinesHeightInPixels(shell, textEditorsCurrentHeight) + 10;
    shell.setSize(width, height);

    shell.setLocation(findLocation(control, height));


    Composite owner = new Composite(shell, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).minSize(width, height).applyTo(owner);
    GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(owner);
    // The colour is rebuilt only if it was never made or has been disposed.
    if (!colorExists(shellDarkerBackgroundColor)) {
      shellDarkerBackgroundColor = getShellDarkerBackgroundColor(shell);
    }
    owner.setBackground(shellDarkerBackgroundColor);

    // A zero-width vertical ruler leaves no margin column beside the text.
    SourceViewer sourceViewer = new SourceViewer(owner, new VerticalRuler(0), SWT.H_SCROLL | SWT.V_SCROLL);
    sourceViewer.getTextWidget().setAlwaysShowScrollBars(false);

    WidgetUtils.addUndoAndRedoCapability(sourceViewer);

    GridDataFactory.fillDefaults().grab(true, true).applyTo(sourceViewer.getControl());

    shell.open();

    // Disposing on deactivation makes a click anywhere else dismiss the preview.
    shell.addShellListener(new ShellAdapter() {

      @Override
      public void shellClosed(ShellEvent e) {
        super.shellClosed(e);
        if (!shell.isDisposed()) {
          shell.dispose();
        }
      }

      @Override
      public void shellDeactivated(ShellEvent e) {
        super.shellDeactivated(e);
        if (!shell.isDisposed()) {
          shell.dispose();
        }
      }
    });

  }


  /**
   * Lowers HSB brightness by 5%, e.g. 0.9 becomes 0.855; the returned SWT Color must be disposed
   * by the caller.
   */
  private Color getShellDarkerBackgroundColor(Shell shell) {
    Color shellBackgroundColor = shell.getBackground();
    float[] hsb = java.awt.Color.RGBtoHSB(shellBackgroundColor.getRed(), shellBackgroundColor.getGreen(),
                                          shellBackgroundColor.getBlue(), null);

    hsb[2] = (float) (hsb[2] - hsb[2] * 0.05);
    java.awt.Color color = java.awt.Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    return new Color(Display.getDefault(), color.getRed(), color.getGreen(), color.getBlue());
  }

  private boolean colorExists(Color color) {
    if (color == null || color.isDisposed())
      return false;
    return true;
  }

  /**
   * Returns the display point at the control's bottom-left corner: its top-left plus its height.
   */
  private Point findLocation(Control control, int shellHeight) {
    Point location = getControlLocation(control);
    Rectangle bounds = control.getBounds();
    return new Point(location.x, location.y + bounds.height);
  }

  private Point getControlLocation(Control control) {
    // getLocation is relative to the parent, so the parent converts it to display coordinates.
    return control.getParent().toDisplay(control.getLocation());
  }

  @Override
  public void dispose() {
    super.dispose();
    // Only the cached colour is disposed here; each preview shell disposes itself.
    if (colorExists(shellDarkerBackgroundColor))
      shellDarkerBackgroundColor.dispose();
  }
}
