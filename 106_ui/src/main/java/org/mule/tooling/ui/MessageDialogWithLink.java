package org.mule.tooling.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog whose message is a {@link Link}: its {@code <a href="...">} anchors are selectable, and the
 * listeners added get the selected anchor's href as the event's text.
 */
public class MessageDialogWithLink extends MessageDialog {

  private final String linkMessage;
  private final List<SelectionListener> selectionListeners = new ArrayList<>();

  public MessageDialogWithLink(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
                               int dialogImageType, int defaultIndex, String... dialogButtonLabels) {
    // the plain message label stays empty: the link below shows the message
    super(parentShell, dialogTitle, dialogTitleImage, null, dialogImageType, defaultIndex, dialogButtonLabels);
    this.linkMessage = dialogMessage;
  }

  public void addSelectionListener(SelectionListener listener) {
    selectionListeners.add(listener);
  }

  @Override
  protected Control createCustomArea(Composite parent) {
    Link link = new Link(parent, SWT.WRAP);
    link.setText(linkMessage);
    GridDataFactory.fillDefaults().grab(true, false).hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(link);
    selectionListeners.forEach(link::addSelectionListener);
    return link;
  }
}
