/*
 * Maps a brand string to a numeric brand code, matching case-insensitively; null and unlisted
 * brands give 0. Sub-brands share their parent's code, e.g. "REDMI" lower-cases to "redmi" and
 * returns 2.
 */
package com.jd.push.common.util;

import java.util.Locale;

/**
 * Brand codes sent as "realBrand": 1 Huawei, 2 Xiaomi, 3 OPPO, 4 vivo, 5 Meizu, 10 Honor, 0 other.
 */
public final class DeviceInfoUtil {
    public static int getRealBrand(String brand) {
        // Locale.ROOT keeps lower-casing stable in locales such as Turkish, where "I" would
        // otherwise not become "i".
        switch (brand == null ? "" : brand.toLowerCase(Locale.ROOT)) {
            case "huawei":
                return 1;
            case "xiaomi":
            case "redmi":
                return 2;
            case "oppo":
            case "realme":
            case "oneplus":
                return 3;
            case "vivo":
            case "iqoo":
                return 4;
            case "meizu":
                return 5;
            case "honor":
                return 10;
            default:
                return 0;
        }
    }

    private DeviceInfoUtil() {
    }
}
