/*
 * Builds a tree of SWT Group widgets addressed by slash-separated paths such as
 * "General/Advanced". getSubGroup walks the path from this group and creates any missing child
 * group on the way. Every group uses a three-column grid layout and spans three columns of its
 * parent.
 */
package org.mule.tooling.ui.modules.core.widgets;

import java.util.HashMap;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class SubGroup {
  private HashMap<String, SubGroup> subGroups;
  private String name;
  private GridLayout layout;
  private GridData layoutData;
  private SubGroup parent;
  private Group group;

  public SubGroup(String name, SubGroup parentSG, Composite parent, int style, GridData layoutData) {
    this.name = name;
    this.parent = parentSG;
    this.layout = new GridLayout(3, false);
    this.layout.marginWidth = 10;
    this.layout.marginTop = 0;
    this.layout.marginBottom = 10;
    this.layout.horizontalSpacing = 9;

    // Layout data that is passed in is reused and changed in place to span three columns; it is
    // not copied.
    if (layoutData == null) {
      this.layoutData = new GridData(GridData.FILL, GridData.FILL, true, false);
      this.layoutData.horizontalSpan = 3;
    } else {
      this.layoutData = layoutData;
      this.layoutData.horizontalSpan = 3;
    }

    this.group = new Group(parent, style);
    this.group.setText(name);
    this.group.setLayout(layout);
    this.group.setLayoutData(this.layoutData);

    subGroups = new HashMap<String, SubGroup>();
  }

  public Group getGroup() {
    return group;
  }

  public SubGroup getSubGroup(String path) {
    String[] pathArray = path.split("/");
    if (pathArray.length > 0) {
      String rootSubGroup = pathArray[0];
      // The first segment must be this group's own name; otherwise the method returns null.
      if (this.name.equals(rootSubGroup)) {

        if (pathArray.length == 1) {
          return this;
        }
        // Rebuilds the rest of the path, so "General/Advanced/Timeouts" gives "Advanced/Timeouts",
        // which the child then matches against its own name.
        String subPath = "";
        for (int i = 1; i < pathArray.length; i++) {
          subPath += pathArray[i];
          if (i < pathArray.length - 1) {
            subPath += "/";
          }
        }
        SubGroup validChild = null;
        for (String childKey : subGroups.keySet()) {
          if (childKey.equals(pathArray[1])) {
            validChild = subGroups.get(childKey);
          }
        }
        if (validChild != null) {
          return validChild.getSubGroup(subPath);
        } else {
          // A missing child is created inside this group with style 0 and this group's layout
          // data, then stored under its name.
          validChild = new SubGroup(pathArray[1], this, getGroup(), 0, this.layoutData);
          this.subGroups.put(pathArray[1], validChild);
          return validChild.getSubGroup(subPath);
        }
      } else {
        return null;
      }
    }
    return null;
  }
}
