/*
 * Checks the method chosen in a RAML-driven request editor and reports how usable its request and
 * response schemas are for DataSense. A missing value is an error. When the RAML file, its parse
 * result, the selected path or its resource cannot be resolved, the method is accepted. If the
 * resource has no action for the method, that is also an error. Otherwise the request body is
 * checked first and then the one successful response body, and schema problems come back as
 * INFO-level warnings. The last status is kept so that getSeverity can report it after validate
 * has run.
 */
package org.mule.tooling.rest.consumer.editor;

import com.google.common.base.Function;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.json.JSONObject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.utils.XmlSchemaUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.rest.consumer.utils.HttpEditorUtils;
import org.mule.tooling.rest.consumer.utils.RamlCache;
import org.mule.tooling.rest.consumer.utils.RamlUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEntityAwareValidator;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IValidatorWithSeverity;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.tellanor.editor.compatibility.model.ActionWrapper;
import org.tellanor.editor.compatibility.model.BodyTypeWrapper;
import org.tellanor.editor.compatibility.model.RamlWrapper;
import org.tellanor.editor.compatibility.model.ResourceWrapper;
import org.tellanor.editor.compatibility.model.ResponseWrapper;

public class MethodValidator implements IEntityAwareValidator, IValidatorWithSeverity {

    private static final String JSON_SCHEMA_COULD_NOT_BE_PARSED = " JSON Schema could not be parsed. Datasense won't work for this config.";
    private static final String XML_SCHEMA_HAVE_MORE_THAN_1_GLOBAL_ROOT = " XML Schema have more than 1 global root element. Datasense won't work for this config.";
    private static final String XML_SCHEMA_COULD_NOT_BE_PARSED = " XML Schema could not be parsed. Datasense won't work for this config.";
    private static final String METHOD_NOT_SELECTED_ERROR = "Attribute 'method' is required.";
    private static final String INCORRECT_SELECTED_METHOD = "Selected 'method' is not part of the current 'path' selected RAML.";

    /**
     * Result of the most recent editor-aware validate call, read back by getSeverity. It starts as
     * OK so that a severity query made before any validation reports no problem.
     */
    private IStatus currentStatus = Status.OK_STATUS;

    /**
     * Attribute-only validation accepts every value. All checking goes through the overload that
     * receives the editor, because the RAML location and path are read from it.
     */
    @Override
    public String validate(Object value, AttributeContext context, AttributeHelper helper) {
        return null;
    }

    @Override
    public String validate(Object value, AttributeContext context, IMessageFlowNode node, IFieldEditor editor) {
        // The status is stored before the message is derived so that getSeverity matches the
        // message just returned. Any newly built Status is a different object from OK_STATUS, so
        // both errors and warnings produce a message.
        currentStatus = validate(value, editor);
        return currentStatus != Status.OK_STATUS ? currentStatus.getMessage() : null;
    }

    private IStatus validate(Object value, IFieldEditor editor) {
        // A null value is the only case where a missing method is an error. The RAML lookups below
        // are never reached for it.
        if (value == null) {
            return createErrorStatus(METHOD_NOT_SELECTED_ERROR);
        }
        IMuleProject muleProject = editor.getParentPage().getMuleProject();
        String selectedRamlResource = HttpEditorUtils.getSelectedRamlLocation(editor);

        // Every lookup from here to the resource check returns OK when it fails, so the method is
        // only judged against a RAML that resolved and parsed as valid.
        if (selectedRamlResource == null) {
            return Status.OK_STATUS;
        }
        String ramlUri = CoreUtils.getURIFromResource(muleProject, selectedRamlResource);
        if (ramlUri == null) {
            return Status.OK_STATUS;
        }
        RamlCache.RamlParseResult parseResult = RamlUtils.getRaml(ramlUri);
        if (parseResult == null || !parseResult.isValid()) {
            return Status.OK_STATUS;
        }
        String selectedPath = HttpEditorUtils.getSelectedPath(editor);
        if (selectedPath == null) {
            return Status.OK_STATUS;
        }
        RamlWrapper raml = parseResult.getRaml();
        ResourceWrapper resource = RamlUtils.getResource(raml, selectedPath);
        if (resource == null) {
            return Status.OK_STATUS;
        }
        // The value must be a String; the cast fails for any other type. No matching action means
        // the method is not defined on the selected resource.
        ActionWrapper action = RamlUtils.getActionFromMethodName((String) value, resource);
        if (action == null) {
            return createErrorStatus(INCORRECT_SELECTED_METHOD);
        }
        // Request schemas are checked before response schemas, and the first non-OK result is
        // returned. A request warning therefore hides any response warning.
        IStatus inputValidation = validateRequestSchemas(action, raml);
        if (!Status.OK_STATUS.equals(inputValidation)) {
            return inputValidation;
        }
        return validateResponseSchemas(action, raml);
    }

    private IStatus createErrorStatus(String message) {
        // The status plugin id is the lower-cased fully qualified class name.
        return new Status(IStatus.ERROR, getClass().getName().toLowerCase(), message);
    }

    /**
     * Warnings are built with INFO severity, so getSeverity reports IStatus.INFO for them.
     */
    private IStatus createWarningStatus(String message) {
        return new Status(IStatus.INFO, getClass().getName().toLowerCase(), message);
    }

    /**
     * Checks only the responses that RamlUtils.filterSuccessfulResponseEntries keeps. With none of
     * them, or with one whose body is empty, there is nothing for DataSense to describe, and the
     * result is OK.
     */
    protected IStatus validateResponseSchemas(ActionWrapper action, RamlWrapper ramlDefinition) {
        Map<String, Map<String, BodyTypeWrapper>> responses = getResponseBodies(action);
        Map<String, Map<String, BodyTypeWrapper>> successfulResponseEntries = RamlUtils.filterSuccessfulResponseEntries(responses);
        if (successfulResponseEntries == null || successfulResponseEntries.isEmpty()) {
            return Status.OK_STATUS;
        }
        // For example, successful responses keyed "200" and "201" produce "There are multiple
        // successful responses: [200, 201]".
        if (successfulResponseEntries.size() != 1) {
            return createWarningStatus("There are multiple successful responses: [" + responsesToString(successfulResponseEntries) + "]. Datasense won't work for this config.");

        }
        // At this point the map has exactly one entry, so taking the first entry from its iterator
        // is enough.
        Entry<String, Map<String, BodyTypeWrapper>> successfulResponseEntry = successfulResponseEntries.entrySet().iterator().next();
        Map<String, BodyTypeWrapper> body = successfulResponseEntry.getValue();
        if (body == null || body.isEmpty()) {
            return Status.OK_STATUS;
        }
        if (body.size() > 1) {
            return createWarningStatus("There are multiple output types: [" + mimeTypesString(body) + "] for response " + successfulResponseEntry.getKey() + ". Datasense won't work for this config.");
        }
        // With exactly one body, that entry's media type decides which schema check runs.
        BodyTypeWrapper mimeType = body.values().iterator().next();
        String type = mimeType.getMediaType();
        if ("application/xml".equals(type) || "text/xml".equals(type)) {
            return manageXMLType("Output", ramlDefinition, mimeType);
        }
        if ("application/json".equals(type) || "text/json".equals(type)) {
            return manageJSONType("Output", ramlDefinition, mimeType);
        }
        if ("application/x-www-form-urlencoded".equals(type) || "multipart/form-data".equals(type)) {
            return Status.OK_STATUS;
        }
        // Unlike the request check, an unrecognised response media type is accepted without a
        // warning.
        return Status.OK_STATUS;
    }

    protected IStatus validateRequestSchemas(ActionWrapper action, RamlWrapper ramlDefinition) {
        Map<String, BodyTypeWrapper> possibleBodies = action.getBody();
        if (possibleBodies == null || possibleBodies.isEmpty()) {
            return Status.OK_STATUS;
        }
        // A body map that is non-empty but not of size 1 means more than one input media type, and
        // it is listed in the warning.
        if (possibleBodies.size() != 1) {
            return createWarningStatus("There are multiple input types: [" + mimeTypesString(possibleBodies) + "] . Datasense will not work for this config.");
        }
        BodyTypeWrapper body = possibleBodies.values().iterator().next();
        String type = body.getMediaType();
        if ("application/xml".equals(type) || "text/xml".equals(type)) {
            return manageXMLType("Input", ramlDefinition, body);
        }
        if ("application/json".equals(type) || "text/json".equals(type)) {
            return manageJSONType("Input", ramlDefinition, body);
        }
        if ("application/x-www-form-urlencoded".equals(type) || "multipart/form-data".equals(type)) {
            return Status.OK_STATUS;
        }
        // Any media type that is not XML, JSON, urlencoded or multipart is reported as unsupported
        // for input. A null media type is reported as 'null'.
        return createWarningStatus("Input MIME Type '" + type + "' is not supported in DataSense. Datasense will not work for this config.");
    }

    /**
     * Joins the response keys with ", " in the map's iteration order. The empty check comes first
     * because the first key is read without a separator.
     */
    private String responsesToString(Map<String, Map<String, BodyTypeWrapper>> successfulResponseEntries) {
        if (successfulResponseEntries == null || successfulResponseEntries.isEmpty()) {
            return "";
        }
        Iterator<Entry<String, Map<String, BodyTypeWrapper>>> responsesIt = successfulResponseEntries.entrySet().iterator();
        String responses = responsesIt.next().getKey();
        while (responsesIt.hasNext()) {
            responses += ", " + responsesIt.next().getKey();
        }
        return responses;
    }

    /**
     * Same joining pattern as responsesToString, applied to the media types of the body values.
     */
    private String mimeTypesString(Map<String, BodyTypeWrapper> body) {
        if (body == null || body.isEmpty()) {
            return "";
        }
        Iterator<BodyTypeWrapper> typesIt = body.values().iterator();
        String types = typesIt.next().getMediaType();
        while (typesIt.hasNext()) {
            types += ", " + typesIt.next().getMediaType();
        }
        return types;
    }

    /**
     * The id ("Input" or "Output") prefixes the warning text. A schema reference that findSchema
     * cannot resolve is accepted. A resolved schema only has to parse as a JSON object, and any
     * exception during parsing becomes a warning.
     */
    private IStatus manageJSONType(String id, RamlWrapper ramlDefinition, BodyTypeWrapper body) {
        String schema = RamlUtils.findSchema(ramlDefinition, body.getSchema());
        if (schema == null) {
            return Status.OK_STATUS;
        }
        try {
            new JSONObject(schema);
        } catch (Exception e) {
            return createWarningStatus(id + JSON_SCHEMA_COULD_NOT_BE_PARSED);
        }
        return Status.OK_STATUS;
    }

    /**
     * A resolved XML schema must compile into a type system with at most one global element, so
     * zero or one root is accepted. A compile failure of any kind becomes the could-not-be-parsed
     * warning.
     */
    private IStatus manageXMLType(String id, RamlWrapper ramlDefinition, BodyTypeWrapper body) {
        String schema = RamlUtils.findSchema(ramlDefinition, body.getSchema());
        if (schema == null) {
            return Status.OK_STATUS;
        }
        try {
            SchemaTypeSystem schemaTypeSystem = XmlSchemaUtils.getSchemaTypeSystem(Arrays.asList(schema));
            SchemaGlobalElement[] globalElements = schemaTypeSystem.globalElements();
            if (globalElements.length > 1) {
                return createWarningStatus(id + XML_SCHEMA_HAVE_MORE_THAN_1_GLOBAL_ROOT);
            }
        } catch (Exception e) {
            return createWarningStatus(id + XML_SCHEMA_COULD_NOT_BE_PARSED);
        }
        return Status.OK_STATUS;
    }

    /**
     * Reports the severity of the last validate result, so it is only meaningful after the
     * editor-aware validate has been called.
     */
    @Override
    public int getSeverity() {
        return currentStatus != null ? currentStatus.getSeverity() : IStatus.OK;
    }

    /**
     * Maps.transformValues returns a lazy view keyed like action.getResponses(). Each response's
     * body map is fetched whenever an entry is read, not copied up front.
     */
    private Map<String, Map<String, BodyTypeWrapper>> getResponseBodies(final ActionWrapper action) {
        return Maps.transformValues(action.getResponses(), new Function<ResponseWrapper, Map<String, BodyTypeWrapper>>() {
            @Override
            public Map<String, BodyTypeWrapper> apply(ResponseWrapper input) {
                return input.getBody();
            }
        });
    }
}
