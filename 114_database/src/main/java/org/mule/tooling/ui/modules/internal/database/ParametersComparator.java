package org.mule.tooling.ui.modules.internal.database;

import java.util.Comparator;

import org.mule.tooling.model.messageflow.PropertyCollection;

/**
 * Orders a statement's parameter collections by the number after the ';' of their names
 * ("prefix;number"), so a parameter keeps its row when its type (and so its prefix) changes. A name
 * without a number sorts first.
 */
public class ParametersComparator implements Comparator<PropertyCollection> {

	@Override
	public int compare(PropertyCollection first, PropertyCollection second) {
		return Long.compare(number(first.getName()), number(second.getName()));
	}

	private static long number(String name) {
		int start = name != null ? name.indexOf(';') : -1;
		if (start == -1) {
			return -1;
		}
		try {
			return Long.parseLong(name.substring(start + 1));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
