// Stand-in for the analytics SDK's device-identifier interface (the SDK is not served by any registry).
package com.weltetia.jdma;

public class JDMaInterface {
    private static String oaid = "";

    public static void setOAID(String value) { oaid = value; }
}
