/*
 * Derives the vendor channel id from the device brand reported by BaseInfo, falling back to the
 * manufacturer when the brand is not listed. It also maps that id to a ROM family name. Matching
 * lower-cases with Locale.ROOT, and sub-brands share their parent's id.
 */
package com.jd.push.common.util;

import com.weltetia.sdk.baseinfo.BaseInfo;

import java.util.Locale;

/**
 * The phone's ROM, from its brand (or manufacturer).
 */
public final class RomUtil {

    /**
     * Vendor channel id of this phone: 3 Huawei, 4 Meizu, 5 Xiaomi, 8 vivo, 9 OPPO, 12 Honor; 0 for
     * a phone of no vendor.
     */
    public static int getDevice() {
        int id = channelOf(BaseInfo.getDeviceBrand());
        // A brand the switch does not list, paired with a manufacturer it does list, still yields
        // that manufacturer's channel; when both miss, the result is 0.
        return id != 0 ? id : channelOf(BaseInfo.getDeviceManufacture());
    }

    private static int channelOf(String brand) {
        switch (brand == null ? "" : brand.toLowerCase(Locale.ROOT)) {
            case "huawei":
                return 3;
            case "meizu":
                return 4;
            case "xiaomi":
            case "redmi":
                return 5;
            case "vivo":
            case "iqoo":
                return 8;
            case "oppo":
            case "realme":
            case "oneplus":
                return 9;
            case "honor":
                return 12;
            default:
                return 0;
        }
    }

    /** Name of the ROM family, sent as "deviceCategory". */
    public static String getDeviceCategory() {
        // Recomputes getDevice on every call; id 0 and any unlisted id give "Android".
        switch (getDevice()) {
            case 3:
                return "EMUI";
            case 4:
                return "Flyme";
            case 5:
                return "MIUI";
            case 8:
                return "FuntouchOS";
            case 9:
                return "ColorOS";
            case 12:
                return "MagicOS";
            default:
                return "Android";
        }
    }

    private RomUtil() {
    }
}
