/*
 * Adds a Web Service Consumer section to a preference page: a heading label, a checkbox bound to
 * the WSDL cache flag, and a second field editor that stores nothing and only renders a button.
 * That button empties the shared WSDL definition cache. The checkbox key is public so
 * CachePreferencesInitializer can give it a default.
 */
package org.mule.tooling.webservice.consumer.preferences;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.ui.preferences.extension.PreferenceContributionProvider;
import org.mule.tooling.webservice.consumer.utils.WSCDefinitionCache;

public class CachePreferencesContributionProvider implements PreferenceContributionProvider {

	/**
	 * Indicates whether WSDL Caching is enabled or not.
	 */
	public static final String ENABLE_CACHE_PREFERENCE = "org.mule.tooling.webservice.consumer.preferences.enableCache";
	/**
	 * Key of the button-only editor; doStore, doLoad and doLoadDefault are empty, so nothing is
	 * ever saved or loaded under it.
	 */
	private static final String CLEAR_CACHE = "CLEAR_CACHE";

	@Override
	public List<FieldEditor> createFieldEditors(Composite parent) {

		Label result = new Label(parent, SWT.WRAP);
		result.setFont(parent.getFont());
		result.setText("Web Service Consumer");

		return Arrays.asList(
				(FieldEditor) new BooleanFieldEditor(ENABLE_CACHE_PREFERENCE, "Enable WSDL Cache in Web Service Consumer", parent),
				new FieldEditor(CLEAR_CACHE, "Clear", parent) {

					@Override
					protected void doStore() {
						// Nothing to do here
					}

					@Override
					public int getNumberOfControls() {
						// The page's grid counts this editor as needing two columns, while
						// doFillIntoGrid spans its wrapper across whatever numColumns it is given.
						return 2;
					}

					@Override
					protected void doLoadDefault() {
						// Nothing to do here
					}

					@Override
					protected void doLoad() {
						// Nothing to do here
					}

					@Override
					protected void doFillIntoGrid(Composite parent, int numColumns) {
						final Composite wrapper = new Composite(parent, 4);
						// Spanning all numColumns keeps the button on its own row whatever the
						// page's column count.
						GridDataFactory.fillDefaults().span(numColumns, 1).applyTo(wrapper);
						GridLayoutFactory.fillDefaults().numColumns(1).applyTo(wrapper);

						final Button clearCache = new Button(wrapper, 1048576);
						clearCache.setText("Clear WSDL Cache");

						clearCache.addSelectionListener(new SelectionListener() {

							@Override
							public void widgetSelected(SelectionEvent e) {
								// Clears both the definition map and the file timestamps, so the
								// next lookup of any WSDL parses it again.
								WSCDefinitionCache.getInstance().clear();
							}

							@Override
							public void widgetDefaultSelected(SelectionEvent e) {
								// Nothing to do here
							}
						});

					}

					@Override
					protected void adjustForNumColumns(int numColumns) {
						// Nothing to do here
					}
				});
	}

	@Override
	public void createLayout(Composite parent) {
		// Nothing to do here
	}
}
