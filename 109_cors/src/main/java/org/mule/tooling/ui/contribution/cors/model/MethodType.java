/*
 * Defines the eight HTTP methods the editor offers and builds a fresh Method for each one, in
 * declaration order.
 */
package org.mule.tooling.ui.contribution.cors.model;

import java.util.ArrayList;
import java.util.List;

public enum MethodType {
	GET, POST, PUT, DELETE, HEAD, PATCH, OPTIONS, TRACE;

	public static List<Method> getMethods() {
		List<Method> methods = new ArrayList<Method>();
		for (MethodType value : values()) {
			methods.add(new Method(value.toString()));
		}
		return methods;
	}
}
