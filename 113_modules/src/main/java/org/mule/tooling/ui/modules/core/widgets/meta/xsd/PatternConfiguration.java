/*
 * Turns one schema component, either a global element declaration or a named complex type, into
 * one child element of a DOM namespace element. The constructor used decides which fields are set.
 * generate reads that choice back by checking whether declaration is null. It then takes the tag
 * from the component type, the extends value from the relevant complex type and the description
 * from schema annotations through SchemaContext, and finally appends attribute definitions.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.xsd;

import com.sun.xml.xsom.XSComplexType;
import com.sun.xml.xsom.XSDeclaration;
import com.sun.xml.xsom.XSElementDecl;

import org.mule.tooling.ui.modules.core.widgets.meta.xsd.SchemaContext.ComponentType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class PatternConfiguration extends AbstractConfiguration
{

    /**
     * Null when the instance was built from a complex type; generate uses this null to tell the
     * two kinds apart.
     */
    protected XSElementDecl declaration;
    protected XSComplexType typeDecl;
    protected ComponentType type;

    public PatternConfiguration(SchemaContext context, XSElementDecl elementDecl, ComponentType type)
    {
        super(context);
        this.declaration = elementDecl;
        this.type = type;
        // asComplexType gives the element's type as a complex type, which generate later reads for
        // the extends value and the inline attributes.
        this.typeDecl = elementDecl.getType().asComplexType();
    }

    public PatternConfiguration(SchemaContext context, XSComplexType elementDecl, ComponentType type)
    {
        super(context);
        this.typeDecl = elementDecl;
        this.type = type;
    }

    @Override
    public void generate(Element parentElement)
    {
        Document ownerDocument = parentElement.getOwnerDocument();
        Object declarationObj = declaration != null ? declaration : typeDecl;

        Element patternElement = ownerDocument.createElement(determineElementName((XSDeclaration) declarationObj));
        // For a type-based config the parent is the type's base type; for an element-based one it
        // is the element's own type.
        String superElementName = getSuperElement(declaration == null ? typeDecl.getBaseType().asComplexType() : declaration.getType().asComplexType());

        patternElement.setAttribute("extends", superElementName);

        parentElement.appendChild(patternElement);

        patternElement.setAttribute("localId", ((XSDeclaration) declarationObj).getName());
        patternElement.setAttribute("icon", "FILL-ME");
        patternElement.setAttribute("image", "FILL-ME");
        patternElement.setAttribute("caption", SchemaContext.createCaption(((XSDeclaration) declarationObj).getName()));
        // Type-based configs are always marked abstract; element-based ones only when the
        // declaration itself is abstract.
        if (declaration == null || declaration.isAbstract())
        {
            patternElement.setAttribute("abstract", "true");
        }
        patternElement.setAttribute("description", "FILL-ME");

        // Documentation is tried from the declaration's annotation, then the type's, then
        // updateDocFromRoot; the preset description stays when the declaration has no annotation
        // at all.
        if (((XSDeclaration) declarationObj).getAnnotation() != null)
        {
            String documentation = SchemaContext.getDocumentation(((XSDeclaration) declarationObj).getSourceDocument(), ((XSDeclaration) declarationObj).getAnnotation().getLocator().getLineNumber());
            if (documentation.length() > 0)
            {
                patternElement.setAttribute("description", documentation);
            }
            else if (typeDecl.getAnnotation() != null)
            {
                documentation = SchemaContext.getDocumentation(typeDecl.getSourceDocument(), typeDecl.getAnnotation().getLocator().getLineNumber());
                if (documentation.length() > 0)
                {
                    patternElement.setAttribute("description", documentation);
                }
                else
                {
                    updateDocFromRoot((XSDeclaration) declarationObj, patternElement);
                }
            }
        }

        // Named types of element declarations are not expanded here, only anonymous inline types
        // or a config built from the complex type itself.
        if (declaration == null || typeDecl.isAnonymous())
        {
            addAttributesForType(ownerDocument, patternElement, typeDecl);
        }
    }

    private String determineElementName(XSDeclaration xsDeclaration)
    {
        if (type == ComponentType.OUTBOUND_ENDPOINT)
        {
            return "endpoint";
        }
        else if (type == ComponentType.INBOUND_ENDPOINT)
        {
            return "endpoint";
        }
        else
        {
            // Example: CLOUD_CONNECTOR becomes cloud-connector, while both endpoint kinds above
            // share the tag endpoint.
            return type.name().toLowerCase().replace('_', '-');
        }
    }
}
