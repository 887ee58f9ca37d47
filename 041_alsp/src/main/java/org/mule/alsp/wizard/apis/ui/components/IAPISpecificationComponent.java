/*
 * Contract shared by spec panels: report the current format to a consumer and build the chosen
 * APISpecification.
 */
package org.mule.alsp.wizard.apis.ui.components;

import java.util.function.Consumer;

import org.mule.alsp.wizard.apis.core.model.APISpecFormat;
import org.mule.alsp.wizard.apis.core.model.APISpecification;

public interface IAPISpecificationComponent {

    void onFormatChange(Consumer<APISpecFormat> operation);

    APISpecification get();

}
