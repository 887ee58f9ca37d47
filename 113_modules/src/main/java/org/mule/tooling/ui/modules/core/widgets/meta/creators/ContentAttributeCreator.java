/*
 * Builds a custom control helper whose editor is a ContentFieldEditor, produced on demand by an
 * inline factory. It then copies the caption, target flag, default value and description from the
 * element and adds the helper to the group.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ContentFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.CustomControlHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ICustomFieldEditorFactory;
import org.w3c.dom.Element;

public class ContentAttributeCreator implements AttributeCreator {

	@Override
	public AttributeHelper create(String name, String description, boolean mandotory, String type, AttributeGroup group,
			Element element, Artifact muleArtifact) {
		// The factory builds nothing now. Each call to createEditor makes a new ContentFieldEditor
		// for the given page, group and composite, casting the helper it receives back to
		// CustomControlHelper.
		CustomControlHelper helper = new CustomControlHelper(name, new ICustomFieldEditorFactory() {

			@Override
			public IFieldEditor createEditor(AttributeHelper helper, AttributesPropertyPage page, AttributeGroup attributeGroup,
					Composite groupComposite) {
				return new ContentFieldEditor(page, (CustomControlHelper) helper, attributeGroup, groupComposite);
			}
		}, muleArtifact, null);
		helper.setCaption(element.getAttribute("caption"));
		// isToElement is inverted: an absent or false value keeps the helper as an attribute, and
		// only "true" in any letter case turns the attribute flag off.
		helper.setAttribute(!Boolean.parseBoolean(element.getAttribute("isToElement")));
		helper.setDefaultValue(element.getAttribute("defaultValue"));
		helper.setDescription(description);
		helper.setImage(AttributeReader.idAtr);
		group.add(helper);
		return helper;
	}

}
