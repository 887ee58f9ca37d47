/*
 * Click handler that strips every child from the current dynamic structure element and hands the
 * same element back.
 */
package org.mule.tooling.ui.modules.core.dstructure;

import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.DynamicStructureElement;
import org.mule.tooling.ui.modules.core.widgets.meta.DynamicStructureHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.IDynamicStructureClickHandler;

public class TestController implements IDynamicStructureClickHandler{

	@Override
	public DynamicStructureElement click(DynamicStructureElement current,AttributesPropertyPage page, DynamicStructureHelper helper) {
		if (current!=null) {
			for (DynamicStructureElement c:current.getChildren()){
				current.remove(c);
			}
			return current;
		}
		return current;
	}

}
