/*
 * The three nested container slots of a flow, each with a fixed position from 0 to 2 returned by
 * get.
 */
package org.mule.tooling.model.messageflow;

public enum FlowNestedContainerPos {
    INPUT(0),
    PROCESS(1),
    ES(2);

    private final int nestedContainerPos;

    private FlowNestedContainerPos(int nestedContainerPos) {
        this.nestedContainerPos = nestedContainerPos;
    }

    public int get() {
        return nestedContainerPos;
    }
}
