/*
 * Attribute names and default values shared by container handling; the two EXT_ATT_ keys name the
 * attributes ContainerBehaviorManager reads from each containerBehavior extension element.
 */
package org.mule.tooling.core.builder.container;

public class ContainerConstants {

    public static final String COMPONENT_ATT_CONTAINER_BEHAVIOR = "containerBehavior";
    public static final String COMPONENT_ATT_PATH_EXPRESSION = "pathExpression";
    public static final String DEFAULT_BEHAVIOR_ID = "default";
    public static final String EXT_ATT_BEHAVIOR_ID = "behaviorId";
    public static final String EXT_ATT_BEHAVIOR_CLASS = "behaviorClass";
    public static final String DEFAULT_PATH_EXPRESSION = "${name}";
    public static final String DEFAULT_NESTED_CONTAINER = "defaultNestedContainer";
}
