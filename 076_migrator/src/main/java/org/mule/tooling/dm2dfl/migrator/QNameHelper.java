/*
 * Rebuilds a QName with its local part unescaped by QNameUtils and keeps the namespace and prefix;
 * the attribute variant also prepends "@", so a local part "id" becomes "@id".
 */
package org.mule.tooling.dm2dfl.migrator;

import com.garletia.mule.datamapper.ui.utils.QNameUtils;

import javax.xml.namespace.QName;

public class QNameHelper {

    public static QName unescapeQName(QName name) {
        return new QName(name.getNamespaceURI(), QNameUtils.unEscapeName(name.getLocalPart()), name.getPrefix());
    }

    public static QName unescapeAttributeQName(QName name) {
        return new QName(name.getNamespaceURI(), new StringBuilder("@").append(QNameUtils.unEscapeName(name.getLocalPart())).toString(), name.getPrefix());

    }
}
