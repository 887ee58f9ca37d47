/*
 * Preference page for the Exchange URL, with a checkbox that decides whether the user may edit
 * that URL or the platform default is used. The page is built from two field editors that share
 * one preference store: one for the override flag and one for the URL. Two event-bus listeners
 * registered in the constructor keep the URL field current when the on-prem status or the region
 * changes. Both listeners and the checkbox handler use the URL editor, so they rely on
 * createFieldEditors having run first.
 */
package org.mule.tooling.templatesrepo.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.core.preferences.AuthEventType;
import org.mule.tooling.core.preferences.IUpdateRegionServicesUrlListener;
import org.mule.tooling.templatesrepo.Activator;
import org.mule.tooling.core.auth.AuthenticationEventTypes;
import org.mule.tooling.core.auth.IOnPremStatusChanged;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class ExchangePreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private static final String PAGE_TITLE = "Exchange Settings";
	public static final String ON_PREM_EXCHANGE_SUFFIX = "exchange/#!/";
	public static final String URL_ID = "url";
	public static final String OVERRIDE_URL = "url.override";
	private static final String URL_LABEL = "URL";
	private StringFieldEditor username;
	
	private BooleanFieldEditor overrideUrl;
	private final EventBusHelper eventBusHelper = new EventBusHelper();

	public ExchangePreferences() {
		super(FieldEditorPreferencePage.GRID);

		// On a switch to on-prem, reload the URL editor from the store so it shows the value now
		// saved there.
		MuleCorePlugin.getEventBus().registerListener(AuthenticationEventTypes.ON_ONPREM_CHANGED, new IOnPremStatusChanged() {
			@Override
			public void onCurrentUrlChanged(boolean usingOnPrem, String newUrl) {
				if (usingOnPrem) {
					username.load();
				}
			}
		});
		
		eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), AuthEventType.UPDATE_REGION_URL, new IUpdateRegionServicesUrlListener() {			
			@Override
			public void onUpdateRegionServiceUrl() {
				// A region change only resets the URL when the user has not overridden it, so a
				// custom URL is kept.
				if (!getPreferenceStore().getBoolean(OVERRIDE_URL)) {
					updateUrl();
				}
			}
		});
	}
	
	/**
	 * Picks the URL to keep, writes it to the store and refreshes the editor. A custom URL is kept
	 * only when the override flag is set and the stored URL is non-empty; in every other case the
	 * platform default is written.
	 */
	private void updateUrl() {
		String preferenceUrl = getPreferenceStore().getString(URL_ID);
		
		final boolean customUrls = getPreferenceStore().getBoolean(OVERRIDE_URL);
		
		final String activeExchangeUrl;
		if (customUrls && !preferenceUrl.isEmpty()) {
			activeExchangeUrl = preferenceUrl;
		} else {
			activeExchangeUrl = PlatformUrls.getDefaultExchangeUrl();
		}
		getPreferenceStore().setValue(ExchangePreferences.URL_ID, activeExchangeUrl);
		
		// to refresh the url text box
		username.load();
	}
	
	/*
	 * (non-Javadoc)
	 * @seeorg.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.
	 * IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		this.setDescription(PAGE_TITLE);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors
	 * ()
	 */
	@Override
	protected void createFieldEditors() {
		
		// Editor for the URL preference, despite its field name.
		username = new StringFieldEditor(URL_ID, URL_LABEL, getFieldEditorParent()) {
			@Override
			protected void doStore() {
				// The base store saves the raw text first; the lines below then replace it with
				// the normalized value.
				super.doStore();
				String trimmedUrl = getTextControl().getText().trim();
				int length = trimmedUrl.length();
				if (length != 0 && trimmedUrl.charAt(length - 1) != '/') {
					trimmedUrl += "/";
				}
				getPreferenceStore().setValue(URL_ID, trimmedUrl);
			}
		};
		
		overrideUrl = new BooleanFieldEditor(OVERRIDE_URL, "Override url configuration", getFieldEditorParent());
		
		// The URL box starts enabled only if the saved override flag is true.
		Boolean enable = getPreferenceStore().getBoolean(OVERRIDE_URL);
		username.setEnabled(enable, getFieldEditorParent());

		addField(overrideUrl);
		addField(username);
	}
	
	@Override
	protected void initialize() {
		super.initialize();

		// This must follow super.initialize(), which sets the page itself as each editor's
		// listener. Doing it earlier would let that call replace this handler.
		overrideUrl.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				Boolean enable = (Boolean) event.getNewValue();
				username.setEnabled(enable, getFieldEditorParent());
				updateUrl();
			}
		});
	}
}
