/*
 * Provides an SWT panel for editing how a boolean field is written in fixed-width flat files: its
 * width, left or right fill alignment, the text written for true and false, and whether input is
 * case sensitive. The constructor builds the widgets and then loads them from the given table
 * element, and refresh reloads them the same way. Every width, alignment, mapping or
 * case-sensitivity change reformats a sample value through the flat-file boolean format and shows
 * the result. getResult packs the current widget state into a new element and leaves the stored
 * one unchanged.
 */
package org.mule.tooling.ui.flatfile.extension.types;

import static org.mule.tooling.ui.widgets.util.FormLayoutUtils.attach;

import com.google.common.base.Optional;
import com.garletia.flatfile.lexical.TypeFormat;
import com.garletia.flatfile.lexical.TypeFormatConstants.FillMode;
import com.garletia.flatfile.schema.fftypes.BooleanFormat$;
import com.garletia.flatfile.schema.fftypes.DemoSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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

public class BooleanFixedWidthTypeEditor extends Composite implements FixedWidthTypeEditor {

	private Spinner widthSpinner;
	private Button alignLeft;
	private Button alignRight;
	private StyledText previewExample;
	
	private Button caseSensitive;
	private StyledText trueStyledText;
	private StyledText falseStyledText;
	
	private ContentType<MetadataType> type;
	private FixedWidthTableElement<?> element;
	/**
	 * Sample value fed to the preview; it survives refresh calls and changes only when the user
	 * commits an edit in the preview box with Enter.
	 */
	private String previewSampleInput = "true";
	
	public BooleanFixedWidthTypeEditor(Composite parent, FixedWidthTableElement<?> element, ContentType<MetadataType> type) {
		super(parent, SWT.NONE);
		this.element = element;
		this.type = type;
		
		// createControl must run first, because initialize writes into the widgets it creates and
		// would hit null fields otherwise.
		createControl();
		initialize(element);
	}
	
	@Override
	public ContentType<MetadataType> getType() {
		return this.type;
	}
	
	protected void createControl() {
		
		// One shared listener instance redraws the preview on width, alignment, mapping and
		// case-sensitivity changes.
		final SelectionAdapter previewListener = new PreviewListener();
		
		setLayout(FormLayoutUtils.formLayout());
		
		ControlFactory controls = ControlFactory.createChildsOf(this);
		
		widthSpinner = controls.spinner();
		// Width cannot go below one column.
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
		
		Label mappingsLabel = controls.label("Mappings");
		attach(mappingsLabel).topFrom(widthLabel, 12);
		
		Label trueLabel = controls.label("True");
		trueStyledText = controls.styledTextSingleLine(previewListener);
		Label falseLabel = controls.label("False");
		falseStyledText = controls.styledTextSingleLine(previewListener);
		attach(trueLabel).topFrom(mappingsLabel, 12).left(20);
		attach(trueStyledText).topFrom(mappingsLabel, 12).leftFrom(trueLabel, 2).alignMiddle(trueLabel);
		attach(falseLabel).topFrom(mappingsLabel, 12).leftFrom(trueStyledText, 2).alignMiddle(trueStyledText);
		attach(falseStyledText).topFrom(mappingsLabel, 12).leftFrom(falseLabel, 2).alignMiddle(falseLabel);
		
		caseSensitive = controls.check("Input is case sensitive", previewListener);
		attach(caseSensitive).topFrom(trueLabel, 12).left(20);
		
		Label previewLabel = controls.label("Preview");
		Label editHint = controls.label("Double click to edit sample");
		editHint.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));

		attach(previewLabel).topFrom(caseSensitive, 12);
		attach(editHint).topFrom(caseSensitive, 12).right();
		
		previewExample = controls.styledText();
		previewExample.addMouseListener(new PreviewMouseAdapter());
		previewExample.addKeyListener(new PreviewKeyAdapter());
		// The preview stays read-only until a double click; PreviewMouseAdapter and
		// PreviewKeyAdapter handle editing the sample.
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
		// Both radio buttons are cleared first because the LEFT and RIGHT cases of
		// configureAlignment set only one of them, so an earlier selection would otherwise survive
		// a refresh.
		alignLeft.setSelection(false);
		alignRight.setSelection(false);
		
		Optional<FillMode> alignMaybe = element.getAlign();
		Optional<String> trueRepresentationMaybe = element.getTrueRepresentation();
		Optional<String> falseRepresentationMaybe = element.getFalseRepresentation();
		Optional<Boolean> caseSensitiveMaybe = element.getCaseSensitive();
		
		// without a stored alignment the default branch applies
		configureAlignment (alignMaybe.isPresent() ? alignMaybe.get() : FillMode.NONE);
		
		// Missing mappings fall back to the literal words true and false, and a missing
		// case-sensitivity flag falls back to unchecked.
		trueStyledText.setText(trueRepresentationMaybe.isPresent() ? trueRepresentationMaybe.get() : "true");
		falseStyledText.setText(falseRepresentationMaybe.isPresent() ? falseRepresentationMaybe.get() : "false");
		caseSensitive.setSelection(caseSensitiveMaybe.isPresent() ? caseSensitiveMaybe.get() : false);
		
		// The newline on each side is part of the displayed text; the key handler strips line
		// breaks when the sample is committed.
		previewExample.setText("\n" + applyFormats(previewSampleInput) + "\n");
	}

	/**
	 * Selects one radio button for the stored fill mode; any mode other than LEFT or RIGHT,
	 * including the NONE passed when nothing is stored, ends up as Left.
	 */
	private void configureAlignment (FillMode fillMode) {
		switch (fillMode) {
			case LEFT : 
				alignLeft.setSelection(true);
				break;
			case RIGHT :
				alignRight.setSelection(true);
				break;
			default :
				alignLeft.setSelection(true);
				alignRight.setSelection(false);
		}
	}
	
	private FillMode getAlignment() {
		// Only a checked Left reads as LEFT; any other state, including neither radio set, reads
		// as RIGHT.
		return alignLeft.getSelection () ? FillMode.LEFT : FillMode.RIGHT;
	}
	
	/**
	 * Builds a boolean formatter from the current widgets and writes the sample with it. The
	 * sample is lowercased before Boolean.valueOf, so "TRUE" and "True" preview as true while any
	 * other text, such as "yes", previews as false. Spaces in the written text become dots so fill
	 * characters are visible, and any exception becomes a preview message instead of escaping the
	 * listener.
	 */
	private String applyFormats(String input) {
		try {
			FillMode fillMode = getAlignment();
			TypeFormat formatter = BooleanFormat$.MODULE$.apply(widthSpinner.getSelection(), trueStyledText.getText(), falseStyledText.getText(), caseSensitive.getSelection(), fillMode);
			String previewResult = DemoSupport.writeString(Boolean.valueOf(input.toLowerCase()), formatter);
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
		formats.withTrueRepresentation(trueStyledText.getText());
		formats.withFalseRepresentation(falseStyledText.getText());
		formats.withCaseSensitive(caseSensitive.getSelection());
		return new FixedWidthTableElement<>(element.getQname(), type, formats);
	}

	/**
	 * A double click shows the raw sample without formatting and unlocks the box for editing.
	 */
	private final class PreviewMouseAdapter extends MouseAdapter {
		@Override
		public void mouseDoubleClick(MouseEvent e) {
			previewExample.setText(previewSampleInput);
			previewExample.setEditable(true);
		}
	}
	
	private final class PreviewListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			previewExample.setText("\n" + applyFormats(previewSampleInput) + "\n");
		}
	}
	
	private final class PreviewKeyAdapter extends KeyAdapter {
		@Override
		public void keyReleased(KeyEvent e) {
			// Enter commits the edit: every CR, LF or CRLF is removed, including the break Enter
			// inserted, the remaining text becomes the new sample, and its formatted preview
			// replaces it in a box that is read-only again.
			if (e.character == '\r') {
				previewExample.setEditable(false);
				previewSampleInput = previewExample.getText().replaceAll("\\r\\n|\\r|\\n", "");
				previewExample.setText("\n" + applyFormats(previewSampleInput) + "\n");
			}			
		}
	}
	
}
