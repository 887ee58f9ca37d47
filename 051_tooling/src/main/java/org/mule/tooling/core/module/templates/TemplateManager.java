/*
 * Expands custom template elements in a DOM document into the XML they define, using definitions
 * loaded once from plugin extension contributions. process loads the definitions, then walks the
 * document depth-first, and processTemplate expands any element whose node name matches a
 * definition name. Expansion collects argument values from the element's attributes or from
 * defaults. It fills {name} placeholders and if/unless blocks in copies of the definition's
 * defines and tag sections through processVars. The defines content is appended to the root
 * element, and the tag content takes the place of the template element. A set shared across one
 * process call keeps defines content from being added twice for the same template name and
 * localName.
 */
package org.mule.tooling.core.module.templates;

import java.io.InputStream;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.xml.XmlFactoryUtils;
import org.osgi.framework.Bundle;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TemplateManager {

  /**
   * Extension point id under which plugins contribute template files through a path attribute.
   */
  private static final String EXT_POINT_TEMPLATE = "org.mule.tooling.core.template";

  /**
   * Template definitions keyed by the root element's name attribute; null until initDefinitions
   * first runs, after which it stays filled for the life of the class.
   */
  static HashMap<String, TemplateDefinition> definitions;
  /**
   * Parser shared by the contributed files, created on the first parse and then reused.
   */
  private static DocumentBuilder documentBuilder;

  /**
   * Parsed form of one template file: the root's name, the arguments with their defaults in
   * parallel arrays, the first defines element and the first tag element.
   */
  static class TemplateDefinition {

    /**
     * variables[i] is the id of the i-th argument element and defaults[i] is its defaultValue; a
     * missing attribute reads as an empty string from getAttribute.
     */
    protected String[] variables;
    protected String[] defaults;
    protected Element declarations;
    protected Element node;
    protected String name;
    private boolean isDeclarationMultiple;

    public TemplateDefinition(Document templateDocument) {

      // getElementsByTagName searches every descendant in document order, so nested argument
      // elements are counted too.
      NodeList variablesList = templateDocument.getDocumentElement().getElementsByTagName("argument");
      Element templateNode = templateDocument.getDocumentElement();

      name = templateNode.getAttribute("name");

      int len = variablesList.getLength();
      variables = new String[len];
      defaults = new String[len];
      for (int i = 0; i < len; i++) {
        Element n = (Element) variablesList.item(i);
        String id = n.getAttribute("id");
        String df = n.getAttribute("defaultValue");
        variables[i] = id;
        defaults[i] = df;

      }
      // Runs after both arrays are filled because it rewrites an entry of defaults.
      postProcessVariables();

      NodeList tagNodes = templateDocument.getDocumentElement().getElementsByTagName("tag");
      NodeList declarationNodes = templateDocument.getDocumentElement().getElementsByTagName("defines");


      // Only the first defines element is used; multiple="true", in any letter case, lets its
      // content be added once per template element rather than once per name and localName.
      if (declarationNodes.getLength() > 0) {
        declarations = (Element) declarationNodes.item(0);
        //Check multiple definitions
        String requireMultipleDefinitions = declarations.getAttribute("multiple");
        isDeclarationMultiple = "true".equalsIgnoreCase(requireMultipleDefinitions);
      }

      // Without a tag element, node stays null and the template element is left in place during
      // expansion.
      if (tagNodes.getLength() > 0)
        node = (Element) tagNodes.item(0);
    }


    /**
     * When the arguments include both defaultValue and noneLabel, the noneLabel default is forced
     * to Default; the loop stops as soon as both indexes are found.
     */
    private void postProcessVariables() {
      int defaultTagIndex = -1;
      int noneLabelIndex = -1;

      for (int i = 0; i < variables.length && (defaultTagIndex == -1 || noneLabelIndex == -1); i++) {
        if ("defaultValue".equals(variables[i]))
          defaultTagIndex = i;
        else if ("noneLabel".equals(variables[i]))
          noneLabelIndex = i;
      }

      if (defaultTagIndex != -1 && noneLabelIndex != -1)
        defaults[noneLabelIndex] = "Default";
    }
  }


  /**
   * Changes doc in place and returns the same instance; the declaration set is new for each call,
   * so deduplication does not carry over between documents.
   */
  public static Document process(Document doc) {
    initDefinitions();
    Element docEl = doc.getDocumentElement();

    process(docEl, new HashSet<>());

    return doc;
  }

  /**
   * Visits the element children of doc, expands those named after a definition, and recurses into
   * each element child with the same declaration set.
   */
  private static void process(Element doc, HashSet<String> globalDeclarations) {
    NodeList list = doc.getChildNodes();

    for (int i = 0; i < list.getLength(); i++) {
      Node item = list.item(i);
      if (item instanceof Element) {
        Element el = (Element) item;
        if (definitions.containsKey(el.getNodeName())) {
          processTemplate((Element) item, doc, definitions.get(el.getNodeName()), globalDeclarations);
        }
        process((Element) item, globalDeclarations);
      }

    }
  }

  /**
   * e is the template element, doc is its parent and def is the matching definition. tempId
   * becomes the definition name followed by the localName attribute, so name config with
   * localName="db" gives configdb; this is the key checked against globalDeclarations.
   */
  private static void processTemplate(Element e, Element doc, TemplateDefinition def,
                                      HashSet<String> globalDeclarations) {

    HashMap<String, String> vars = new HashMap<String, String>();

    int i = 0;

    String tempId = def.name;

    for (String var : def.variables) {
      String localTempId;
      String attr = e.getAttribute(var);

      if (var.equals("localName")) {
        tempId += attr;
      }

      if (var.equals("defaultValue")) {
        localTempId = tempId + attr;
      } else {
        localTempId = tempId;
      }


      // A non-empty attribute wins. An empty or absent one falls back to the default at the same
      // index, and a default of $inherit is replaced by the url attribute of the owner document's
      // root element.
      if (attr.length() > 0)
        vars.put(var, attr);
      else {
        String defaultV = def.defaults[i];
        if (defaultV.equals("$inherit")) {
          String inherit = e.getOwnerDocument().getDocumentElement().getAttribute("url");
          vars.put(var, inherit);
        } else {
          vars.put(var, defaultV);
        }
      }
      // Keeps the index into defaults aligned with the variable being read.
      i++;
    }


    if (def.declarations != null) {
      // The definition's element belongs to the template file's document, so a deep copy is
      // adopted into the target document before it can be appended there; copying also leaves the
      // shared definition unchanged for later expansions.
      Node copyDefinitions = def.declarations.cloneNode(true);
      Element elemCopyDef = (Element) doc.getOwnerDocument().adoptNode(copyDefinitions);
      processVars(elemCopyDef, vars);


      //Add definitions only if multiple or hasn't been added by another equal config
      if (def.isDeclarationMultiple || !globalDeclarations.contains(tempId)) {
        // Recording tempId here makes a later template element with the same name and localName
        // skip this block, unless the definition is multiple.
        globalDeclarations.add(tempId);

        NodeList mtops = elemCopyDef.getChildNodes();

        for (int j = 0; j < mtops.getLength(); j++) {
          Node n = mtops.item(j);
          if (n instanceof Element) {
            // Appending moves the element out of the copy and puts it at the end of the root
            // element.
            doc.getOwnerDocument().getDocumentElement().appendChild(n);
          }
        }
      }
    }

    // The tag copy is filled with the same argument values as the defines copy.
    if (def.node != null) {
      Node copiedNode = def.node.cloneNode(true);
      Element elemCopyNode = (Element) doc.getOwnerDocument().adoptNode(copiedNode);

      processVars(elemCopyNode, vars);

      NodeList defNodes = elemCopyNode.getChildNodes();

      for (int j = 0; j < defNodes.getLength(); j++) {
        Node n = defNodes.item(j);
        if (n instanceof Element) {
          // Each element reached is moved in front of the template element, so the expansion keeps
          // that element's position among its siblings.
          e.getParentNode().insertBefore(n, e);
        }
      }

      // The template element is dropped once its replacement content is in place.
      e.getParentNode().removeChild(e);
    }
  }


  /**
   * Fills placeholders in the attributes of elemCopyNode and then, recursively, in those of its
   * element descendants; text content is not touched. It also decides each if and unless child and
   * either unwraps it or removes it.
   */
  private static void processVars(Element elemCopyNode, Map<String, String> vars) {
    NamedNodeMap attributes = elemCopyNode.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Attr a = (Attr) attributes.item(i);
      String firstValue = a.getValue();
      int init = -1;
      StringBuilder result = new StringBuilder();

      // Copies the characters outside braces and replaces each {key} with its value; a second {
      // before a } restarts the key. With host=a and port=8, "{host}:{port}" becomes "a:8".
      for (int u = 0; u < firstValue.length(); u++) {
        char ch = firstValue.charAt(u);
        if (ch == '{') {
          init = u;
        } else if (ch == '}') {
          String key = firstValue.substring(init + 1, u);
          result.append(resolve(key, vars));
          init = -1;
        } else if (init == -1) {
          result.append(ch);
        }
      }

      a.setValue(result.toString());
    }


    NodeList cNodes = elemCopyNode.getChildNodes();
    List<Map.Entry<Element, Element>> replaceNodes = new ArrayList<Map.Entry<Element, Element>>();
    List<Element> removeNodes = new ArrayList<Element>();

    for (int i = 0; i < cNodes.getLength(); i++) {
      Node node = cNodes.item(i);

      if (node instanceof Element) {
        Element e = (Element) node;

        String tagName = e.getTagName();

        // The condition is either an argument name whose value is parsed as a boolean, where only
        // "true" in any case counts, or, when that is blank, a TemplateConditionEvaluator class
        // built through its no-arg constructor and given the argument map.
        if (tagName.equals("if") || tagName.equals("unless")) {

          String varName = e.getAttribute("condition");
          String value = null;
          boolean condResult = false;

          if (!StringUtils.isBlank(varName)) {
            value = vars.get(varName);
            condResult = Boolean.parseBoolean(value);
          } else {
            try {
              value = e.getAttribute("conditionClass");
              TemplateConditionEvaluator evaluator = (TemplateConditionEvaluator) Class.forName(value).newInstance();
              condResult = evaluator.evaluate(vars);
            } catch (ClassCastException cce) {
              throw new RuntimeException("ERROR:: conditionClass (" + value + ") should implement TemplateConditionEvaluator",
                                         cce);
            } catch (Exception ex) {
              MuleCorePlugin.logError("There were an error parsing template", ex);
            }
          }

          // The block's first element child is its content; leading text and comment nodes are
          // skipped.
          Node contentNode = e.getChildNodes().item(0);

          while (!(contentNode instanceof Element)) {
            contentNode = contentNode.getNextSibling();
          }

          Element nodeWithContent = (Element) contentNode;

          // The content is filled before the decision, so a block that is kept is already expanded
          // when it replaces its wrapper.
          processVars(nodeWithContent, vars);
          // value is null only when the named argument is missing from vars; the block then falls
          // through, is processed like any other element and stays in place.
          if (value != null) {
            boolean isUnless = tagName.equals("unless");
            // XOR inverts the result for unless: if with true keeps the content, unless with true
            // removes the block, and unless with false keeps it.
            condResult = isUnless ^ condResult;
            if (condResult) {
              replaceNodes.add(new AbstractMap.SimpleEntry(e, nodeWithContent));
            } else {
              removeNodes.add(e);
            }
            continue;
          }
        }
        processVars((Element) node, vars);
      }
    }

    // Removals and replacements wait until the loop ends, because cNodes is a live list and
    // changing the children during iteration would shift its indexes.
    for (Element e : removeNodes) {
      elemCopyNode.removeChild(e);
    }

    for (Map.Entry<Element, Element> e : replaceNodes) {
      // replaceChild moves the content element out of its wrapper and into the wrapper's place.
      elemCopyNode.replaceChild(e.getValue(), e.getKey());
    }
  }

  private static Object resolve(String key, Map<String, String> vars) {
    return vars.get(key);
  }


  /**
   * Loads definitions only on the first call. Each contribution's path is resolved inside its
   * contributing bundle, parsed, and stored under the root's name attribute, so a later file with
   * the same name replaces an earlier one. A missing resource throws IllegalArgumentException, and
   * any read or parse failure is rethrown wrapped in IllegalStateException.
   */
  private static void initDefinitions() {
    if (definitions == null) {
      definitions = new HashMap<>();

      IExtensionRegistry registry = Platform.getExtensionRegistry();
      IConfigurationElement[] config = registry.getConfigurationElementsFor(EXT_POINT_TEMPLATE);

      for (IConfigurationElement e : config) {
        String p = e.getAttribute("path");
        final String contributorName = e.getContributor().getName();
        Bundle bundle = Platform.getBundle(contributorName);
        URL resource = bundle.getResource(p);
        if (resource == null) {
          throw new IllegalArgumentException("can not find resource with path:" + p + " in bundle " + bundle);
        }

        try {
          try (InputStream s = resource.openStream()) {
            if (documentBuilder == null) {
              documentBuilder = XmlFactoryUtils.createSecureDocumentBuilder();
            }
            Document d = documentBuilder.parse(s);
            Element docEl = d.getDocumentElement();
            String name = docEl.getAttribute("name");
            definitions.put(name, new TemplateDefinition(d));
          }
        } catch (Exception e1) {
          throw new IllegalStateException(e1);
        }
      }
    }


  }

}
