/*
 * Holds four plain int values, a height and a middle for both the request and the response side,
 * as a mutable object that layout code fills and reads. Each field is zero until its setter is
 * called, and no setter checks a value or relates it to the others.
 */
package org.mule.tooling.messageflow.layout;

public class FlowDimensions {

    private int requestHeight;
    private int responseHeight;
    private int requestMiddle;
    private int responseMiddle;

    public int getRequestHeight() {
        return requestHeight;
    }

    public int getResponseHeight() {
        return responseHeight;
    }

    public int getRequestMiddle() {
        return requestMiddle;
    }

    public int getResponseMiddle() {
        return responseMiddle;
    }

    public void setRequestHeight(int requestHeight) {
        this.requestHeight = requestHeight;
    }

    public void setResponseHeight(int responseHeight) {
        this.responseHeight = responseHeight;
    }

    public void setRequestMiddle(int requestMiddle) {
        this.requestMiddle = requestMiddle;
    }

    public void setResponseMiddle(int responseMiddle) {
        this.responseMiddle = responseMiddle;
    }
}
