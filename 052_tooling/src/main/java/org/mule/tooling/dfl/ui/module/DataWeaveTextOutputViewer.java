/*
 * Shows a preview result as read-only text in a source viewer that PreviewFactory builds and
 * configures for the module's format. createControl creates the viewer and its document, and
 * updateInput writes into that document, so createControl has to run first.
 */
package org.mule.tooling.dfl.ui.module;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DataWeaveTextOutputViewer implements IOutputViewer {

    private IDocument previewDocument;
    private SourceViewer displayViewer;
    private IWeaveUIModule outputType;

    public DataWeaveTextOutputViewer(IWeaveUIModule outputType) {
        this.outputType = outputType;
    }

    @Override
    public Control createControl(Composite parent) {
        displayViewer = PreviewFactory.buildSourceViewer(outputType, parent, null, false, null, null);
        displayViewer.setEditable(false);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(displayViewer.getControl());
        this.previewDocument = PreviewFactory.buildDocument(outputType);
        displayViewer.setDocument(previewDocument);
        PreviewFactory.configure(outputType, displayViewer);
        return displayViewer.getControl();
    }

    @Override
    public void updateInput(String input) {
        // Replaces all text at once, so each update fully overwrites the previous preview and does
        // not append to it.
        this.previewDocument.set(input.toString());
    }

    public void dispose() {
        this.displayViewer.getControl().dispose();
    }

}
