/*
 * Keeps the entries of an XML schemaLocation attribute as a list of "namespace location" strings.
 * The constructor parses the attribute value into that list, add and remove edit it, and
 * getSchemaLocationAttributeValue writes it back joined by newlines. Lookups by namespace or
 * location compare against the start or end of each stored entry rather than splitting it again.
 */
package org.mule.tooling.core.builder.messageflow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuleConfigSchemaLocation
{
    /**
     * Separator placed between entries when the attribute value is rebuilt.
     */
    private static final String SCHEMA_LOCATION_TOKEN = "\n";

    /* Pattern for the Schema Location attribute split into lines with namespace - location pairs. */
    private static final Pattern SCHEMA_LOCATIONS_LINE_PATTERN = Pattern.compile("(\\s*)(\\S+)(\\s+)(\\S+)(\\s*)");

    /**
     * Each entry is either "namespace location" or a bare namespace when the value had an odd
     * token count.
     */
    private List<String> schemaLocations = new ArrayList<String>();

 
    public MuleConfigSchemaLocation(String schemaLocationAttributeValue) {
    	this.parse(schemaLocationAttributeValue);
    }

    
   private void parse(String schemaLocationAttributeValue) {
		if (schemaLocationAttributeValue != null) {
	        // Tokens pair up by position regardless of line breaks; "ns1 loc1 ns2" gives "ns1
	        // loc1" and then "ns2".
	        String[] tokens = schemaLocationAttributeValue.trim().split("\\s+");

	        for (int i = 0; i < tokens.length; i += 2) {
	            String namespace = tokens[i];
	            String namespaceLocation = ((i + 1) < tokens.length) ? tokens[i + 1] : null;

	            add(namespace, namespaceLocation);
	        }
		}
	}
     
	public List<String> getSchemaLocations() {
    
        return schemaLocations;
    }
    
    
    public List<String> getNamespaces()
    {
        List<String> namespaces = new ArrayList<String>(getSchemaLocations().size());
        for (String schemaLocationPair : getSchemaLocations())
        {
            // Entries holding only a namespace do not match the two-token pattern, so they are
            // left out of the result.
            Matcher matcher = SCHEMA_LOCATIONS_LINE_PATTERN.matcher(schemaLocationPair);
            if (matcher.matches())
            {                
                namespaces.add(matcher.group(2));
            }
        }

        return namespaces;
    }

    
    public boolean hasNamespace(String namespace)
    {
        for (String schemaLocationPair : getSchemaLocations())
        {
            // A prefix test, so any entry whose text begins with the given string counts as a
            // match.
            if (schemaLocationPair.startsWith(namespace))
            {
                return true;
            }
        }

        return false;
    }

    
    public boolean hasNamespaceLocation(String location)
    {
        // Null or blank locations never match.
        if (location != null && location.trim().length() > 0)
        {
            for (String schemaLocationPair : getSchemaLocations())
            {
                if (schemaLocationPair.endsWith(location))
                {
                    return true;
                }
            }
        }

        return false;
    }

    
    public void add(String namespace, String namespaceLocation)
        {
            String schemaLocationPair = null;
            if (namespace != null && namespaceLocation != null)
            {
                // The single space keeps the entry in the form the namespace and location lookups
                // expect.
                schemaLocationPair = namespace + " " + namespaceLocation;
            }
            else if (namespace != null)
            {
                schemaLocationPair = namespace;
            }

            if (schemaLocationPair != null) {
                getSchemaLocations().add(schemaLocationPair.trim());
            }
        }
    
    
    public void remove(String namespace)
    {
        if (namespace != null && namespace.trim().length() > 0)
        {
            // Only the first entry starting with the namespace is removed; later matches stay.
            int indexToRemove = -1;
            for (int i = 0; i < getSchemaLocations().size(); i++)
            {
                if (getSchemaLocations().get(i).startsWith(namespace))
                {
                    indexToRemove = i;
                    break;
                }
            }

            if (indexToRemove > -1)
            {
                getSchemaLocations().remove(indexToRemove);
            }
        }
    }

 
    public String getSchemaLocationAttributeValue()
    {
        StringBuilder attrValue = new StringBuilder();
        for (Iterator<String> values = getSchemaLocations().iterator(); values.hasNext();) { 
            
            attrValue.append(values.next());
            // No separator follows the last entry, so an empty list yields an empty string.
            if (values.hasNext())
            {
                attrValue.append(SCHEMA_LOCATION_TOKEN);
            }
        }

        return attrValue.toString();
    }

    
    @Override
    public boolean equals(Object anotherObject)
    {
        if (this == anotherObject)
        {
            return true;       
        }

        if (!(anotherObject instanceof MuleConfigSchemaLocation)) {
            return false;
        }
        
        MuleConfigSchemaLocation aSchemaLoc = (MuleConfigSchemaLocation) anotherObject;

        // Order is ignored: equal sizes plus containment of all the other list's entries counts as
        // equal.
        if (getSchemaLocations().size() == aSchemaLoc.getSchemaLocations().size())
        {
            return getSchemaLocations().containsAll(aSchemaLoc.getSchemaLocations());
        }
        else
        {
            return false;
        }
    }

}
