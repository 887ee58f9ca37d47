package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.ui.widgets.group.CollapsableGroup;
import org.mule.tooling.ui.widgets.listener.ICollapseListener;

/**
 * Keeps the editors of a collapsable attributes group disabled while the group is folded, so that
 * hidden fields are neither edited nor validated, and enables them again when it opens.
 */
public class DisableChildsOnCollapseListener implements ICollapseListener {

	private final AttributesPropertyPage page;
	private final CollapsableGroup group;

	public DisableChildsOnCollapseListener(AttributesPropertyPage page, CollapsableGroup group) {
		this.page = page;
		this.group = group;
	}

	@Override
	public void onCollapse() {
		setGroupEditorsEnabled(false);
	}

	@Override
	public void onExpand() {
		setGroupEditorsEnabled(true);
	}

	private void setGroupEditorsEnabled(boolean enabled) {
		for (IFieldEditor editor : page.getEditors().values()) {
			if (editor.getControl() != null && !editor.isDisposed() && group.getContent().equals(editor.getControl().getParent())) {
				editor.setEnabled(enabled);
			}
		}
	}
}
