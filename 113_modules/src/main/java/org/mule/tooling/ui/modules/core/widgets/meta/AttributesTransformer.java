/*
 * Base for pluggable property transformers, looked up by class name and cached in a static map, so
 * each name is instantiated at most once. Subclasses implement transform, which receives a
 * property map, a named value and a Shell.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public abstract class AttributesTransformer {
	static private Map<String, AttributesTransformer> transformers = new HashMap<String, AttributesTransformer>();


	/**
	 * The class needs a public no-argument constructor; any failure is printed and yields null.
	 */
	private static AttributesTransformer create(String classname) {
		try {
			@SuppressWarnings("unchecked")
			Class<AttributesTransformer> cls = (Class<AttributesTransformer>) Class.forName(classname);

			Class[] parTypes = {};
			Object[] arguments = {};
			Constructor<AttributesTransformer> ct = cls
					.getConstructor(parTypes);
			AttributesTransformer result = (AttributesTransformer) ct
					.newInstance(arguments);
			return result;
		} catch (Throwable e) {
			System.err.println(e);
			return null;
		}
	}

	public static AttributesTransformer getTransformer(String classname) {
		// A failed creation caches null, so later calls with the same name return null without
		// retrying.
		if (!transformers.containsKey(classname)) {
			transformers.put(classname, create(classname));
		}
		return transformers.get(classname);
	}

	public abstract Boolean transform(PropertyCollectionMap props, String name, String value, Shell shell);
}
