// Stand-in for the analytics SDK's custom event parameters (the SDK is not served by any registry).
package com.weltetia.jdma.minterface;

public class CustomInterfaceParam {
    public String eid, ela, pin;
}
