// Stand-in for the analytics SDK's property event parameters (the SDK is not served by any registry).
package com.weltetia.jdma.minterface;

public class PropertyInterfaceParam {
    public String page_name, page_param, end_ts;
}
