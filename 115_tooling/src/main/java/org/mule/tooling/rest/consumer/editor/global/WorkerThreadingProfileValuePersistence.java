/*
 * Decides whether worker threading profile settings need to be stored and picks their property
 * definition. getId returns a store id only when at least one non-auxiliary property holds a value
 * that counts as set; otherwise it returns null. adjust returns the first definition whose name
 * starts with the worker-threading-profile schema prefix. Both XML conversions return null.
 */
package org.mule.tooling.rest.consumer.editor.global;

import java.util.List;
import java.util.Set;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.rest.consumer.utils.HttpMessageFlowNodeUtils;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractValuePersistence;

/**
 * Value persistence class in charge of filling the {@code PropertyCollectionMap} object with any {@code PropertyCollection}
 * objects related to the worker threading profile attributes.
 * 
 */
public class WorkerThreadingProfileValuePersistence extends AbstractValuePersistence
{
    @Override
    public String convertModelToXML(final String model)
    {
        return null;
    }

    @Override
    public String convertXMLToModel(final String xml)
    {
        return null;
    }

    @Override
    public String getId(final PropertyCollectionMap newProperties, final PropertyCollectionMap parentProperties, final String id)
    {
        final Set<String> properties = newProperties.getPropertiesMap().keySet();
        for (final String propertyName : properties)
        {
            if (!propertyName.startsWith("auxiliary;"))
            {
                final String propertyValue = newProperties.getProperty(propertyName, "");
                // poolExhaustedAction set to WAIT is treated like an unset value, so a map holding
                // only that value yields null.
                final boolean isPoolExhaustedActionDefault = propertyName.equals("poolExhaustedAction") && propertyValue.equals("WAIT");
                // One set property is enough to return the id; for example, a non-empty
                // maxThreadsActive ends the loop at once.
                if (!isPoolExhaustedActionDefault && !propertyValue.equals(""))
                {
                    return HttpMessageFlowNodeUtils.getStoreId(id);
                }
            }
        }
        return null;
    }

    @Override
    public PropertyCollection adjust(final List<PropertyCollection> defs, final String id)
    {
        if (!defs.isEmpty())
        {
            for (final PropertyCollection propertyCollection : defs)
            {
                if (propertyCollection.getName().startsWith(
                    "@http://www.garletia.org/schema/mule/http/worker-threading-profile;"))
                {
                    return propertyCollection;
                }
            }
        }
        // An empty or unmatched list gets a new empty collection, never null.
        return new PropertyCollection();
    }
}
