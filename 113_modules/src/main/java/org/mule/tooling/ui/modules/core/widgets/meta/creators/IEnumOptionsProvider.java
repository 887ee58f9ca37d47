/*
 * Supplies the list of EnumOption entries that an enum-style attribute offers.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import java.util.List;

import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

public interface IEnumOptionsProvider {
	public List<EnumOption> getOptions();
}
