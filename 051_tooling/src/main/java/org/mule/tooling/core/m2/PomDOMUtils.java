package org.mule.tooling.core.m2;

import org.apache.commons.lang.StringUtils;
import org.apache.maven.model.Dependency;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PomDOMUtils
{

    /**
     * Returns the pom element with the given name
     * 
     * @param pom
     *            the document of the pom
     * @param name
     *            the name of the element to get
     * @return the element or null if not found
     */
    public static Node getElement(Document pom, String name)
    {
        // Searches every descendant in document order, not just the root's direct children, so a
        // nested element with the same name can be returned ahead of a top-level one.
        NodeList nodes = pom.getElementsByTagName(name);

        if (nodes.getLength() == 0)
            return null;

        return nodes.item(0);
    }

    /**
     * Returns the last child of {@code node} with the given name
     * 
     * @param node
     *            the node who's child is to be returned
     * @param name
     *            the name of the child to look for
     * @return the child element, null if none is found.
     */
    public static Node getChild(Node node, String name)
    {
        // Stays null when nothing matches. Later matches overwrite earlier ones, so the last
        // direct child with this name wins. Grandchildren are never checked.
        Node result = null;

        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            // Text, comment and whitespace nodes have names like "#text" and never match an
            // element name.
            if (name.equals(child.getNodeName()))
                result = child;
        }

        return result;
    }

    /**
     * Returns the first child of {@code node} with the given name
     * 
     * @param node
     *            the node whose first child is expected
     * @param name
     *            the name of the child
     * @return the child with the given {@code name}, null if none is found
     */
    public static Node getFirstChild( final Node node, final String name )
    {
        final NodeList children = node.getChildNodes();
        for( int i = 0; i < children.getLength(); i++ )
        {
            final Node child = children.item( i );
            if( name.equals( child.getNodeName() ) )
            {
                return child;
            }
        }
        return null;
    }

    /**
     * Reuses the last matching child when there are several. Otherwise it appends an empty element
     * at the end of the node's children.
     */
    public static Node getOrCreateChild(Node node, String name)
    {
        Node child = getChild(node, name);
        if (child == null)
        {
            child = appendNewChild(node, name);
        }
        return child;
    }

    /**
     * Returns the XML node for creating a Maven dependency
     * 
     * @param doc
     *            the document of the pom to be created
     * @param dependency
     *            the dependency object to be transformed
     * @return the xml version of the dependency object
     */
    public static Node createDomDependency(Document doc, Dependency dependency)
    {
        // groupId, artifactId and version are always written, in that order, even when their
        // values are null.
        Node depElement = doc.createElement("dependency");

        Node groupIdElement = doc.createElement("groupId");
        groupIdElement.setTextContent(dependency.getGroupId());
        depElement.appendChild(groupIdElement);

        Node artifactIdElement = doc.createElement("artifactId");
        artifactIdElement.setTextContent(dependency.getArtifactId());
        depElement.appendChild(artifactIdElement);

        Node versionElement = doc.createElement("version");
        versionElement.setTextContent(dependency.getVersion());
        depElement.appendChild(versionElement);

        // compile is left implicit. Any other scope, including a null one, gets a scope element.
        if (!MavenDependency.Scope.COMPILE.asString().equals(dependency.getScope()))
        {
            Node scopeElement = doc.createElement("scope");
            scopeElement.setTextContent(dependency.getScope());
            depElement.appendChild(scopeElement);
        }

        if (StringUtils.isNotBlank(dependency.getClassifier()))
        {
            Node classifierElement = doc.createElement("classifier");
            classifierElement.setTextContent(dependency.getClassifier());
            depElement.appendChild(classifierElement);
        }

        // jar is Maven's default packaging type, so it is left out, as is a blank type.
        if (StringUtils.isNotBlank(dependency.getType()) && !dependency.getType().equals("jar"))
        {
            Node typeElement = doc.createElement("type");
            typeElement.setTextContent(dependency.getType());
            depElement.appendChild(typeElement);
        }

        if (StringUtils.isNotBlank(dependency.getSystemPath()))
        {
            Node systemPathElement = doc.createElement("systemPath");
            systemPathElement.setTextContent(dependency.getSystemPath());
            depElement.appendChild(systemPathElement);
        }

        // A false optional flag writes nothing rather than an explicit false.
        if (dependency.isOptional())
        {
            Node optionalElement = doc.createElement("optional");
            optionalElement.setTextContent("true");
            depElement.appendChild(optionalElement);
        }

        return depElement;
    }

    /**
     * Creates an new child for the given node. Ex: Call to {@code
     * appendNewChild(parent, "myElement")} will produce the following xml
     * structure: {@code <parent><myElement/></parent>}
     * 
     * @param parentNode
     *            the parent node. The new child will be added here.
     * @param newChildName
     *            the name of the new element.
     * @return the new child element.
     */
    public static Element appendNewChild(Node parentNode, String newChildName)
    {
        // getOwnerDocument is null when parentNode is itself a Document, so a Document parent
        // fails here. Pass its root element instead.
        Element child = parentNode.getOwnerDocument().createElement(newChildName);
        parentNode.appendChild(child);
        return child;
    }

    /**
     * Creates a new child with content. The result xml tag structure will be:
     * <parentNode><newChildName>newChildTextContent</newChildName></parentNode>
     * 
     * @param parentNode
     *            the parent node. The new child will be added here.
     * @param newChildName
     *            the name of the new element.
     * @param newChildTextContent
     *            the element text content
     * @return the new child element.
     */
    public static Element appendNewChild(Node parentNode, String newChildName, String newChildTextContent)
    {
        Element child = parentNode.getOwnerDocument().createElement(newChildName);
        child.setTextContent(newChildTextContent);
        parentNode.appendChild(child);
        return child;
    }

    /**
     * Returns the last node in {@code nodeList} whose {@code groupId} and
     * {@code artifactId} child nodes match with the given parameters
     * 
     * @param nodeList
     *            the nodes to look up
     * @param groupId
     *            the expected {@code groupId} for the node
     * @param artifactId
     *            the expected {@code artifactId} for the node
     * @return the expected node or {@code null} if not found
     */
    public static Node findElementMatching(NodeList nodeList, String groupId, String artifactId)
    {
        // Each match replaces the previous one, so the last matching node in the list is returned.
        Node result = null;

        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node element = nodeList.item(i);
            NodeList children = element.getChildNodes();

            // Both flags are reset for every candidate node, so a match needs both children within
            // the same node.
            boolean groupIdChecked = false;
            boolean artifactIdChecked = false;

            for (int j = 0; j < children.getLength(); j++)
            {
                Node item = children.item(j);
                if ("groupId".equals(item.getNodeName()))
                {
                    // If a node has several groupId children, the last one decides. A non-null
                    // groupId and artifactId are required once such a child is present.
                    groupIdChecked = groupId.equals(item.getTextContent());
                }
                else if ("artifactId".equals(item.getNodeName()))
                {
                    artifactIdChecked = artifactId.equals(item.getTextContent());
                }
            }

            if (artifactIdChecked && groupIdChecked)
            {
                result = element;
            }
        }

        return result;
    }

    /** Namespace of poms, bound to the prefix "pom" in the XPath expressions of the studio. */
    public static final String POM_NAMESPACE = "http://maven.apache.org/POM/4.0.0";

    /**
     * The first node the XPath expression selects from the context node; null when it selects nothing. The prefix
     * "pom" stands for the pom namespace.
     */
    public static Node evaluate(String xpathExpression, Node context) throws javax.xml.xpath.XPathExpressionException
    {
        javax.xml.xpath.XPath xpath = javax.xml.xpath.XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new javax.xml.namespace.NamespaceContext()
        {
            @Override
            public String getNamespaceURI(String prefix)
            {
                return "pom".equals(prefix) ? POM_NAMESPACE : javax.xml.XMLConstants.NULL_NS_URI;
            }

            @Override
            public String getPrefix(String namespaceURI)
            {
                return POM_NAMESPACE.equals(namespaceURI) ? "pom" : null;
            }

            @Override
            public java.util.Iterator<String> getPrefixes(String namespaceURI)
            {
                return java.util.Collections.singletonList(getPrefix(namespaceURI)).iterator();
            }
        });
        return (Node) xpath.evaluate(xpathExpression, context, javax.xml.xpath.XPathConstants.NODE);
    }

    public static Node find(String xpathExpression, Document pom) throws javax.xml.xpath.XPathExpressionException
    {
        return evaluate(xpathExpression, pom);
    }

    /** Removes the child; nothing happens for a null child. */
    public static void removeChildNode(Node parent, Node child)
    {
        if (child != null)
        {
            parent.removeChild(child);
        }
    }

    public static void appendChild(Node parent, Node child)
    {
        parent.appendChild(child);
    }

    /** The element children with the name, in document order. */
    public static java.util.List<Node> getChildren(Node node, String name)
    {
        java.util.List<Node> result = new java.util.ArrayList<Node>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName()))
            {
                result.add(child);
            }
        }
        return result;
    }

    /** A new element with the name, inserted into the parent right before the reference node. */
    public static Element insertBeforeNode(Node parent, Node reference, String newChildName)
    {
        Element child = parent.getOwnerDocument().createElement(newChildName);
        parent.insertBefore(child, reference);
        return child;
    }
}
