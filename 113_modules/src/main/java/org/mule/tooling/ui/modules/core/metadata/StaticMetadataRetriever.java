/*
 * Builds Mule MetaData for a flow node from Java type names alone, without calling any connector.
 * The public entry points resolve the node's input argument and its return type through
 * MetadataHelpers. The input argument is either a named one or, when no id is given, the dynamic
 * input argument. Each type name then goes to getStaticTypeInformation, which loads a
 * TypeDefinition for the project and lets the nested TypeVisitor turn it into MetaData. Collection
 * and map types recurse with a fresh visitor for each generic parameter.
 */
package org.mule.tooling.ui.modules.core.metadata;

import java.util.HashMap;
import java.util.List;

import org.mule.common.metadata.DefaultDefinedMapMetaDataModel;
import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultPojoMetaDataModel;
import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.PojoMetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.api.StudioInputOutputMetadataDescriptor;
import org.mule.tooling.metadata.api.utils.DefaultStudioMetadataDescriptor;
import org.mule.tooling.metadata.staticTypes.ITypeVisitor;
import org.mule.tooling.metadata.staticTypes.TypeDefinition;
import org.mule.tooling.metadata.staticTypes.TypeDefinitionLoader;
import org.mule.tooling.model.messageflow.MessageFlowNode;

public class StaticMetadataRetriever {



	public static StudioInputOutputMetadataDescriptor getStaticMetadata(IMuleProject muleProject,
			MessageFlowNode messageFlowNode) {
		// Passing a null argument id makes the input side fall back to the node's dynamic input
		// argument.
		return getStaticMetadata(muleProject, messageFlowNode, null);
	}
	
	public static StudioInputOutputMetadataDescriptor getStaticMetadata(IMuleProject muleProject,
			MessageFlowNode node, String argumentId) {
		MetaData staticInputMetadata = getStaticInputMetadataFor(muleProject, node, argumentId);
		// Input and output are resolved independently; either may be null when the node has no
		// matching argument or return type, and the descriptor is still built with that null.
		MetaData staticOutputMetadata = getStaticOutputMetadataFor(muleProject, node);
		return new DefaultStudioMetadataDescriptor(staticInputMetadata, staticOutputMetadata, true);
	}

	public static StudioInputOutputMetadataDescriptor getStaticInputMetadata(IMuleProject muleProject,
			MessageFlowNode node, String argumentId) {
		// Only the input side is resolved here; the output slot of the descriptor is passed as
		// null.
		return new DefaultStudioMetadataDescriptor(getStaticInputMetadataFor(muleProject, node, argumentId), null,true);
	}

	private static MetaData getStaticInputMetadataFor(IMuleProject muleProject, MessageFlowNode node, String argumentId) {
		ArgumentData inputArgument = null;
		
		if (argumentId != null){
			inputArgument = MetadataHelpers.getInputArgument(node, argumentId);
		}else{
			// ExtendedArgumentData is assignable to ArgumentData, so the dynamic argument goes
			// through the same type lookup below as a named one.
			MetadataHelpers.ExtendedArgumentData dynamicInputArgument = MetadataHelpers.getDynamicInputArgument(node);
			inputArgument = dynamicInputArgument;
		}
		
		// A missing argument yields null metadata rather than an error.
		return inputArgument != null ? getStaticTypeInformation(inputArgument.getJavaType(), muleProject) : null;
	}

	private static MetaData getStaticOutputMetadataFor(IMuleProject muleProject, MessageFlowNode node) {
		ReturnType returnType = MetadataHelpers.getReturnTypeFor(node);
		return returnType != null ? getStaticTypeInformation(returnType.getType(), muleProject) : null;
	}
	
	/**
	 * Returns null for a null or empty type name, when the loader finds no definition, or when
	 * loading or visiting throws; the exception is only printed, so callers must read null as no
	 * static metadata.
	 */
	public static MetaData getStaticTypeInformation(String type, IMuleProject muleProject) {
		MetaData result = null;
		if (type != null && !type.equals("")) {
			TypeDefinitionLoader typeLoader = new TypeDefinitionLoader();
			try {
				TypeDefinition typeDef = typeLoader.loadType(type, muleProject);
				if (typeDef != null) {
					TypeVisitor typeVisitor = new TypeVisitor(typeDef,muleProject);
					// The callback invoked is chosen by the kind of the loaded type, and the
					// visitor records its MetaData in result, which is read right after.
					typeDef.getType().visit(typeVisitor);
					result = typeVisitor.getResult();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * TypeVisitor is used to extract the data retrieved by the TypeDefinitionLoader into a MetaData
	 *
	 */
	static class TypeVisitor implements ITypeVisitor{
		/**
		 * Generics and the type name are read from this definition rather than passed to the
		 * callbacks, so each nested generic parameter needs its own visitor instance.
		 */
		private TypeDefinition typeDef;
		private MetaData result;
		private IMuleProject project;

		public TypeVisitor(TypeDefinition typeDef, IMuleProject iJavaProject) {
			this.typeDef = typeDef;
			this.project = iJavaProject;
		}

		public void visitVoid() {
			this.result = new DefaultMetaData(new DefaultSimpleMetaDataModel(DataType.VOID));
		}

		public void visitUnknown() {
			// Types the loader could not classify are described as plain java.lang.Object POJOs.
			this.result = new DefaultMetaData(new DefaultPojoMetaDataModel(Object.class));
		}

		public void visitString() {
			this.result = new DefaultMetaData(new DefaultSimpleMetaDataModel(DataType.STRING));
		}

		public void visitPrimitive() {
			//TODO: Add support for primitives
		}

		public void visitPOJO() {	
			String typeName = this.typeDef.getTypeName();
			// The class is loaded by its full name from the project's classpath, so the POJO model
			// reflects the project's own version of that class.
			this.result = new DefaultMetaData(new DefaultPojoMetaDataModel(ProjectClasspathUtils.loadClass(typeName, this.project)));
		}

		public void visitMap() {
			List<TypeDefinition> generics = this.typeDef.getGenerics();
			// Only maps with exactly two generic parameters, key and value, get a result;
			// otherwise result stays unset and getResult returns null.
			if(generics.size() == 2){		
				TypeDefinition keyDefinition = generics.get(0);
				TypeVisitor keyVisitor = new TypeVisitor(keyDefinition,this.project);
				keyDefinition.getType().visit(keyVisitor);

				TypeDefinition valueDefinition = generics.get(1);
				TypeVisitor valueVisitor = new TypeVisitor(valueDefinition,this.project);
				valueDefinition.getType().visit(valueVisitor);

				// Only the payload models of the nested results are compared; the rest of their
				// MetaData is not used.
				MetaDataModel keyPayload = keyVisitor.getResult().getPayload();
				MetaDataModel valuePayload = valueVisitor.getResult().getPayload();

				if(isDefinedMap(keyPayload,valuePayload)){
					//TODO: Implement "definedMapMetaModel" population
					this.result = new DefaultMetaData(new DefaultDefinedMapMetaDataModel(new HashMap<String, MetaData>()));	
				}else{			
					this.result = new DefaultMetaData(new DefaultDefinedMapMetaDataModel(new HashMap<String, MetaData>()));
				}
			}			
		}

		/**
		 * Check if the type definition is a DefinedMap, this is when
		 * the key is a String and the value is an Object.
		 */
		public boolean isDefinedMap(MetaDataModel keyPayload, MetaDataModel valuePayload) {
			// Map<String, Object> passes: the key data type is STRING and the value is a POJO
			// whose class name is java.lang.Object. A value POJO of any other class fails the
			// class-name check and returns false.
			if(keyPayload.getDataType().equals(DataType.STRING) && (valuePayload.getDataType() == DataType.POJO)){
				if(((PojoMetaDataModel)valuePayload).getClassName().equals(Object.class.getName())){
					return true;
				}
			}
			return false;
		}

		public void visitEnum() {
			this.result = new DefaultMetaData(new DefaultSimpleMetaDataModel(DataType.ENUM));
		}

		/**
		 * Handles collection and arrays...
		 */
		public void visitCollection() {
			List<TypeDefinition> generics = this.typeDef.getGenerics();
			// A parameterized collection such as List<String> becomes a list model whose element
			// is the payload of the first generic, with the collection's own type name kept as the
			// implementation class.
			if(generics.size() > 0){
				TypeDefinition genericDefinition = generics.get(0);
				TypeVisitor innerVisitor = new TypeVisitor(genericDefinition,this.project);
				genericDefinition.getType().visit(innerVisitor);
				DefaultListMetaDataModel defaultListMetaDataModel = new DefaultListMetaDataModel(innerVisitor.getResult().getPayload());
				defaultListMetaDataModel.setImplementationClass(this.typeDef.getTypeName());
				this.result = new DefaultMetaData(defaultListMetaDataModel);
			}else if(this.typeDef.isArray()){
				String typeName = this.typeDef.getTypeName();
				// Drops the trailing two characters to get the element class name:
				// "java.lang.String[]" has 18 characters and substring(0, 16) gives
				// "java.lang.String".
				String trimmedTypeName = this.typeDef.getTypeName().substring(0,typeName.length()-2);
				DefaultPojoMetaDataModel pojoMetadataModel = new DefaultPojoMetaDataModel(ProjectClasspathUtils.loadClass(trimmedTypeName, this.project));
				DefaultListMetaDataModel defaultListMetaDataModel = new DefaultListMetaDataModel(pojoMetadataModel,true);
				defaultListMetaDataModel.setImplementationClass(this.typeDef.getTypeName());
				this.result = new DefaultMetaData(defaultListMetaDataModel);
			}else{
				// A collection type with no generics that is not an array is described as a POJO
				// of its own class.
				visitPOJO();
			}
		}

		public MetaData getResult() {
			return result;
		}
	}

}
