/*
 * Converts a javax QName to its prefix:local text form, and builds QNames from a dom4j namespace
 * or from raw parts, with null parts normalised away.
 */
package org.mule.tooling.core.dom;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Namespace;

/**
 * Helper class to manage dom4j/w3c differences in the management of {@link QName}
 * 
 */
public class QNameUtils {

    public static String toQualifiedName(QName qName) {
        final String prefix = qName.getPrefix();
        final String localPart = qName.getLocalPart();
        // StringUtils.isEmpty counts null as empty, so prefix "mule" with local part "flow" gives
        // "mule:flow", while a null or empty prefix gives "flow".
        String name = !StringUtils.isEmpty(prefix) ? prefix + ":" + localPart : localPart;

        return name;

    }

    public static QName get(String localPart, Namespace namespace) {
        return QNameUtils.get(localPart, namespace.getPrefix(), namespace.getURI());
    }

    public static QName get(String localPart, String prefix, String namespaceURI) {
        if (localPart == null || localPart.isEmpty()) {
            throw new IllegalArgumentException("localPart cannot be null/empty");
        }
        // A null URI or prefix becomes "", since QName's constructor rejects a null prefix.
        String _namespaceUri = namespaceURI != null ? namespaceURI : "";
        String _prefix = prefix != null ? prefix : "";
        return new QName(_namespaceUri, localPart, _prefix);
    }

}
