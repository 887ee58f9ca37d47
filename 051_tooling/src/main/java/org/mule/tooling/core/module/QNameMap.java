/*
 * Exposes a QName-keyed map through lookup and key test only; wrap keeps the given map itself, so
 * later changes to it show through.
 */
package org.mule.tooling.core.module;

import java.util.Map;

import javax.xml.namespace.QName;

public class QNameMap<T>
{

    private Map<QName, T> map;

    public static <Q> QNameMap<Q> wrap(Map<QName, Q> map) {
        return new QNameMap<>(map);
    }

    private QNameMap(Map<QName, T> map) {
        this.map = map;
    }

    public T get(QName qname) {
        return this.map.get(qname);
    }

    public boolean containsKey(QName qName) {
        return this.map.containsKey(qName);
    }
}
