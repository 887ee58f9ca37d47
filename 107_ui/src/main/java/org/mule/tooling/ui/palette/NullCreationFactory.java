/*
 * Creation factory that creates nothing: getNewObject always returns null and the type is
 * Object.class, shared as one lazily created singleton.
 */
package org.mule.tooling.ui.palette;

import org.eclipse.gef.requests.CreationFactory;

public class NullCreationFactory implements CreationFactory {

	private NullCreationFactory() {}
	
	/**
	 * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
	 * initialization makes this thread-safe without locking.
	 */
	private static class NullCreationFactoryHolder {
		private static final NullCreationFactory INSTANCE = new NullCreationFactory();
	}

    public static NullCreationFactory getInstance() {
		return NullCreationFactoryHolder.INSTANCE;
	}
    
	@Override
	public Object getNewObject() {
		return null;
	}

	@Override
	public Object getObjectType() {
		return Object.class;
	}

}
