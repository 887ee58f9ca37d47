/*
 * Decides whether a generated source expression needs an `as` coercion to the target's primitive
 * type, and builds that coercion node. castingExpression compares the source and target mapping
 * nodes, consults a preference for untyped sources, and delegates to createAsExpression when it
 * picks a type. Concrete actions call it on the selection expression before placing it in the
 * output.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.generation;

import java.util.Optional;

import org.mule.tooling.dfl.dFL.As;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.IntersectionTypeExpression;
import org.mule.tooling.dfl.dFL.TypeExpression;
import org.mule.tooling.dfl.dFL.TypeReference;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;

public abstract class AbstractGraphicalAction implements IGraphicalAction {
    public Expression castingExpression(Expression expression, MappingNode sourceMappingNode, MappingNode targetMappingNode) {
        // Only the first matching branch sets a type, so checks run in the order string, number,
        // boolean, date, datetime; for example, a number source mapped to a string target gets the
        // STRING type name.
        Optional<String> primitiveType = Optional.empty();
        if (targetMappingNode.isString() && !sourceMappingNode.isString()) {
            primitiveType = Optional.of(DFLTypeFactory.STRING.getName());
        } else if (targetMappingNode.isNumber() && !sourceMappingNode.isNumber()) {
            primitiveType = Optional.of(DFLTypeFactory.NUMBER.getName());
        } else if (targetMappingNode.isBoolean() && !sourceMappingNode.isBoolean()) {
            primitiveType = Optional.of(DFLTypeFactory.BOOLEAN.getName());
        } else if (targetMappingNode.isDate() && !sourceMappingNode.isDate()) {
            primitiveType = Optional.of(DFLTypeFactory.DATE.getName());
        } else if (targetMappingNode.isDateTime() && !sourceMappingNode.isDateTime()) {
            primitiveType = Optional.of(DFLTypeFactory.DATETIME.getName());
        } else if (convertUntypedToTyped(sourceMappingNode, targetMappingNode)) {
        	if (targetMappingNode.isNumber()) {
        		primitiveType = Optional.of(DFLTypeFactory.NUMBER.getName());
        	}else if(targetMappingNode.isBoolean()) {
        		primitiveType = Optional.of(DFLTypeFactory.BOOLEAN.getName());
        	}
        }
        
        // Virtual sources are returned unchanged even when a type was chosen.
        return (!sourceMappingNode.isVirtual() && primitiveType.isPresent()) ? createAsExpression(expression, primitiveType.get()) : expression;
    }

	private Boolean convertUntypedToTyped(MappingNode sourceMappingNode, MappingNode targetMappingNode) {
		// The preference is read on every call, so a change applies to the next mapping.
		Boolean autoCastFromUntypedToTypedValue = DFLExtendedActivator.getInstance().getPreferenceStore().getBoolean("dataweave.auto_cast.from_untyped_to_typed_value");
		if(autoCastFromUntypedToTypedValue && MappingNode.isUntyped(sourceMappingNode) && !MappingNode.isUntyped(targetMappingNode)) {
			return true;
		}
		return false;
	}

    private Expression createAsExpression(Expression expression, String primitiveType) {
        As asExpression = DFLFactory.eINSTANCE.createAs();
        TypeExpression type = DFLFactory.eINSTANCE.createTypeExpression();
        TypeReference simpleType = DFLFactory.eINSTANCE.createTypeReference();
        IntersectionTypeExpression intersectionType = DFLFactory.eINSTANCE.createIntersectionTypeExpression();
        // The type is nested as TypeExpression holding one IntersectionTypeExpression holding one
        // TypeReference named by the primitive type, and the input expression becomes the As
        // element.
        asExpression.setElement(expression);
        simpleType.setFullQualifiedName(primitiveType);
        intersectionType.getTypes().add(simpleType);
        type.getTypes().add(intersectionType);
        asExpression.setType(type);
        return asExpression;
    }
}
