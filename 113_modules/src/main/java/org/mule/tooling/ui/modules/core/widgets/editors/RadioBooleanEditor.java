/*
 * Builds a boolean editor drawn as a radio button, and makes it mutually exclusive with the other
 * editors that share its computed group id. Each editor gets its own wrapper composite from
 * addLabel, so SWT's native radio grouping, which applies only to sibling buttons, does not link
 * them. Exclusion therefore comes from a static registry of groups and a selection listener that
 * clears the other buttons. Transient options skip the inherited save and validation and write
 * their value directly.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public final class RadioBooleanEditor extends BooleanFieldEditor {

  /**
   * Registry of editors by group id, shared by all instances. Entries stay until clearCached runs;
   * disposed editors are pruned only when a new editor joins their group.
   */
  private static final Map<String, List<RadioBooleanEditor>> radioGroups = new HashMap<>();
  private final boolean transientAttribute;
  private final String groupId;

  public RadioBooleanEditor(final AttributeContext context, final AttributeHelper attributeHelper, Composite parent,
      AttributeGroup attributeGroup) {
    super(context, attributeHelper, addLabel(attributeHelper, parent));
    String groupPostfix;
    if (attributeHelper instanceof RadioBooleanAttributeHelper) {
      RadioBooleanAttributeHelper radioHelper = (RadioBooleanAttributeHelper) attributeHelper;
      this.transientAttribute = radioHelper.isTransient();
      if (radioHelper.getRadioGroup() != null) {
        groupPostfix = "@" + radioHelper.getRadioGroup();
      } else
        groupPostfix = "";
    } else {
      this.transientAttribute = false;
      groupPostfix = "";
    }
    String groupPrefix = ChildElementFieldEditor.getGroupPrefix();
    // The group id joins the child-element prefix, the attribute group id and an optional "@" plus
    // the radio group name. For example, prefix "", group "poll" and radio group "freq" give
    // "poll@freq". Without a radio group the id is "poll".
    groupId = groupPrefix + attributeGroup.getId() + groupPostfix;
    if (!radioGroups.containsKey(groupId)) {
      radioGroups.put(groupId, new LinkedList<RadioBooleanEditor>());
    }
    List<RadioBooleanEditor> group = radioGroups.get(groupId);
    List<RadioBooleanEditor> trash = new LinkedList<>();
    // Disposed editors are collected first and removed afterwards, because removing them inside
    // the for-each loop would throw a ConcurrentModificationException.
    for (RadioBooleanEditor otherButton : group) {
      if (otherButton.button.isDisposed()) {
        trash.add(otherButton);
      }
    }
    for (RadioBooleanEditor toRemove : trash) {
      group.remove(toRemove);
    }

    group.add(this);

    // The listener captures the group list that exists now. After clearCached, editors created
    // later go into a new list that this listener does not see.
    button.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent event) {

        for (RadioBooleanEditor otherButton : group) {
          // Only live editors in the same shell are cleared, so a copy of the same group that is
          // open in another dialog keeps its selection.
          if (otherButton != RadioBooleanEditor.this && !otherButton.getControl().isDisposed()
              && otherButton.getControl().getShell() == RadioBooleanEditor.this.getControl().getShell()
              && !otherButton.button.isDisposed()) {
            if (otherButton.button.getSelection()) {
              otherButton.button.setSelection(false);
              // setSelection does not raise a selection event, so the value change is fired by
              // hand to let listeners on the other editor see the deselection.
              otherButton.support.firePropertyChange("value", true, false);
            }
          }
        }
      }

    });
  }

  /**
   * Creates the wrapper composite that becomes the parent of the radio button. It has one column,
   * or two when a label text is given, and it has zero spacing and zero margins apart from the top
   * margin.
   */
  private static Composite addLabel(AttributeHelper attributeHelper, Composite parent) {
    String labelledWith = getLabelledWith(attributeHelper);
    boolean fillLine = isFillLine(attributeHelper);
    Integer margin = getMargin(attributeHelper);
    int nColumns = labelledWith != null ? 2 : 1;
    Composite composite = new Composite(parent, SWT.NONE);
    GridData compositeLayoutData = new GridData();
    GridLayout compositeLayout = new GridLayout(nColumns, true);
    compositeLayout.horizontalSpacing = 0;
    compositeLayout.verticalSpacing = 0;
    compositeLayout.marginHeight = 0;
    // An explicit margin wins. Otherwise the top margin is 0 for a full-line option and -5 for
    // others, which pulls inline radios up.
    if (margin == null)
      compositeLayout.marginTop = fillLine ? 0 : -5;
    else
      compositeLayout.marginTop = margin;
    compositeLayout.marginBottom = 0;
    compositeLayout.marginWidth = 0;
    compositeLayout.marginLeft = 0;
    compositeLayout.marginRight = 0;
    // A full-line option spans three columns of the parent grid; other options take one.
    compositeLayoutData.horizontalSpan = fillLine ? 3 : 1;
    compositeLayoutData.horizontalAlignment = GridData.FILL;
    compositeLayoutData.grabExcessHorizontalSpace = false;
    composite.setLayoutData(compositeLayoutData);
    composite.setLayout(compositeLayout);
    if (labelledWith != null) {
      Label label = new Label(composite, SWT.NONE);
      GridData labelData = new GridData();
      labelData.horizontalSpan = 1;
      labelData.horizontalIndent = 0;
      // The label is pushed down by 10 pixels and grabs the spare horizontal space ahead of the
      // button.
      labelData.verticalIndent = 10;
      labelData.grabExcessHorizontalSpace = true;
      label.setLayoutData(labelData);
      label.setText(labelledWith);
    }

    return composite;
  }

  private static Integer getMargin(AttributeHelper attributeHelper) {
    if (attributeHelper instanceof RadioBooleanAttributeHelper) {
      return ((RadioBooleanAttributeHelper) attributeHelper).getMargin();
    }
    return null;
  }

  private static boolean isFillLine(AttributeHelper attributeHelper) {
    if (attributeHelper instanceof RadioBooleanAttributeHelper) {
      return ((RadioBooleanAttributeHelper) attributeHelper).isFillLine();
    }
    return false;
  }

  private static String getLabelledWith(AttributeHelper attributeHelper) {
    if (attributeHelper instanceof RadioBooleanAttributeHelper) {
      RadioBooleanAttributeHelper radioHelper = (RadioBooleanAttributeHelper) attributeHelper;
      String labelledWith = radioHelper.getLabelledWith();
      return labelledWith;
    }
    return null;
  }

  @Override
  protected int getStyle() {
    return SWT.RADIO;
  }

  @Override
  protected boolean shouldInitDefaultProperty(PropertyCollectionMap props, AttributeHelper helper) {
    // No default value is written into the properties for a radio option.
    return false;
  }

  @Override
  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
    super.loadFrom(node, props);
  }

  @Override
  public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
    // A transient option bypasses the inherited save and adds its current value under its own
    // attribute id.
    if (!transientAttribute) {
      super.saveTo(node, props);
    } else {
      props.addProperty(attributeHelper.getId(), getValue());
    }
  }

  @Override
  public void validate() {
    // Transient options are never validated.
    if (!transientAttribute) {
      super.validate();
    }
  }

  @Override
  public void accept(IFieldEditorVisitor visitor) {
    visitor.visit(this);
  }

  /**
   * Empties every group.
   */
  public static void clearCached() {
    radioGroups.clear();
  }

}
