/*
 * A DynamicRow whose content type is picked in a read-only combo. Picking a new type rebuilds the
 * row's content. Unless the row is loading, it also fires ON_TABLE_SELECTION_TYPE_CHANGED on the
 * event bus, which leads the table to call update on every row. update refreshes the combo's
 * options while keeping the current choice and the values already entered. The loading flag keeps
 * these refreshes from firing further type-change events.
 */
package org.mule.tooling.ui.widgets.dynamic.table;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.widgets.dynamic.table.events.IContentTypeSelectionChanged;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class TypedDynamicRow extends DynamicRow {

  private ComboViewer typeCombo;
  private ParameterTypeSelectionChanged selectionListener;
  /**
   * Type whose content is currently built. It is null until the first selection, so the first
   * selection always builds content.
   */
  private DynamicContentType currentType;

  public TypedDynamicRow(Composite parent, EventBus eventBus, TypesManager typesManager) {
    super(parent, eventBus, typesManager);
  }

  @Override
  public void setContentType(DynamicContentType newType) {
    super.setContentType(newType);
    // Setting the combo selection notifies the selection listener, which rebuilds content when the
    // type differs from currentType.
    typeCombo.setSelection(new StructuredSelection(newType));
  }

  @Override
  protected void doCreateControls() {
    typeCombo = new ComboViewer(getWrappper(), SWT.READ_ONLY);
    GridData gridData = GridDataFactory.fillDefaults().create();
    gridData.widthHint = 150;

    typeCombo.getControl().setLayoutData(gridData);
    typeCombo.setContentProvider(ArrayContentProvider.getInstance());
    typeCombo.setLabelProvider(new ParameterTypeLabelProvider());

    List<DynamicContentType> contentOptions = getContentOptions();
    typeCombo.setInput(contentOptions);
    // The first option is selected by default, so getContentOptions() must not be empty here.
    typeCombo.setSelection(new StructuredSelection(contentOptions.get(0)));

    selectionListener = new ParameterTypeSelectionChanged();
    typeCombo.addSelectionChangedListener(selectionListener);
  }

  @Override
  protected DynamicContentType getType() {
    StructuredSelection selection = (StructuredSelection) typeCombo.getSelection();
    if (!selection.isEmpty()) {
      return (DynamicContentType) selection.getFirstElement();
    }
    // With nothing selected, falls back to the first option, matching the default set at creation.
    return getContentOptions().get(0);
  }

  private void notifyContentChanged() {
    getEventBus().fireEvent(new IEvent<IContentTypeSelectionChanged>() {

      @Override
      public EventType<IContentTypeSelectionChanged> getAssociatedType() {
        return IContentTypeSelectionChanged.ON_TABLE_SELECTION_TYPE_CHANGED;
      }

      @Override
      public void dispatch(IContentTypeSelectionChanged handler) {
        // The firing row is marked loading while the table refreshes all rows, so a selection
        // event it gets during that refresh does not start another one.
        setLoading(true);
        handler.selectionChange();
        setLoading(false);
      }
    });
  }

  @Override
  public void update() {
    setLoading(true);
    // Current values are saved first and reloaded at the end, so rebuilding the combo and content
    // keeps what the user entered.
    DynamicContentConfiguration save = save();
    StructuredSelection selection = (StructuredSelection) typeCombo.getSelection();
    DynamicContentType selectedElement = null;
    if (!selection.isEmpty()) {
      selectedElement = (DynamicContentType) selection.getFirstElement();
    }
    List<DynamicContentType> types = getContentOptions();
    // If the chosen type is no longer among the options, it is appended so the combo can still
    // show it. The list returned by getContentOptions() is modified in place.
    if (selectedElement != null && !types.contains(selectedElement)){
      types.add(selectedElement);
    }
    typeCombo.setInput(types);
    if (!selection.isEmpty()) {
      typeCombo.setSelection(selection);
      createSelectionContent();
    }
    getContent().getPersistenceStrategy().load(save);
    setLoading(false);
  }

  private class ParameterTypeSelectionChanged implements ISelectionChangedListener {

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
      DynamicContentType selectedType = getType();
      // Reselecting the type already built returns early, so content is not rebuilt and no event
      // fires.
      if (selectedType.equals(currentType)) {
        return;
      }
      currentType = selectedType;
      createSelectionContent();
      if (!isLoading()) {
        notifyContentChanged();
      }
    }
  }

  private class ParameterTypeLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
      return element.toString();
    }
  }
}
