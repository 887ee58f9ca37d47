// Stand-in for outside code: the Nebula radio group viewer.
package org.eclipse.nebula.jface.viewer.radiogroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * Shows the input's elements (through the content and label providers, sorted and filtered as
 * any structured viewer) as one radio button each, laid out in a row (SWT.HORIZONTAL) or a column
 * (SWT.VERTICAL). At most one element is selected; choosing a button fires the selection and
 * post-selection listeners.
 */
public class RadioGroupViewer extends StructuredViewer {

  private final Composite group;
  private final List<Button> buttons = new ArrayList<>();

  public RadioGroupViewer(Composite parent, int style) {
    // The control is a plain Composite holding SWT radio Buttons, so getControl returns a
    // Composite; the Nebula viewer instead builds its buttons on a Nebula RadioGroup widget.
    group = new Composite(parent, SWT.NONE);
    // Only the SWT.VERTICAL bit of style is read and the Composite is always made with SWT.NONE,
    // so every other style bit passed in has no effect here.
    RowLayout layout = new RowLayout((style & SWT.VERTICAL) != 0 ? SWT.VERTICAL : SWT.HORIZONTAL);
    layout.marginLeft = 0;
    layout.marginTop = 0;
    group.setLayout(layout);
    hookControl(group);
  }

  @Override
  public Control getControl() {
    return group;
  }

  @Override
  protected Widget doFindInputItem(Object element) {
    return equals(element, getRoot()) ? group : null;
  }

  @Override
  protected Widget doFindItem(Object element) {
    for (Button button : buttons) {
      if (equals(button.getData(), element)) {
        return button;
      }
    }
    return null;
  }

  @Override
  protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
    if (item instanceof Button && !item.isDisposed()) {
      ((Button) item).setText(labelOf(element));
    }
  }

  @Override
  protected List getSelectionFromWidget() {
    for (Button button : buttons) {
      if (!button.isDisposed() && button.getSelection()) {
        return Collections.singletonList(button.getData());
      }
    }
    return Collections.emptyList();
  }

  @Override
  protected void setSelectionToWidget(List selection, boolean reveal) {
    Object selected = selection == null || selection.isEmpty() ? null : selection.get(0);
    for (Button button : buttons) {
      button.setSelection(selected != null && equals(button.getData(), selected));
    }
  }

  @Override
  protected void inputChanged(Object input, Object oldInput) {
    internalRefresh(getRoot());
  }

  /** Builds one button per element; the selected element stays selected when it is still shown. */
  @Override
  protected void internalRefresh(Object element) {
    if (group.isDisposed()) {
      return;
    }
    List selection = getSelectionFromWidget();
    for (Button button : buttons) {
      button.dispose();
    }
    buttons.clear();
    Object root = getRoot();
    if (root != null) {
      for (Object child : getSortedChildren(root)) {
        Button button = new Button(group, SWT.RADIO);
        button.setData(child);
        button.setText(labelOf(child));
        button.addSelectionListener(new SelectionAdapter() {

          @Override
          public void widgetSelected(SelectionEvent e) {
            if (button.getSelection()) {
              SelectionChangedEvent event = new SelectionChangedEvent(RadioGroupViewer.this, new StructuredSelection(child));
              fireSelectionChanged(event);
              firePostSelectionChanged(event);
            }
          }
        });
        buttons.add(button);
      }
    }
    setSelectionToWidget(selection, false);
    group.layout(true);
    group.getParent().layout(true);
  }

  @Override
  public void reveal(Object element) {
    // every button is always shown
  }

  private String labelOf(Object element) {
    if (getLabelProvider() instanceof ILabelProvider) {
      String text = ((ILabelProvider) getLabelProvider()).getText(element);
      return text == null ? "" : text;
    }
    return element == null ? "" : element.toString();
  }
}
