/*
 * Resolves a name against a fixed table of fields, each mapped to a FieldType that supplies its
 * Java class. A matching identifier makes next an ObjectMetaDataScriptResolver for that class,
 * with metadata built from the class through its own class loader; other names leave next as it
 * was. StaticFieldType holds a class, while LazyFieldType loads one by name from a Mule project.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver.script;

import java.util.Map;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IdentifierNode;

public class FieldMetaDataScriptResolver extends MetaDataScriptResolverAdapter {

	private Map<String, FieldType> fields;
	private IMetaDataScriptResolver next;

	public FieldMetaDataScriptResolver(Map<String, FieldType> fields) {
		super();
		this.fields = fields;
	}

	@Override
	public void visitIdentifier(IdentifierNode expression) {
		String fieldName = expression.getContent();
		// Lookup is by exact key; a LazyFieldType loads its class here, on each match.
		if (fields.containsKey(fieldName)) {
			Class<?> fieldClass = fields.get(fieldName).getFieldClass();
			next = new ObjectMetaDataScriptResolver(fieldClass,
					MetadataUtils.getMetadataFromType(fieldClass, fieldClass.getClassLoader()));
		}
	}

	@Override
	public IMetaDataScriptResolver getNextResolver() {
		return next;
	}

	public interface FieldType {
		Class<?> getFieldClass();
	}

	public static class StaticFieldType implements FieldType {
		private Class<?> clazz;

		public StaticFieldType(Class<?> clazz) {
			super();
			this.clazz = clazz;
		}

		@Override
		public Class<?> getFieldClass() {
			return clazz;
		}

	}

	public static class LazyFieldType implements FieldType {
		private String className;
		private IMuleProject muleProject;

		public LazyFieldType(String className, IMuleProject muleProject) {
			super();
			this.className = className;
			this.muleProject = muleProject;
		}

		@Override
		public Class<?> getFieldClass() {

			// Nothing is cached, so each call loads again.
			return ProjectClasspathUtils.loadClass(className, muleProject);
		}

	}

	@Override
	public MetadataType getMetadataType() {
		// Reports no type of its own; only the next resolver does.
		return null;
	}

}
