/*
 * Holds one contribution to the preference-page extension point named in the class annotation. It
 * pairs the id of the target page with the provider that builds that page's field editors. Both
 * fields are marked as extension attributes, and the accessors read or replace them.
 */
package org.mule.tooling.ui.widgets.preferences;

import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;

@SuppressWarnings({"rawtypes", "unchecked"})
@ExtensionPoint(extensionPointId = "org.mule.tooling.preferencePages.contribution")
public class PreferencePageContribution {

	@ExtensionAttribute private String pageId;
	@ExtensionAttribute public IPreferencePageFieldProvider fieldProvider;

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public IPreferencePageFieldProvider getFieldProvider() {
		return fieldProvider;
	}

	public void setFieldProvider(IPreferencePageFieldProvider fieldProvider) {
		this.fieldProvider = fieldProvider;
	}



}
