/*
 * Tracks the objects currently being read as a stack of extension contexts, so nested reads see
 * their own object as current. It also carries the base type and the parent reading context handed
 * in at construction.
 */
package org.mule.tooling.utils.extensionpoint.internal;

import java.util.Stack;

import org.mule.tooling.utils.extensionpoint.DefaultExtensionContext;
import org.mule.tooling.utils.extensionpoint.features.IExtensionReadingContext;

public class ObjectReadingContext<T> implements IExtensionReadingContext<T> {

	protected final Class<T> baseType;
	protected final Stack<DefaultExtensionContext<T>> extensionContextsStack;
	protected final IExtensionReadingContext<?> parentContext;
	
	public ObjectReadingContext(Class<T> baseType, IExtensionReadingContext<?> parentContext) {
		this.baseType = baseType;
		this.parentContext = parentContext;
		this.extensionContextsStack = new Stack<>();
	}

	@Override
	public IExtensionReadingContext<?> getParentContext() {
		return parentContext;
	}

	public void popExtensionContext(DefaultExtensionContext<T> readExtensionContext) {

		// Popping an empty stack leaves this null and falls through to the exception.
		DefaultExtensionContext<T> lastRootContext = null;
		if (!extensionContextsStack.isEmpty()) {
			lastRootContext = extensionContextsStack.pop();
		}

		// Identity comparison: the popped context must be the exact instance that was pushed,
		// otherwise push and pop calls were nested out of order.
		if (lastRootContext != null && lastRootContext == readExtensionContext) {
			return;
		}

		throw new IllegalStateException("finishing to read a context that was not the latest one in the stack");
	}

	public void pushExtensionContext(DefaultExtensionContext<T> extensionContext) {

		extensionContextsStack.push(extensionContext);
	}


	@Override
	public DefaultExtensionContext<T> getCurrentExtensionContext() {

		// Stack.peek throws EmptyStackException when no object is being read.
		return extensionContextsStack.peek();
	}


	@Override
	public Class<T> getBaseType() {
		return baseType;
	}

}
