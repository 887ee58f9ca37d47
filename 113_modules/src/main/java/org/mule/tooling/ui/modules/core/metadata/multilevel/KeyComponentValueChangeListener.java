package org.mule.tooling.ui.modules.core.metadata.multilevel;

import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;
import org.mule.tooling.ui.modules.core.widgets.editors.EnumFieldEditor;

/**
 * Listens to one level of a multi-level type chooser and resets the next level when it changes:
 * the next level's options are filtered again by the values chosen above it, and its value is
 * cleared, which in turn resets the levels below it.
 */
public class KeyComponentValueChangeListener implements IPropertyValueChangeListener {

  private final EnumFieldEditor nextLevelEditor;
  private final MultiTypeChooserOptionsCalculator nextLevelCalculator;

  public KeyComponentValueChangeListener(EnumFieldEditor nextLevelEditor, MultiTypeChooserOptionsCalculator nextLevelCalculator) {
    this.nextLevelEditor = nextLevelEditor;
    this.nextLevelCalculator = nextLevelCalculator;
  }

  @Override
  public void propertyChanged(String propertyName, String oldValue, String newPropertyValue) {
    nextLevelCalculator.updateFilter();
    nextLevelEditor.setValue("");
    nextLevelEditor.refreshEditor("", false);
  }
}
