/*
 * Wraps an existing DFL Content and fills its single element from one child generator. get returns
 * that same Content instance and the type is always UNKNOWN.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dm.migrator.MigrationDataType;

final class ContentModelGenerator implements IDFLModelGenerator {

	private Content content;

	public ContentModelGenerator(Content content) {
		this.content = content;
	}

	@Override
	public void addChild(IDFLModelGenerator writer) {
		// The child is built right away. A model that is not an Expression, or a second element,
		// throws IllegalArgumentException; this includes a Content that already had an element
		// when it was passed to the constructor.
		EObject eObject = writer.get();
		if (eObject instanceof Expression) {
			if (content.getElement() == null) {
				content.setElement((Expression) eObject);
			} else {
				throw new IllegalArgumentException("Content can only have one element but " + content.getElement() + " and " + eObject);
			}
		} else {
			throw new IllegalArgumentException("Expecting an Expression but got a " + eObject + " from writer " + writer);
		}
	}

	@Override
	public EObject get() {
		return content;
	}

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.UNKNOWN;
	}

}
