/*
 * Supplies the request-side parameter editor: its labels and dialog texts, the parameter types it
 * offers, and the logic that adds parameters when the HTTP method changes. Stored parameter
 * collections are sorted by a number after the last ';' in their key before they are shown. When
 * refreshEditor gets a method different from the one it last recorded, it reads the config
 * reference on the "General" page. With no RAML location, it adds URI parameters taken from the
 * "path-outbound" value. Otherwise it clears the parameters and adds the URI parameters, query
 * parameters and headers that the RAML declares for that path and method.
 */
package org.mule.tooling.rest.consumer.editor.builders;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.rest.consumer.HttpConnector;
import org.mule.tooling.rest.consumer.editor.builders.parameters.ParameterComposite;
import org.mule.tooling.rest.consumer.utils.HttpEditorUtils;
import org.mule.tooling.rest.consumer.utils.RamlCache;
import org.mule.tooling.rest.consumer.utils.RamlUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.tellanor.editor.compatibility.model.ActionWrapper;
import org.tellanor.editor.compatibility.model.ParameterWrapper;
import org.tellanor.editor.compatibility.model.RamlWrapper;
import org.tellanor.editor.compatibility.model.ResourceWrapper;

public class RequestBuilderEditor extends AbstractParametersEditor
{

    // Pattern to detect uri parameters
    private final static String URI_PATTERN = "[.*]?\\{(\\w+)?\\}[.*]*";

    private final static String EDITOR_TITLE = "Parameters";
    private final static String DELETE_ALL_CONFIRMATION_DIALOG_QUESTION = "Are you sure you want to delete all parameters?";
    private final static String DELETE_ALL_CONFIRMATION_DIALOG_TITLE = "Remove all parameters";
    private static final String ADD_PARAMETER_BUTTON_LABEL = "Add Parameter";
    private static final String EMPTY_PARAMETERS_NOTIFICATION = "Click in the button below to add a parameter";

    /**
     * The method passed to the last refreshEditor call. It is null after construction and after
     * loadFrom, and null means the next refresh only records the method.
     */
    private String currentMethod;

    public RequestBuilderEditor(AttributesPropertyPage parentPage, AttributeHelper helper, AttributeGroup attributeGroup,
                                Composite groupComposite)
    {
        super(parentPage, helper, attributeGroup, groupComposite);
    }

    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props)
    {
        super.loadFrom(node, props);
        // Resetting here makes the first refreshEditor after a load record the method without
        // clearing or adding rows, so the parameters just loaded stay as they are.
        currentMethod = null;
    }

    @Override
    protected  Iterable<Map.Entry<String, PropertyCollectionMap>> getPropertyColletionEntries(Map<String, PropertyCollectionMap> propertyCollections)
    {
        // The parent's entries are passed through the ordering below, so rows appear in their
        // numeric key order and not in map order.
        return orderedParameters(super.getPropertyColletionEntries(propertyCollections));
    }

    // Re order the properties collections entries as they were added initially
    private Iterable<Map.Entry<String, PropertyCollectionMap>> orderedParameters(Iterable<Map.Entry<String, PropertyCollectionMap>> propertyCollectionEntries)
    {
        // Keys are compared by the integer after their last ';'. For "x;2" and "y;10" the result
        // is 2 - 10 = -8, so "x;2" comes first. If either key has no ';', has a blank suffix or
        // has a non-numeric suffix, the pair counts as equal.
        return FluentIterable.from(propertyCollectionEntries).toSortedList(new Comparator<Map.Entry<String, PropertyCollectionMap>>()
        {
            @Override
            public int compare(Map.Entry<String, PropertyCollectionMap> entry1, Map.Entry<String, PropertyCollectionMap> entry2)
            {
                String key1 = entry1.getKey();
                String key2 = entry2.getKey();
                if(key1.contains(";") &&
                        key2.contains(";"))
                {
                    String orderString1 = key1.substring(key1.lastIndexOf(';')+1);
                    String orderString2 = key2.substring(key2.lastIndexOf(';')+1);
                    if(!StringUtils.isBlank(orderString1) && !StringUtils.isBlank(orderString2))
                    {
                        try
                        {
                            int order1 = Integer.parseInt(orderString1);
                            int order2 = Integer.parseInt(orderString2);
                            return order1 - order2; // Ascending order
                        }
                        catch (NumberFormatException e)
                        {
                            // A suffix such as "abc" fails to parse. The error is logged and the
                            // pair is treated as equal instead of letting the exception stop the
                            // sort.
                            HttpConnector.logError(e, MessageFormat.format("Number format error while trying to compare parameters with keys {0} and {1}", key1, key2));
                            return 0;
                        }
                    }
                    else
                    {
                        return 0;
                    }
                }
                else
                {
                    return 0;
                }
            }
        });
    }

    @Override
    public void refreshEditor(String newMethod, boolean shouldNotifyObservers)
    {
        // Rows are rebuilt only when a method was recorded before and differs from the new one. A
        // change from "GET" to "POST" rebuilds, and the first call with currentMethod null does
        // not.
        if(currentMethod != null && !currentMethod.equals(newMethod))
        {
            // We need to refresh the editor
            final AttributesPropertyPage parentPage = (AttributesPropertyPage) getParentPage().getHost().getPage("General");
            final IFieldEditor configRefEditor = parentPage.getEditors().get("config-ref-outbound");
            String selectedRamlLocation = HttpEditorUtils.getSelectedRamlLocation(configRefEditor);
            if(StringUtils.isBlank(selectedRamlLocation))
            {
                // There is no RAML so we need to default to get Uri Parameters from the path attribute
                addUriParametersFromPath(parentPage);
            }
            else
            {
                addParametersFromRamlLocation(parentPage, selectedRamlLocation);
            }
            // Rows may have been removed or added, so the editor is resized to fit the new count.
            recalculateEditorSize();
        }
        // The method is recorded whether or not a rebuild happened, so the next call compares
        // against it.
        currentMethod = newMethod;
    }

    private void addUriParametersFromPath(AttributesPropertyPage parentPage)
    {
        final IFieldEditor pathEditor = parentPage.getEditors().get("path-outbound");
        String selectedPath = HttpEditorUtils.getSelectedPath(pathEditor);
        if(StringUtils.isBlank(selectedPath))
        {
            // The path is not ready, cannot continue
            return;
        }
        // No rows are cleared on this path. Only names not yet present are appended, so rows the
        // user already filled in keep their values.
        List<String> parameters = parseUriParams(selectedPath);

        for (String parameterName : parameters)
        {
            // A blank name also covers the null that "{}" produces. Names already present as URI
            // parameters are skipped.
            if(StringUtils.isNotBlank(parameterName) && !paramExist(ParameterType.URI_PARAM, parameterName) )
            {
                createParameterComposite(ParameterType.URI_PARAM, null, parameterName);
            }
        }
    }

    private List<String> parseUriParams(String selectedPath)
    {
        List<String> parameters = new ArrayList<String>();

        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(URI_PATTERN);
        Matcher matcher = pattern.matcher(selectedPath);

        while (matcher.find())
        {
            // We extract the uri parameter name, inside the {}
            // The parameter name is the first element, since it is the inside the graphic brackets
            String paramName = matcher.group(1);
            // If we have two parameter with the same name inside the
            // path it considered as only one parameter
            if(!parameters.contains(paramName))
            {
                parameters.add(paramName);
            }
        }

        return parameters;
    }

    private void addParametersFromRamlLocation(AttributesPropertyPage parentPage, String selectedRamlLocation)
    {
        // The RAML location is resolved against the project. If no URI comes back, the editor is
        // left untouched.
        String ramlURI = CoreUtils.getURIFromResource(getParentPage().getMuleProject(), selectedRamlLocation);
        if(StringUtils.isBlank(ramlURI))
        {
            return;
        }
        final RamlCache.RamlParseResult parseResult = RamlUtils.getRaml(ramlURI);
        // This returns before clearParameters, so an unreadable or invalid RAML keeps the current
        // rows.
        if(parseResult == null || !parseResult.isValid())
        {
            // The RAML is not ready cannot continue
            return;
        }
        // Clear all the parameters
        clearParameters();

        // We get the path of the resource
        final IFieldEditor pathEditor = parentPage.getEditors().get("path-outbound");
        // From here on every early return leaves the editor empty, because the rows were already
        // cleared above.
        String selectedPath = HttpEditorUtils.getSelectedPath(pathEditor);

        if(StringUtils.isBlank(selectedPath))
        {
            // The path is not ready, cannot continue
            return;
        }

        RamlWrapper raml = parseResult.getRaml();
        // Looks up the RAML resource that matches the selected path. With null, no rows are added.
        ResourceWrapper resource = RamlUtils.getResource(raml, selectedPath);

        if(resource == null)
        {
            // No resource, so no parameters to add
            return;
        }

        // We get the selected method
        IFieldEditor methodEditor = parentPage.getEditors().get("method");
        String selectedMethod = HttpEditorUtils.getSelectedMethod(methodEditor);
        if(StringUtils.isBlank(selectedMethod))
        {
            // If no method is selected cannot continue
            return;
        }
        // Picks the action of the resource for the selected method. With null, the resource does
        // not define that method and the editor stays empty.
        ActionWrapper action = RamlUtils.safelyGetAction(resource, selectedMethod);

        if(action == null)
        {
            // The raml doesn't has a resource for the method xxx with the path, cannot continue
            return;
        }

        // We add the uri parameters
        addUriParameters(resource.getResolvedUriParameters());

        // Now we add the query parameters
        addQueryParams(action.getQueryParameters());

        // And finally headers
        addHeaders(action.getHeaders());
    }

    private void addHeaders(Map<String, ParameterWrapper> headers)
    {
        addParameters(ParameterType.HEADER, headers);
    }

    private void addQueryParams(Map<String, ParameterWrapper> queryParameters)
    {
        addParameters(ParameterType.QUERY_PARAM, queryParameters);
    }

    /**
     * URI parameters come as Optional values. An absent entry still produces a row, with an empty
     * default.
     */
    private void addUriParameters(Map<String, Optional<ParameterWrapper>> params)
    {
        if(params == null || params.isEmpty())
        {
            return;
        }
        for (Map.Entry<String, Optional<ParameterWrapper>> param : params.entrySet())
        {
            String paramName = param.getKey();
            if(!paramExist(ParameterType.URI_PARAM, paramName) )
            {
                // A present wrapper with a null default gives "", and an absent wrapper gives ""
                // through or(). Only the default value is used, never the type.
                String defaultValue = param.getValue().transform(new Function<ParameterWrapper, String>()
                {
                    @Override
                    public String apply(ParameterWrapper input)
                    {
                        // We just give the default name and not the type
                        return input.getDefaultValue() == null ? "" : input.getDefaultValue();
                    }
                }).or(StringUtils.EMPTY);
                createParameterComposite(ParameterType.URI_PARAM, defaultValue, paramName);
            }
        }
    }

    /**
     * Adds one row of the given type for each name not already present with that type. The default
     * value is passed as-is and may be null. A null or empty map adds nothing.
     */
    private void addParameters(ParameterType type, Map<String, ParameterWrapper> params)
    {
        if(params == null || params.isEmpty())
        {
            return;
        }
        for (Map.Entry<String, ParameterWrapper> param : params.entrySet())
        {
            String paramName = param.getKey();
            if(!paramExist(type, paramName) )
            {
                createParameterComposite(type, param.getValue().getDefaultValue(), paramName);
            }
        }
    }

    /**
     * The new composite is loaded with its type, name and default before addParameter registers it
     * with the editor.
     */
    private void createParameterComposite(ParameterType type, String defaultValue, String paramName)
    {
        ParameterComposite parameterComposite = createParameterComposite();
        parameterComposite.loadFrom(type, paramName, defaultValue);
        addParameter(parameterComposite);
    }

    @Override
    protected String getEditorTitle()
    {
        return EDITOR_TITLE;
    }

    @Override
    protected String getEmptyParametersMessage()
    {
        return EMPTY_PARAMETERS_NOTIFICATION;
    }

    @Override
    protected String getAddParameterButtonLabel()
    {
        return ADD_PARAMETER_BUTTON_LABEL;
    }

    @Override
    protected ParameterType[] getParameterCompositeOptions()
    {
        // The choice of types offered for each row comes from requestBuilderValues. The response
        // editor uses a different set.
        return ParameterType.requestBuilderValues();
    }

    @Override
    protected String getDeleteAllConfirmationQuestion()
    {
        return DELETE_ALL_CONFIRMATION_DIALOG_QUESTION;
    }

    @Override
    protected String getDeleteAllConfirmationTitle()
    {
        return DELETE_ALL_CONFIRMATION_DIALOG_TITLE;
    }

}
