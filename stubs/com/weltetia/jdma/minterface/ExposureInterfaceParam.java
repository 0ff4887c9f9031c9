// Stand-in for the analytics SDK's exposure event parameters (the SDK is not served by any registry).
package com.weltetia.jdma.minterface;

public class ExposureInterfaceParam {
    public String eventId, eventParam, pin;
}
