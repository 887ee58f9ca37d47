/*
 * Editor controller bound to the config-ref-outbound attribute; the same name goes to the parent
 * constructor and comes back from getReferenceAttributeName.
 */
package org.mule.tooling.rest.consumer.datasense;

import org.mule.tooling.messageflow.dialog.IDialogController;
import org.mule.tooling.ui.modules.core.metadata.DataSenseEditorController;

public class RamlMetadataEditorController extends DataSenseEditorController  implements IDialogController {

	public RamlMetadataEditorController() {
		super("config-ref-outbound");
	}

	@Override
	public String getReferenceAttributeName() {
		return "config-ref-outbound";
	}

}
