/*
 * Shows an SWT group whose clickable title hides or shows a content area, and lets subclasses
 * supply the title and fill that area. The constructor builds the group, a hand-cursor title
 * label, a wrapper composite and the inner content composite, then calls setContent to populate
 * it. Collapsing gives the wrapper zero-height layout data; expanding restores the saved
 * contentFormData. Both states repack the parent and tell every registered collapse listener.
 * Because getGroupTitle and setContent run inside the constructor, they run before any subclass
 * field initializers.
 */
package org.mule.tooling.ui.widgets.group;

import static org.mule.tooling.ui.widgets.util.FormLayoutUtils.attach;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.mule.tooling.ui.widgets.WidgetsImages;
import org.mule.tooling.ui.widgets.listener.ICollapseListener;

public abstract class CollapsibleGroupComposite extends Composite {

  private static Image collapseImgBlue = WidgetsImages.getImage("icons/collapse-arrow-open-blue.png");
  private static Image expandImgBlue = WidgetsImages.getImage("icons/collapse-arrow-closed-blue.png");

  public abstract void setContent(Composite groupContent);

  public abstract String getGroupTitle();

  private FormData contentFormData;
  private Group group;
  private CLabel text;
  private Composite content;
  private Composite groupComposite;

  private List<ICollapseListener> listeners = new LinkedList<>();
  private boolean isCollapsed;

  public CollapsibleGroupComposite(Composite parent, int groupStyle) {
    this(parent, groupStyle, true);
  }

  public CollapsibleGroupComposite(Composite parent, int groupStyle, boolean isInitiallyCollapsed) {
    super(parent, SWT.NO_BACKGROUND);
    setLayout(new FormLayout());
    group = new Group(this, groupStyle);
    group.setLayout(new FormLayout());

    attach(group).left().right();

    text = new CLabel(group, SWT.NONE);
    // The title label must exist before the wrapper and content are created, because both are
    // attached below it.
    initializeAndSetGroupTitle();

    groupComposite = new Composite(group, SWT.NONE);
    groupComposite.setLayout(new FormLayout());
    attach(groupComposite).left().topFrom(text, 5);

    content = new Composite(groupComposite, SWT.NONE);
    content.setLayout(new FormLayout());
    attach(content).left().right().topFrom(text, 5);

    // Subclass hook, called once during construction with the inner composite as the parent for
    // its widgets.
    setContent(content);

    initializeContentFormData();
    // This saved layout data is reused on every expand, so it is built once and shared.
    groupComposite.setLayoutData(contentFormData);

    if (isInitiallyCollapsed) {
      setGroupCollapsed();
    } else {
      setGroupExpanded();
    }
    // Stored only after the initial state is applied, so that later toggles flip from the state
    // actually shown.
    this.isCollapsed = isInitiallyCollapsed;
  }

  /**
   * Builds the layout data used for the group content while expanded.
   */
  private void initializeContentFormData() {
    contentFormData = new FormData();
    // Anchors the wrapper to the title's bottom edge and stretches it to the group's right and
    // bottom (100%).
    contentFormData.top = new FormAttachment(text, 0, SWT.BOTTOM);
    contentFormData.bottom = new FormAttachment(100);
    contentFormData.left = new FormAttachment();
    contentFormData.right = new FormAttachment(100);
  }

  private void initializeAndSetGroupTitle() {
    text.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
    text.setImage(collapseImgBlue);
    text.setText(getGroupTitle());

    text.addMouseListener(new MouseAdapter() {

      public void mouseDown(MouseEvent e) {
        toogle();
      }

    });
    attach(text).left().top();
  }

  /**
   * Flips the flag first and then applies it: a collapsed group (true) becomes false and is
   * expanded.
   */
  private void toogle() {
    isCollapsed = !isCollapsed;
    if (isCollapsed) {
      setGroupCollapsed();
    } else {
      setGroupExpanded();
    }
  }

  public void setGroupCollapsed() {
    // A zero height hides the content without disposing it. The width is taken from the expanded
    // data so the horizontal size stays the same.
    FormData zeroData = new FormData();
    zeroData.height = 0;
    zeroData.width = contentFormData.width;
    text.setImage(expandImgBlue);
    groupComposite.setLayoutData(zeroData);
    // The parent is repacked so the surrounding layout shrinks or grows to the new size.
    getParent().pack();
    notifyListeners();
  }

  public void setGroupExpanded() {
    text.setImage(collapseImgBlue);
    groupComposite.setLayoutData(contentFormData);
    getParent().pack();
    notifyListeners();

  }

  public void addCollapseListener(ICollapseListener listener) {
    listeners.add(listener);
  }

  /**
   * Each listener gets onExpand or onCollapse according to the state read at the moment of the
   * call.
   */
  private void notifyListeners() {
    for (ICollapseListener listener : listeners) {
      if (isExpanded()) {
        listener.onExpand();
      } else {
        listener.onCollapse();
      }
    }
  }

  public boolean isExpanded() {
    return !isCollapsed;
  }

  public boolean isCollapsed() {
    return isCollapsed;
  }
}
