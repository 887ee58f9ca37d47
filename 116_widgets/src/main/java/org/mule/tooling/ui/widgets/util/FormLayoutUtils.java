/*
 * Fluent FormLayout helpers: attach gives a FormDataHelper bound to one control, and each of its
 * calls sets one side or size of that control's FormData and returns the helper, so a layout is
 * written as one chain. The other methods build or install FormLayouts with given margins,
 * defaulting to zero. Positive offsets always point inward: right and bottom offsets are negated
 * before they reach SWT.
 */
package org.mule.tooling.ui.widgets.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Fluent FormLayout helpers; the same API as the UI plug-in's org.mule.tooling.ui.utils.FormLayoutUtils,
 * here for the plug-ins that build on the widgets alone.
 */
public class FormLayoutUtils {

	/**
	 * Sets a new FormData on the control at once, so a second attach on the same control drops
	 * whatever the first chain set.
	 */
	public static FormDataHelper attach(Control control) {
		return new FormDataHelper(control);
	}

	public static FormLayout formLayout() {
		return formLayout(0, 0);
	}

	public static FormLayout formLayout(int marginWidth, int marginHeight) {
		FormLayout layout = new FormLayout();
		layout.marginWidth = marginWidth;
		layout.marginHeight = marginHeight;
		return layout;
	}

	public static void setFormLayout(Composite composite) {
		composite.setLayout(formLayout());
	}

	public static void setFormLayout(Composite composite, int marginWidth, int marginHeight) {
		composite.setLayout(formLayout(marginWidth, marginHeight));
	}

	/**
	 * A new child of parent that lays out its own children with a FormLayout.
	 */
	public static Composite composite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setFormLayout(composite);
		return composite;
	}

	public static class FormDataHelper {

		private static final int DENOMINATOR = 100;

		private final FormData formData = new FormData();
		private final Control targetControl;

		/**
		 * Setting the layout data here, not in a build step, lets each chained call take effect
		 * without a closing call.
		 */
		private FormDataHelper(Control control) {
			this.targetControl = control;
			control.setLayoutData(this.formData);
		}

		public FormDataHelper top(int offset) {
			formData.top = new FormAttachment(0, offset);
			return this;
		}
		
		public FormDataHelper top() {
			return top(0);
		}

		/**
		 * The numerator is a percentage of the parent: top(50, 4) puts the top edge 4 pixels below
		 * the parent's middle.
		 */
		public FormDataHelper top(int numerator, int offset) {
			formData.top = new FormAttachment(numerator, offset);
			return this;
		}
		
		public FormDataHelper topFrom(Control control, int offset) {
			formData.top = new FormAttachment(control, offset);
			return this;
		}

		public FormDataHelper left(int denominator, int offset) {
			this.formData.left = new FormAttachment(denominator, offset);
			return this;
		}
		
		public FormDataHelper left(int offset) {
			return left(0, offset);
		}
		
		public FormDataHelper left() {
			return left(0);
		}

		public FormDataHelper right(int denominator, int offset) {
			// The offset is negated so that right(100, 10) places the right edge 10 pixels in from
			// the parent's right edge.
			this.formData.right = new FormAttachment(denominator, -offset);
			return this;
		}

		public FormDataHelper right(int offset) {
			return right(DENOMINATOR, offset);
		}
		
		public FormDataHelper right() {
			// With a zero offset this attaches to the parent's full right edge: right() becomes
			// right(100, 0).
			return right(0);
		}
		

		public FormDataHelper bottom() {
			return bottom(0);
		}

		public FormDataHelper bottom(int offset) {
			this.formData.bottom = new FormAttachment(DENOMINATOR, -offset);
			return this;
		}

		public FormDataHelper bottom(int numerator, int offset) {
			// Like right(int, int): a positive offset is an inset above the attachment.
			this.formData.bottom = new FormAttachment(numerator, -offset);
			return this;
		}
		
		public FormDataHelper bottomFrom(Control control, int offset) {
			// Attaches to the other control's top edge, so this control ends offset pixels above
			// it.
			this.formData.bottom = new FormAttachment(control, -offset, SWT.TOP);
			return this;
		}
		
		public FormDataHelper bottomFrom(Control control) {
			return bottomFrom(control, 0);
		}
		
		public FormDataHelper leftFrom(Control control, int offset) {
			this.formData.left = new FormAttachment(control, offset);
			return this;
		}
		
		public FormDataHelper rightFrom(Control control, int offset) {
			// The default alignment takes the other control's near, left edge; the negated offset
			// leaves a gap of that many pixels.
			this.formData.right = new FormAttachment(control, -offset);
			return this;
		}
		
		public FormDataHelper alignMiddle(Control control) {
			// Centers this control vertically on the other, which lines up a label with a taller
			// field beside it.
			this.formData.top = new FormAttachment(control, 0, SWT.CENTER);
			return this;
		}
		
		public FormDataHelper alignTop(Control control) {
			this.formData.top = new FormAttachment(control, 0, SWT.TOP);
			return this;
		}

		public FormDataHelper alignLeft(Control control) {
			this.formData.left = new FormAttachment(control, 0, SWT.LEFT);
			return this;
		}
		
		public FormDataHelper alignBottom(Control control) {
			this.formData.bottom = new FormAttachment(control, 0, SWT.BOTTOM);
			return this;
		}
		
		public FormDataHelper preferredHeight(int height) {
			// A preferred size only; when top and bottom are both attached, they decide the height
			// instead.
			this.formData.height = height;
			return this;
		}
		
		public FormDataHelper preferredWidth(int width) {
			this.formData.width = width;
			return this;
		}
		
	}

}
