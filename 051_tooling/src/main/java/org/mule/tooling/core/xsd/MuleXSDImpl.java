/*
 * Builds an XSD schema model from a schema URI and turns it into a content-model document.
 * buildCMDocument calls buildXSDModel and hands any schema it gets to the inherited getAdapter.
 * buildXSDModel either returns the built-in schema for XML Schema itself or loads the file through
 * an EMF resource set with a custom JAXP configuration. Both methods return null rather than
 * throwing when no schema can be built.
 */
package org.mule.tooling.core.xsd;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolverPlugin;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xsd.contentmodel.internal.XSDImpl;
import org.eclipse.wst.xsd.contentmodel.internal.util.XSDSchemaLocatorAdapterFactory;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.impl.XSDSchemaImpl;
import org.eclipse.xsd.util.XSDResourceImpl;

public class MuleXSDImpl extends XSDImpl {

  /**
   * Returns null whenever buildXSDModel yields no schema, so callers must check the result.
   */
  public static CMDocument buildCMDocument(String uri) {
    CMDocument cmDocument = null;
    XSDSchema xsdSchema = buildXSDModel(uri);
    if (xsdSchema != null) {
      cmDocument = (CMDocument) getAdapter(xsdSchema);
    }
    return cmDocument;
  }

  public static XSDSchema buildXSDModel(String uriString) {
    XSDSchema xsdSchema = null;
    try {
      if (uriString.endsWith("2001/XMLSchema.xsd"))
      {
        xsdSchema = XSDSchemaImpl.getSchemaForSchema("http://www.w3.org/2001/XMLSchema");
      }
      else
      {
        ResourceSet resourceSet = (new ResourceSetImpl());
        resourceSet.getAdapterFactories().add(new XSDSchemaLocatorAdapterFactory());
        URI uri = createURI(uriString);
        // The bytes are read from the physical location the resolver gives, while the resource is
        // given the URI from createURI.
        String physicalLocation = URIResolverPlugin.createResolver().resolvePhysicalLocation("", "", uriString);
        InputStream inputStream = resourceSet.getURIConverter().createInputStream(URI.createURI(physicalLocation));
        // The "*.xsd" URI lets the resource set choose its XSD resource factory by extension,
        // which the cast relies on; the real URI is set on the next line.
        XSDResourceImpl resource = (XSDResourceImpl) resourceSet.createResource(URI.createURI("*.xsd"));
        resource.setURI(uri);
        Map<String, Object> options = new HashMap<String, Object>();
        options.put(XSDResourceImpl.XSD_JAXP_CONFIG, new MuleDefaultJAXPConfiguration());
        resource.load(inputStream, options);
        xsdSchema = resource.getSchema();
      }

    } catch (Exception e) {
      // schema could not be built, null is returned
    }
    return xsdSchema;
  }

}
