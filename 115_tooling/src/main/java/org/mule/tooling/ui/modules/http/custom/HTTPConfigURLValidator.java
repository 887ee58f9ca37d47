/*
 * Checks that an HTTP request element either references a request configuration or carries a URL,
 * and that a path accompanies a reference. validateComponent judges the raw XML attributes.
 * validateComponentGUI reads the same values from the property page editors and writes a resolved
 * URL into the HttpCustomDesc label. It resolves that URL through findURLInConfig, which finds the
 * named http:request-config global, and buildUrlFromGlobal, which assembles the URL from that
 * global's request-connection child.
 */
package org.mule.tooling.ui.modules.http.custom;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.MessageBuilder;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.GlobalRefEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.StringFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.IComponentValidator;

public class HTTPConfigURLValidator implements IComponentValidator {

	/**
	 * Also returned by findURLInConfig as a failure marker; validateComponentGUI detects it by
	 * exact string equality, so this text is both label content and error message.
	 */
	private static final String ERROR_NO_HOST_VALUE = "No host value provided";
	public static final String ERROR_URL_CONFIG = "You need to create an HTTP Request configuration or configure an URL";
	public static final String ERROR_PATH_REQUIRED = "Attribute 'path' is required if 'url' is not set";
	public static final String CONFIG_REF_ATTR = "config-ref";
	public static final String URL_ATTR = "url";
	public static final String PATH_ATTR = "path";
	private static final String HTTP_CONFIG_TYPE = "http:request-config";

	@Override
    public Message validateComponent(DomainEditingModelObject node) {
        String urlValue = "";
        String configrefValue = "";
        String pathValue = "";

        // An attribute that is missing keeps the empty string, so absence and a blank value are
        // treated alike.
        IDocumentAttributeNode[] attributesArray = node.getNodeAttributes();
        for (IDocumentAttributeNode attribute : attributesArray) {
            if (URL_ATTR.equals(attribute.getAttributeName())) {
                urlValue = attribute.getAttributeValue();
            }
            if (PATH_ATTR.equals(attribute.getAttributeName())) {
                pathValue = attribute.getAttributeValue();
            }

            if (CONFIG_REF_ATTR.equals(attribute.getAttributeName())) {
                configrefValue = attribute.getAttributeValue();
            }
        }

        // Example: config-ref="cfg" with no url and no path gives the path error. No config-ref
        // and no url gives the URL-or-config error even when a path is set. Any other combination
        // passes.
        if (StringUtils.isNotBlank(configrefValue) && StringUtils.isBlank(urlValue)
            && StringUtils.isBlank(pathValue)) {
            return MessageBuilder.newErrorMessage(ERROR_PATH_REQUIRED).build();
        } else if (!StringUtils.isNotBlank(configrefValue) && !StringUtils.isNotBlank(urlValue)) {
            return MessageBuilder.newErrorMessage(ERROR_URL_CONFIG).build();
        }
        return ValidationConstants.MESSAGE_OK;
    }
    
    /**
     * The path-required error set first can be replaced later, either by a failed configuration
     * lookup or by the missing-URL-and-reference error, so only the last applicable error is
     * returned.
     */
    @Override
    public Message validateComponentGUI(IMessageFlowNode node,List<IFieldEditor> editors) {

        HttpCustomDesc customDescEditor = null;
        GlobalRefEditor globalRefEditor = null;
        String urlFieldValue = "";
        String globalUrlValue = "";
        String globalRefValue = "";
        String pathValue = "";
        Message message = ValidationConstants.MESSAGE_OK;

        //Retrieving editors values
        for (IFieldEditor editor : editors) {

            // Editors are told apart by type; string editors are further matched by their helper
            // id, and any other editor is ignored.
            if(editor instanceof HttpCustomDesc) {
                customDescEditor = (HttpCustomDesc) editor;
            } else if(editor instanceof GlobalRefEditor) {
                globalRefEditor = (GlobalRefEditor) editor;
                globalRefValue = globalRefEditor.getValue();
            } else if(editor instanceof StringFieldEditor) {
                StringFieldEditor stringFieldEditor = (StringFieldEditor) editor;

                if (URL_ATTR.equals(stringFieldEditor.getHelper().getId())){
                    urlFieldValue = stringFieldEditor.getValue();
                }

                if (PATH_ATTR.equals(stringFieldEditor.getHelper().getId())){
                    pathValue = stringFieldEditor.getValue();
                }
            }
        }

        if (StringUtils.isBlank(urlFieldValue) && StringUtils.isBlank(pathValue)) {
            message = MessageBuilder.newErrorMessage(ERROR_PATH_REQUIRED).build();
        }

        // The lookup runs whether or not a reference is selected, but its result is only used in
        // the branch where globalRefValue is non-blank.
        globalUrlValue = findURLInConfig(globalRefEditor, pathValue);

        if (StringUtils.isNotBlank(globalRefValue)) {
            updateLabel(customDescEditor, globalUrlValue);

            // A resolved URL is told apart from a lookup failure only by equality with the two
            // error strings.
            if (globalUrlValue.equals(ERROR_NO_HOST_VALUE) || globalUrlValue.equals(ERROR_URL_CONFIG)) {
                message = MessageBuilder.newErrorMessage(globalUrlValue).build();
            }
        } else if (StringUtils.isNotBlank(urlFieldValue)) {
            updateLabel(customDescEditor, urlFieldValue);
        } else {
            updateLabel(customDescEditor, ERROR_URL_CONFIG);
            message = MessageBuilder.newErrorMessage(ERROR_URL_CONFIG).build();
        }

        return message;
    }

    /**
     * The description editor may be absent from the page or already disposed; in either case the
     * label is left untouched.
     */
    private void updateLabel(HttpCustomDesc editor, String description) {
        if (editor != null && !editor.isDisposed()){
            editor.setDescription(description);
        }
    }

	private String findURLInConfig(GlobalRefEditor editor, String path) {
		return findURLInConfig(editor.getContext(), editor.getValue(), path);

	}

	private String findURLInConfig(AttributeContext context, String selected,
			String path) {
		String httpDesc = "";
		List<IMessageFlowEntity> actualGlobals = GlobalRefEditor
				.getActualGlobals(context);
		for (IMessageFlowEntity entry : actualGlobals) {
			IElementWrapper candidate = entry.getElement();
			// Only http:request-config globals count, and the first one whose name equals the
			// selected reference decides the result; with no match the URL-or-config error text is
			// returned.
			if (candidate.getTagName().equals(HTTP_CONFIG_TYPE)) {
				IAttributeWrapper basePathAttr = candidate
						.getAttribute("basePath");
				if (candidate.getAttribute("name")
						.getText().equals(selected)) {
					INodeListWrapper<IElementWrapper> children = candidate
							.getChildElements();
					// Becomes the result when the matching configuration has no request-connection
					// child.
					httpDesc = ERROR_NO_HOST_VALUE;
					for (IElementWrapper child : children) {
						if (child.getName().equals("request-connection")) {
							return buildUrlFromGlobal(basePathAttr, child, path);
						}
					}
					return httpDesc;
				}
			}
		}
		return ERROR_URL_CONFIG;
	}

	private String buildUrlFromGlobal(IAttributeWrapper basePathAttr,
			IElementWrapper element, String path) {
		IAttributeWrapper hostAttr = element.getAttribute("host");
		IAttributeWrapper portAttr = element.getAttribute("port");
		IAttributeWrapper protocolAttr = element.getAttribute("protocol");
		StringBuilder descBuilder = new StringBuilder();
		if (protocolAttr == null) {
			descBuilder.append("http://");
		} else {
			descBuilder.append(protocolAttr.getText() + "://");
		}
		if (hostAttr != null) {
			descBuilder.append(hostAttr.getText());
		} else {
			descBuilder.append("localhost");
		}
		if (portAttr != null) {
			final String port = portAttr.getText();
			if (!port.equals("-1") && !port.equals("80")
					&& !port.equals("443")) {
				descBuilder.append(":").append(port);
			}
		}
		if (basePathAttr != null && !basePathAttr.getText().equals("/")) {
			descBuilder.append(basePathAttr.getText());
		}
		// The path is appended verbatim, so an empty path leaves the URL ending at the host, port
		// or base path.
		descBuilder.append(path);
		return descBuilder.toString();
	}
}
