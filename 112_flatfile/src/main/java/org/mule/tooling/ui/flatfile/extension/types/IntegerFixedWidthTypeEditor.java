/*
 * Provides the SWT editor panel for an integer column of a fixed-width flat-file layout: the
 * constructor builds the widgets and then loads the element's width, alignment, pattern and locale
 * into them, and refresh reloads them from the same element. Width, align, padding, pattern and
 * locale changes all end in PreviewListener, which formats the sample value through IntegerFormat
 * and DemoSupport and shows the result. The align, padding and pattern listeners first adjust the
 * options that exclude each other. getResult reads the widgets back into a FieldFormatAnnotation,
 * wrapped in a new FixedWidthTableElement with the original qname and type.
 */
package org.mule.tooling.ui.flatfile.extension.types;

import static com.garletia.flatfile.lexical.TypeFormatConstants.FillMode.ZEROES;
import static com.garletia.flatfile.lexical.TypeFormatConstants.NumberSign.OPTIONAL;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.garletia.flatfile.lexical.TypeFormat;
import com.garletia.flatfile.lexical.TypeFormatConstants.FillMode;
import com.garletia.flatfile.schema.fftypes.DemoSupport;
import com.garletia.flatfile.schema.fftypes.IntegerFormat$;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.flatfile.FieldFormatAnnotation;
import org.mule.tooling.ui.flatfile.extension.FixedWidthTableElement;
import org.mule.tooling.ui.utils.ControlFactory;
import org.mule.tooling.ui.widgets.treetable.ContentType;
import org.mule.tooling.ui.widgets.util.FormLayoutUtils;

public class IntegerFixedWidthTypeEditor extends Composite implements FixedWidthTypeEditor {

  private Spinner widthSpinner;
  
  private Combo localeCombo;

  private Button alignLeft;

  private Button alignRight;
  
  private Button padWithZeroes;
  
  private Button formatPattern;

  private StyledText pattern;

  private StyledText previewExample;

  private ContentType<MetadataType> type;

  private FixedWidthTableElement<?> element;
  
  /**
   * Sample number the preview formats; it is replaced only when the user edits the preview and
   * presses Enter, and refresh keeps it.
   */
  private String previewSampleInput = "123";
  
  /**
   * Position of the JVM default locale in localeCombo, set by getLocales while createControl runs;
   * it stays 0 if the default is not in the list.
   */
  private int indexDefaultLocale;
  
  public IntegerFixedWidthTypeEditor(Composite parent, FixedWidthTableElement<?> element, ContentType<MetadataType> type) {
    super(parent, SWT.NONE);
    this.element = element;
    this.type = type;
    // createControl must run first, because initialize writes into the widgets it creates and
    // reads the indexDefaultLocale that getLocales computes there.
    createControl();
    initialize(element);
  }

  @Override
  public ContentType<MetadataType> getType() {
    return type;
  }

  protected void createControl() {
    
    // The align, padding and pattern listeners wrap this one, so they change the related controls
    // first and the preview is drawn from the final state.
    SelectionAdapter previewListener = new PreviewListener();
    SelectionAdapter leftAlignListener = new LeftAlignListener(previewListener);
    SelectionAdapter paddingListener = new PaddingListener(previewListener);
    
    setLayout(FormLayoutUtils.formLayout());
    ControlFactory controls = ControlFactory.createChildsOf(this);

    widthSpinner = controls.spinner();
    // A minimum of 1 keeps the width handed to the formatter and to getResult from ever being
    // zero.
    widthSpinner.setMinimum(1);
    widthSpinner.addSelectionListener(previewListener);
    FormLayoutUtils.attach(widthSpinner).top().left(50);
    FormLayoutUtils.attach(controls.label("Width")).alignMiddle(widthSpinner).left();
    
    Label alignLabel = controls.label("Align");
    alignLeft = controls.radio("Left", leftAlignListener);
    alignRight = controls.radio("Right", previewListener);
    padWithZeroes = controls.check("Pad with zeroes", paddingListener);
    FormLayoutUtils.attach(alignLabel).leftFrom(widthSpinner, 20).alignMiddle(widthSpinner);
    FormLayoutUtils.attach(alignLeft).leftFrom(alignLabel, 2).top();
    FormLayoutUtils.attach(alignRight).leftFrom(alignLeft, 2).top();
    FormLayoutUtils.attach(padWithZeroes).leftFrom(alignRight, 2).top();
    
    formatPattern = controls.check("Format pattern", new FormatPatternListener(previewListener));
    pattern = controls.styledText(SWT.BORDER | SWT.SINGLE, previewListener);
    FormLayoutUtils.attach(formatPattern).topFrom(widthSpinner, 12);
    FormLayoutUtils.attach(pattern).topFrom(formatPattern, 12);
    
    Label locale = controls.label("Locale");
    FormLayoutUtils.attach(locale).topFrom(formatPattern, 12).leftFrom(pattern, 2).bottomFrom(pattern);
    // Besides filling the combo, getLocales sets indexDefaultLocale as a side effect.
    localeCombo = controls.dropdown(getLocales(), previewListener);
    FormLayoutUtils.attach(localeCombo).topFrom(formatPattern, 12).leftFrom(locale, 2).bottomFrom(pattern);
    
    Label previewLabel = controls.label("Preview");
    Label editHint = controls.label("Double click to edit sample");
    editHint.setForeground(Display.getCurrent().getSystemColor(33));
    FormLayoutUtils.attach(previewLabel).topFrom(pattern, 12);
    FormLayoutUtils.attach(editHint).topFrom(pattern, 12).right();
    previewExample = controls.styledText();
    previewExample.addMouseListener(new PreviewMouseAdapter());
    previewExample.addKeyListener(new PreviewKeyAdapter());
    // The preview stays read-only until a double-click; PreviewKeyAdapter locks it again on Enter.
    previewExample.setEditable(false);
    previewExample.setToolTipText("Sample value - Double click to edit");
    FormLayoutUtils.attach(previewExample).topFrom(previewLabel, 5).left().right();
  }

  private final class PreviewMouseAdapter extends MouseAdapter {
    @Override
    public void mouseDoubleClick(MouseEvent e) {
      // Shows the raw sample rather than the formatted text, so the user edits the value and not
      // the padding dots or the framing newlines.
      previewExample.setText(previewSampleInput);
      previewExample.setEditable(true);
    }
  }

  @Override
  public void refresh() {
    initialize(element);
  }

  private final class FormatPatternListener extends SelectionAdapter {

    private SelectionAdapter previewListener;

    public FormatPatternListener(SelectionAdapter previewListener) {
      this.previewListener = previewListener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      // Pattern and locale can be edited only while this box is checked. Checking it clears zero
      // padding, and unchecking it clears the pattern text. SWT setSelection fires no selection
      // event, so the preview is redrawn explicitly at the end.
      boolean isSelected = ((Button) e.getSource()).getSelection();
      pattern.setEnabled(isSelected);
      localeCombo.setEnabled(isSelected);
      if (isSelected) {
        padWithZeroes.setSelection(!isSelected);
      } else {
        pattern.setText(StringUtils.EMPTY);
      }
      previewListener.widgetSelected(e);
    }
  }

  private final class LeftAlignListener extends SelectionAdapter {
    private SelectionAdapter previewListener;

    public LeftAlignListener(SelectionAdapter previewListener) {
      this.previewListener = previewListener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      // Zero padding would override left alignment in getAlignment, which returns ZEROES whenever
      // padding is checked, so choosing Left clears padding.
      boolean isSelected = ((Button) e.getSource()).getSelection();
      if (isSelected) {
        padWithZeroes.setSelection(!isSelected);
      }
      previewListener.widgetSelected(e);
    }
  }
  
  private final class PaddingListener extends SelectionAdapter {

    private SelectionAdapter previewListener;

    public PaddingListener(SelectionAdapter previewListener) {
      this.previewListener = previewListener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      // Zero padding implies right alignment, so checking it moves the radio to Right. The pattern
      // text is cleared whether the box is checked or unchecked.
      boolean isSelected = ((Button) e.getSource()).getSelection();
      if (isSelected) {
        alignLeft.setSelection(!isSelected);
        alignRight.setSelection(isSelected);
      }
      pattern.setText(StringUtils.EMPTY);
      previewListener.widgetSelected(e);
    }
  }
  
  private final class PreviewListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent e) {
      // The same newline framing as initialize and PreviewKeyAdapter keeps the preview layout
      // consistent.
      previewExample.setText("\n" + applyFormats(previewSampleInput) + "\n");
    }
  }

  private final class PreviewKeyAdapter extends KeyAdapter {
    
    public void keyReleased(KeyEvent e) {
      // Enter commits the edit: every line break is stripped, including the one just typed, before
      // the sample is stored and reformatted.
      if (e.character == SWT.CR) {
        previewExample.setEditable(false);
        previewSampleInput = previewExample.getText().replaceAll("\\r\\n|\\r|\\n", StringUtils.EMPTY);
        previewExample.setText("\n" + applyFormats(previewSampleInput) + "\n");
      }
    }
  }

  /**
   * Resets the alignment, padding and pattern controls before applying the element's values,
   * because configureAlignment and configurePattern only switch options on.
   */
  private void initialize(FixedWidthTableElement<?> element) {
    widthSpinner.setSelection(element.getWidth());
    alignLeft.setSelection(false);
    alignRight.setSelection(false);
    padWithZeroes.setSelection(false);
    pattern.setEnabled(false);
    localeCombo.setEnabled(false);
    pattern.setText(StringUtils.EMPTY);
    localeCombo.select(indexDefaultLocale);
    Optional<FillMode> alignMaybe = element.getAlign();
    Optional<String> patternMaybe = element.getPattern();
    Optional<Locale> localeMaybe = element.getLocale();
    // An absent alignment becomes null, and configureAlignment then treats it as NONE.
    configureAlignment(alignMaybe.isPresent() ? alignMaybe.get() : null);
    configurePattern(patternMaybe, localeMaybe);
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
      case ZEROES:
        alignRight.setSelection(true);
        padWithZeroes.setSelection(true);
        break;
      // NONE, and any other mode, falls back to right alignment without padding.
      default:
        alignLeft.setSelection(false);
        alignRight.setSelection(true);
        padWithZeroes.setSelection(false);
    }
  }

  /**
   * The pattern section is switched on only when a locale is stored, and a stored pattern must
   * come with it, because get on an absent Optional throws. Without a locale, the cleared pattern
   * and the default locale chosen by initialize remain.
   */
  private void configurePattern(Optional<String> patternMaybe, Optional<Locale> localeMaybe) {
    if (localeMaybe.isPresent()) {
      pattern.setEnabled(true);
      localeCombo.setEnabled(true);
      formatPattern.setSelection(true);
      Locale locale = localeMaybe.get();
      selectType(localeCombo, locale.toString());
      pattern.setText(patternMaybe.get());
    }
  }
  
  /**
   * Exact string match; if nothing matches, the current selection stays as it was (the default
   * locale when called from initialize).
   */
  private void selectType(Combo typeCombo, String type) {
    int index = 0;
    for (String item : typeCombo.getItems()) {
      if (StringUtils.equals(item, type)) {
        typeCombo.select(index);
        break;
      }
      index++;
    }
  }

  private FillMode getAlignment() {
    // Padding takes priority over the radios. Padding checked gives ZEROES; otherwise Left gives
    // LEFT; otherwise RIGHT, even when neither radio is selected.
    return padWithZeroes.getSelection() ? ZEROES : alignLeft.getSelection() ? FillMode.LEFT : FillMode.RIGHT;
  }
  
  /**
   * Any failure, such as Long.valueOf rejecting a non-numeric sample like "12a", is caught and
   * shown as "Preview Error: " plus the message instead of propagating. Spaces in the written
   * value become '0' for zero padding and '.' otherwise, so "  123" would show as "..123".
   */
  private String applyFormats(String input) {
    try {
      FillMode fillMode = getAlignment();
      TypeFormat formatter = null;
      if (formatPattern.getSelection()) {
        // LocaleUtils.toLocale parses combo entries in Locale.toString form, such as "en_US".
        formatter = IntegerFormat$.MODULE$.apply(widthSpinner.getSelection(), pattern.getText(), LocaleUtils.toLocale(localeCombo.getText()), fillMode);  
      } else {
        formatter = IntegerFormat$.MODULE$.apply(widthSpinner.getSelection(), OPTIONAL, fillMode);
      }
      String previewResult = DemoSupport.writeString(Long.valueOf(input), formatter);
      // Make the padding visible in the preview
      previewResult = (ZEROES == fillMode)? previewResult.replace(' ', '0') : previewResult.replace(' ', '.');
      return previewResult;
    } catch (Exception e) {
      return "Preview Error: " + e.getMessage();
    }
  }
  
  /**
   * Builds the sorted locale names and skips the one whose toString is empty. index counts only
   * the added entries, so indexDefaultLocale matches the combo position. Arrays.asList returns a
   * fixed-size list, which Collections.sort can still reorder in place.
   */
  private List<String> getLocales() {
    List<String> locales = Lists.newArrayList();
    int index = 0;
    indexDefaultLocale = 0;
    String defaultLocale = Locale.getDefault().toString();
    List<Locale> availableLocales = Arrays.asList(DateFormat.getAvailableLocales());
    Collections.sort(availableLocales, new LocaleComparator());
    for (Locale locale : availableLocales) {
      String localeString = locale.toString();
      if (!localeString.isEmpty()) {
        locales.add(localeString);
        if (localeString.equals(defaultLocale)) {
          indexDefaultLocale = index;
        }
        index++;
      }
    }
    return locales;
  }

  @Override
  public FixedWidthTableElement<?> getResult() {
    // Alignment is always written. With a pattern, the pattern and locale are written; without
    // one, only the OPTIONAL number sign is written, matching the two formatter forms in
    // applyFormats.
    FieldFormatAnnotation formats = new FieldFormatAnnotation(widthSpinner.getSelection());
    formats.withAlign(getAlignment().name());
    if (formatPattern.getSelection()) {
      formats.withPattern(pattern.getText()).withLocale(localeCombo.getText());
    } else {
      formats.withNumberSign(OPTIONAL.name());
    }
    return new FixedWidthTableElement<>(element.getQname(), type, formats);
  }

  /**
   * Orders locales by their toString text, so "en" sorts before "en_US".
   */
  private static final class LocaleComparator
      implements Comparator<Locale> {
    @Override
    public int compare(Locale locale1, Locale locale2) {
        return locale1.toString().compareTo(locale2.toString());
    }
  }
}
