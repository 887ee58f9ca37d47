/*
 * Table row for an Excel column that carries a name and a content type and never accepts child
 * rows, which keeps the column list flat.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types;

import javax.xml.namespace.QName;

import org.mule.tooling.ui.widgets.treetable.ContentType;
import org.mule.tooling.ui.widgets.treetable.TypedTableElement;

public class ExcelElement<T> extends TypedTableElement<T> {

    public ExcelElement(QName name, ContentType<T> type) {
        super(name, type);
    }

    @Override
    public boolean supportChildrens() {
        return false;
    }

}
