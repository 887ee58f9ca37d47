/*
 * Writes a list of Origin objects back into a PropertyCollectionMap tree, the layout the load
 * handler reads. saveOrigins clears the root, adds one origins container and puts one collection
 * per origin under it. createPropertyCollectionMap stores url and max age as plain properties and
 * adds method, header and expose-header containers. createChildPropertyCollection fills each
 * container with one single-property collection per value.
 */
package org.mule.tooling.ui.contribution.cors.handlers;

import java.util.List;
import java.util.Map;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.contribution.cors.ICorsConstants;
import org.mule.tooling.ui.contribution.cors.model.Origin;

public class SaveCorsModelHandler {
    
    private List<Origin> origins;
    
    private PropertyCollectionMap rootPropertyCollection;
    
    public SaveCorsModelHandler(List<Origin> origins, PropertyCollectionMap propertyCollectionMap){
        this.origins = origins;
        this.rootPropertyCollection = propertyCollectionMap;
    }
    
    public void saveOrigins(){
        
        //cleaning
        Map<String, PropertyCollectionMap> propertyCollectionsMap = rootPropertyCollection.getPropertyCollections();
        // Clearing first makes each save a full replacement, so removed origins leave no stale
        // entries. An empty origin list leaves the root with no collections at all.
        propertyCollectionsMap.clear();
        
        if(origins.size()>0){
            int originCounter = 0;
            PropertyCollectionMap originsPropertyCollectionMap = new PropertyCollectionMap();
            // Only one origins container is written, so its index suffix is always 0.
            rootPropertyCollection.addPropertyCollection("@"+ICorsConstants.ORIGINS_LOCATION+";"+0, originsPropertyCollectionMap);
            for (Origin origin : origins) {
                PropertyCollectionMap originPropertyCollectionMap = createPropertyCollectionMap(origin);
                // Origins are numbered from 0 in list order; for example, three origins get the
                // suffixes ;0, ;1 and ;2.
                originsPropertyCollectionMap.addPropertyCollection("@"+ICorsConstants.ORIGIN_LOCATION+";" + originCounter, originPropertyCollectionMap);
                originCounter++;
            }
        }else{
            //nothing to do the whole root property is removed
        }
    }

    private PropertyCollectionMap createPropertyCollectionMap(Origin origin) {
        PropertyCollectionMap originPropertyCollection = new PropertyCollectionMap();
        
        //simple properties
        if(origin.getUrl()!=null && !origin.getUrl().isEmpty())
            originPropertyCollection.addProperty(ICorsConstants.DOMAIN, origin.getUrl());
        if(origin.getAccessControlMaxAge()!=null && !origin.getAccessControlMaxAge().isEmpty())
            originPropertyCollection.addProperty(ICorsConstants.ACCESS_CONTROL_MAX_AGE, origin.getAccessControlMaxAge());
        
        // The three containers share one counter, so an index depends on which containers are
        // present. For example, with methods and expose headers but no headers, methods get ;0 and
        // expose headers get ;1. The loader matches by location substring, so the suffix does not
        // affect reading.
        int childCounter = 0;
        if(!origin.getMethods().isEmpty()){
            PropertyCollectionMap methodsPropertyCollectionMap = new PropertyCollectionMap();
            originPropertyCollection.addPropertyCollection("@"+ICorsConstants.METHODS_LOCATION+";" + childCounter, methodsPropertyCollectionMap);
            createChildPropertyCollection(methodsPropertyCollectionMap, ICorsConstants.METHOD_LOCATION, ICorsConstants.METHOD, origin.getMethodsAsString());
            childCounter++;
        }
        
        if(!origin.getHeaders().isEmpty()){
            PropertyCollectionMap headersPropertyCollectionMap = new PropertyCollectionMap();
            originPropertyCollection.addPropertyCollection("@"+ICorsConstants.HEADERS_LOCATION+";" + childCounter, headersPropertyCollectionMap);
            createChildPropertyCollection(headersPropertyCollectionMap, ICorsConstants.HEADER_LOCATION, ICorsConstants.HEADER, origin.getHeadersAsString());
            childCounter++;
        }
        
        if(!origin.getExposeheaders().isEmpty()){
            PropertyCollectionMap exposeheadersPropertyCollectionMap = new PropertyCollectionMap();
            originPropertyCollection.addPropertyCollection("@"+ICorsConstants.EXPOSE_HEADERS_LOCATION+";" + childCounter, exposeheadersPropertyCollectionMap);
            createChildPropertyCollection(exposeheadersPropertyCollectionMap, ICorsConstants.EXPOSE_HEADER_LOCATION, ICorsConstants.EXPOSE_HEADER, origin.getExposeheadersAsString());
            childCounter++;
        }
        return originPropertyCollection;
    }

    /**
     * Each value gets its own child collection holding one property, numbered from 0 in list
     * order. For example, GET and POST become keys ending in ;0 and ;1, each holding a "method"
     * property.
     */
    private void createChildPropertyCollection(PropertyCollectionMap parentPropertyCollectionMap, String childLocation, String propertyName, List<String> propertyValues) {
        int index = 0;
        for (String propertyValue : propertyValues) {
            PropertyCollectionMap childPropertyCollection = new PropertyCollectionMap();
            childPropertyCollection.addProperty(propertyName, propertyValue);
            parentPropertyCollectionMap.addPropertyCollection("@"+childLocation+";"+index, childPropertyCollection);
            index++;
        }
    }
}
