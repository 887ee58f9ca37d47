/*
 * Contract for generator tree nodes: addChild links subnodes, get builds the model element, and
 * dataType names its kind.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dm.migrator.MigrationDataType;

public interface IDFLModelGenerator  {
	EObject get();
	void addChild(IDFLModelGenerator generator);
	public MigrationDataType dataType();
}
