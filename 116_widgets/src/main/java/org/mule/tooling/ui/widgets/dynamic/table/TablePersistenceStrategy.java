package org.mule.tooling.ui.widgets.dynamic.table;

/**
 * save and load form a pair: whatever save returns must be accepted by load of the same strategy,
 * since a row saves and reloads around rebuilds.
 */
public interface TablePersistenceStrategy<T> {
	/**
	 * Method used to save the content of the table. 
	 * Notice that it can be used for retrieving, making a copy or storing the table content.
	 *  
	 * @return - an object with data from table content
	 */
	T save();
	/**
	 * Given the data from {@link TablePersistenceStrategy#save()}, it should load the data to the table.
	 * The cast can be of any type, that should allow it to decide how it will be loaded
	 * @param data
	 */
	void load(T data);
}
