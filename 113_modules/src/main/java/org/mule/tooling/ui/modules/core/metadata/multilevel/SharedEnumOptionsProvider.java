/*
 * Keeps one list of enum options shared by the levels of a multi-level selector: a level-0 request
 * rebuilds it from the editor's parent page metadata, sorted by value, and other levels get that
 * same list back.
 */
package org.mule.tooling.ui.modules.core.metadata.multilevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

public class SharedEnumOptionsProvider {

  /**
   * Null until the first level-0 call and again after clear(), so other levels then receive null.
   */
  private List<EnumOption> sharedOptions;

  public synchronized void clear() {
    if (sharedOptions != null) {
      sharedOptions.clear();
      sharedOptions = null;
    }
  }

  public synchronized List<EnumOption> getOptionsForLevel(AbstractFieldEditor editor, int level) {
    if (level == 0) {
      // Stays an empty list when the editor or its parent page is null.
      sharedOptions = new ArrayList<EnumOption>();
      if (editor != null && editor.getParentPage() != null) {
        sharedOptions = MetadataHelpers.getMetadataTypes(editor.getParentPage());
        Collections.sort(sharedOptions, new Comparator<EnumOption>() {

          @Override
          public int compare(EnumOption o1, EnumOption o2) {
            // Orders options ascending by value.
            return o1.value.compareTo(o2.value);
          }
        });
      }
    }
    return sharedOptions;
  }
}
