/*
 * Builds a tabbed area in which each group of a GroupTabsAttributeHelper becomes one tab holding
 * that group's child editors. createComposite wraps a CTabFolder in a composite that spans three
 * parent columns, then sorts the group ids. For each id it makes a tab whose page receives the
 * editors built by the new-editor callback. All editors are collected in tab order into the
 * returned CompositeAndItsParts, and the first tab is selected.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.GroupTabsAttributeHelper;

/**
 * Renders the attribute groups of a {@link GroupTabsAttributeHelper} as tabs,
 * sorted by their id, with one child editor per attribute.
 */
public class GroupTabsEditor extends AbstractCompositeEditor {

  public GroupTabsEditor(AttributeHelper atr, Composite gr, AttributeGroup agroup, SwitchEditor.NewEditorCallback newEditorCallback) {
    super(atr, gr, agroup, newEditorCallback);
  }

  @Override
  public void accept(IFieldEditorVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  protected CompositeAndItsParts createComposite(Composite gr, AttributeGroup agroup, SwitchEditor.NewEditorCallback newEditorCallback) {
    List<IFieldEditor> compositeParts = new ArrayList<IFieldEditor>();
    Composite composite = new Composite(gr, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(composite);
    GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).applyTo(composite);
    CTabFolder tabFolder = new CTabFolder(composite, SWT.FLAT | SWT.BORDER);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(tabFolder);
    GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).applyTo(tabFolder);
    //Now we need to render the tabs
    GroupTabsAttributeHelper gHelper = (GroupTabsAttributeHelper) this.attributeHelper;
    // The cast above requires the helper to be a GroupTabsAttributeHelper; each entry pairs a tab
    // title (key) with the attribute helpers shown on that tab (value).
    Map<String, Map.Entry<String, List<AttributeHelper>>> items = gHelper.getItems();
    // Copying the keys into an array-backed list lets them be sorted without touching the map's
    // own key set.
    final List<String> keySet = Arrays.asList(items.keySet().toArray(new String[items.size()]));
    // The sort ignores case: ids "advanced" and "General" put "advanced" first, whereas plain
    // compareTo would put "General" first because upper-case letters sort first.
    keySet.sort(String::compareToIgnoreCase);
    for (String itemId : keySet) {
      CTabItem tab = new CTabItem(tabFolder, SWT.NONE);
      // The page must have the folder itself as parent for CTabItem.setControl to accept it; its
      // one-column grid stacks the editors vertically.
      final Composite childComposite = new Composite(tabFolder, SWT.NONE);
      GridLayoutFactory.fillDefaults().numColumns(1).margins(5, 5).applyTo(childComposite);
      childComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      Map.Entry<String, List<AttributeHelper>> entry = items.get(itemId);
      // Iterate here the items of this group.
      for (final AttributeHelper attributeHelper : entry.getValue()) {
        final IFieldEditor childEditor = newEditorCallback.create(childComposite, attributeHelper, agroup);
        compositeParts.add(childEditor);
      }
      tab.setText(entry.getKey());
      tab.setControl(childComposite);
      // The group id is kept on the tab under "ID", separate from its displayed title.
      tab.setData("ID", itemId);
    }
    tabFolder.setSelection(0);
    composite.layout();
    return new CompositeAndItsParts(composite, compositeParts);
  }
}
