/*
 * Shows a preview result as read-only text in a source viewer that PreviewFactory builds and
 * configures for the given module. createControl must run before updateInput or dispose, because
 * it creates the viewer and the document both of them use. Strings and other objects are written
 * into the document through toString. An OutputStream whose class has a public no-argument
 * getInputStream method is first read into a string by reflection.
 */
package org.mule.tooling.dfl.ui.module;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.dfl.ui.DFLEditor;

public class TextViewerOutputViewer implements IOutputViewer {

    private IDocument previewDocument;
    private SourceViewer displayViewer;
    /**
     * Passed to every PreviewFactory call, so the viewer, its document and its configuration all
     * match the same module.
     */
    private IWeaveUIModule outputType;

    public TextViewerOutputViewer(IWeaveUIModule outputType) {
        this.outputType = outputType;
    }

    @Override
    public Control createControl(Composite parent) {
        displayViewer = PreviewFactory.buildSourceViewer(outputType, parent, null, false, null, null);
        displayViewer.getTextWidget().setBackground(DFLEditor.BACKGROUND_COLOR);
        displayViewer.setEditable(false);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(displayViewer.getControl());
        previewDocument = PreviewFactory.buildDocument(outputType);
        displayViewer.setDocument(previewDocument);
        // Configuration runs last, once the viewer already holds the preview document.
        PreviewFactory.configure(outputType, displayViewer);
        return displayViewer.getControl();
    }

    @Override
    public void updateInput(String input) {
        updateInput((Object) input);
    }

    public void updateInput(Object input) {
        // Streams that expose their buffered content are rendered as text
        if (input instanceof OutputStream) {
            try {
                // If the class has no public getInputStream, getMethod throws and the catch below
                // logs it, leaving input as the stream object itself.
                Method getInputStreamMethod = input.getClass().getMethod("getInputStream", null);
                if (getInputStreamMethod != null) {
                    InputStream is = (InputStream) getInputStreamMethod.invoke(input, null);
                    if (is != null) {
                        // This IOUtils.toString overload decodes the bytes with the platform
                        // default charset.
                        input = IOUtils.toString(is);
                    }
                }
            } catch (Exception e) {
                // After any failure the method still falls through to the document update, so the
                // stream's own toString is shown.
                MuleCorePlugin.getLog().log(new Status(IStatus.ERROR, "org.mule.tooling.dfl.DFL", "Error processing preview result", e));
            }

        }
        // A null input throws a NullPointerException here.
        previewDocument.set(input.toString());
    }

    public void dispose() {
        displayViewer.getControl().dispose();
    }

}
