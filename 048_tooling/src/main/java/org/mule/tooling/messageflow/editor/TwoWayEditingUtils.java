/*
 * Regenerates Mule XML from an edited MuleConfiguration model and merges it into the existing
 * text, so unchanged parts keep their original layout. The original XML supplies the
 * schemaLocation value and extra namespaces, which feed the flow-to-Mule transformer. The
 * generated root is copied and its schemaLocation de-duplicated, and both trees are escaped.
 * MergeUtils then combines the old tree, the new tree and the unchanged text into the result.
 */
package org.mule.tooling.messageflow.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.messageflow.FlowToMuleTransformer;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.core.sax.ElementWithLocation;
import org.mule.tooling.core.sax.ElementWithLocation0;
import org.mule.tooling.core.sax.SAXUtils;
import org.mule.tooling.messageflow.editor.merge.MergeUtils;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.Pair;

public class TwoWayEditingUtils {
	/**
	 * Synchronized on the class, so regenerations run one at a time. Without an unchanged root, an
	 * empty-named ElementWithLocation0 serves as the old tree. Otherwise a copy is taken, so
	 * escaping never alters the caller's element.
	 */
	public synchronized static String generateXMLConfiguration(
			String originalMuleConfigurationXML, final MuleConfiguration newConf,
			final IMuleProject muleProject, Element unchangedRoot, String unchangedText)
			throws CoreException {
		Pair<String, List<Namespace>> generateNameSpace = generateNameSpace(originalMuleConfigurationXML);
		String shemaLookup = generateNameSpace.getLeft();
		List<Namespace> ns = generateNameSpace.getRight();

		FlowTransformerContext newContext = transform(newConf, muleProject, ns, shemaLookup);
		Element newRoot = newContext.getDocument().getRootElement();
		String fixUpDocument = fixUpDocument(newRoot, 
							unchangedRoot != null ? unchangedRoot.createCopy() : new ElementWithLocation0(new QName("")),
							unchangedText);
		return fixUpDocument;
	}

	/**
	 * On a parse error the failure is logged and the pair holds a null schema lookup and an empty
	 * namespace list, so generation still goes ahead.
	 */
	private static Pair<String, List<Namespace>> generateNameSpace(String configXml) {
		ArrayList<Namespace> ns = new ArrayList<Namespace>();
		String shemaLookup = null;
		try {
			Document muleDoc = SAXUtils.parseXML(configXml);
			shemaLookup = muleDoc.getDocument().getRootElement()
					.attributeValue(new QName("schemaLocation", IMuleNamespaces.NS_SCHEMA));
			ns.addAll(muleDoc.getRootElement().additionalNamespaces());
		} catch (DocumentException e) {
			MuleCorePlugin.logError("Error while parsing XML configuration", e);
		}
		return new Pair<String, List<Namespace>>(shemaLookup, ns);
	}

	private static FlowTransformerContext transform(MuleConfiguration config,
			final IMuleProject muleProject, List<Namespace> ns,
			String shemaLookup) throws CoreException {
		final ServerDefinition server = muleProject.getServerDefinition();
		FlowToMuleTransformer transformer = new FlowToMuleTransformer();
		final ISchemaLocationLookup schemaLocationlookup = server
				.getSchemaLocationlookup();
		FlowTransformerContext context = transformer.transform(muleProject,
				config, schemaLocationlookup, ns, shemaLookup);
		return context;
	}

	/**
	 * Works on a copy of the new root but escapes oldRoot in place, so a caller passing its own
	 * element sees it changed.
	 */
	public static String fixUpDocument(Element newRoot, Element oldRoot, String unchangedText) {
		Element newRootCopy = newRoot.createCopy();
		List<Attribute> attributes = newRootCopy.attributes();
		Attribute schemaLocation = findSchemaLocation(attributes);
		if (schemaLocation != null) {
			String oldValue = schemaLocation.getValue();
			String newValue = removeDuplicates(oldValue);
			schemaLocation.setValue(newValue);
		}

		SAXUtils.inplaceEscape(oldRoot);
		SAXUtils.inplaceEscape(newRootCopy);
		String text = formCommands(oldRoot, newRootCopy, unchangedText);
		return text;
	}

	private static Attribute findSchemaLocation(List<Attribute> attributes) {
		Attribute schemaLocation = findAttributeByPrefixAndName(attributes,
				"xsi", "schemaLocation");
		return schemaLocation;
	}

	private static Attribute findAttributeByPrefixAndName(
			List<Attribute> attributes, String prefix, String name) {
		for (Attribute a : attributes) {
			if (name.equals(a.getName()) && a.getNamespace() != null
					&& prefix.equals(a.getNamespace().getPrefix()))
				return a;
		}
		return null;
	}

	private static String formCommands(Element oldRoot, Element newRoot, String unchangedText) {
		// Tags the root with ;INDEX 0 so collectNewElements maps it under key 0, and declares the
		// xsi namespace on it.
		newRoot.addAttribute(";INDEX", "0");
		newRoot.addNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		
		// Both trees must be made of ElementWithLocation nodes for these casts to succeed.
		ElementWithLocation newRootWithLocation = (ElementWithLocation) newRoot;
		ElementWithLocation oldRootWithLocation = (ElementWithLocation) oldRoot;
		
		HashMap<Integer, ElementWithLocation> newElements = collectNewElements(newRootWithLocation);
		HashMap<ElementWithLocation, ElementWithLocation> movedElements = MergeUtils.collectMovedElements(oldRootWithLocation, newRootWithLocation);
		
		String text = MergeUtils.mergeElements(oldRootWithLocation, newRootWithLocation, unchangedText, newElements, movedElements);
		return text;
	}

	/**
	 * Maps each element's ;INDEX value to the element. Elements without the attribute are skipped,
	 * and a later element with the same index replaces an earlier one. A non-numeric value makes
	 * parseInt throw NumberFormatException.
	 */
	private static HashMap<Integer, ElementWithLocation> collectNewElements(ElementWithLocation newRoot) {
		ElementWithLocation[] newElements = MergeUtils.collectElements(newRoot);
		HashMap<Integer, ElementWithLocation> result = new HashMap<Integer, ElementWithLocation>();
		for(ElementWithLocation newElement : newElements){
			String index = newElement.attributeValue(";INDEX");
			boolean newElementHasIndex = index != null;
			if(newElementHasIndex){
				int newElementIndex = Integer.parseInt(index);
				result.put(newElementIndex, newElement);
			}
		}
		return result;
	}

	/**
	 * Keeps the first line for each two-token mapping and drops later repeats. Lines that do not
	 * hold exactly two tokens are always kept, and kept lines are written unchanged. For example,
	 * the lines "a x", "b y" and "  a   x" give "a x" and "b y" joined by a newline, because the
	 * third line reduces to the key "a x".
	 */
	private static String removeDuplicates(String schemaLocation) {
		HashSet<String> previousLines = new HashSet<String>();
		String[] lines = schemaLocation.split("\n");
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			String key = evalUniqueSchemaLocationKey(line);
			if (key == null || !previousLines.contains(key)) {
				if (key != null) {
					previousLines.add(key);
				}
				sb.append(line + "\n");
			}
		}
		String result = sb.toString();
		// Drops the newline appended after the last kept line. Math.max keeps the end index at
		// zero when nothing was appended, for instance when split yields no lines.
		return result.substring(0, Math.max(result.length() - 1, 0));
	}

	private static String evalUniqueSchemaLocationKey(String line) {
		String mapping = line.trim();
		// Runs of whitespace are collapsed, so two lines naming the same namespace and location
		// with different spacing produce the same key.
		String splitted[] = mapping.split("\\s+");
		if (splitted.length == 2) {
			return splitted[0] + " " + splitted[1];
		}
		return null;
	}

}
