/*
 * Serves Eclipse help content for a node definition: the title is the node name, the text is its
 * description, and the single related topic links to a page under this plugin's help folder,
 * grouped by category id. Subclasses reuse getDefaultHelpLink and getCategoryId.
 */
package org.mule.tooling.ui.modules.core.help;

import org.eclipse.help.IContext2;
import org.eclipse.help.IHelpResource;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;

public class HelpContext implements IContext2 {
	
	protected NodeDefinition definition;

	public HelpContext(NodeDefinition definition) {
		this.definition = definition;
	}
	
	@Override
	public IHelpResource[] getRelatedTopics() {
		String href = getDefaultHelpLink(); 
		return new IHelpResource[] { new HelpResource(href, "View complete reference") };
	}

	protected String getDefaultHelpLink() {
		String categoryId = getCategoryId();
		// E.g. category "core" and name "Logger" give
		// org.mule.tooling.ui.modules.core/help/core/Logger.html.
		String href = "org.mule.tooling.ui.modules.core/help/"+categoryId+"/"+definition.getName()+".html";
		return href;
	}

	/**
	 * Resolves the category in up to three steps: the definition's own id, then the prefix of its
	 * AbstractComponentMeta service if that is null, then, if the result is empty, the category of
	 * the definition registered under the same id. A failed lookup is printed and the empty id is
	 * kept.
	 */
	protected String getCategoryId() {
		String categoryId = definition.getCategoryId();
		if(categoryId == null){
			 AbstractComponentMeta service = (AbstractComponentMeta) definition.getService(AbstractComponentMeta.class);
			 categoryId = service.getPrefix();
		}
		if (categoryId.length() == 0) {
			String id = definition.getId();
			try {
				NodeDefinition definition2 = MuleCorePlugin.getModuleManager().getDefinition(id);
				categoryId = definition2.getCategoryId();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return categoryId;
	}

	@Override
	public String getText() {
		return definition.getDescription();
	}
	
	@Override
	public String getTitle() {
		return definition.getName();
	}
	
	@Override
	public String getStyledText(){
		return definition.getDescription();
	}

	@Override
	public String getCategory(IHelpResource topic) {
		return "";
	}

}
