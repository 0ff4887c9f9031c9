// Stand-in for the analytics SDK's order event parameters (the SDK is not served by any registry).
package com.weltetia.jdma.minterface;

public class OrderInterfaceParam {
    public String order_ts, sale_ord_id, pin;
}
