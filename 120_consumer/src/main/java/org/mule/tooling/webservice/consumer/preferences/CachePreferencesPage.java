/*
 * Builds a workbench preference page with two rows laid out in a grid: a checkbox bound to the
 * enable-cache key, and a button that empties the shared WSDL definition cache. init attaches the
 * plugin's preference store, which the page machinery uses to load, store and default the checkbox
 * value. The button acts at once and persists nothing.
 */
package org.mule.tooling.webservice.consumer.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.webservice.consumer.WSCPlugin;
import org.mule.tooling.webservice.consumer.utils.WSCDefinitionCache;

/** Preference page for enabling and clearing the WSDL cache of the Web Service Consumer */
public class CachePreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

  private static final String PAGE_TITLE = "Web Service Consumer Cache Preferences";
  /**
   * Public so the same key can read this setting from the plugin's preference store; the checkbox
   * stores its value under it.
   */
  public static final String ENABLE_CACHE_PREFERENCE = "org.mule.tooling.webservice.consumer.preferences.enableCache";

  public CachePreferencesPage() {
    // GRID makes the page lay out every field editor in columns, sized to the largest
    // getNumberOfControls among its fields.
    super(GRID);
  }

  public void init(IWorkbench workbench) {
    setPreferenceStore(WSCPlugin.getDefault().getPreferenceStore());
    setDescription(PAGE_TITLE);
  }

  protected void createFieldEditors() {
    BooleanFieldEditor enableErrorSense = new BooleanFieldEditor(ENABLE_CACHE_PREFERENCE, "Enable WSDL Cache in Web Service Consumer",
        getFieldEditorParent());
    addField(enableErrorSense);

    // Pseudo field editor that only hosts the button clearing the WSDL cache; it stores nothing
    FieldEditor clearCacheButton = new FieldEditor("CLEAR_CACHE", "Clear", getFieldEditorParent()) {

      @Override
      public int getNumberOfControls() {
        // Reporting two controls gives the page grid at least two columns; the wrapper below then
        // spans however many the grid ends up with.
        return 2;
      }

      @Override
      protected void doStore() {
      }

      @Override
      protected void doLoadDefault() {
      }

      @Override
      protected void doLoad() {
      }

      @Override
      protected void doFillIntoGrid(Composite parent, int numColumns) {
        Composite wrapper = new Composite(parent, 4);
        // Spanning numColumns keeps the button row full width whatever column count the page
        // settles on.
        GridDataFactory.fillDefaults().span(numColumns, 1).applyTo(wrapper);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(wrapper);
        Button clearCache = new Button(wrapper, 1048576);
        clearCache.setText("Clear WSDL Cache");
        clearCache.addSelectionListener(new SelectionListener() {

          public void widgetSelected(SelectionEvent e) {
            // Runs on click rather than on OK or Apply, so pressing Cancel afterwards does not
            // restore the cleared entries.
            WSCDefinitionCache.getInstance().clear();
          }

          public void widgetDefaultSelected(SelectionEvent e) {
          }
        });
      }

      @Override
      protected void adjustForNumColumns(int numColumns) {
      }
    };

    addField(clearCacheButton);
  }
}
