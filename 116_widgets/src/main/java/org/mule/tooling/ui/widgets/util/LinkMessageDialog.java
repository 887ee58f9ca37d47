/*
 * Message dialog that adds a wrapping link below the message text. Selecting the link opens a
 * fixed URL in the workbench's external browser. The link text and the URL are held separately, so
 * the text's markup decides what is clickable while the target is always the url field.
 */
package org.mule.tooling.ui.widgets.util;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.ui.widgets.WidgetsActivator;

public class LinkMessageDialog extends MessageDialog {
    private String link;
    private String url;

    public LinkMessageDialog(Shell parentShell, String dialogTitle, String dialogMessage, int dialogImageType, int defaultIndex, String[] dialogButtonLabels,
                             String linkText, String url) {
        // Passes a null title image; the image type argument picks the dialog's icon.
        super(parentShell, dialogTitle, null, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
        this.link = linkText;
        this.url = url;
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        Link link = new Link(parent, SWT.WRAP);
        // SWT shows only the part of this text inside anchor tags as clickable.
        link.setText(this.link);
        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                try {
                    // The URL string is parsed on each click, so a malformed value surfaces only
                    // as a logged error, not when the dialog is built.
                    PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
                } catch (PartInitException e1) {
                    WidgetsActivator.logError("The external browser could not be initialized", e1);
                } catch (MalformedURLException e1) {
                    WidgetsActivator.logError("The url you are trying to visit is invalid", e1);
                }
            }
        });
        // Default grid data lets the link fit the parent's grid layout.
        GridDataFactory.fillDefaults().applyTo(link);
        return link;
    }
}
