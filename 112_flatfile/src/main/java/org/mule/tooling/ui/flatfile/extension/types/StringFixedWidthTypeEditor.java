/*
 * Provides the SWT editor panel for a string column of a fixed-width flat-file layout, with only a
 * width and a left or right alignment. The constructor builds the widgets and loads the element's
 * values, and refresh reloads them. Each width or alignment change redraws the preview through
 * StringFormat and DemoSupport using the editable sample. getResult returns a new
 * FixedWidthTableElement with the original qname and type that carries only the width and the
 * alignment.
 */
package org.mule.tooling.ui.flatfile.extension.types;

import com.google.common.base.Optional;
import com.garletia.flatfile.lexical.TypeFormat;
import com.garletia.flatfile.lexical.TypeFormatConstants.FillMode;
import com.garletia.flatfile.schema.fftypes.DemoSupport;
import com.garletia.flatfile.schema.fftypes.StringFormat$;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Button;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.flatfile.FieldFormatAnnotation;
import org.mule.tooling.ui.flatfile.extension.FixedWidthTableElement;
import org.mule.tooling.ui.utils.ControlFactory;
import org.mule.tooling.ui.widgets.treetable.ContentType;
import org.mule.tooling.ui.widgets.util.FormLayoutUtils;

public class StringFixedWidthTypeEditor extends Composite implements FixedWidthTypeEditor {

  private Spinner widthSpinner;
  
  private Button alignLeft;

  private Button alignRight;

  private StyledText previewExample;

  private ContentType<MetadataType> type;

  private FixedWidthTableElement<?> element;
  
  /**
   * Sample text the preview formats; it changes only when the user edits the preview and presses
   * Enter, and refresh keeps it.
   */
  private String previewSampleInput = "ABC";
  
  public StringFixedWidthTypeEditor(Composite parent, FixedWidthTableElement<?> element, ContentType<MetadataType> type) {
    super(parent, SWT.NONE);
    this.element = element;
    this.type = type;
    createControl();
    initialize(element);
  }

  @Override
  public ContentType<MetadataType> getType() {
    return type;
  }

  protected void createControl() {
    
    SelectionAdapter previewListener = new PreviewListener();
    
    setLayout(FormLayoutUtils.formLayout());
    ControlFactory controls = ControlFactory.createChildsOf(this);

    widthSpinner = controls.spinner();
    // A minimum of 1 keeps a zero width out of both the preview formatter and getResult.
    widthSpinner.setMinimum(1);
    widthSpinner.addSelectionListener(previewListener);
    FormLayoutUtils.attach(widthSpinner).top().left(50);
    FormLayoutUtils.attach(controls.label("Width")).alignMiddle(widthSpinner).left();
    
    Label alignLabel = controls.label("Align");
    alignLeft = controls.radio("Left", previewListener);
    alignRight = controls.radio("Right", previewListener);
    FormLayoutUtils.attach(alignLabel).leftFrom(widthSpinner, 20).alignMiddle(widthSpinner);
    FormLayoutUtils.attach(alignLeft).leftFrom(alignLabel, 2).top();
    FormLayoutUtils.attach(alignRight).leftFrom(alignLeft, 2).top();
    
    Label previewLabel = controls.label("Preview");
    Label editHint = controls.label("Double click to edit sample");
    editHint.setForeground(Display.getCurrent().getSystemColor(33));
    FormLayoutUtils.attach(previewLabel).topFrom(widthSpinner, 12);
    FormLayoutUtils.attach(editHint).topFrom(widthSpinner, 12).right();
    previewExample = controls.styledText();
    previewExample.addMouseListener(new PreviewMouseAdapter());
    previewExample.addKeyListener(new PreviewKeyAdapter());
    previewExample.setEditable(false);
    previewExample.setToolTipText("Sample value - Double click to edit");
    FormLayoutUtils.attach(previewExample).topFrom(previewLabel, 5).left().right();
  }

  private final class PreviewMouseAdapter extends MouseAdapter {
    @Override
    public void mouseDoubleClick(MouseEvent e) {
      // Shows the raw sample without the dots and framing newlines, so the user edits the value
      // itself.
      previewExample.setText(previewSampleInput);
      previewExample.setEditable(true);
    }
  }

  @Override
  public void refresh() {
    initialize(element);
  }

  private final class PreviewListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent e) {
      previewExample.setText("\n" + applyFormats(previewSampleInput) + "\n");
    }
  }

  private final class PreviewKeyAdapter extends KeyAdapter {
    
    public void keyReleased(KeyEvent e) {
      // Enter commits the edit: line breaks are stripped, including the one just typed, then the
      // sample is stored and formatted again.
      if (e.character == SWT.CR) {
        previewExample.setEditable(false);
        previewSampleInput = previewExample.getText().replaceAll("\\r\\n|\\r|\\n", StringUtils.EMPTY);
        previewExample.setText("\n" + applyFormats(previewSampleInput) + "\n");
      }
    }
  }

  private void initialize(FixedWidthTableElement<?> element) {
    widthSpinner.setSelection(element.getWidth());
    // Both radios are cleared first, because the LEFT and RIGHT cases in configureAlignment only
    // select a button.
    alignLeft.setSelection(false);
    alignRight.setSelection(false);
    Optional<FillMode> alignMaybe = element.getAlign();
    configureAlignment(alignMaybe.isPresent() ? alignMaybe.get() : null);
    previewExample.setText("\n" + applyFormats(previewSampleInput) + "\n");
  }

  private void configureAlignment(FillMode fillMode) {
    // No alignment configured: fall back to the default case
    if (fillMode == null) {
      fillMode = FillMode.NONE;
    }
    switch (fillMode) {
      case LEFT:
        alignLeft.setSelection(true);
        break;
      case RIGHT:
        alignRight.setSelection(true);
        break;
      // Strings default to left alignment, where the integer editor defaults to right.
      default:
        alignLeft.setSelection(true);
        alignRight.setSelection(false);
    }
  }

  private FillMode getAlignment() {
    // With neither radio selected, the result is RIGHT.
    return alignLeft.getSelection() ? FillMode.LEFT : FillMode.RIGHT;
  }
  
  /**
   * Any exception from building the format or writing the sample is caught and shown as "Preview
   * Error: " plus its message.
   */
  private String applyFormats(String input) {
    try {
      FillMode fillMode = getAlignment();
      TypeFormat formatter = StringFormat$.MODULE$.apply(widthSpinner.getSelection(), fillMode);
      String previewResult = DemoSupport.writeString(input, formatter);
      // Make the padding visible in the preview
      previewResult = previewResult.replace(' ', '.');
      return previewResult;
    } catch (Exception e) {
      return "Preview Error: " + e.getMessage();
    }
  }
  
  @Override
  public FixedWidthTableElement<?> getResult() {
    FieldFormatAnnotation formats = new FieldFormatAnnotation(widthSpinner.getSelection());
    // No pattern, locale or sign is stored for strings; the width and the alignment name are all
    // that is kept.
    formats.withAlign(getAlignment().name());
    return new FixedWidthTableElement<>(element.getQname(), type, formats);
  }
}
