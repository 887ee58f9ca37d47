/*
 * Manages the tabbed pages of a node's properties dialog through an IItemContainer and keeps the
 * list of contributed page composites in step with the tabs. When retainFrom removes a page, the
 * page saves its values into a temporary map under its tab name, and a later addPage with that
 * name reloads those values instead of the node's stored properties. A page is expected to live
 * inside a ScrolledComposite made by createBlankControl: addPage uses that scroller as the tab
 * control, and getPage and getAllPages unwrap it again. Messages go to the dialog's message
 * display.
 */
package org.mule.tooling.messageflow.dialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.MessageBuilder;
import org.mule.tooling.messageflow.module.CustomPageComposite;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.widgets.IItem;
import org.mule.tooling.ui.widgets.tab.IItemContainer;

public class PageHost implements IHost {

  private List<MessageFlowNodeComposite> pages;
  private IMessageFlowNode node;
  private IMessageDisplay dlg;
  protected IItemContainer folder;
  /**
   * Maps a tab name to the values saved when that page was removed; addPage reads these first, and
   * nothing here clears them.
   */
  protected HashMap<String, PropertyCollectionMap> tempMaps = new HashMap<String, PropertyCollectionMap>();

  public PageHost(IMessageDisplay dlg, IMessageFlowNode node, IItemContainer tabs,
                  List<MessageFlowNodeComposite> contributedPages) {
    this.folder = tabs;
    this.dlg = dlg;
    this.node = node;
    this.pages = contributedPages;
  }

  @Override
  public void retainFrom(Set<String> keySet) {
    for (IItem tabItem : folder.getItems()) {
      // Tabs holding a CustomPageComposite are always kept, and when the node is named
      // "Transactional" no tab is removed at all.
      if (tabItem.getControl() instanceof CustomPageComposite || getNode().getName().equals("Transactional"))
        continue;
      // The page's values are saved before the tab and its control are disposed, because saving
      // reads from the live widgets.
      if (!keySet.contains(tabItem.getText())) {
        Control control = tabItem.getControl();
        pageRemove(tabItem.getText(), control);
        tabItem.dispose();
        control.dispose();
      }
    }
  }

  /**
   * Assumes the control is a Composite whose first child is the page composite, which is the
   * ScrolledComposite layout that addPage builds.
   */
  protected void pageRemove(String name, Control control) {
    Composite sc = (Composite) control;
    MessageFlowNodeComposite mc = (MessageFlowNodeComposite) sc.getChildren()[0];
    PropertyCollectionMap props = new PropertyCollectionMap();
    mc.saveTo(node, props);
    tempMaps.put(name, props);
    pages.remove(mc);
  }


  private void pageAdd(MessageFlowNodeComposite ps) {
    pages.add(ps);
  }

  @Override
  public Collection<String> getNotExitingPages(Set<String> keySet) {
    // Copies keySet so its order is kept. For keySet {A, B, C} and tabs A and C, the result is
    // {B}.
    LinkedHashSet<String> result = new LinkedHashSet<String>(keySet);

    for (IItem tabItem : folder.getItems()) {
      String text = tabItem.getText();
      result.remove(text);
    }
    return result;
  }

  @Override
  public Composite createBlankControl() {
    // Only vertical scrolling is enabled, and both expand flags are set so the content fills the
    // tab. addPage casts a page's parent to ScrolledComposite, so pages must be created in this
    // control.
    ScrolledComposite scrolledComposite = new ScrolledComposite(folder.getContentContainer(), SWT.V_SCROLL);
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);

    return scrolledComposite;
  }

  @Override
  public void addPage(String name, MessageFlowNodeComposite composite) {
    // A page that does not fit the server version (with its EE sign) is skipped without a tab, and
    // it is not added to the pages list.
    if (!composite.compliesVersion(
                                   composite.getMuleProject().getServerDefinition().getVersionWithEESign())) {
      return;
    }

    // Find the position where we need to insert
    IItem[] items = folder.getItems();
    // The default position is the end. Otherwise the first custom or documentation tab wins, so
    // for tabs [General, Custom, Docs] the new page goes in at index 1.
    int position = items.length;

    for (int index = 0; index < items.length; index++) {
      IItem item = items[index];
      if (item.getControl() instanceof CustomPageComposite) {
        position = index;
        break;
      } else if (item.getControl() instanceof FlowDocumentationPage) {
        position = index;
        break;
      }
    }
    // Add the new page
    IItem item = folder.createNewItem(SWT.NONE, position);
    item.setText(name);

    ScrolledComposite scrolledComposite = (ScrolledComposite) composite.getParent();
    scrolledComposite.setContent(composite);
    // The minimum height is the content's preferred height, so the vertical scrollbar appears when
    // the tab is shorter than that.
    Point panelSize = scrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    scrolledComposite.setMinSize(SWT.DEFAULT, panelSize.y);

    item.setControl(scrolledComposite);
    this.folder.refreshItems();

    pageAdd(composite);
    // Values saved by an earlier removal take precedence. Otherwise the page loads from a new map
    // built from the node's properties.
    PropertyCollectionMap propertyCollectionMap = tempMaps.get(name);
    if (propertyCollectionMap == null) {
      propertyCollectionMap = new PropertyCollectionMap(node.getProperties());
    }
    composite.loadFrom(node, propertyCollectionMap);
  }

  @Override
  public MessageFlowNodeComposite getPage(String string) {
    // Returns the content of the first non-custom tab whose text matches, or null. The cast
    // assumes that tab's control is a ScrolledComposite.
    for (IItem tabItem : folder.getItems()) {
      if (tabItem.getControl() instanceof CustomPageComposite)
        continue;
      if (tabItem.getText().equals(string)) {
        ScrolledComposite control = (ScrolledComposite) tabItem.getControl();
        return (MessageFlowNodeComposite) control.getContent();
      }
    }
    return null;
  }

  @Override
  public IMessageFlowNode getNode() {
    return node;
  }

  @Override
  public void setMessages(List<Message> messages) {
    dlg.setMessages(messages);
  }

  @Override
  public Composite[] getAllPages() {
    ArrayList<Composite> rs = new ArrayList<Composite>();
    // Once the dialog's container is disposed, the tabs cannot be read, so an empty array is
    // returned.
    if (folder.getContentContainer().isDisposed())
      return new Composite[0];
    for (IItem tabItem : folder.getItems()) {
      if (tabItem.getControl() instanceof CustomPageComposite)
        continue;
      // Scrolled tabs give their content, and any other control is returned as it is.
      if (tabItem.getControl() instanceof ScrolledComposite) {
        ScrolledComposite control = (ScrolledComposite) tabItem.getControl();
        rs.add((Composite) control.getContent());
      } else
        rs.add((Composite) tabItem.getControl());
    }
    return rs.toArray(new Composite[rs.size()]);
  }

  @Override
  public void setMessage(String description) {
    // Wraps the text in a single error message, which replaces the whole message list shown.
    setMessages(Collections.singletonList(MessageBuilder.newErrorMessage(description).build()));
  }

  public void removePage(MessageFlowNodeComposite page) {
    // Disposes every tab whose text equals the page's name. The pages list and tempMaps are left
    // unchanged.
    for (IItem item : this.folder.getItems()) {
      if (item.getText().equals(page.getName())) {
        item.dispose();
      }
    }
  }

  @Override
  public List<MessageFlowNodeComposite> getContributedPages() {
    // Returns the live list that addPage and pageRemove change.
    return pages;
  }

}
