/*
 * Builds an endpoint definition element from an inbound declaration, an outbound declaration, or
 * both. generate writes the identity and extends attributes, picks a description and marks any
 * missing direction as unsupported. It then collects each side's attribute names so every field
 * can be tagged inbound or outbound. Attribute groups of the inbound side, then the outbound side,
 * are emitted before the General group, and one shared name set keeps each attribute name in a
 * single place.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.xsd;

import com.sun.xml.xsom.XSAttGroupDecl;
import com.sun.xml.xsom.XSAttributeUse;
import com.sun.xml.xsom.XSDeclaration;
import com.sun.xml.xsom.XSElementDecl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class EndboindConfiguration extends AbstractConfiguration
{
    /**
     * Declarations for the two directions. Either may be null, but generate needs at least one to
     * be set.
     */
    protected XSElementDecl inbboundDecl;
    protected XSElementDecl outboundDecl;

    EndboindConfiguration(SchemaContext schemaContext)
    {
        super(schemaContext);
    }

    @Override
    public void generate(Element createElement)
    {
        Document ownerDocument = createElement.getOwnerDocument();
        XSElementDecl inbboundDecl2 = inbboundDecl;
        XSElementDecl declaration = inbboundDecl2;

        Element patternElement = ownerDocument.createElement(determineElementName(declaration));

        createElement.appendChild(patternElement);

        // localId comes from the inbound declaration when present and from the outbound one
        // otherwise, so both being null fails here.
        patternElement.setAttribute("localId", inbboundDecl2 != null ? inbboundDecl2.getName() : outboundDecl.getName());
        patternElement.setAttribute("icon", "FILL-ME");
        patternElement.setAttribute("image", "FILL-ME");
        patternElement.setAttribute("caption", "FILL-ME");

        // Joins the super elements of both types with commas. For types A and B this gives A,B,
        // because the trailing comma is removed before use.
        StringBuilder extendsB = new StringBuilder();
        if (inbboundDecl2 != null)
        {
            extendsB.append(getSuperElement(inbboundDecl2.getType().asComplexType()));
            extendsB.append(',');
        }
        if (outboundDecl != null)
        {
            extendsB.append(getSuperElement(outboundDecl.getType().asComplexType()));
            extendsB.append(',');
        }
        if (extendsB.length() > 0)
            extendsB.deleteCharAt(extendsB.length() - 1);
        if (extendsB.length() > 0)
        {
            patternElement.setAttribute("extends", extendsB.toString());
        }
        if (inbboundDecl2 != null)
        {
            // The local name is recorded only when it differs from the standard inbound-endpoint
            // name; the outbound side follows the same rule.
            if (!inbboundDecl2.getName().equals("inbound-endpoint"))
            {
                patternElement.setAttribute("inboundLocalName", inbboundDecl2.getName());
            }
        }
        if (outboundDecl != null)
        {
            if (!outboundDecl.getName().equals("outbound-endpoint"))
                patternElement.setAttribute("outboundLocalName", outboundDecl.getName());
        }
        // The outbound call runs second, so its description replaces the inbound one when both
        // yield text.
        updateDoc(inbboundDecl2, patternElement);
        updateDoc(outboundDecl, patternElement);

        // add tab for general attributes
        Element categoryElement = ownerDocument.createElement("attribute-category");
        categoryElement.setAttribute("caption", "General");
        categoryElement.setAttribute("description", "General properties");

        Element generalGroupElement = ownerDocument.createElement("group");
        generalGroupElement.setAttribute("caption", "General");
        generalGroupElement.setAttribute("id", "general");
        HashSet<String> inBound = new HashSet<>();
        HashSet<String> outBound = new HashSet<>();
        XSElementDecl outboundDeclaration;
        if (inbboundDecl2 != null)
        {
            Iterator<? extends XSAttributeUse> i = inbboundDecl2.getType().asComplexType().iterateAttributeUses();
            // inBound and outBound hold every attribute name on each side, group members included.
            // An absent side stays an empty set.
            inBound = populateAttr(inbboundDecl2, i);
        }
        else
        {
            patternElement.setAttribute("supportsInbound", "false");
        }

        if ((outboundDeclaration = outboundDecl) != null)
        {
            Iterator<? extends XSAttributeUse> i = outboundDeclaration.getType().asComplexType().iterateAttributeUses();
            outBound = populateAttr(outboundDeclaration, i);
        }
        else
        {
            patternElement.setAttribute("supportsOutbound", "false");
        }

        HashSet<String> ts = new HashSet<String>();
        int count = 0;
        // With only one side present, ts starts with all of that side's names, so addAttributes
        // skips them. With both sides present, ts starts empty and fills as fields are emitted.
        if (outboundDecl == null)
        {
            ts = getAttrNamesSet(inbboundDecl2.getType().asComplexType());
        }
        else
            if (inbboundDecl2 == null)
            {
                ts = getAttrNamesSet(outboundDecl.getType().asComplexType());
            }

        // Groups are emitted before the General group, so a grouped attribute is placed in its
        // group and General receives only the remaining direct attributes. Inbound runs first, so
        // a name shared by both sides lands under the inbound group.
        processDecl(ownerDocument, categoryElement, inBound, outBound, inbboundDecl2, ts);
        processDecl(ownerDocument, categoryElement, inBound, outBound, outboundDecl, ts);

        if (inbboundDecl2 != null)
        {
            count += addAttributes(ownerDocument, generalGroupElement, inbboundDecl2.getType().asComplexType().iterateAttributeUses(), inBound, outBound, true, ts);
        }
        if (outboundDecl != null)
        {
            count += addAttributes(ownerDocument, generalGroupElement, outboundDecl.getType().asComplexType().iterateAttributeUses(), inBound, outBound, true,ts);
        }
        // The General group is attached only if either side emitted at least one attribute into
        // it.
        if (count > 0)
        {
            categoryElement.appendChild(generalGroupElement);
        }
        if (categoryElement.getElementsByTagName("group").getLength() > 0)
        {
            patternElement.appendChild(categoryElement);
        }

    }

    /**
     * Uses the declaration's own annotation when it has non-empty documentation, and otherwise the
     * schema-level annotation through updateDocFromRoot. A null declaration leaves the element
     * unchanged.
     */
    protected void updateDoc(XSElementDecl declaration, Element patternElement)
    {
        if (declaration != null && declaration.getAnnotation() != null)
        {
            String documentation = SchemaContext.getDocumentation(declaration.getSourceDocument(), declaration.getAnnotation().getLocator().getLineNumber());
            if (documentation.length() > 0)
                patternElement.setAttribute("description", documentation);
            else
                updateDocFromRoot(declaration, patternElement);
        }
        else
            updateDocFromRoot(declaration, patternElement);
    }

    /**
     * Emits one group per attribute group of decl, attaching it only when it added a field. A null
     * decl does nothing.
     */
    protected void processDecl(Document ownerDocument, Element categoryElement, HashSet<String> inBound, HashSet<String> outBound, XSElementDecl decl, HashSet<String> ts)
    {
        if (decl != null)
        {
            Iterator<? extends XSAttGroupDecl> iterateAttGroups = decl.getType().asComplexType().iterateAttGroups();
            while (iterateAttGroups.hasNext())
            {
                XSAttGroupDecl group = iterateAttGroups.next();

                Element groupElement = ownerDocument.createElement("group");
                groupElement.setAttribute("caption", SchemaContext.createCaption(group.getName()));
                groupElement.setAttribute("id", group.getName());
                Iterator<? extends XSAttributeUse> iterateAttributeUses = group.iterateAttributeUses();
                int added = addAttributes(ownerDocument, groupElement, iterateAttributeUses, inBound, outBound, true,ts);
                if (added > 0)
                    categoryElement.appendChild(groupElement);
            }

        }
    }

    /**
     * Returns a new set of the declaration's attribute names plus those of its attribute groups.
     * The passed iterator is consumed in the process.
     */
    protected HashSet<String> populateAttr(XSElementDecl declaration, Iterator<? extends XSAttributeUse> attributeUses)
    {
        HashSet<String> inBound = new HashSet<String>();
        populateAttrNames(attributeUses, inBound);

        Collection<? extends XSAttGroupDecl> attGroups = declaration.getType().asComplexType().getAttGroups();

        for (XSAttGroupDecl group : attGroups)
        {
            Iterator<? extends XSAttributeUse> iterateAttributeUses = group.iterateAttributeUses();
            populateAttrNames(iterateAttributeUses, inBound);
        }
        return inBound;
    }

    protected void populateAttrNames(Iterator<? extends XSAttributeUse> attributeUses, HashSet<String> inBound)
    {
        while (attributeUses.hasNext())
        {
            XSAttributeUse next = attributeUses.next();
            String attributeName = next.getDecl().getName();
            inBound.add(attributeName);
        }
    }

    private String determineElementName(XSDeclaration declaration)
    {
        // Every declaration yields the same element name, endpoint.
        return "endpoint";
    }
}
