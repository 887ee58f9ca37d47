/*
 * Base class for two-operand generators: the first addChild sets left, the second sets right, and
 * a third throws. get builds the model through the subclass's doGet only when both sides are set
 * and throws IllegalStateException otherwise.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;

public abstract class BinaryModelGenerator implements IDFLModelGenerator {
	
	private IDFLModelGenerator left;
	private IDFLModelGenerator right;

	@Override
	public void addChild(IDFLModelGenerator generator) {
		if (left==null) {
			left = generator;
		} else if (right==null) {
			right = generator;
		} else {
			throw new IllegalArgumentException(getClass().getSimpleName()+" only support two arguments");
		}
	}
	
	/**
	 * Declared final so that no subclass can skip the two-child check before doGet.
	 */
	@Override
	public final EObject get() {
		if (left !=null && right!=null) {
			return doGet();
		} else {
			throw new IllegalStateException(getClass().getSimpleName()+" requires two child nodes");
		}
	}

	protected abstract EObject doGet();

	public IDFLModelGenerator getLeft() {
		return left;
	}

	public IDFLModelGenerator getRight() {
		return right;
	}
}
