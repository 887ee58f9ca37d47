/*
 * Models a response container in a message flow: it reports a fixed type identifier, sends
 * visitors to visitResponseNode, and carries an index that starts as INDEX_UNSPECIFIED.
 */
package org.mule.tooling.model.messageflow;

import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;

public class ResponseNode extends Container {

    public static final String RESPONSE_TYPE = "http://www.garletia.org/schema/mule/core/response";
    public static final int INDEX_UNSPECIFIED = -1;
    
    protected int index = INDEX_UNSPECIFIED;
    
    public ResponseNode(INodeNameProvider displayName) {
        super(displayName);
    }
    
    
    public void accept(MessageFlowEntityVisitor visitor) {
        visitor.visitResponseNode(this);
    }
    
    public void setIndex(int value) 
    {
        // The index is stored, and notifyChanged("index") is called, only when the value differs,
        // so setting the same value again skips the notification.
        if ( different(index , value) ) {
            index = value;
            notifyChanged("index");
        }
    }
    
    public int getIndex() 
    {
        return index;
    }


    @Override
    public String getType() {
        return RESPONSE_TYPE;
    }
}
