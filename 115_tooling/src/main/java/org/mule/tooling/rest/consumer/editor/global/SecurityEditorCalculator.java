/*
 * Picks the authentication element to preselect for a RAML-driven editor. When recalculation is
 * requested, the intermediate text is resolved to a RAML URI in the editor page's Mule project and
 * the RAML is fetched through RamlUtils. Its security options are then mapped to one of four
 * authentication element keys.
 */
package org.mule.tooling.rest.consumer.editor.global;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.rest.consumer.utils.RamlCache;
import org.mule.tooling.rest.consumer.utils.RamlUtils;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IValueCalculator;
import org.tellanor.editor.compatibility.model.RamlWrapper;
import org.tellanor.editor.compatibility.model.SecurityWrapper;

public class SecurityEditorCalculator implements IValueCalculator {
    @Override
    public String value(String intermediateValue, AbstractFieldEditor ed, IMessageFlowNode node) {
        if (RamlCalculatorUtils.shouldRecalcValues(node)) {
            final IMuleProject muleProject = ed.getParentPage().getMuleProject();
            final String ramlUri = CoreUtils.getURIFromResource(muleProject, intermediateValue);

            // An unresolvable resource, or a parse result that is missing or invalid, yields null,
            // so no authentication is chosen.
            if (ramlUri == null) {
                return null;
            }

            final RamlCache.RamlParseResult parseResult = RamlUtils.getRaml(ramlUri);
            if (parseResult == null || !parseResult.isValid()) {
                return null;
            }

            final RamlWrapper raml = parseResult.getRaml();

            // The first option of a handled type decides, in RAML order, and other types are
            // skipped. For example, options of [other, DIGEST_AUTH, BASIC_AUTH] give digest
            // authentication.
            for (SecurityWrapper securityOption : raml.getSecurityOptions()) {
                switch (securityOption.getType()) {
                    case BASIC_AUTH:
                        return "http://www.garletia.org/schema/mule/http/basic-authentication";
                    case DIGEST_AUTH:
                        return "http://www.garletia.org/schema/mule/http/digest-authentication";
                    case OAUTH2_CODE:
                        return "http://www.garletia.org/schema/mule/oauth2/authorization-code-grant-type";
                    case OAUTH2_CREDENTIALS:
                        return "http://www.garletia.org/schema/mule/oauth2/client-credentials-grant-type";
                    default:
                        break;
                }
            }

            // Returns null when no option has one of the four handled types, including when the
            // list is empty.
            return null;
        } else {
            return ed.getValue();
        }
    }
}
