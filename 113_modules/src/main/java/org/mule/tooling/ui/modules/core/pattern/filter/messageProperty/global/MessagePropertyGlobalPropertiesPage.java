/*
 * Extends the message-property filter page with a GlobalFilterPropertiesGroup placed at the top of
 * the same group. Loading and saving first run the parent's handling of
 * MessagePropertyFilterProperties. They then pass the same object to the extra group, so both
 * parts edit one properties instance.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.messageProperty.global;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.pattern.filter.GlobalFilterPropertiesGroup;
import org.mule.tooling.ui.modules.core.pattern.filter.messageProperty.MessagePropertyFilterProperties;
import org.mule.tooling.ui.modules.core.pattern.filter.messageProperty.MessagePropertyPropertiesPage;

public class MessagePropertyGlobalPropertiesPage extends MessagePropertyPropertiesPage {

	private GlobalFilterPropertiesGroup globalFilterPropertiesGroup;

	public MessagePropertyGlobalPropertiesPage(IMuleProject project, Composite parent) {
		super(project, parent);
	}

	@Override
	protected void addItems(Group mainGroup) {
		// Built before super.addItems so that its widgets are created, and therefore laid out,
		// ahead of the parent's rows in mainGroup. The loadFrom and saveTo overrides below rely on
		// this field having been set here.
		globalFilterPropertiesGroup = new GlobalFilterPropertiesGroup(mainGroup, 105);
		super.addItems(mainGroup);
	}

	@Override
	protected void loadFrom(MessagePropertyFilterProperties messagePropertyFilterProperties) {
		super.loadFrom(messagePropertyFilterProperties);
		globalFilterPropertiesGroup.loadFrom(messagePropertyFilterProperties);
	}

	@Override
	protected void saveTo(MessagePropertyFilterProperties messagePropertyFilterProperties) {
		super.saveTo(messagePropertyFilterProperties);
		globalFilterPropertiesGroup.saveTo(messagePropertyFilterProperties);
	}

}
