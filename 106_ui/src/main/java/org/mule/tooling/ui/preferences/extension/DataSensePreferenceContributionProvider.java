package org.mule.tooling.ui.preferences.extension;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Contributes the DataSense field editors to the extendible preference page
 */
public class DataSensePreferenceContributionProvider implements PreferenceContributionProvider {

  /**
   * Defines (in the eclipse preferences table) the timeout, in seconds, for connections to other systems when doing DataSense calculations
   */
  public static final String DATASENSE_CONNECTION_TIMEOUT_PROPERTY = "datasense.timeout";

  /**
   * Defines the levels of recursion allowed in type structure trees.
   */
  public static final String DATASENSE_LEVELS_OF_RECURSION = "datasense.levels.recursion";

  @Override
  public List<FieldEditor> createFieldEditors(Composite parent) {
    // Order here is display order: recursion levels appear above the connection timeout.
    // IntegerFieldEditor accepts only integer text for either key.
    return Arrays.asList((FieldEditor) new IntegerFieldEditor(DATASENSE_LEVELS_OF_RECURSION, "Levels of recursion allowed in type structure trees", parent),
        (FieldEditor) new IntegerFieldEditor(DATASENSE_CONNECTION_TIMEOUT_PROPERTY, "DataSense Connection Timeout (in seconds)", parent));
  }

  @Override
  public void createLayout(Composite parent) {
    GridLayoutFactory.fillDefaults().margins(5, 5).generateLayout(parent);
    // The parent fills two columns of its enclosing grid horizontally and is not stretched
    // vertically.
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).span(2, 1).grab(true, false).applyTo(parent);
  }

}
