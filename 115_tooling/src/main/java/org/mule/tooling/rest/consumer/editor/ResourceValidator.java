/*
 * Validates the selected resource path against the RAML file chosen in the editor. The path is
 * required only when a RAML location is set. It must be one of the RAML's flattened resource paths
 * whenever the RAML resolves and parses as valid; otherwise the path is accepted.
 */
package org.mule.tooling.rest.consumer.editor;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.rest.consumer.utils.HttpEditorUtils;
import org.mule.tooling.rest.consumer.utils.RamlCache;
import org.mule.tooling.rest.consumer.utils.RamlUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEntityAwareValidator;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.tellanor.editor.compatibility.model.RamlWrapper;

public class ResourceValidator implements IEntityAwareValidator {
    private static final String RESOURCE_NOT_SELECTED_ERROR = "Attribute 'path' is required";
    private static final String INVALID_PATH_SELECTED = "The path you've selected is not compatible with your api-configuration.";

    /**
     * Attribute-only validation accepts every value; the real check needs the editor to find the
     * RAML location.
     */
    @Override
    public String validate(Object value, AttributeContext context, AttributeHelper helper) {
        return null;
    }

    @Override
    public String validate(Object value, AttributeContext context, IMessageFlowNode node, IFieldEditor editor) {
        String ramlLocation = HttpEditorUtils.getSelectedRamlLocation(editor);
        // Without a RAML location there is nothing to check against, so even an empty path passes.
        if (StringUtils.isBlank(ramlLocation)) {
            return null;
        }
        // The value must be a String or null; a null value counts as blank and gives the
        // required-path error.
        if (StringUtils.isBlank((String) value)) {
            return RESOURCE_NOT_SELECTED_ERROR;
        }
        // Unlike MethodValidator, the project comes from the attribute context rather than the
        // editor's parent page.
        String ramlURI = CoreUtils.getURIFromResource(context.getProject(), ramlLocation);
        if (ramlURI == null) {
            return null;
        }
        RamlCache.RamlParseResult parseResult = RamlUtils.getRaml(ramlURI);
        if (parseResult == null || !parseResult.isValid()) {
            return null;
        }
        RamlWrapper raml = parseResult.getRaml();
        Collection<String> ramlResources = raml.flattenResourcePaths();
        // The path must match one of the flattened resource paths exactly, with no normalisation.
        return ramlResources.contains(value) ? null : INVALID_PATH_SELECTED;
    }
}
