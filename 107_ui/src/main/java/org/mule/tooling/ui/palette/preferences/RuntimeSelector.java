/*
 * Builds a two-column row holding a title label and a combo listing the server definitions known
 * to the core plugin's server manager, and lets callers read or set the chosen runtime. When that
 * list is non-empty, its first runtime is preselected at construction. getSelectedRuntime wraps
 * the current selection in an Optional that is absent when nothing is chosen. Enabling, disposal
 * checks and selection listeners all go to the combo viewer, while getControl hands out the
 * surrounding container for layout.
 */
package org.mule.tooling.ui.palette.preferences;

import com.google.common.base.Optional;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.ui.jface.MuleLabelProvider;

public class RuntimeSelector {
    private ComboViewer runtimeComboViewer;
    private String selectorTitle;
    private Composite container;

    public RuntimeSelector(Composite parent, String selectorTitle) {
        // The title must be stored first, because createContent reads it back through
        // getSelectorTitle rather than from its parameter.
        this.setSelectorTitle(selectorTitle);
        this.createContent(parent, selectorTitle);
    }

    private void createContent(Composite parent, String selectorTitle) {
        this.container = new Composite(parent, SWT.NONE);
        // Two columns keep the label and combo on one row; the container grabs extra width but not
        // height.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(this.container);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(this.container);

        Label runtimeLabelTitle = new Label(this.container, SWT.NONE);
        runtimeLabelTitle.setText(this.getSelectorTitle());
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(runtimeLabelTitle);
        this.runtimeComboViewer = new ComboViewer(this.container);
        this.runtimeComboViewer.setContentProvider(new ArrayContentProvider());
        this.runtimeComboViewer.setLabelProvider(new MuleLabelProvider());
        // ArrayContentProvider accepts an array or a collection, so the server manager's
        // definitions are listed in the order it returns them.
        this.runtimeComboViewer.setInput(MuleCorePlugin.getServerManager().getServerDefinitions());

        // getElementAt returns null when the index is out of range, so with no runtimes the combo
        // is left with nothing selected.
        IServerDefinition firstElement = (IServerDefinition) this.runtimeComboViewer.getElementAt(0);
        if (firstElement != null) {
            this.runtimeComboViewer.setSelection(new StructuredSelection(firstElement));
        }
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(this.runtimeComboViewer.getControl());
    }

    public void setSelectedRuntime(IServerDefinition serverDefinition) {
        StructuredSelection selection = new StructuredSelection(serverDefinition);
        // Refreshing after the selection re-reads the labels from the current input.
        runtimeComboViewer.setSelection(selection);
        runtimeComboViewer.refresh();
    }

    public ComboViewer getRuntimeComboViewer() {
        return this.runtimeComboViewer;
    }

    /**
     * A replacement viewer receives every later selection, enable and listener call, but
     * getControl still returns the original container.
     */
    public void setRuntimeComboViewer(ComboViewer runtimeComboViewer) {
        this.runtimeComboViewer = runtimeComboViewer;
    }

    public String getSelectorTitle() {
        return this.selectorTitle;
    }

    public void setSelectorTitle(String selectorTitle) {
        this.selectorTitle = selectorTitle;
    }

    public Control getControl() {
        return this.container;
    }

    public Optional<IServerDefinition> getSelectedRuntime() {
        // ComboViewer reports a structured selection, so the cast holds for the viewer built here.
        IStructuredSelection selection = (IStructuredSelection) this.runtimeComboViewer.getSelection();
        if (!selection.isEmpty()) {
            IServerDefinition firstElement = (IServerDefinition) selection.getFirstElement();
            return Optional.of(firstElement);
        }
        return Optional.absent();
    }

    public void setEnabled(boolean enabled) {
        this.runtimeComboViewer.getCombo().setEnabled(enabled);
    }

    public void addSelectionChangedListener(ISelectionChangedListener iSelectionChangedListener) {
        this.runtimeComboViewer.addSelectionChangedListener(iSelectionChangedListener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener iSelectionChangedListener) {
        this.runtimeComboViewer.removeSelectionChangedListener(iSelectionChangedListener);
    }

    /**
     * Only the combo widget is checked, not the container returned by getControl.
     */
    public boolean isDisposed(){
        return this.runtimeComboViewer.getCombo().isDisposed();
    }
}
