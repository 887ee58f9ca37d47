/*
 * Provides an SWT panel for editing a fixed-width date-time field's width, alignment and optional
 * format pattern, with a live preview. The constructor builds the widgets and then loads them from
 * the table element, and refresh reloads them the same way. Every control change goes through a
 * shared listener that builds a formatter from the current widget state and renders a sample date.
 * getResult reads the widgets back into a new table element carrying a FieldFormatAnnotation.
 */
package org.mule.tooling.ui.flatfile.extension.types;

import static org.mule.tooling.ui.widgets.util.FormLayoutUtils.attach;
import static org.mule.tooling.ui.widgets.util.FormLayoutUtils.formLayout;

import com.google.common.base.Optional;
import com.garletia.flatfile.lexical.TypeFormat;
import com.garletia.flatfile.lexical.TypeFormatConstants.FillMode;
import com.garletia.flatfile.schema.fftypes.DemoSupport;
import com.garletia.flatfile.schema.fftypes.LocalDateTimeFormat$;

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

public class DateTimeFixedWidthTypeEditor extends Composite implements FixedWidthTypeEditor
{
	/**
	 * Source of the initial width, alignment and pattern; getResult also reuses its qualified
	 * name.
	 */
	private FixedWidthTableElement<?> element;
	private ContentType<MetadataType> type;
	private Spinner widthSpinner;
	private Button alignLeft;
	private Button alignRight;
	private Button formatPattern;
	private StyledText pattern;
	private StyledText previewExample;

	public DateTimeFixedWidthTypeEditor(Composite parent, FixedWidthTableElement<?> element, ContentType<MetadataType> type)
	{
		super(parent, SWT.NONE);
		this.element = element;
		this.type = type;
		// The widgets must exist before initialize writes the element's values into them, so this
		// order is required.
		this.createControl();
		this.initialize(element);
	}

	public ContentType<MetadataType> getType() {
		return type;
	}

	protected void createControl()
	{
		
		// One instance is shared by the spinner, both radios, the pattern text and, through
		// FormatPatternListener, the checkbox, so any edit re-renders the preview.
		SelectionAdapter previewListener = new PreviewListener();
		this.setLayout(formLayout());
		ControlFactory controls = ControlFactory.createChildsOf(this);
		
		//width
		widthSpinner = controls.spinner();
		// Keeps the width at 1 or more.
		widthSpinner.setMinimum(1);
		widthSpinner.addSelectionListener(previewListener);
		attach(widthSpinner).top().left(50);
		attach(controls.label("Width")).alignMiddle(widthSpinner).left();
		
		//align
		Label alignLabel = controls.label("Align");
		alignLeft = controls.radio("Left", previewListener);
		alignRight = controls.radio("Right", previewListener);
		attach(alignLabel).leftFrom(widthSpinner, 20).alignMiddle(widthSpinner);
		
		
		attach(alignLeft).leftFrom(alignLabel, 2).top();
		attach(alignRight).leftFrom(alignLeft, 2).top();
		
		//format pattern
		formatPattern = controls.check("Format pattern", new FormatPatternListener(previewListener));
		pattern = controls.styledText(SWT.BORDER | SWT.SINGLE, previewListener);
		attach(formatPattern).topFrom(widthSpinner, 12);
		attach(pattern).topFrom(formatPattern, 12);
		
		//locale
		Label locale = controls.label("Locale");
		
		attach(locale).topFrom(formatPattern, 12).leftFrom(pattern, 2).bottomFrom(pattern);
		
		
		//preview
		Label previewLabel = controls.label("Preview");
		Label previewHint = controls.label("Current date is used for preview");
		previewHint.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
		
		attach(previewLabel).topFrom(pattern, 12);
		attach(previewHint).topFrom(pattern, 12).right();
		
		previewExample = controls.styledText();
		// The user never types here; the preview is only rewritten by initialize and
		// PreviewListener.
		previewExample.setEditable(false);
		previewExample.setToolTipText("Sample value - Double click to edit");
		
		attach(previewExample).topFrom(previewLabel, 5).left().right();
	}
	
	public void refresh(){
		initialize(element);
	}

	private void initialize(FixedWidthTableElement<?> element)
	{
		widthSpinner.setSelection(element.getWidth());
		
		// Both radios and the pattern field are cleared first so no state from an earlier load
		// survives. configureAlignment and configurePattern only switch things on and rely on this
		// reset.
		alignLeft.setSelection(false);
		alignRight.setSelection(false);
		pattern.setEnabled(false);
		pattern.setText("");
		
		Optional<FillMode> alignMaybe = element.getAlign();
		Optional<String> patternMaybe = element.getPattern();
		configureAlignment(alignMaybe.isPresent() ? alignMaybe.get() : null);
		configurePattern(patternMaybe);
		
		// The blank lines above and below pad the preview box; PreviewListener uses the same
		// framing.
		previewExample.setText("\n" + applyFormats() + "\n");
		
	}
	
	private void configureAlignment(FillMode fillMode) {
		
		// no alignment set: fall back to right alignment
		if (fillMode == null) {
			alignLeft.setSelection(false);
			alignRight.setSelection(true);
			return;
		}
		// LEFT and RIGHT only check their own radio and rely on initialize having cleared both.
		// Any other fill mode falls back to right, as null does.
		switch(fillMode) {
			case LEFT:
				alignLeft.setSelection(true);
				break;
			case RIGHT:
				alignRight.setSelection(true);
				break;
			default:
				alignLeft.setSelection(false);
				alignRight.setSelection(true);
				break;
		}
	}
	
	private void configurePattern(Optional<String> patternMaybe) {
		// An absent pattern leaves the field disabled and empty, as initialize left it; the
		// checkbox is not changed here.
		if (patternMaybe.isPresent()) {
			pattern.setEnabled(true);
			formatPattern.setSelection(true);
			pattern.setText(patternMaybe.get());
		}
			
	}

    private FillMode getAlignment()
    {
        // The editor only yields these two modes: left when its radio is checked, otherwise right.
        return alignLeft.getSelection() ? FillMode.LEFT : FillMode.RIGHT;
    }


    private String applyFormats()
    {
    	try {
    		FillMode fillMode = getAlignment();
	        TypeFormat formatter = null;
	        

	        // A pattern counts only when the box is checked and the text is non-empty. getResult
	        // applies the same test, so the preview matches what is saved.
	        if (formatPattern.getSelection() && ! pattern.getText().isEmpty()) {
	        	formatter = LocalDateTimeFormat$.MODULE$.apply(widthSpinner.getSelection(), fillMode, pattern.getText()); 
	        }
	        else {
	        	formatter = LocalDateTimeFormat$.MODULE$.apply(widthSpinner.getSelection(), fillMode);
	        }
	        
	        
	        Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			// preview date is one month from now
			calendar.add(Calendar.MONTH, 1);
	
			String previewResult = DemoSupport.writeString(calendar, formatter);
			// Spaces are shown as dots so that blanks in the output can be seen in the preview.
			previewResult =  previewResult.replace(' ','.');
			return previewResult;
	        
    	
    	}
    	catch (Exception e){
    		// Any failure is shown as preview text instead of escaping from the selection
    		// listener.
    		return "Preview Error: " + e.getMessage();
    	}

    }


	public FixedWidthTableElement<?> getResult()
	{
		// A fresh annotation is built from the widgets and the original element is left unchanged.
		// The new element keeps its qname and uses this editor's type.
		FieldFormatAnnotation formats = new FieldFormatAnnotation(widthSpinner.getSelection());
		// Stored as the enum name, so it is always LEFT or RIGHT.
		formats.withAlign(getAlignment().name());
		if (formatPattern.getSelection() && ! pattern.getText().isEmpty()) {
			formats.withPattern(pattern.getText());
		
		}
		return new FixedWidthTableElement<MetadataType>(element.getQname(), type, formats);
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
			
			// The source is the Format pattern checkbox, the only control this listener is
			// attached to.
			boolean isSelected = ((Button) e.getSource()).getSelection();
			pattern.setEnabled(isSelected);
			if (isSelected == false) {
				// Unchecking discards the typed pattern, so checking the box again starts from an
				// empty field.
				pattern.setText("");

			}
			// Delegates so the preview is redrawn after the pattern state changes.
			previewListener.widgetSelected(e);
			 
		}
	}


}
