/*
 * Provides an SWT panel for editing how a decimal field of a fixed-width record is written, with a
 * live preview of a sample number. The constructor builds the controls and then loads them from
 * the given table element; refresh reloads them the same way, which drops unsaved edits. Every
 * control change goes through one shared preview listener, which builds a formatter from the
 * current widget state and renders the sample. getResult turns that same widget state into a new
 * table element. The widgets hold all editing state, so the preview and the result make the same
 * three-way choice: pattern with locale, implied decimal digits, or plain optional sign.
 */
package org.mule.tooling.ui.flatfile.extension.types;

import static org.mule.tooling.ui.widgets.util.FormLayoutUtils.attach;
import static org.mule.tooling.ui.widgets.util.FormLayoutUtils.formLayout;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.garletia.flatfile.lexical.TypeFormat;
import com.garletia.flatfile.lexical.TypeFormatConstants.FillMode;
import com.garletia.flatfile.lexical.TypeFormatConstants.NumberSign;
import com.garletia.flatfile.schema.fftypes.DecimalFormat$;
import com.garletia.flatfile.schema.fftypes.DemoSupport;

import java.math.BigDecimal;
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

public class DecimalFixedWidthTypeEditor extends Composite implements FixedWidthTypeEditor {
	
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
	 * Sample number shown in the preview. It starts as 123.45 and is replaced when the user edits
	 * the preview and presses Enter; it must parse as a BigDecimal or the preview shows an error.
	 */
	private String previewSampleInput;
	/**
	 * Position of the JVM default locale in the locale combo. getLocales sets it as a side effect
	 * so that initialize can preselect it.
	 */
	private int indexDefaultLocale;
	private Button impliedDecimalDigitsButton;
	private Spinner decimalDigitsSpinner;
	private Button useDefaultDecimalSeparator;

	public DecimalFixedWidthTypeEditor(Composite parent, FixedWidthTableElement<?> element, ContentType<MetadataType> type) {
		super(parent, SWT.NONE);
		previewSampleInput = "123.45";
		this.element = element;
		this.type = type;
		// createControl must run before initialize, because it creates every widget initialize
		// touches and, through getLocales, sets indexDefaultLocale.
		createControl();
		initialize(element);
	}

	@Override
	public ContentType<MetadataType> getType() {
		return type;
	}
	
	
	protected void createControl() {
		
		// The left-align, padding and mode listeners each wrap this one preview listener. Each one
		// adjusts related widgets first and then re-renders the preview.
		final SelectionAdapter previewListener = new PreviewListener();
		final SelectionAdapter leftAlignListener = new LeftAlignListener(previewListener);
		final SelectionAdapter paddingListener = new PaddingListener(previewListener);
		
		this.setLayout(formLayout());
		
		ControlFactory controls = ControlFactory.createChildsOf(this);
		widthSpinner = controls.spinner();
		// The spinner does not accept widths below 1.
		widthSpinner.setMinimum(1);
		widthSpinner.addSelectionListener(previewListener);
		attach(widthSpinner).top().left(50);
		attach(controls.label("Width")).alignMiddle(widthSpinner).left();
		Label alignLabel = controls.label("Align");
		alignLeft = controls.radio("Left", leftAlignListener);
		alignRight = controls.radio("Right", previewListener);
		padWithZeroes = controls.check("Pad with zeroes", paddingListener);
		
		attach(alignLabel).leftFrom(widthSpinner, 20).alignMiddle(widthSpinner);
		attach(alignLeft).leftFrom(alignLabel, 2).top();
		attach(alignRight).leftFrom(alignLeft, 2).top();
		attach(padWithZeroes).leftFrom(alignRight, 2).top();
		
		// The separator, pattern, implied-digits and preview controls sit in a nested composite
		// placed below the width row.
		Composite newParent = controls.composite(formLayout());
		ControlFactory newControls = ControlFactory.createChildsOf(newParent);
		attach(newParent).topFrom(widthSpinner, 0);
		
		useDefaultDecimalSeparator = newControls.radio("Use '.' as decimal separator", new DefaultListener(previewListener));
	    attach(useDefaultDecimalSeparator).topFrom(newParent, 12);
	    
		formatPattern = newControls.radio("Format pattern", new FormatPatternListener(previewListener));
		pattern = newControls.styledText(SWT.BORDER | SWT.SINGLE, previewListener);
		attach(formatPattern).topFrom(useDefaultDecimalSeparator, 12);
		attach(pattern).topFrom(formatPattern, 12);
		Label locale = newControls.label("Locale");
		attach(locale).topFrom(formatPattern, 12).leftFrom(pattern, 2).alignMiddle(pattern).bottomFrom(pattern);
		// getLocales also records indexDefaultLocale while it fills this combo.
		localeCombo = newControls.dropdown(getLocales(), previewListener);
		attach(localeCombo).topFrom(formatPattern, 12).leftFrom(locale, 2).bottomFrom(pattern);
		
		impliedDecimalDigitsButton = newControls.radio("Implied decimal digits", new ImpliedDecimalListener(previewListener));
		decimalDigitsSpinner = newControls.spinner();
		// Zero is allowed here, but applyFormats and getResult treat 0 digits the same as the
		// plain default mode.
		decimalDigitsSpinner.setMinimum(0);
		decimalDigitsSpinner.addSelectionListener(previewListener);
		
		attach(impliedDecimalDigitsButton).topFrom(pattern, 12);
		attach(decimalDigitsSpinner).topFrom(pattern, 12).leftFrom(impliedDecimalDigitsButton, 2);
		
		Label previewLabel = newControls.label("Preview");
		Label editHint = newControls.label("Double click to edit sample");
		editHint.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
		attach(previewLabel).topFrom(impliedDecimalDigitsButton, 12);
		attach(editHint).topFrom(impliedDecimalDigitsButton, 12).right();
		
		// The preview is read-only until it is double-clicked. PreviewMouseAdapter and
		// PreviewKeyAdapter switch it between showing the formatted result and the raw sample.
		previewExample = newControls.styledText();
		previewExample.addMouseListener(new PreviewMouseAdapter());
		previewExample.addKeyListener(new PreviewKeyAdapter());
		previewExample.setEditable(false);
		previewExample.setToolTipText("Sample value - Double click to edit");
		attach(previewExample).topFrom(previewLabel, 5).left().right();
	}



	
	  @Override
	  public void refresh() {
	    initialize(element);
	  }
	    
	/**
	 * Resets every control to a default (no alignment, empty disabled pattern, default locale, 2
	 * implied digits, '.' separator mode) and then applies whatever the element carries. Values
	 * the element lacks therefore fall back to these defaults. It ends by rendering the preview.
	 */
	private void initialize(FixedWidthTableElement<?> element) {
		widthSpinner.setSelection(element.getWidth());
		alignLeft.setSelection(false);
		alignRight.setSelection(false);
		padWithZeroes.setSelection(false);
		pattern.setEnabled(false);
		localeCombo.setEnabled(false);
		pattern.setText("");
		localeCombo.select(indexDefaultLocale);
		decimalDigitsSpinner.setSelection(2);
		decimalDigitsSpinner.setEnabled(false);
		useDefaultDecimalSeparator.setSelection(true);
		Optional<FillMode> alignMaybe = element.getAlign();
		Optional<String> patternMaybe = element.getPattern();
		Optional<Locale> localeMaybe = element.getLocale();
		Optional<Integer> decimalDigitsMaybe = element.getImpliedDecimalDigits();
		
		configureAlignment(alignMaybe.isPresent() ? alignMaybe.get() : null);
		configurePattern(patternMaybe, localeMaybe);
		configureImpliedDecimals(decimalDigitsMaybe);
		
		// The result is wrapped in line breaks for display; PreviewKeyAdapter strips line breaks
		// again before it reparses the sample.
		previewExample.setText("\n" + applyFormats(previewSampleInput) + "\n");
	}
	
	
	   private void configureImpliedDecimals(
			Optional<Integer> decimalDigitsMaybe) {
		   // Without a stored value, the implied-digits radio keeps its current state and the
		   // spinner keeps 2.
		   if (decimalDigitsMaybe.isPresent()){
			   impliedDecimalDigitsButton.setSelection(true);
			   decimalDigitsSpinner.setSelection(decimalDigitsMaybe.get());
		   }
	}

	/**
	 * ZEROES maps to right alignment plus the zero-padding check, which is the inverse of
	 * getAlignment.
	 */
	private void configureAlignment(final FillMode fillMode) {
	    switch (fillMode){
	    case LEFT : alignLeft.setSelection(true);
	                break;
	    case RIGHT : alignRight.setSelection(true);
	                break;
	    case ZEROES : alignRight.setSelection(true);
	                  padWithZeroes.setSelection(true);
	                  break;
	    default : alignLeft.setSelection(false);
	              alignRight.setSelection(true);
		          padWithZeroes.setSelection(false);
	    }		
	}
	
	
	private void configurePattern(final Optional<String> patternMaybe, final Optional<Locale> localeMaybe) {
		// The stored locale, not the pattern, decides whether pattern mode is selected. The
		// locale's toString form is matched against the combo items.
		if(localeMaybe.isPresent()){
			pattern.setEnabled(true);
			localeCombo.setEnabled(true);
			formatPattern.setSelection(true);
			Locale locale = localeMaybe.get();
			selectType(localeCombo, locale.toString());
			pattern.setText(patternMaybe.get());
		}
	}
	
	/**
	 * Searches the combo items for an exact string match. If none match, the current selection
	 * stays.
	 */
	private void selectType(final Combo typeCombo, final String type) {
		int index = 0;
		for (String item : typeCombo.getItems()) {
			  if (StringUtils.equals(item, type)) {
				  typeCombo.select(index);
				  break;
			  }
			  index++;
		}
	}
	
	
	/**
	 * Zero padding takes precedence over the alignment radios, and right is the fallback, so with
	 * nothing selected the result is RIGHT.
	 */
	private FillMode getAlignment() {
		return padWithZeroes.getSelection() ? FillMode.ZEROES : (alignLeft.getSelection() ? FillMode.LEFT : FillMode.RIGHT );
	}
	
	/**
	 * Builds a formatter from the current widgets and writes the input with it. It returns the
	 * padded text or an error message and never throws. The branch order matches getResult:
	 * pattern mode first, then implied digits only when the count is above 0, otherwise a plain
	 * optional sign. A malformed locale name, a bad pattern or an unparsable sample all end in the
	 * catch.
	 */
	private String applyFormats(String input) {
		try {
			FillMode fillMode = getAlignment();
			TypeFormat formatter = null;
			if (formatPattern.getSelection()){
				formatter = DecimalFormat$.MODULE$.apply(widthSpinner.getSelection(), pattern.getText(), LocaleUtils.toLocale(localeCombo.getText()), fillMode);
			} else if (impliedDecimalDigitsButton.getSelection() && decimalDigitsSpinner.getSelection() > 0){
				formatter = DecimalFormat$.MODULE$.apply(widthSpinner.getSelection(), NumberSign.OPTIONAL, decimalDigitsSpinner.getSelection(), fillMode);
			} else {
				formatter = DecimalFormat$.MODULE$.apply(widthSpinner.getSelection(), NumberSign.OPTIONAL, fillMode);
			}

		    String previewResult = DemoSupport.writeString(new BigDecimal(input), formatter);
		    // Makes padding visible: spaces become zeros under zero fill and dots otherwise. For
		    // example, a written value of "  1.5" shows as "001.5" under ZEROES and "..1.5"
		    // otherwise.
		    previewResult = FillMode.ZEROES == fillMode ? previewResult.replace(' ', '0') : previewResult.replace(' ', '.');
		    return previewResult;
		} catch (Exception e) {
			return "Preview Error: " + e.getMessage();
		}
	}
	
	
	/**
	 * Lists the names of the DateFormat locales, sorted by their string form and skipping empty
	 * names. indexDefaultLocale counts only the entries that were added, so it stays the list
	 * position of the JVM default; it remains 0 when the default is absent.
	 */
	private List<String> getLocales () {
		List<String> locales = Lists.newArrayList();
		int index = 0;
		indexDefaultLocale = 0;
		final String defaultLocale = Locale.getDefault().toString();
		List<Locale> availableLocales = Arrays.asList(DateFormat.getAvailableLocales());
		Collections.sort(availableLocales, new LocaleComparator());
		for(Locale locale : availableLocales) {
			String localeString = locale.toString();
			if (!localeString.isEmpty()) {
			   locales.add(localeString);
			   if (localeString.equals(defaultLocale)){
				   indexDefaultLocale = index;
			   }
			   index++;
			}
		}
		return locales;
	}
	
	
	private static final class LocaleComparator implements Comparator<Locale>{

		@Override
		public int compare(Locale locale1, Locale locale2) {
			// Sorting by toString puts a language before its country variants; for example, en
			// comes before en_US.
			return locale1.toString().compareTo(locale2.toString());
		}

	}
	
	private final class PreviewListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			previewExample.setText("\n" + applyFormats(previewSampleInput) + "\n");
		}
	}
	
	private final class PreviewMouseAdapter extends MouseAdapter {
		/**
		 * Replaces the formatted preview with the raw sample and makes the text editable.
		 */
		public void mouseDoubleClick(MouseEvent e) {
			previewExample.setText(previewSampleInput);
			previewExample.setEditable(true);
		}
	}
	
	private final class PreviewKeyAdapter extends KeyAdapter {
		public void keyReleased(KeyEvent e) {
			// Enter commits the edit. Line breaks are stripped before the text becomes the new
			// sample, and then the sample is rendered again read-only.
			if (e.character == SWT.CR) {
			   previewExample.setEditable(false);
			   previewSampleInput = previewExample.getText().replaceAll("\\r\\n|\\r|\\n", "");
			   previewExample.setText("\n" + applyFormats(previewSampleInput) + "\n");
			}
		}

	}
	
	private final class LeftAlignListener extends SelectionAdapter {
		private SelectionAdapter previewListener;
		public LeftAlignListener(final SelectionAdapter previewListener) {
			this.previewListener = previewListener;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Selecting Left clears zero padding, since zero fill implies right alignment in
			// getAlignment and configureAlignment.
			final boolean isSelected = ((Button) e.getSource()).getSelection();
			if (isSelected) {
			   padWithZeroes.setSelection(!isSelected);
			}
			previewListener.widgetSelected(e);
		}
	}
	
	private final class PaddingListener extends SelectionAdapter {
		private SelectionAdapter previewListener;
		public PaddingListener(final SelectionAdapter previewListener) {
			this.previewListener = previewListener;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			final boolean isSelected = ((Button) e.getSource()).getSelection();
			// Checking padding forces the Right radio on. Toggling the check either way also
			// clears the pattern text.
			if (isSelected) {
			   alignLeft.setSelection(!isSelected);
			   alignRight.setSelection(isSelected);
			}
			pattern.setText("");
			previewListener.widgetSelected(e);
		}
	}
	
	
private final class FormatPatternListener extends SelectionAdapter {
    private SelectionAdapter previewListener;
		
		public FormatPatternListener(final SelectionAdapter previewListener) {
			this.previewListener = previewListener;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Each mode radio enables only the inputs its mode uses; the preview then reads the
			// radio selections to pick the formatter.
			pattern.setEnabled(true);
			localeCombo.setEnabled(true);
			decimalDigitsSpinner.setEnabled(false);
			previewListener.widgetSelected(e);
		}
	}


private final class ImpliedDecimalListener extends SelectionAdapter {
	private SelectionAdapter previewListener;
	
	public ImpliedDecimalListener(final SelectionAdapter previewListener) {
		this.previewListener = previewListener;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		pattern.setEnabled(false);
		localeCombo.setEnabled(false);
		decimalDigitsSpinner.setEnabled(true);
		previewListener.widgetSelected(e);
	}
}

private final class DefaultListener extends SelectionAdapter {
	private SelectionAdapter previewListener;
	
	public DefaultListener(final SelectionAdapter previewListener) {
		this.previewListener = previewListener;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		pattern.setEnabled(false);
		localeCombo.setEnabled(false);
		decimalDigitsSpinner.setEnabled(false);
		previewListener.widgetSelected(e);
	}
}

/**
 * Builds a new element with the same qualified name and type from the widgets, using the same
 * branch order as applyFormats. Keep the two in step so the preview matches what is saved.
 * Alignment is always stored as the FillMode name.
 */
@Override
public FixedWidthTableElement<?> getResult() {
	final FieldFormatAnnotation formats = new FieldFormatAnnotation(widthSpinner.getSelection());
	formats.withAlign(getAlignment().name());
	if (formatPattern.getSelection()){
       formats.withPattern(pattern.getText()).withLocale(localeCombo.getText());
	} else if (impliedDecimalDigitsButton.getSelection() && decimalDigitsSpinner.getSelection() > 0){
	   formats.withImpliedDecimalDigits(decimalDigitsSpinner.getSelection()).withNumberSign(NumberSign.OPTIONAL.name());
	} else {
	   formats.withNumberSign(NumberSign.OPTIONAL.name());
	}
	
	return new FixedWidthTableElement<>(element.getQname(), type, formats);
}
	


}
