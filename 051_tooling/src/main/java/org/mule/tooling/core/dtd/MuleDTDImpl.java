/*
 * Parses a DTD from a URI with the WTP DTD utilities, leaving entity references unexpanded, and
 * can expose the result as a content-model document. The trusted-base flag given to the parser
 * comes from isKnownURI, which accepts only file URIs outside the workspace whose path contains a
 * known contributor key and that end in a URI registered under that key.
 */
package org.mule.tooling.core.dtd;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.wst.dtd.core.internal.DTDCorePlugin;
import org.eclipse.wst.dtd.core.internal.contentmodel.DTDImpl;
import org.eclipse.wst.dtd.core.internal.emf.DTDFile;
import org.eclipse.wst.dtd.core.internal.emf.util.DTDUtil;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;

@SuppressWarnings("restriction")
public class MuleDTDImpl extends DTDImpl {

  public static DTDFile buildDTDModel(String uri) {
    DTDUtil dtdUtil = new DTDUtil();
    dtdUtil.setexpandEntityReferences(false);
    // Mark the base as trusted only for known contributed URIs
    dtdUtil.setIsTrustedBase(isKnownURI(uri));
    dtdUtil.parse(new ResourceSetImpl(), uri);

    return dtdUtil.getDTDFile();
  }

  public static CMDocument buildCMDocument(String uri) {
    final DTDFile dtdFile = buildDTDModel(uri);
    // The DTD model is turned into a content-model document through the inherited static
    // getAdapter, and the result is cast to CMDocument.
    CMDocument cmDocument = (CMDocument) getAdapter(dtdFile);
    return cmDocument;
  }

  /*
   * Only "trust" a DTD URI if it is a file: URI matching the pattern
   * .../{known key}/.../{known URI}.
   */
  static boolean isKnownURI(String dtdURI) {
    // URIs inside the workspace are never trusted
    if (dtdURI.contains(ResourcesPlugin.getWorkspace().getRoot().getLocation().toString())) {
      return false;
    }

    // For example "file:/a/b/c/d.dtd" splits into "file:", "", "a", "b", "c", "d.dtd", six parts;
    // URIs with fewer than five parts are rejected.
    String[] parts = dtdURI.split("/");
    if (parts.length < 5) {
      return false;
    }
    if (!parts[0].endsWith("file:")) {
      return false;
    }
    String[] activeContributors = (String[]) DTDCorePlugin.getInstance().getKnownURIs().keySet()
        .toArray(new String[0]);

    // Scans path segments from the one before the file name back to index 1, skipping the scheme.
    // A segment that starts with a contributor key is replaced by that key, and the URI is trusted
    // if it ends with any URI registered under it.
    for (int i = parts.length - 2; i > 0; i--) {
      String part = parts[i];
      for (int j = 0; j < activeContributors.length; j++) {
        if (part.startsWith(activeContributors[j])) {
          part = activeContributors[j];

          String[] contributedUris = null;
          if ((contributedUris = (String[]) DTDCorePlugin.getInstance().getKnownURIs().get(part)) != null) {
            for (int k = 0; k < contributedUris.length; k++) {
              if (dtdURI.endsWith(contributedUris[k])) {
                return true;
              }
            }
          }
        }
      }
    }

    return false;
  }
}
