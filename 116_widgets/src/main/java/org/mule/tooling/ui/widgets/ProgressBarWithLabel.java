/*
 * Composite that stacks a centered label above a smooth horizontal progress bar in a single-column
 * grid with no margins. The public setters pass straight to those two child widgets: setMaximum
 * and setSelection drive the bar, and setText sets the caption.
 */
package org.mule.tooling.ui.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class ProgressBarWithLabel extends Composite {

    private ProgressBar progressBar;
    private Label progressLabel;

    public ProgressBarWithLabel(Composite parent, int style) {
        super(parent, style);
        createContents();
    }

    /**
     * The label is created first so it sits above the bar. Each child fills the full width but is
     * top-aligned and does not take extra vertical space.
     */
    private void createContents() {
        GridLayoutFactory.fillDefaults().applyTo(this);
        progressLabel = new Label(this, SWT.CENTER);
        GridDataFactory.fillDefaults().align(GridData.FILL, GridData.BEGINNING).grab(true, false).applyTo(progressLabel);
        progressBar = new ProgressBar(this, SWT.SMOOTH | SWT.HORIZONTAL);
        GridDataFactory.fillDefaults().align(GridData.FILL, GridData.BEGINNING).grab(true, false).applyTo(progressBar);
    }

    /**
     * The value goes straight to the ProgressBar, which adjusts any value outside its
     * minimum-to-maximum range so that it falls within it.
     */
    public void setSelection(int current) {
        progressBar.setSelection(current);
    }

    public void setMaximum(int total) {
        progressBar.setMaximum(total);
    }

    public void setText(String text) {
        progressLabel.setText(text);

    }
}
