// Stand-in for the analytics SDK's page view event parameters (the SDK is not served by any registry).
package com.weltetia.jdma.minterface;

public class PvInterfaceParam {
    public String page_id, page_name, page_param, pin;
    public java.util.HashMap<String, String> map;
}
