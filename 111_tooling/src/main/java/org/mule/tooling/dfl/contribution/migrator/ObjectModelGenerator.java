/*
 * Assembles an object element by element as children arrive, so it builds during addChild, and get
 * returns the same instance each time. Elements are stored in an ObjectElements pattern that is
 * created on the first child.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.EnclosedObjectElement;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.ObjectElement;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dm.migrator.MigrationDataType;

final class ObjectModelGenerator implements IDFLModelGenerator {
	/**
	 * A single instance is created with the generator and returned by every get.
	 */
	private MultipleKeyValuePairObj object = DFLFactory.eINSTANCE.createMultipleKeyValuePairObj();
	public ObjectModelGenerator() {
	}
	@Override
	public void addChild(IDFLModelGenerator generator) {
		// Children that yield an ObjectElement are added directly; any other result is wrapped in
		// an EnclosedObjectElement. The child's get runs once for the type test and again for the
		// value that is added.
		if(generator.get() instanceof ObjectElement){
			getElements().add((ObjectElement) generator.get());
		}
		else{
			EnclosedObjectElement enclosedObjectElement = DFLFactory.eINSTANCE.createEnclosedObjectElement();
			enclosedObjectElement.setExpression((Expression) generator.get());
			getElements().add(enclosedObjectElement);
		}
	}

	/**
	 * The elements sit in the object's pattern, made with the first of them: an empty object has none.
	 */
	private EList<ObjectElement> getElements() {
		if (object.getPattern() == null) {
			object.setPattern(DFLFactory.eINSTANCE.createObjectElements());
		}
		return ((ObjectElements) object.getPattern()).getObjectElements();
	}

	@Override
	public EObject get() {
		return object;
	}

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.OBJECT;
	}

}
