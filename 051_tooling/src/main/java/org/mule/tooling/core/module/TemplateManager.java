/*
 * Expands template elements in an XML flow document, using template definitions contributed
 * through an Eclipse extension point. On the first call, definitions are loaded into a static map
 * keyed by each template's name attribute. The document is then walked depth-first. Each element
 * whose node name matches a template is replaced by the template's tag content, with {argument}
 * placeholders filled from the element's attributes or from defaults, and the template's defines
 * content is appended to the document root once per template id. The document is changed in place
 * and returned.
 */
package org.mule.tooling.core.module;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TemplateManager {

	private static final String EXT_POINT_TEMPLATE = "org.mule.tooling.core.template";
	/**
	 * Keyed by each template's root name attribute; null until initDefinitions first runs.
	 */
	static HashMap<String, TemplateDefinition> definitions;
	/**
	 * Built when the first template is parsed, with external general and parameter entities turned
	 * off, then reused for every later parse.
	 */
	private static DocumentBuilder documentBuilder;

	/**
	 * Parallel arrays hold argument ids and default values in document order; declarations is the
	 * first defines element and node the first tag element at any depth, each null if absent.
	 */
	static class TemplateDefinition {
		protected String[] variables;
		protected String[] defaults;
		protected Element declarations;
		protected Element node;
		protected String name;

		public TemplateDefinition(Document template) {
			NodeList argNodes = template.getDocumentElement()
					.getElementsByTagName("argument");
			Element el = template.getDocumentElement();
			name = el.getAttribute("name");
			NodeList topElements = template.getDocumentElement()
					.getElementsByTagName("tag");
			NodeList defines = template.getDocumentElement()
					.getElementsByTagName("defines");
			int length = argNodes.getLength();
			variables = new String[length];
			defaults = new String[length];
			// DOM getAttribute returns an empty string for a missing attribute, so an argument
			// without defaultValue gets an empty default, not null.
			for (int i = 0; i < length; i++) {
				Element argumentEl = (Element) argNodes.item(i);
				String variable = argumentEl.getAttribute("id");
				String defaultValue = argumentEl.getAttribute("defaultValue");
				variables[i] = variable;
				defaults[i] = defaultValue;
			}
			if (defines.getLength() > 0) {
				declarations = (Element) defines.item(0);
			}
			if (topElements.getLength() > 0) {
				node = (Element) topElements.item(0);
			}

		}
	}

	public static Document process(Document flow) {
		// One declarations set spans the whole walk, so each template id's declarations are added
		// at most once per document.
		initDefinitions();
		Element flowEl = flow.getDocumentElement();
		process(flowEl, new ArrayList<Element>(), new HashSet<String>());
		return flow;
	}

	private static void process(Element topEl,
			ArrayList<Element> parentTemplates, HashSet<String> declarations) {
		NodeList nodes = topEl.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element) {
				Element el = (Element) node;
				// Matching uses the full node name, including any namespace prefix.
				if (definitions.containsKey(el.getNodeName())) {
					processTemplate(el, topEl, parentTemplates,
							definitions.get(el.getNodeName()), declarations);
				}
				process(el, parentTemplates, declarations);
			}
		}
	}

	private static void processTemplate(Element e, Element topEl,
			ArrayList<Element> alreadyProcessedTemplates,
			TemplateDefinition tempate, HashSet<String> declarations) {
		HashMap<String, String> arguments = new HashMap<String, String>();
		int index = 0;
		// tid names the declaration set: template name plus the element's own localName attribute,
		// taken before any default applies, so name "x" with localName "a" gives "xa" and each
		// localName gets its own declarations.
		String tid = tempate.name;
		for (String variable : tempate.variables) {
			String value = e.getAttribute(variable);
			if(variable.equals("localName")) {
				tid+=value;
			}
			// An empty attribute counts as absent and falls back to the default at the same index;
			// a default of $inherit takes the document root's url attribute instead.
			if (value.length() > 0) {
				arguments.put(variable, value);
			} else {
				value = tempate.defaults[index];
				if (value.equals("$inherit")) {
					value = e.getOwnerDocument().getDocumentElement()
							.getAttribute("url");
					arguments.put(variable, value);
				} else {
					arguments.put(variable, value);
				}
			}
			index++;
		}

		if (tempate.declarations != null) {
			// Cloning and adopting into the flow document leaves the shared definition untouched
			// for later expansions; placeholders are filled even when the declarations are then
			// skipped as already added.
			Element declToProcess = (Element) tempate.declarations
					.cloneNode(true);
			declToProcess = (Element) topEl.getOwnerDocument().adoptNode(
					declToProcess);
			processVars(declToProcess, arguments);

			if (!declarations.contains(tid)) {
				declarations.add(tid);
				NodeList nodes = declToProcess.getChildNodes();
				for (int i = 0; i < nodes.getLength(); i++) {
					Node item = nodes.item(i);
					if(item instanceof Element) {
						// Declarations go at the end of the document root, not under topEl, and
						// only element children are copied.
						topEl.getOwnerDocument().getDocumentElement(). appendChild(item);
					}
				}
			}
		}

		// Without a tag element, the template element stays where it is.
		if (tempate.node != null) {
			Element xmlToProcess = (Element) tempate.node.cloneNode(true);
			xmlToProcess = (Element) topEl.getOwnerDocument().adoptNode(
					xmlToProcess);
			processVars(xmlToProcess, arguments);
			NodeList nodes = xmlToProcess.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node item = nodes.item(i);
				if(item instanceof Element) {
					// Element children of the tag are placed before the template element, which is
					// removed afterwards; non-element children are not copied.
					e.getParentNode().insertBefore(item,e);
				}
			}
			e.getParentNode().removeChild(e);
		}
	}

	// Replaces every "{name}" placeholder in attribute values with the argument value
	private static void processVars(Element currentChild,
			Map<String, String> arguments) {
		NamedNodeMap attributes = currentChild.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attr = (Attr) attributes.item(i);
			String value = attr.getValue();
			StringBuilder newValue = new StringBuilder();
			// currentStart is -1 outside braces; characters inside braces are skipped and the name
			// is resolved at the closing brace, so "q{id}x" with id=7 becomes "q7x", while an
			// unknown name appends "null" because StringBuilder appends a null Object as "null".
			int currentStart = -1;
			for (int j = 0; j < value.length(); j++) {
				char ch = value.charAt(j);
				if (ch == '{') {
					currentStart = j;
				} else if (ch == '}') {
					String argumentName = value.substring(currentStart+1, j);
					newValue.append(resolve(argumentName,arguments));
					currentStart = -1;
				} else if (currentStart == -1) {
					newValue.append(ch);
				}
			}
			attr.setValue(newValue.toString());
		}
		// Recursion reaches nested elements; text content is never substituted, only attribute
		// values.
		NodeList children = currentChild.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node item = children.item(i);
			if (item instanceof Element) {
				processVars((Element) item, arguments);
			}
		}

	}

	private static Object resolve(String value,
			Map<String, String> arguments) {
		return arguments.get(value);
	}

	private static void initDefinitions() {
		// Loading runs only while definitions is null, so contributions are read once and never
		// reloaded.
		if (definitions == null) {
			definitions = new HashMap<String, TemplateDefinition>();
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement[] templateCore = registry
					.getConfigurationElementsFor(EXT_POINT_TEMPLATE);
			for (IConfigurationElement e : templateCore) {
				// Each contribution names a resource path inside its contributing bundle; a path
				// the bundle cannot resolve raises IllegalArgumentException.
				String path = e.getAttribute("path");
				String bundle = e.getContributor().getName();
				Bundle moduleBundle = Platform.getBundle(bundle);
				URL url = moduleBundle.getResource(path);
				if (url != null) {
					try {
						InputStream openStream = url.openStream();
						if (documentBuilder == null) {
							DocumentBuilderFactory factory = DocumentBuilderFactory
									.newInstance();
							factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							documentBuilder = factory.newDocumentBuilder();
						}
						Document parsedDocument = documentBuilder
								.parse(openStream);
						Element documentElement = parsedDocument
								.getDocumentElement();
						// The key is the root name attribute, the element name that process
						// matches; a later template with the same name replaces an earlier one.
						String nodeName = documentElement.getAttribute("name");
						definitions.put(nodeName, new TemplateDefinition(
								parsedDocument));
						openStream.close();
					} catch (Exception ex) {
						// Any I/O, parser-setup or parse failure is rethrown unchecked as
						// IllegalStateException wrapping the cause.
						throw new IllegalStateException(ex);
					}

				} else {
					throw new IllegalArgumentException(
							"can not find resource with path:" + path
									+ " in bundle " + moduleBundle);
				}
			}
		}
	}

}
