/*
 * Manages a vertical list of filter rows, each a FilterByControl keyed by a random UUID, plus an
 * "Add Filter" button. Additions and deletions go through the shared EventBus: the button fires an
 * add event, and the listener registered here creates or disposes rows, so other subscribers hear
 * the same change. The most recent input is kept and handed to every existing and future row. The
 * row container collapses to zero height while no rows exist.
 */
package org.mule.tooling.ui.modules.core.metadata.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class QueryBuilderFilterList extends Composite {

  /**
   * Keyed by the id given to each FilterByControl. Delete events carry that id back so the
   * matching row can be disposed.
   */
  private Map<String, FilterByControl> filters = new HashMap<String, FilterByControl>();
  private EventBus bus;
  /**
   * Kept so that rows created later receive the same input as the rows that existed when setInput
   * was called. It is null until setInput runs.
   */
  private Object lastInput;
  private Composite filtersComposite;

  public QueryBuilderFilterList(Composite parent, EventBus bus) {
    super(parent, SWT.NONE);
    this.bus = bus;
    GridLayoutFactory.swtDefaults().applyTo(this);
    createControl(this);
  }

  private void createControl(Composite parent) {
    filtersComposite = new Composite(parent, SWT.NONE);
    // Starts with a 0x0 size hint, so the empty container takes no space until
    // showFiltersComposite(true) runs.
    GridLayoutFactory.swtDefaults().margins(0, 0).margins(0, 0).applyTo(filtersComposite);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).span(1, 1).hint(0, 0)
        .applyTo(filtersComposite);
    Button addFilterButton = new Button(parent, SWT.NONE);
    addFilterButton.setText("Add Filter");
    GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.FILL).grab(true, false).span(1, 1).applyTo(addFilterButton);

    addFilterButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // Fires an event instead of creating the row directly, so every subscriber to the
        // filter-change type reacts to the addition, not only this list.
        new AddFilterAction().run();
      }
    });
    bus.registerListener(QueryBuilderInnerEditor.ON_FILTERS_CHANGED, new IFiltersChangedListener() {

      @Override
      public void onDeleteFilter(String id) {
        // Unknown ids are ignored. When the last row is removed, the container collapses again.
        if (filters.containsKey(id)) {
          filters.get(id).dispose();
          filters.remove(id);
          if (filters.size() == 0) {
            showFiltersComposite(false);
          }
        }
      }

      @Override
      public void onAddFilter() {
        createFilter(filtersComposite, generateId());
      }
    }, 0);
  }

  /**
   * Builds one new row with a fresh id for each entry. The rows are added to any rows already
   * present rather than replacing them.
   */
  public void addContents(List<ExpressionEditorField> listOfFields) {
    for (ExpressionEditorField editorField : listOfFields) {
      createFilter(filtersComposite, generateId(), editorField);
    }
  }

  /**
   * Switches the container's size hint between SWT.DEFAULT (natural size) and 0x0, which hides the
   * container without disposing it. Both branches span 4 columns.
   */
  private void showFiltersComposite(boolean show) {
    if (show) {
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).span(4, 1).hint(-1, -1)
          .applyTo(filtersComposite);
    } else {
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).span(4, 1).hint(0, 0)
          .applyTo(filtersComposite);
    }
  }

  private FilterByControl createFilter(Composite parentGroup, String id) {
    return createFilter(parentGroup, id, null);
  }

  /**
   * Each row receives lastInput before initContents is called, and it is stored in the map before
   * the container is shown.
   */
  private FilterByControl createFilter(Composite parentGroup, String id, ExpressionEditorField fieldValues) {
    FilterByControl filterBy = new FilterByControl(parentGroup, bus, id, fieldValues);
    filterBy.setInput(lastInput);
    filterBy.initContents();
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).span(4, 1).applyTo(filterBy);
    filters.put(id, filterBy);
    showFiltersComposite(true);
    return filterBy;
  }

  public void setInput(Object input) {
    lastInput = input;
    for (FilterByControl filterByControl : filters.values()) {
      filterByControl.setInput(input);
    }
  }

  /**
   * Keys are collected into a separate list before removal so the map is not changed while its key
   * set is being iterated, which would throw ConcurrentModificationException. setInput(null) also
   * resets lastInput, so rows added later start without input.
   */
  public void clear() {
    setInput(null);
    List<String> toRemove = new ArrayList<String>();
    Iterator<String> it = filters.keySet().iterator();
    while (it.hasNext()) {
      String next = it.next();
      FilterByControl filterByControl = filters.get(next);
      filterByControl.dispose();
      toRemove.add(next);
    }
    for (String id : toRemove) {
      filters.remove(id);
    }
    showFiltersComposite(false);
  }

  @Override
  public void setEnabled(boolean isEnabled) {
    // Only the rows are enabled or disabled. The list composite itself and the Add Filter button
    // keep their state.
    for (FilterByControl filter : filters.values()) {
      filter.setEnabled(isEnabled);
    }
  }

  private String generateId() {
    return UUID.randomUUID().toString();
  }

  /**
   * Returns the live map, so changes made by callers alter this list's bookkeeping.
   */
  public Map<String, FilterByControl> getFilters() {
    return filters;
  }

  /**
   * Fires the same add event as the button and can be run from any place that accepts a JFace
   * Action.
   */
  public class AddFilterAction extends Action {

    public AddFilterAction() {
      setToolTipText("Add New Filter");
    }

    @Override
    public void run() {
      bus.fireEvent(new IEvent<IFiltersChangedListener>() {

        @Override
        public EventType<IFiltersChangedListener> getAssociatedType() {
          return QueryBuilderInnerEditor.ON_FILTERS_CHANGED;
        }

        @Override
        public void dispatch(IFiltersChangedListener handler) {
          handler.onAddFilter();
        }
      });
    }
  }
}
