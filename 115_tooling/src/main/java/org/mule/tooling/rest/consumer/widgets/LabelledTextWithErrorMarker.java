/*
 * A composite that shows a label, an error marker and a single-line MEL expression viewer with
 * autocomplete, side by side in one grid row. Text is read and written through the viewer's
 * document, and listeners attach to that same document. showError and hideError switch the marker,
 * which is already visible once construction finishes.
 */
package org.mule.tooling.rest.consumer.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.rest.consumer.HttpConnectorImages;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.autocomplete.mel.view.MELViewer;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.widgets.MessageDecorator;

@SuppressWarnings("restriction")
public class LabelledTextWithErrorMarker extends Composite {

  private TextViewer textControl;
  private Label labelControl;
  private String labelString;
  private MessageDecorator errorDecoration;
  private IMessageFlowNode node;
  private AttributeContext context;

  public LabelledTextWithErrorMarker(Composite parent, IMessageFlowNode node, AttributeContext context, String label) {
    super(parent, SWT.NONE);
    this.node = node;
    this.context = context;
    labelString = label;
    createControl();
  }

  private void createControl() {
    // Three columns hold, in creation order, the label, the error marker and the viewer, so all
    // three sit in one row.
    GridLayoutFactory.fillDefaults().numColumns(3).applyTo(this);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(this);

    labelControl = new Label(this, SWT.NONE);
    labelControl.setText(labelString + ":");
    GridDataFactory.fillDefaults().applyTo(labelControl);

    errorDecoration = new MessageDecorator(this, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.END, SWT.END).grab(false, false).applyTo(errorDecoration);
    errorDecoration.setImage(HttpConnectorImages.ERROR_IMAGE);

    // The anonymous reference reads the node and context fields each time get() runs, so every
    // call builds a new AutocompleteConfiguration from the current project and Mule configuration.
    textControl = new MELViewer(this, new IObjectRef<AutocompleteConfiguration>() {

      @Override
      public AutocompleteConfiguration get() {
        return new AutocompleteConfiguration(node, context.getMuleConfiguration(), context.getProject(), null);
      }
    }, SWT.SINGLE | SWT.BORDER);

    GridDataFactory.fillDefaults().grab(true, false).applyTo(textControl.getControl());
    // The marker starts out visible with its error image but no description text until showError
    // supplies one.
    errorDecoration.show();
  }

  public String getText() {
    // Once the viewer is disposed this returns an empty string instead of reading its document.
    if(textControl.getControl().isDisposed()) {
      return "";
    }
    return textControl.getDocument().get();
  }

  public void setText(String text) {
    // After disposal the call does nothing, so a late setText is dropped without error.
    if(!textControl.getControl().isDisposed()) {
      textControl.getDocument().set(text);
    }
  }

  public void showError(String errorDescription) {
    errorDecoration.setDescriptionText(errorDescription);
    errorDecoration.show();
  }

  public void hideError() {
    errorDecoration.hide();
  }

  /**
   * The listener sits on the document rather than the widget, so it fires for setText as well as
   * for typing.
   */
  public void addModifyListener(IDocumentListener listener) {
    textControl.getDocument().addDocumentListener(listener);
  }

  public void removeModifyListener(IDocumentListener listener) {
    textControl.getDocument().removeDocumentListener(listener);
  }

}
