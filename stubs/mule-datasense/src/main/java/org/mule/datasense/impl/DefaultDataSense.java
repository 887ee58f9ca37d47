// Stand-in for outside code: org.mule.datasense.impl.DefaultDataSense, with the members its callers use.
package org.mule.datasense.impl;

public class DefaultDataSense {
}
