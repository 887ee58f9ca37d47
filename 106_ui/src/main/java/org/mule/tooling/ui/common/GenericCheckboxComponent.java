/*
 * Wizard page part that shows a checkbox beside a link label, keeps its checked state in sync with
 * a preference binding and reports that state to a PartStatusHandler. Every toggle, and the
 * initial load in initializeDefaults, takes one path: read the box, push the value to the binding,
 * validate if the part is marked required, then notify the handler under KEY_SELECTION. A required
 * part is complete only while the box is checked.
 */
package org.mule.tooling.ui.common;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.ui.common.internal.NaiveStatusHandler;
import org.mule.tooling.ui.wizards.extensible.PartStatusHandler;
import org.mule.tooling.ui.wizards.extensible.WizardContext;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

public class GenericCheckboxComponent implements WizardPagePartExtension {

    /**
     * Error text shown when a required box is left unchecked.
     */
    private static final String AGREE_LICENSE = "You need to agree to our beta license before continue";
    /**
     * Key under which the checked state is sent with each status update.
     */
    public static final String KEY_SELECTION = "checkboxSelection";

    private String labelText;
    private Button checkbox;

    @WizardContext
    private PartStatusHandler statusHandler;

    @WizardContext
    private boolean selection;
    /**
     * Set through required(); while it is false the part never raises errors or changes its
     * completeness.
     */
    private boolean isRequired = false;
    private IPreferenceStoreBinding prefStoreBinding;

    public GenericCheckboxComponent(String labelText, boolean defaultSelection) {
        // The plain default is wrapped in a NoPrefStoreBinding, so the rest of the class always
        // reads and writes through a binding.
        this(labelText, new NoPrefStoreBinding(defaultSelection));
    }

    public GenericCheckboxComponent(String labelText, IPreferenceStoreBinding prefStoreBinding) {
        this.labelText = labelText;
        this.prefStoreBinding = prefStoreBinding;
        // A NaiveStatusHandler is used until setStatusHandler supplies the wizard's own handler.
        this.statusHandler = new NaiveStatusHandler();
    }

    public void setStatusHandler(PartStatusHandler partStatusHandler) {
        statusHandler = partStatusHandler;
    }

    @Override
    public Control createControl(Composite parent) {
        Composite wrapper = new Composite(parent, SWT.NONE);
        // Two columns, checkbox then link, with margins of 5 pixels horizontally and 10
        // vertically.
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).margins(5, 10).applyTo(wrapper);
        GridDataFactory.fillDefaults().applyTo(wrapper);
        checkbox = new Button(wrapper, SWT.CHECK);
        checkbox.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                onCheckboxSelected();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        GridDataFactory.fillDefaults().applyTo(checkbox);
        Link link = new Link(wrapper, SWT.NONE);
        link.setText(labelText);
        link.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    // For a Link, e.text is the href of the clicked anchor, or the anchor text
                    // when it has no href; a malformed URL or browser failure is logged rather
                    // than thrown.
                    PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(e.text));
                } catch (PartInitException ex) {
                    MuleCorePlugin.logError("Couldn't open beta license url", ex);
                } catch (MalformedURLException ex) {
                    MuleCorePlugin.logError("Couldn't open beta license url", ex);
                }
            }
        });
        GridDataFactory.fillDefaults().applyTo(link);
        return wrapper;
    }

    protected void onCheckboxSelected() {
        selection = checkbox.getSelection();
        prefStoreBinding.sendValue(selection);
        // Validation runs before the notification, so the error and completeness state are already
        // updated when the handler hears of the change.
        if (isRequired) {
            checkErrors();
        }
        statusHandler.notifyUpdate(this, KEY_SELECTION, selection);
    }

    private void checkErrors() {
        if (!selection) {
            statusHandler.setErrorMessage(this, AGREE_LICENSE);
        } else {
            statusHandler.clearErrors(this);
        }
        // Completeness follows the box: checked means complete, unchecked means incomplete with an
        // error.
        statusHandler.setPartComplete(this, selection);
    }

    @Override
    public void initializeDefaults() {
        // Needs createControl to have run first, since the checkbox is created there. setSelection
        // fires no selection event, so onCheckboxSelected is called directly to push the initial
        // value through the same path.
        checkbox.setSelection(prefStoreBinding.getValue());
        onCheckboxSelected();
    }

    @Override
    public void performFinish(IProgressMonitor monitor) {
        // Nothing to do
    }

    /**
     * Returns this for chaining; call it before initializeDefaults so the initial value is
     * validated as well.
     */
    public GenericCheckboxComponent required() {
        isRequired = true;
        return this;
    }

}
