/*
 * Rebuilds a list of Origin objects from a nested PropertyCollectionMap tree laid out the way the
 * save handler writes it. loadOrigins walks a container level and then one collection per origin.
 * createOriginFrom reads each origin's url and max age properties and its method, header and
 * expose-header child collections, turning the values into Method and Header objects. Child
 * containers are found by a substring match on their keys, so the index suffix does not matter. A
 * max age that is not a number is logged and left unset rather than stopping the load.
 */
package org.mule.tooling.ui.contribution.cors.handlers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.model.messageflow.decorator.PropertiesMap;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.contribution.cors.ICorsConstants;
import org.mule.tooling.ui.contribution.cors.model.Header;
import org.mule.tooling.ui.contribution.cors.model.Method;
import org.mule.tooling.ui.contribution.cors.model.Origin;

public class LoadCorsModelHandler {

    private PropertyCollectionMap propertyCollectionMap;

    public LoadCorsModelHandler(PropertyCollectionMap propertyCollectionMap) {
        this.propertyCollectionMap = propertyCollectionMap;
    }

    /**
     * Every first-level collection is treated as an origins container whatever its key, and each
     * collection under it becomes one Origin. When the map is absent the result is an empty list,
     * not null.
     */
    public List<Origin> loadOrigins() {

        List<Origin> result = new ArrayList<Origin>();

        Map<String, PropertyCollectionMap> propertyCollections = propertyCollectionMap.getPropertyCollections();

        if (propertyCollections != null) {

            for (PropertyCollectionMap originsPropertyCollectionMap : propertyCollections.values()) {

                Map<String, PropertyCollectionMap> originPropertyCollections = originsPropertyCollectionMap.getPropertyCollections();

                // A container without child collections adds no origins.
                if (originPropertyCollections != null) {
                    for (PropertyCollectionMap childrenPropertyCollectionMap : originPropertyCollections.values()) {
                        Origin origin = createOriginFrom(childrenPropertyCollectionMap);
                        result.add(origin);
                    }
                }
            }

            return result;

        } else {
            return result;
        }

    }

    private Origin createOriginFrom(PropertyCollectionMap originPropertyCollection) {
        Origin origin = new Origin();

        Map<String, PropertyCollectionMap> childrenPropertyCollections = originPropertyCollection.getPropertyCollections();

        // load simple properties
        String accessControlMaxAge = originPropertyCollection.getProperty(ICorsConstants.ACCESS_CONTROL_MAX_AGE, "");
        // getProperty is given "" as its default, so an absent property is skipped here.
        if (!accessControlMaxAge.isEmpty()) {
            try {
                // Long is used only to check and normalise the text: "0042" is stored as "42",
                // while " 0042" or "abc" throws, is logged, and the origin keeps no max age.
                Long valueOf = Long.valueOf(accessControlMaxAge);
                origin.setAccessControlMaxAge(valueOf.toString());
            } catch (NumberFormatException e) {
                MuleCorePlugin.logError("The access control max age contains a not number value", e);
            }
        }

        String domain = originPropertyCollection.getProperty(ICorsConstants.DOMAIN, "");
        if (!domain.isEmpty()) {
            origin.setUrl(domain);
        }

        // load collections
        List<String> methods = getPropertyValue(childrenPropertyCollections, ICorsConstants.METHODS_LOCATION, ICorsConstants.METHOD);

        List<String> headers = getPropertyValue(childrenPropertyCollections, ICorsConstants.HEADERS_LOCATION, ICorsConstants.HEADER);

        List<String> exposeHeaders = getPropertyValue(childrenPropertyCollections, ICorsConstants.EXPOSE_HEADERS_LOCATION, ICorsConstants.EXPOSE_HEADER);

        origin.setMethods(createMethods(methods));
        origin.setHeaders(createHeaders(headers));
        origin.setExposeheaders(createHeaders(exposeHeaders));

        return origin;

    }

    /**
     * Wraps each string in a Method, keeping list order. The empty branch returns an equivalent
     * new empty list.
     */
    private List<Method> createMethods(List<String> methods) {
        if (!methods.isEmpty()) {
            List<Method> result = new ArrayList<Method>();
            for (String method : methods) {
                result.add(new Method(method));
            }
            return result;
        } else {
            return new ArrayList<Method>();
        }

    }

    private List<Header> createHeaders(List<String> headers) {
        if (!headers.isEmpty()) {
            List<Header> result = new ArrayList<Header>();
            for (String header : headers) {
                result.add(new Header(header));
            }
            return result;
        } else {
            return new ArrayList<Header>();
        }
    }

    /**
     * Gathers the non-empty values of propertyName from every child of the first collection whose
     * key contains qualifiedKey, in the map's iteration order. If no key matches, the list is
     * empty.
     */
    private List<String> getPropertyValue(Map<String, PropertyCollectionMap> childrenPropertyCollections, String qualifiedKey, String propertyName) {
        PropertyCollectionMap childValue = getChildValue(childrenPropertyCollections, qualifiedKey);
        List<String> propertyValues = new ArrayList<String>();
        if (childValue != null) {
            Map<String, PropertyCollectionMap> propertyCollections = childValue.getPropertyCollections();
            for (PropertyCollectionMap childPropertyCollectionMap : propertyCollections.values()) {
                PropertiesMap propertiesMap = childPropertyCollectionMap.getPropertiesMap();
                String propertyValue = propertiesMap.getProperty(propertyName, "");
                if (propertyValue != null && !propertyValue.isEmpty()) {
                    propertyValues.add(propertyValue);
                }
            }
            return propertyValues;

        } else {
            return propertyValues;
        }

    }

    /**
     * Takes the first key containing the location, so "@" + location + ";3" matches whatever its
     * index suffix. With several matches, the first in the key set's iteration order is returned.
     */
    private PropertyCollectionMap getChildValue(Map<String, PropertyCollectionMap> propertyCollections, String key) {
        Set<String> keySet = propertyCollections.keySet();
        for (String parentKey : keySet) {
            if (parentKey.contains(key)) {
                return propertyCollections.get(parentKey);
            }
        }
        return null;
    }

}
