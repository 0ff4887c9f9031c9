// Stand-in for the analytics SDK's click event parameters (the SDK is not served by any registry).
package com.weltetia.jdma.minterface;

public class ClickInterfaceParam {
    public String event_id, event_param, pin;
}
