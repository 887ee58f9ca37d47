/*
 * Provides an SWT panel for editing how a date field is written in fixed-width flat files: width,
 * left or right fill alignment and an optional format pattern. The constructor builds the widgets
 * and loads them from the table element, and refresh repeats that load. Each change reformats a
 * date through the flat-file local date format for the preview. getResult packs the widget state
 * into a new element and keeps the pattern only when its checkbox is on and the text is non-empty.
 */
package org.mule.tooling.ui.flatfile.extension.types;

import static org.mule.tooling.ui.widgets.util.FormLayoutUtils.attach;

import com.google.common.base.Optional;
import com.garletia.flatfile.lexical.TypeFormat;
import com.garletia.flatfile.lexical.TypeFormatConstants.FillMode;
import com.garletia.flatfile.schema.fftypes.DemoSupport;
import com.garletia.flatfile.schema.fftypes.LocalDateFormat$;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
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

public class DateFixedWidthTypeEditor extends Composite implements FixedWidthTypeEditor {

	private Spinner widthSpinner;
	private Button alignLeft;
	private Button alignRight;
	private Button formatPattern;
	private StyledText pattern;
	private StyledText previewExample;
	
	private ContentType<MetadataType> type;
	private FixedWidthTableElement<?> element;
	
	public DateFixedWidthTypeEditor(Composite parent, FixedWidthTableElement<?> element, ContentType<MetadataType> type) {
		super(parent, SWT.NONE);
		this.element = element;
		this.type = type;
		
		createControl();
		// initialize depends on the widgets that createControl has just created, so the order of
		// these two calls matters.
		initialize(element);
	}
	
	@Override
	public ContentType<MetadataType> getType() {
		return this.type;
	}
	
	protected void createControl() {
		
		final SelectionAdapter previewListener = new PreviewListener();
		
		setLayout(FormLayoutUtils.formLayout());
		
		ControlFactory controls = ControlFactory.createChildsOf(this);
		
		widthSpinner = controls.spinner();
		widthSpinner.setMinimum(1);
		widthSpinner.addSelectionListener(previewListener);
		attach(widthSpinner).top().left(50);
		
		Label widthLabel = controls.label("Width");
		attach(widthLabel).alignMiddle(widthSpinner).left();		

		Label alignLabel = controls.label("Align");
		alignLeft = controls.radio("Left", previewListener);
		alignRight = controls.radio("Right", previewListener);
		attach(alignLabel).leftFrom(widthSpinner, 20).alignMiddle(widthSpinner);
		attach(alignLeft).leftFrom(alignLabel, 2).top();
		attach(alignRight).leftFrom(alignLeft, 2).top();
		
		// The checkbox has its own listener, which enables or clears the pattern box before
		// redrawing the preview.
		formatPattern = controls.check("Format pattern", new FormatPatternListener(previewListener));
		pattern = controls.styledText(SWT.BORDER | SWT.SINGLE, previewListener);
		attach(formatPattern).topFrom(widthSpinner, 12);
		attach(pattern).topFrom(formatPattern, 12);
		
		Label locale = controls.label("Locale");
		attach(locale).topFrom(formatPattern, 12).leftFrom(pattern, 2).bottomFrom(pattern);
		
		Label previewLabel = controls.label("Preview");
		Label previewHint = controls.label("Current date is used for preview");
		previewHint.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
		
		attach(previewLabel).topFrom(pattern, 12);
		attach(previewHint).topFrom(pattern, 12).right();
		
		previewExample = controls.styledText();
		previewExample.setEditable(false);
		previewExample.setToolTipText("Sample value - Double click to edit");
		attach(previewExample).topFrom(previewLabel, 5).left().right();
	}
	
	@Override
	public void refresh() {
		this.initialize(element);
	}
	
	private void initialize(FixedWidthTableElement<?> element) {
		widthSpinner.setSelection(element.getWidth());
		// Reset to a blank state first: the LEFT and RIGHT cases set only one radio, and
		// configurePattern acts only when a pattern is stored, so without this a refresh could
		// keep earlier text.
		alignLeft.setSelection(false);
		alignRight.setSelection(false);
		pattern.setEnabled(false);
		pattern.setText("");
		
		Optional<FillMode> alignMaybe = element.getAlign();
		Optional<String> patternMaybe = element.getPattern();
		
		// without a stored alignment the default branch applies
		configureAlignment (alignMaybe.isPresent() ? alignMaybe.get() : FillMode.NONE);
		configurePattern(patternMaybe);
		
		previewExample.setText("\n" + applyFormats() + "\n");
	}

	private void configureAlignment (FillMode fillMode) {
		// Unlike the boolean editor, a missing or unrecognised fill mode (NONE) selects Right
		// here.
		switch (fillMode) {
			case LEFT : 
				alignLeft.setSelection(true);
				break;
			case RIGHT :
				alignRight.setSelection(true);
				break;
			default :
				alignLeft.setSelection(false);
				alignRight.setSelection(true);
		}
	}
	
	private void configurePattern(Optional<String> patternMaybe) {
		if (patternMaybe.isPresent()) {
			pattern.setEnabled(true);
			formatPattern.setSelection(true);
			pattern.setText(patternMaybe.get());
		}	
	}
	
	private FillMode getAlignment() {
		// Only a checked Left reads as LEFT; neither radio selected reads as RIGHT.
		return alignLeft.getSelection () ? FillMode.LEFT : FillMode.RIGHT;
	}
	
	private String applyFormats() {
		try {
			
			FillMode fillMode = getAlignment();
			TypeFormat formatter = null;
			
			// A pattern is used only if the box is checked and holds text; a checked but empty box
			// falls back to the default date format built from width and fill mode alone.
			if (formatPattern.getSelection() && !pattern.getText().isEmpty()) {
				formatter = LocalDateFormat$.MODULE$.apply(widthSpinner.getSelection(), fillMode, pattern.getText());
			}
			else {
				formatter = LocalDateFormat$.MODULE$.apply(widthSpinner.getSelection(), fillMode);
			}
			Calendar calendar  = Calendar.getInstance();
			Date currentDate = new Date();
			calendar.setTime(currentDate);
			// The previewed value is the current date moved one calendar month ahead; Calendar
			// clamps the day of month when the next month is shorter.
			calendar.add(Calendar.MONTH, 1);
			String previewResult = DemoSupport.writeString(calendar, formatter);
			// Spaces become dots so fill padding is visible; formatter errors are shown as preview
			// text rather than thrown.
			previewResult = previewResult.replace(' ', '.');
			return previewResult;
		}
		catch (Exception e) {
			return "Preview Error: " + e.getMessage();
		}		
	}
	
	@Override
	public FixedWidthTableElement<?> getResult() {
		FieldFormatAnnotation formats = new FieldFormatAnnotation(widthSpinner.getSelection());
		formats.withAlign(getAlignment().name());
		// Same condition as applyFormats, so what is saved matches what the preview used.
		if (formatPattern.getSelection() && !pattern.getText().isEmpty()) {
			formats.withPattern(pattern.getText());
		}
		return new FixedWidthTableElement<>(element.getQname(), type, formats);
	}

	private final class PreviewListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			previewExample.setText("\n" + applyFormats() + "\n");
		}
	}
	
	private final class FormatPatternListener extends SelectionAdapter {
		
		private SelectionAdapter previewListener;
		
		public FormatPatternListener(SelectionAdapter previewListener) {
			this.previewListener = previewListener;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Unchecking also empties the pattern so applyFormats and getResult cannot pick up
			// stale text, and the preview is redrawn only after the box state has changed.
			boolean isSelected = (((Button)e.getSource()).getSelection());
			pattern.setEnabled(isSelected);
			if (!isSelected) {
				pattern.setText("");
			}
			previewListener.widgetSelected(e);
		}
	}
	
}
