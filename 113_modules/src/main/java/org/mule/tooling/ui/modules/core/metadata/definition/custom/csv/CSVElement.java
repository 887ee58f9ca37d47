package org.mule.tooling.ui.modules.core.metadata.definition.custom.csv;

import javax.xml.namespace.QName;

import org.mule.tooling.ui.widgets.treetable.ContentType;
import org.mule.tooling.ui.widgets.treetable.TypedTableElement;

/**
 * Holder of major CSV elements information.
 * 
 * @param <T> Type of the element content.
 */
public class CSVElement<T> extends TypedTableElement<T>
{

    /**
     * Default constructor.
     * 
     * @param name
     * @param fieldType
     */
    public CSVElement(final QName name, final ContentType<T> fieldType)
    {
        super(name, fieldType);
    }

    /**
     * CSV columns are flat, so no element can hold nested children.
     */
    public boolean supportChildrens()
    {
        return false;
    }
}
