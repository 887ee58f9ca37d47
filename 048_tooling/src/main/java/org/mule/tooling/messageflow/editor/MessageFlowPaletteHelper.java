/*
 * Keeps two static registries that the whole process shares for the palette. The first is a set of
 * definitions to leave out, keyed by id and category together; the second maps a connector id to
 * an alternative endpoint id. Entries are only added, never removed, and the HashSet and HashMap
 * have no synchronization.
 */
package org.mule.tooling.messageflow.editor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MessageFlowPaletteHelper {

	private static Set<String> definitionsToSkip =  new HashSet<String>();
	private static Map<String,String> connectorsAlternatives = new HashMap<String, String>();
	
	public static boolean skip(String id, String category) {
		return definitionsToSkip.contains(combine(id, category));
	} 
	
	public static void addDefinitionToSkip(String id, String category) {
		definitionsToSkip.add(combine(id, category));
	}
	
	private static String combine(String id, String category) {
		
		// For example, id "a" and category "b" give the key "a:b". String.valueOf turns a null id
		// into "null" instead of failing. skip and addDefinitionToSkip must be given the same pair
		// to match.
		return new StringBuilder(String.valueOf(id)).append(":").append(category).toString();
	}

	public static boolean hasEndpointAlternative(String connectorId) {
		return connectorsAlternatives.containsKey(connectorId);
	}

	public static String getEndpointAlternative(String connectorId) {
		return connectorsAlternatives.get(connectorId);
	}
	
	public static void addAlternativeForConnector(String connectorId, String endpointId) {
		connectorsAlternatives.put(connectorId,endpointId);
	}
	
	
}
