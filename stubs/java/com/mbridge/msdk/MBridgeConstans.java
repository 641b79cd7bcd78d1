// Stands in for the ad and consent services.
package com.mbridge.msdk;

public class MBridgeConstans
{
    public static String DEVELOPER_CUSTOM_PACKAGE;
}
