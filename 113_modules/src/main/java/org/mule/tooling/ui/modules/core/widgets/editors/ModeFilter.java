/*
 * Hides PatternDefinition elements whose id is limited to config types other than the current one,
 * and lets everything else through. Callers set the current global type, and it applies whenever
 * the viewer next runs its filters.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.mule.tooling.model.module.PatternDefinition;

public class ModeFilter extends ViewerFilter {

  private String currentGlobalType;
  /**
   * Maps a PatternDefinition id to the config types it may appear under. An absent or empty entry
   * means no limit.
   */
  private final Map<String, List<String>> allowedElementsByConfigType;

  public ModeFilter(Map<String, List<String>> allowedElementsByConfigType) {
    this.allowedElementsByConfigType = allowedElementsByConfigType;
  }

  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element) {
    // A null current type or an empty map turns filtering off.
    if (currentGlobalType == null || allowedElementsByConfigType.isEmpty() || !(element instanceof PatternDefinition)) {
      return true;
    } else {
      final PatternDefinition node = (PatternDefinition) element;
      List<String> allowedIn = allowedElementsByConfigType.get(node.getId());
      if (allowedIn == null || allowedIn.isEmpty()) {
        return true;
      } else {
        // With the map {"x": ["a","b"]}, an element with id "x" is shown for type "a" and hidden
        // for type "c".
        if (allowedIn.contains(currentGlobalType))
          return true;
        else
          return false;
      }
    }
  }

  public String getCurrentGlobalType() {
    return currentGlobalType;
  }

  public void setCurrentGlobalType(String currentGlobalType) {
    this.currentGlobalType = currentGlobalType;
  }
}
