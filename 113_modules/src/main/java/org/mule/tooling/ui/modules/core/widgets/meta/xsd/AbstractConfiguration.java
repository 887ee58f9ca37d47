/*
 * Base for turning XSOM schema declarations into DOM elements that describe editor fields.
 * addAttributes walks a set of attribute uses and emits one field element per attribute name,
 * carrying type, caption, description, default and range hints, enum options and an
 * inbound/outbound mode. The caller passes in a shared name set, which keeps each name to a single
 * place across all groups built for one element. addAttributesForType builds a General category
 * for a complex type while skipping names its base type declares. Subclasses implement generate
 * and build on these helpers.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.xsd;

import com.sun.xml.xsom.XSAnnotation;
import com.sun.xml.xsom.XSAttGroupDecl;
import com.sun.xml.xsom.XSAttributeDecl;
import com.sun.xml.xsom.XSAttributeUse;
import com.sun.xml.xsom.XSComplexType;
import com.sun.xml.xsom.XSDeclaration;
import com.sun.xml.xsom.XSFacet;
import com.sun.xml.xsom.XSRestrictionSimpleType;
import com.sun.xml.xsom.XSSimpleType;
import com.sun.xml.xsom.XmlString;
import com.sun.xml.xsom.parser.SchemaDocument;

import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

abstract class AbstractConfiguration
{

    /**
     * Schema context supplied by the subclass and kept for it. The helpers in this class call only
     * SchemaContext's static methods.
     */
    protected final SchemaContext context;

    AbstractConfiguration(SchemaContext schemaContext)
    {
        this.context = schemaContext;
    }

    /**
     * Subclasses append their generated definition as a child of the given element.
     */
    public abstract void generate(Element createElement);

    /**
     * Returns how many attributes were newly emitted into groupElement. iterated is both read and
     * written: a name already in it is skipped, and every emitted name is added, so across calls
     * sharing the set the first group to meet a name keeps it. inBound and outBound may both be
     * null to leave out modes; if inBound is given, outBound must be given too.
     */
    protected int addAttributes(Document ownerDocument, Element groupElement, Iterator<? extends XSAttributeUse> iterateAttributeUses, HashSet<String> inBound,
            HashSet<String> outBound, boolean includeMode, HashSet<String> iterated)
    {
        int count = 0;
        while (iterateAttributeUses.hasNext())
        {
            XSAttributeUse next = iterateAttributeUses.next();
            XSAttributeDecl decl = next.getDecl();
            XSAnnotation annotation = decl.getAnnotation();
            String name = decl.getName();
            if (iterated.contains(name))
            {
                continue;
            }
            count++;
            iterated.add(name);
            XSSimpleType type = decl.getType();
            boolean required = next.isRequired();
            // The tag is chosen from the simple type. Only the tag enum gets option children
            // further down.
            String fieldElementName = SchemaContext.getFieldElementName(type);
            Element fieldElement = ownerDocument.createElement(fieldElementName);

            if (required)
                fieldElement.setAttribute("required", "true");
            // Range hints apply to the named port type and to any name containing timeout or
            // poolsize, in any case. Each block sets all four values, so a later match overwrites
            // an earlier one: a port-typed attribute named portTimeout ends with the timeout
            // values.
            if (type != null && !type.isAnonymous() && type.getName().equals("substitutablePortNumber"))
            {
                fieldElement.setAttribute("defaultValue", "80");
                fieldElement.setAttribute("min", "0");
                fieldElement.setAttribute("max", "65535");
                fieldElement.setAttribute("step", "1");
            }
            if (name.toLowerCase().contains("timeout"))
            {
                fieldElement.setAttribute("defaultValue", "10000");
                fieldElement.setAttribute("min", "0");
                fieldElement.setAttribute("max", "1000000");
                fieldElement.setAttribute("step", "1000");
            }
            if (name.toLowerCase().contains("poolsize"))
            {
                fieldElement.setAttribute("defaultValue", "10");
                fieldElement.setAttribute("min", "0");
                fieldElement.setAttribute("max", "1000");
                fieldElement.setAttribute("step", "1");
            }

            fieldElement.setAttribute("xsdType", type.getName());
            String documentation = "";
            if (annotation != null)
            {
                // The documentation is looked up by the annotation's line number in the
                // attribute's own source document.
                documentation = SchemaContext.getDocumentation(decl.getSourceDocument(), annotation.getLocator().getLineNumber());
            }
            // Fallback text is given only for the exact names user, password, host and port, and
            // only when the schema supplies none.
            if (documentation.length() == 0)
            {
                if (name.equals("user"))
                    documentation = "A user name.";
                if (name.equals("password"))
                    documentation = "A password.";
                if (name.equals("host"))
                    documentation = "An IP address (eg www.server.example, localhost, 127.0.0.1).";
                if (name.equals("port"))
                    documentation = "A port number.";
            }
            fieldElement.setAttribute("description", documentation);
            fieldElement.setAttribute("caption", SchemaContext.createCaption(name));
            fieldElement.setAttribute("name", name);
            // A schema default is applied last, so it replaces any heuristic default. For example,
            // connectionTimeout with a schema default of 5000 gets defaultValue 5000 but keeps min
            // 0, max 1000000 and step 1000.
            XmlString defaultValue = next.getDefaultValue();
            if (defaultValue != null)
            {
                fieldElement.setAttribute("defaultValue", defaultValue.value);
            }
            if (inBound != null)
            {
                // A name present on both sides gets no mode. Otherwise the mode is inbound when
                // the name is in inBound and outbound when it is not, so a name found only in
                // outBound is marked outbound.
                if (!inBound.contains(name) || !outBound.contains(name))
                {
                    fieldElement.setAttribute("mode", inBound.contains(name) ? "inbound" : "outbound");
                }
            }
            if (fieldElementName.equals("enum"))
            {
                // Options come only from enumeration facets declared directly on this restriction,
                // in declaration order. A type that is not a restriction yields an enum field with
                // no options.
                XSRestrictionSimpleType asRestriction = type.asSimpleType().asRestriction();
                if (asRestriction != null)
                {
                    Iterator<XSFacet> iterateDeclaredFacets = asRestriction.iterateDeclaredFacets();
                    while (iterateDeclaredFacets.hasNext())
                    {
                        XSFacet facet = iterateDeclaredFacets.next();
                        if (facet.getName().equals("enumeration"))
                        {
                            XmlString value = facet.getValue();
                            Element optionElement = ownerDocument.createElement("option");
                            fieldElement.appendChild(optionElement);
                            optionElement.setAttribute("value", value.value);
                        }
                    }
                }
            }
            groupElement.appendChild(fieldElement);
        }
        return count;
    }

    /**
     * Joins the type's target namespace and name with a slash, as in T/N. Without a source
     * document the namespace part is empty, giving /N.
     */
    protected String getSuperElement(XSComplexType typeDecl)
    {

        String name = typeDecl.getName();
        SchemaDocument sourcDoc = typeDecl.getSourceDocument();
        String targetNamespace = "";
        if (sourcDoc != null)
        {
            targetNamespace = sourcDoc.getTargetNamespace();
        }
        String superElement = new StringBuilder(String.valueOf(targetNamespace)).append('/').append(name).toString();
        return superElement;

    }

    protected void addAttributesForType(Document ownerDocument, Element patternElement, XSComplexType asComplexType)
    {
        // add tab for general attributes
        Element categoryElement = ownerDocument.createElement("attribute-category");
        categoryElement.setAttribute("caption", "General");
        categoryElement.setAttribute("description", "General properties");

        Element generalGroupElement = ownerDocument.createElement("group");
        generalGroupElement.setAttribute("caption", "General");
        generalGroupElement.setAttribute("id", "general");
        // Seeding the shared set with the base type's attribute names makes addAttributes skip
        // every name the base type declares. Only attributes added by this type are emitted.
        HashSet<String> ts = getAttrNamesSet(asComplexType.getBaseType().asComplexType());
        for (Iterator<? extends XSAttGroupDecl> iterateAttGroups = asComplexType.iterateAttGroups(); iterateAttGroups.hasNext();)
        {
            XSAttGroupDecl group = iterateAttGroups.next();
            Element groupElement = ownerDocument.createElement("group");
            categoryElement.appendChild(groupElement);
            groupElement.setAttribute("caption", SchemaContext.createCaption(group.getName()));
            groupElement.setAttribute("id", group.getName());
            Iterator<? extends XSAttributeUse> iterateAttributeUses = group.getAttributeUses().iterator();
            int addAttributes = addAttributes(ownerDocument, groupElement, iterateAttributeUses, null, null, false, ts);
            if (addAttributes > 0)
            {
                categoryElement.appendChild(groupElement);
            }
        }
        // Direct attribute uses go into the General group after the attribute groups have claimed
        // their names.
        int addAttributes = addAttributes(ownerDocument, generalGroupElement, asComplexType.iterateAttributeUses(), null, null, false,ts);
        if (addAttributes > 0)
        {
            categoryElement.appendChild(generalGroupElement);
        }
        // The category is attached to the pattern only when it holds at least one group element.
        if (categoryElement.getElementsByTagName("group").getLength() > 0)
        {
            patternElement.appendChild(categoryElement);
        }
    }

    /**
     * Collects the names of the type's attribute uses plus those in its attribute groups. Because
     * the result is a set, repeated names collapse.
     */
    protected HashSet<String> getAttrNamesSet(XSComplexType asComplexType)
    {
        HashSet<String> ts = new HashSet<String>();
        Iterator<? extends XSAttributeUse> iterateAttributeUses = asComplexType.asComplexType().iterateAttributeUses();
        while(iterateAttributeUses.hasNext())
        {
            ts.add(iterateAttributeUses.next().getDecl().getName());
        }
        
        for(Iterator<? extends XSAttGroupDecl> iterateAttGroups=asComplexType.iterateAttGroups();iterateAttGroups.hasNext();)
        {
            Iterator<? extends XSAttributeUse> i2 = iterateAttGroups.next().iterateAttributeUses();
            while(i2.hasNext())
            {
                ts.add(i2.next().getDecl().getName());
            }
        }
        return ts;
    }

    /**
     * Falls back to the owner schema's annotation and sets description only when that
     * documentation is non-empty. A null declaration does nothing.
     */
    protected void updateDocFromRoot(XSDeclaration inbboundDecl2, Element patternElement)
    {
        if (inbboundDecl2 != null)
        {
            XSAnnotation annotation = inbboundDecl2.getOwnerSchema().getAnnotation();
            if (annotation != null)
            {
                String documentation = SchemaContext.getDocumentation(inbboundDecl2.getSourceDocument(), annotation.getLocator().getLineNumber());
                if (documentation.length() > 0)
                {
                    patternElement.setAttribute("description", documentation);
                }
            }
        }
    }

}
