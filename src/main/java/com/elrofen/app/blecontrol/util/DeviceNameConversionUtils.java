/*
 * Static lookup helpers that turn device type codes, taken from BLE broadcasts or from server
 * responses, into display names, ImageView images, capability flags and battery-level icons. Most
 * methods are a plain switch or if-chain over string literals, and the class keeps no fields or
 * cached state. The only outside state read is the current car's type from the
 * OkDeviceManagerUtils singleton, in showPowerByCarType and showPowerByCarTypeRiding. The name
 * converters return an unknown code unchanged, showNameToVideo throws for one, and the image
 * setters leave the ImageView as it was. Battery display takes two steps: a public dispatcher
 * picks a per-family private method by type code, and that method maps an integer level and a
 * movement flag through fixed thresholds onto one mipmap icon.
 */
package com.elrofen.app.blecontrol.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.baseapp.utils.StringUtils;

/**
 * Has only static methods and no fields, so callers use it without an instance and no call depends
 * on an earlier one, apart from the current-car lookup inside the two power dispatchers.
 */
public class DeviceNameConversionUtils {

    /**
     * 判断设备类型是否可选择显示
     */
    public static boolean fromTypeSelectToShow(String deviceType) {
        // A switch on a String calls hashCode and equals on it, so a null deviceType throws
        // NullPointerException instead of reaching default. Exactly twenty codes return true. For
        // example, "S205T" gives true, while "S520T" and "S521T", which other methods here handle,
        // fall to default and give false.
        switch (deviceType) {
            case "A014T":
            case "A015T":
            case "A010T":
            case "A011T":
            case "A012T":
            case "S500T":
            case "S502T":
            case "S200T":
            case "S800T":
            case "S010T":
            case "S020T":
            case "S030T":
            case "S010H":
            case "S020H":
            case "S030H":
            case "S522T":
            case "SP010":
            case "SH010":
            case "S052T":
            case "S205T":
                return true;
            default:
                // Matching is exact and case-sensitive, so "s010t" or a code with trailing spaces
                // also lands here.
                return false;
        }
    }

    /**
     * Returns true only when isPart is false and type is one of S010T, S020T, S030T, S010H, S020H
     * or S030H. The isPart test comes first, so a part always gives false without type being read,
     * and type may then even be null.
     */
    public static boolean fromTypeSwitchToPart(String type, boolean isPart) {
        if (isPart) {
            return false;
        }
        // Reached only when isPart is false. type.equals is called directly here, so a null type
        // throws at this point.
        if (type.equals("S010T")) {
            return true;
        }
        if (type.equals("S020T")) {
            return true;
        }
        if (type.equals("S030T")) {
            return true;
        }
        if (type.equals("S010H")) {
            return true;
        }
        if (type.equals("S020H")) {
            return true;
        }
        if (type.equals("S030H")) {
            return true;
        }
        // Every other code, including the EA10 and S5xx codes, gives false.
        return false;
    }

    /**
     * 广播转化设备名称
     */
    public static String FromBroadcastToname(String broadcast) {
        // Several broadcast codes collapse onto one display name. For example, "S010T" and "S010H"
        // both give "ES10", and "S200T" and "S205T" both give "ES200E". A null broadcast throws in
        // the switch.
        switch (broadcast) {
            case "S500T":
            case "S502T":
                return "ES500A";
            case "A015T":
            case "A011T":
                return "EA10A";
            case "A010T":
                return "EA10";
            // A014T and A012T share one label that differs from the names given to A010T and
            // A011T/A015T. FromHttpToName returns the same label for these two codes and for
            // "EA10B".
            case "A014T":
            case "A012T":
                return "EA10系列";
            case "S520T":
                return "ES520";
            case "S521T":
                return "ES520A";
            case "S522T":
                return "ES520B";
            case "S800T":
                return "ES800";
            case "S010T":
            case "S010H":
            return "ES10";
            case "S020H":
            case "S020T":
            return "ES20";
            // Both S030 codes map to a name without the ES prefix. FromHttpToName returns the
            // identical string for them, so the broadcast path and the server path agree.
            case "S030H":
            case "S030T":
            return "OKAI NEON PRO";
            case "S052T":
                return "ES50B";
            case "SP010":
                return "SP10";
            case "SH010":
                return "SH10";
            case "S200T":
            case "S205T":
                return "ES200E";
        }
        // Reached by any code without a case. For example, "B050T" comes back as "B050T", so the
        // input itself serves as the fallback display name.
        return broadcast;
    }

    /**
     * 设备名转头像
     */
    public static void showNametoPowerPicture(String name, ImageView powerDeviceIcon) {
        // Picks one fixed image per code and ignores colour variants, so all A01xT codes except
        // A014T get the black EA10 image. Besides raw codes it accepts the display name "ES200E".
        // Other display names such as "ES10" match no case, and the ImageView keeps whatever it
        // showed before.
        switch (name) {
            case "S500T":
            case "S502T":
                powerDeviceIcon.setImageResource(R.mipmap.car_brand_500_304);
                break;
            case "ES200E":
            case "S200T":
            case "S205T":
                powerDeviceIcon.setImageResource(R.mipmap.car_brand_200e_304);
                break;
            case "S052T":
                powerDeviceIcon.setImageResource(R.mipmap.icon_car_es50b_white);
                break;
            case "A010T":
            case "A015T":
            case "A011T":
            case "A012T":
                powerDeviceIcon.setImageResource(R.mipmap.car_brand_ea10_black);
                break;
            case "A014T":
                // A014T has its own resource with the _foot suffix rather than the one shared by
                // the other A01xT codes.
                powerDeviceIcon.setImageResource(R.mipmap.car_brand_ea10_black_foot);
                break;
            case "S010H":
            case "S010T":
                powerDeviceIcon.setImageResource(R.mipmap.icon_car_es10);
                break;
            case "S020H":
            case "S020T":
                powerDeviceIcon.setImageResource(R.mipmap.icon_car_es20);
                break;
            case "S030H":
            case "S030T":
                powerDeviceIcon.setImageResource(R.mipmap.icon_car_es30);
                break;
            case "S520T":
            case "S521T":
            case "S522T":
                powerDeviceIcon.setImageResource(R.mipmap.icon_car_es520);
                break;
            case "SH010":
                // The helmet code uses the search-style helmet resource here, not the device-card
                // one used by the three-argument overload.
                powerDeviceIcon.setImageResource(R.mipmap.icon_part_helmet_search);
                break;
            case "SP010":
                powerDeviceIcon.setImageResource(R.mipmap.icon_part_knapsack);
                break;
            case "S800T":
                powerDeviceIcon.setImageResource(R.mipmap.icon_es800);
                break;
        }
    }

    /**
     * 设备名显示块图片
     */
    public static void showNametoPowerPicture(String name, ImageView devicePictureIcon, String deviceModel) {
        // Covers the same raw codes as the two-argument overload, but where colour variants exist
        // the deviceModel string picks the image. deviceModel is read only inside those branches,
        // so it may be null for other codes. With an A01xT, S010 or SH010 code, a null deviceModel
        // throws at equals.
        switch (name) {
            case "S500T":
            case "S502T":
                devicePictureIcon.setImageResource(R.mipmap.car_brand_500_304);
                break;
            case "ES200E":
            case "S200T":
            case "S205T":
                devicePictureIcon.setImageResource(R.mipmap.car_brand_200e_304);
                break;
            case "S052T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es50b_white);
                break;
            case "A010T":
            case "A015T":
            case "A011T":
            case "A012T":
                // Models "0", "1", "2" and "3" select the white, black, pink and green EA10
                // images. Any other value falls back to white, the same as "0".
                if (deviceModel.equals("2")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_pink);
                } else if (deviceModel.equals("0")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_white);
                } else if (deviceModel.equals("1")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_black);
                } else if (deviceModel.equals("3")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_green);
                } else {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_white);
                }
                break;
            case "A014T":
                // Uses the same model-to-colour rule as the branch above, but with the _foot
                // resources. For example, model "3" gives car_brand_ea10_green_foot.
                if (deviceModel.equals("2")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_pink_foot);
                } else if (deviceModel.equals("0")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_white_foot);
                } else if (deviceModel.equals("1")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_black_foot);
                } else if (deviceModel.equals("3")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_green_foot);
                } else {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_white_foot);
                }
                break;
            case "S010H":
            case "S010T":
                // ES10 codes know only three variants: "2" pink, "1" green, and "0" or anything
                // else the default image. Model "3", which selects green for EA10 codes, gets the
                // default image here.
                if (deviceModel.equals("2")) {
                    devicePictureIcon.setImageResource(R.mipmap.icon_car_es10_pink);
                } else if (deviceModel.equals("0")) {
                    devicePictureIcon.setImageResource(R.mipmap.icon_car_es10);
                } else if (deviceModel.equals("1")) {
                    devicePictureIcon.setImageResource(R.mipmap.icon_car_es10_green);
                } else {
                    devicePictureIcon.setImageResource(R.mipmap.icon_car_es10);
                }
                break;
            case "S030H":
            case "S030T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es30);
                break;
            case "S020H":
            case "S020T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es20);
                break;
            case "S520T":
            case "S521T":
            case "S522T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es520);
                break;
            case "SH010":
                // Only model "1" switches to the black head-set image. Every other model value
                // shows the default helmet image.
                if (deviceModel.equals("1")) {
                    devicePictureIcon.setImageResource(R.mipmap.icon_helmet_head_set_back_black);
                } else {
                    devicePictureIcon.setImageResource(R.mipmap.icon_device_helemet);
                }
                break;
            case "SP010":
                devicePictureIcon.setImageResource(R.mipmap.icon_part_knapsack);
                break;
            // S800T uses icon_car_es800 here, while the two-argument overload uses icon_es800.
            case "S800T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es800);
                break;
        }
    }

    /**
     * 设备名显示图片
     */
    public static void showNametoPowerPicture1(String name, ImageView devicePictureIcon, String deviceModel) {
        // Differs from the three-argument showNametoPowerPicture in the S500T/S502T, S200T/S205T,
        // helmet default, backpack and S800T resources. It also accepts the short part names
        // "SH10" and "SP10". The colour rules for EA10 and ES10 codes are the same as in that
        // overload.
        switch (name) {
            case "S500T":
            case "S502T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_500);
                break;
            case "ES200E":
            case "S200T":
            case "S205T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_200e);
                break;
            case "S052T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es50b_white);
                break;
            case "A010T":
            case "A015T":
            case "A011T":
            case "A012T":
                if (deviceModel.equals("2")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_pink);
                } else if (deviceModel.equals("0")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_white);
                } else if (deviceModel.equals("1")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_black);
                } else if (deviceModel.equals("3")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_green);
                } else {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_white);
                }
                break;
            case "A014T":
                if (deviceModel.equals("2")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_pink_foot);
                } else if (deviceModel.equals("0")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_white_foot);
                } else if (deviceModel.equals("1")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_black_foot);
                } else if (deviceModel.equals("3")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_green_foot);
                } else {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_white_foot);
                }
                break;
            case "S010H":
            case "S010T":
                if (deviceModel.equals("2")) {
                    devicePictureIcon.setImageResource(R.mipmap.icon_car_es10_pink);
                } else if (deviceModel.equals("0")) {
                    devicePictureIcon.setImageResource(R.mipmap.icon_car_es10);
                } else if (deviceModel.equals("1")) {
                    devicePictureIcon.setImageResource(R.mipmap.icon_car_es10_green);
                } else {
                    devicePictureIcon.setImageResource(R.mipmap.icon_car_es10);
                }
                break;
            case "S030H":
            case "S030T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es30);
                break;
            case "S020H":
            case "S020T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es20);
                break;
            case "S520T":
            case "S521T":
            case "S522T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es520);
                break;
            // "SH10" and "SP10" are what FromBroadcastToname and FromHttpToName return for part
            // codes, so both raw and converted part names reach these branches.
            case "SH10":
            case "SH010":
                if (deviceModel.equals("1")) {
                    devicePictureIcon.setImageResource(R.mipmap.icon_helmet_head_set_back_black);
                } else {
                    devicePictureIcon.setImageResource(R.mipmap.icon_device_mine_helemet);
                }
                break;
            case "SP10":
            case "SP010":
                devicePictureIcon.setImageResource(R.mipmap.icon_device_mine_knap);
                break;
            case "S800T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es800_2);
                break;
        }
    }

    /**
     * 网络返回的设备类型转设备名称，无法识别时原样返回
     */
    public static String FromHttpToName(String type) {
        // When StringUtils.isEmpty is true for the input, an empty string is returned rather than
        // the input itself.
        if (StringUtils.isEmpty(type)) {
            return "";
        }
        // Only the part before the first '-' is compared. For example, "S010T-01" is treated as
        // "S010T" and gives "ES10", but when nothing matches the whole original string, dash and
        // suffix included, is returned.
        String[] split = type.split("-");
        // String.split drops trailing empty strings, so an input made only of dashes, such as "-"
        // or "--", gives a zero-length array. This check returns an empty string for it before
        // split[0] is read.
        if (split.length == 0) {
            return "";
        }
        String name = type;
        // Branches are tested top to bottom and the first match wins. Both raw device codes and
        // server-side model names map to one display name. For example, "ES200D-1" has first
        // segment "ES200D" and gives "ES200E".
        if (split[0].equals("S200T") || split[0].equals("S205T") || split[0].equals("ES200D") || split[0].equals("ES200E")) {
            name = "ES200E";
        } else if (split[0].equals("S500T") || split[0].equals("ES500A") || split[0].equals("S502T")) {
            name = "ES500A";
        } else if (split[0].equals("ES50B") || split[0].equals("ES050B") || split[0].equals("S052T")) {
            name = "ES50B";
        } else if (split[0].equals("ES520") || split[0].equals("S520T")) {
            name = "ES520";
        } else if (split[0].equals("ES520A") || split[0].equals("S521T")) {
            name = "ES520A";
        } else if (split[0].equals("ES520B") || split[0].equals("S522T")) {
            name = "ES520B";
        } else if (split[0].equals("EA0100") || split[0].equals("A010T") || split[0].equals("EA10")) {
            name = "EA10";
        } else if (split[0].equals("A011T") || split[0].equals("EA10A")) {
            name = "EA10A";
        } else if (split[0].equals("A014T") || split[0].equals("A012T") || split[0].equals("EA10B")) {
            // A014T, A012T and "EA10B" share one label, which matches what FromBroadcastToname
            // returns for A014T and A012T.
            name = "EA10系列";
        } else if (split[0].equals("A015T") || split[0].equals("EA10A")) {
            // A015T maps to "EA10A", the same name that FromBroadcastToname gives it.
            name = "EA10A";
        } else if (split[0].equals("ES020") || split[0].equals("S020T") || split[0].equals("S020H")) {
            name = "ES20";
        } else if (split[0].equals("ES010") || split[0].equals("S010T") || split[0].equals("S010H")) {
            name = "ES10";
        } else if (split[0].equals("S030T") || split[0].equals("S030H")) {
            name = "OKAI NEON PRO";
        } else if (split[0].startsWith("SP")) {
            name = "SP10";
        } else if (split[0].startsWith("SH")) {
            name = "SH10";
        }
        return name;
    }

    /**
     * 设备名显示块图片
     */
    public static void showNameToPicture(String name, ImageView devicePictureIcon, String deviceModel) {
        // Accepts both raw codes and the display names produced by the converters, such as
        // "ES500A", "EA10A", "ES20" and "ES50B", so it can follow either conversion. Display names
        // without a case, for example "EA10系列" or "OKAI NEON PRO", leave the ImageView unchanged.
        switch (name) {
            case "S500T":
            case "S502T":
            case "ES500A":
                devicePictureIcon.setImageResource(R.mipmap.car_brand_500_304);
                break;
            case "S200T":
            case "S205T":
            case "ES200E":
                devicePictureIcon.setImageResource(R.mipmap.car_brand_200e_304);
                break;
            case "A010T":
            case "A015T":
            case "A011T":
            case "A012T":
            case "EA10":
            case "EA10A":
                if (deviceModel.equals("2")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_pink);
                } else if (deviceModel.equals("0")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_white);
                } else if (deviceModel.equals("1")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_black);
                } else if (deviceModel.equals("3")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_green);
                } else {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_white);
                }
                break;
            case "A014T":
            // "EA10B" shares A014T's _foot images, just as FromHttpToName gives both the same
            // name.
            case "EA10B":
                if (deviceModel.equals("2")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_pink_foot);
                } else if (deviceModel.equals("0")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_white_foot);
                } else if (deviceModel.equals("1")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_black_foot);
                } else if (deviceModel.equals("3")) {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_green_foot);
                } else {
                    devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_white_foot);
                }
                break;
            case "S010H":
            case "S010T":
            case "ES10":
                // The nested switch gives the same result as the if-chain used for ES10 codes in
                // the other overloads: "2" pink, "1" green, anything else the default. A switch on
                // a null deviceModel throws NullPointerException, as equals would.
                switch (deviceModel) {
                    case "2":
                        devicePictureIcon.setImageResource(R.mipmap.icon_car_es10_pink);
                        break;
                    case "0":
                        devicePictureIcon.setImageResource(R.mipmap.icon_car_es10);
                        break;
                    case "1":
                        devicePictureIcon.setImageResource(R.mipmap.icon_car_es10_green);
                        break;
                    default:
                        devicePictureIcon.setImageResource(R.mipmap.icon_car_es10);
                        break;
                }
                break;
            case "S030H":
            case "S030T":
            case "ES30":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es30);
                break;
            case "S020H":
            case "S020T":
            case "ES20":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es20);
                break;
            case "S520T":
            case "S521T":
            case "S522T":
            case "ES520":
            case "ES520A":
            case "ES520B":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es520);
                break;
            case "SH10":
            case "SH010":
                if (deviceModel.equals("1")) {
                    devicePictureIcon.setImageResource(R.mipmap.icon_helmet_head_set_back_black);
                } else {
                    devicePictureIcon.setImageResource(R.mipmap.icon_device_helemet);
                }
                break;
            case "SP10":
            case "SP010":
                devicePictureIcon.setImageResource(R.mipmap.icon_part_knapsack);
                break;
            // Both spellings "ES50B" and "ES050B" are accepted, the two server names that
            // FromHttpToName folds into "ES50B".
            case "ES50B":
            case "S052T":
            case "ES050B":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es50b_white);
                break;
            case "ES800":
            case "S800T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es800);
                break;
        }
    }

    /**
     * 设备名显示搜索图片
     */
    public static void showNameToPicture(String name, ImageView devicePictureIcon) {
        // Variant without model colours. It uses the _230 S200T/S500T resources where the other
        // methods use the _304 ones, and it accepts display names only for the two part types.
        // "ES200E" and other car display names match no case and leave the view unchanged.
        switch (name) {
            case "SH10":
            case "SH010":
                devicePictureIcon.setImageResource(R.mipmap.icon_part_helmet_search);
                break;
            case "SP10":
            case "SP010":
                devicePictureIcon.setImageResource(R.mipmap.icon_part_knapsack);
                break;
            case "A010T":
            case "A011T":
            case "A012T":
            case "A015T":
                devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_black);
                break;
            case "A014T":
                devicePictureIcon.setImageResource(R.mipmap.car_brand_ea10_black_foot);
                break;
            case "S010H":
            case "S010T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es10);
                break;
            case "S020H":
            case "S020T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es20);
                break;
            case "S030H":
            case "S030T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es30);
                break;
            case "S052T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es50b_white);
                break;
            case "S200T":
            case "S205T":
                devicePictureIcon.setImageResource(R.mipmap.car_brand_200e_230);
                break;
            case "S500T":
            case "S502T":
                devicePictureIcon.setImageResource(R.mipmap.car_brand_500_230);
                break;
            case "S520T":
            case "S521T":
            case "S522T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es520);
                break;
            case "S800T":
                devicePictureIcon.setImageResource(R.mipmap.icon_car_es800);
                break;
        }
    }

    /**
     * 获取车辆视频说明名称
     */
    public static String showNameToVideo(String car_type) {
        // video starts empty, but every listed case reassigns it and default throws, so the method
        // never returns the empty string.
        String video = "";
        // Unlike the name converters, an unlisted code, including the part codes "SP010" and
        // "SH010", throws IllegalStateException with the code in its message. Callers must pass
        // only the listed car codes or catch the exception.
        switch (car_type) {
            case "S500T":
            case "S502T":
                video = "ES500";
                break;
            case "A010T":
            case "A014T":
            case "A015T":
            case "A011T":
            case "A012T":
                video = "EA10";
                break;
            // Eight codes, the S010, S020 and S030 pairs plus S200T and S205T, share the "ES20"
            // video key.
            case "S010H":
            case "S010T":
            case "S030H":
            case "S030T":
            case "S020H":
            case "S020T":
            case "S200T":
            case "S205T":
                video = "ES20";
                break;
            case "S520T":
            case "S521T":
            case "S522T":
                video = "ES520";
                break;
            case "S052T":
                video = "ES50B";
                break;
            case "S800T":
                video = "ES800";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + car_type);
        }
        return video;
    }

    /**
     * 获取设备上报类型
     */
    public static String deviceUploadType(String name) {
        // Prefix checks run first, so raw codes like "SP010" and display names like "SP10" both
        // give "backpack". The exact checks below let values that are already upload types pass
        // through, so applying the method to its own output returns the same value.
        if (name.startsWith("SP")) {
            return "backpack";
        }
        if (name.startsWith("SH")) {
            return "helmet";
        }

        if (name.equals("backpack")) {
            return "backpack";
        }

        if (name.equals("helmet")) {
            return "helmet";
        }
        // Any other string, including car codes and display names, gives "device". A null name
        // throws at startsWith.
        return "device";
    }

    /**
     * True for ten codes: S010T/H, S020T/H, S030T/H, the three S52xT codes, and S800T. The A01xT
     * codes, S500T/S502T, S200T/S205T, S052T and part codes give false. Each check calls
     * car_type.equals, so a null car_type throws.
     */
    public static boolean judgeBatteryInfoShow(String car_type) {
        if (car_type.equals("S010T")) {
            return true;
        }

        if (car_type.equals("S520T")) {
            return true;
        }

        if (car_type.equals("S521T")) {
            return true;
        }

        if (car_type.equals("S522T")) {
            return true;
        }

        if (car_type.equals("S020T")) {
            return true;
        }

        if (car_type.equals("S030T")) {
            return true;
        }

        if (car_type.equals("S800T")) {
            return true;
        }

        if (car_type.equals("S020H")) {
            return true;
        }

        if (car_type.equals("S030H")) {
            return true;
        }

        if (car_type.equals("S010H")) {
            return true;
        }
        return false;
    }

    /**
     * True for twelve codes: all five A01xT codes, S010T/H, S020T/H, S030T/H and S800T. Unlike
     * judgeBatteryInfoShow it excludes the S52xT codes.
     */
    public static boolean hasNfcConfig(String car_type) {
        if (car_type.equals("S010T")) {
            return true;
        }

        if (car_type.equals("S020T")) {
            return true;
        }

        if (car_type.equals("S800T")) {
            return true;
        }

        if (car_type.equals("A010T")) {
            return true;
        }

        if (car_type.equals("A011T")) {
            return true;
        }

        if (car_type.equals("A012T")) {
            return true;
        }

        if (car_type.equals("A014T")) {
            return true;
        }

        if (car_type.equals("A015T")) {
            return true;
        }

        if (car_type.equals("S030T")) {
            return true;
        }

        if (car_type.equals("S010H")) {
            return true;
        }

        if (car_type.equals("S020H")) {
            return true;
        }

        if (car_type.equals("S030H")) {
            return true;
        }

        return false;
    }


    /**
     * Returns false when the advertised manufacturer data matches what is expected from the MAC
     * string, and true otherwise, so true marks a mismatch. Part names, raw or converted, are
     * checked by exact equality against a prefix plus MAC suffix. Every other name uses a looser
     * length-and-contains test.
     */
    public static boolean isAlertName(String name, String baseMac, String strManufData) {
        if (name.equals("SP010") || name.equals("SP10")) {
            // The expected value is a fixed prefix plus the last ten characters of baseMac. For
            // example, a 12-character baseMac contributes its characters at indices 2 to 11. A
            // baseMac shorter than ten characters makes substring throw
            // StringIndexOutOfBoundsException, and a null strManufData throws at equals.
            String backPack = baseMac.substring(baseMac.length() - 10);
            return !strManufData.equals("OKSP" + backPack);
        }
        if (name.equals("SH010") || name.equals("SH10")) {
            String helmet = baseMac.substring(baseMac.length() - 10);

            return !strManufData.equals("OKSH" + helmet);
        }

        // For non-part names, the first two characters of baseMac are dropped; substring(2,
        // length) is the same as substring(2). baseMac must have at least two characters or
        // substring throws.
        String mac_mid = baseMac.substring(2, baseMac.length());
        // Both conditions must hold for a match. For example, the 10 characters left from a
        // 12-character baseMac must appear somewhere inside a strManufData of exactly 16
        // characters. A 15- or 17-character value returns true even if it contains them.
        if (strManufData.length() == 16 && strManufData.contains(mac_mid)) {
            return false;
        }
        return true;
    }

    /**
     * True for eleven codes, the same set as hasNfcConfig without S800T: the five A01xT codes and
     * S010T/H, S020T/H, S030T/H.
     */
    public static boolean changeDlccTips(String car_type) {
        if (car_type.equals("S020T")) {
            return true;
        }

        if (car_type.equals("A010T")) {
            return true;
        }

        if (car_type.equals("A011T")) {
            return true;
        }

        if (car_type.equals("A012T")) {
            return true;
        }

        if (car_type.equals("S010T")) {
            return true;
        }

        if (car_type.equals("A014T")) {
            return true;
        }

        if (car_type.equals("A015T")) {
            return true;
        }

        if (car_type.equals("S030T")) {
            return true;
        }

        if (car_type.equals("S030H")) {
            return true;
        }

        if (car_type.equals("S010H")) {
            return true;
        }

        if (car_type.equals("S020H")) {
            return true;
        }



        return false;
    }

    /**
     * Inverted list: returns false only for the five A01xT codes and true for every other string,
     * including unknown and part codes. A new code therefore gives true here, while the other flag
     * methods give false for it.
     */
    public static boolean walkNotZero(String car_type) {
        if (car_type.equals("A010T")) {
            return false;
        }

        if (car_type.equals("A014T")) {
            return false;
        }

        if (car_type.equals("A015T")) {
            return false;
        }

        if (car_type.equals("A011T")) {
            return false;
        }

        if (car_type.equals("A012T")) {
            return false;
        }
        return true;
    }

    /**
     * 判断设备是否使用新样式的Dia显示模式
     */
    public static boolean hasDiaNewStyleShowMode(String name) {
        // True for eleven codes. These include "B050T", "S011T" and "S021T", which no other method
        // here lists and which both converters pass through unchanged. Of the S52xT codes only
        // S521T is included.
        if (name.equals("S800T")) {
            return true;
        }
        if (name.equals("B050T")) {
            return true;
        }
        if (name.equals("S010T")) {
            return true;
        }
        
        if (name.equals("S011T")) {
            return true;
        }
        if (name.equals("S020T")) {
            return true;
        }
        
        if (name.equals("S021T")) {
            return true;
        }
        
        if (name.equals("S521T")) {
            return true;
        }
        if (name.equals("S010H")) {
            return true;
        }

        if (name.equals("S020H")) {
            return true;
        }

        if (name.equals("S030H")) {
            return true;
        }

        if (name.equals("S030T")) {
            return true;
        }
        return false;
    }

    /**
     * 判断设备是否有车型
     */
    public static boolean hasCarModel(String name) {
        // True for six codes: A010T, A014T, A015T, S010T, S010H and SH010. Each of them has
        // model-dependent images in the three-argument picture methods.
        if (name.equals("A010T")) {
            return true;
        }
        if (name.equals("S010T")) {
            return true;
        }
        if (name.equals("S010H")) {
            return true;
        }
        if (name.equals("A014T")) {
            return true;
        }
        if (name.equals("SH010")) {
            return true;
        }
        if (name.equals("A015T")) {
            return true;
        }
        return false;
    }
    /**
     * 头盔电量显示
     */
    public static void showHelemetPower(Context context, ImageView view,int power) {
        // Maps the level onto four icons. 0–25 shows one segment, since the 0–10 and 11–25
        // branches set the same icon; 26–50 shows two, 51–75 three, and anything else, above 75 or
        // below 0, the full icon. For example, 60 fails the first three tests and lands on
        // icon_full_four_three. Every branch also makes the view VISIBLE, so a hidden view is
        // shown again.
        if (power <= 10 && power >= 0) {
            view.setVisibility(View.VISIBLE);
            view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_one));
        } else if (power <= 25 && power > 10) {
            view.setVisibility(View.VISIBLE);
            view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_one));
        } else if (power <= 50 && power > 25) {
            view.setVisibility(View.VISIBLE);
            view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_two));
        } else if (power <= 75 && power > 50) {
            view.setVisibility(View.VISIBLE);
            view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_three));
        } else {
            view.setVisibility(View.VISIBLE);
            view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_four));
        }

    }


    /**
     * 按当前车型显示电量
     */
    public static void showPowerByCarType(Context context, ImageView view, int elect, boolean movement) {
        // Reads the type from the OkDeviceManagerUtils singleton instead of taking it as a
        // parameter, so the current car must be set before this call. If getCurrentCarObject()
        // returns null, or its type is null, a NullPointerException follows.
        String car_type = OkDeviceManagerUtils.getInstance().getCurrentCarObject().type;
        // Dispatches by family to the private icon methods. S052T goes with S500T/S502T, and S800T
        // with the five-segment group. Codes without a case, including the part codes, leave the
        // view untouched.
        switch (car_type) {
            case "S500T":
            case "S502T":
            case "S052T":
                showES500AndES50AndES10PowerEle(context, view, elect, movement);
                break;
            case "A010T":
            case "A014T":
            case "A015T":
            case "A011T":
            case "A012T":
                showEA10PowerEle(context, view, elect, movement);
                break;
            case "S010H":
            case "S010T":
            case "S030H":
            case "S030T":
            case "S020H":
            case "S020T":
            case "S520T":
            case "S521T":
            case "S522T":
            case "S800T":
                showES520AndES20(context, view, elect, movement);
                break;
            case "S200T":
            case "S205T":
                showES200PowerEle(context, view, elect, movement);
                break;
        }
    }

    /**
     * 按传入车型显示电量
     */
    public static void showPowerByNetCarType(Context context, String car_type, ImageView view, int elect, boolean movement) {
        // Uses the same dispatch table as showPowerByCarType, but the caller supplies car_type. It
        // therefore works for any device, not only the current car, and does not touch
        // OkDeviceManagerUtils.
        switch (car_type) {
            case "S500T":
            case "S502T":
            case "S052T":
                showES500AndES50AndES10PowerEle(context, view, elect, movement);
                break;
            case "A010T":
            case "A014T":
            case "A015T":
            case "A011T":
            case "A012T":
                showEA10PowerEle(context, view, elect, movement);
                break;
            case "S010H":
            case "S010T":
            case "S030H":
            case "S030T":
            case "S020H":
            case "S020T":
            case "S520T":
            case "S521T":
            case "S522T":
            case "S800T":
                showES520AndES20(context, view, elect, movement);
                break;
            case "S200T":
            case "S205T":
                showES200PowerEle(context, view, elect, movement);
                break;
        }
    }


    /**
     * 骑行电量显示
     */
    public static void showPowerByCarTypeRiding(Context context, ImageView view, int elect, boolean movement) {
        // Looks up the current car the same way as showPowerByCarType and uses the same family
        // grouping, but routes to the *Riding methods. None of the riding icon sets has an empty
        // icon.
        String car_type = OkDeviceManagerUtils.getInstance().getCurrentCarObject().type;
        switch (car_type) {
            case "S500T":
            case "S502T":
            case "S052T":
                showES500AndES50AndES10PowerEleRiding(context, view, elect, movement);
                break;
            case "A010T":
            case "A014T":
            case "A015T":
            case "A011T":
            case "A012T":
                showEA10PowerEleRiding(context, view, elect, movement);
                break;
            case "S010H":
            case "S010T":
            case "S030H":
            case "S030T":
            case "S020H":
            case "S020T":
            case "S520T":
            case "S521T":
            case "S522T":
                showES520AndES20Riding(context, view, elect, movement);
                break;
            case "S200T":
            case "S205T":
                showES200PowerEleRiding(context, view, elect, movement);
                break;
        }
    }


    /**
     * 车辆电量整理---200E电量显示
     */
    private static void showES200PowerEle(Context context, ImageView view, int power, boolean movement) {
        // Four-segment scale with thresholds 10, 20, 35 and 50. With movement false, 0–10 shows
        // the empty icon, 11–20 one segment, 21–35 two, 36–50 three, and anything above 50, or a
        // negative level, shows four. For example, 40 gives icon_full_four_three.
        if (!movement) {
            if (power <= 10 && power >= 0) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_emply));
            } else if (power <= 20 && power > 10) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_one));
            } else if (power <= 35 && power > 20) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_two));
            } else if (power <= 50 && power > 35) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_three));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_four));
            }
        } else {
            // The movement branch uses the charge icon set, which has no empty icon, so 0–10 and
            // 11–20 both show icon_full_charge_four_one.
            if (power <= 10 && power >= 0) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_four_one));
            } else if (power <= 20 && power > 10) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_four_one));
            } else if (power <= 35 && power > 20) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_four_two));
            } else if (power <= 50 && power > 35) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_four_three));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_four_four));
            }
        }
    }

    /**
     * 车辆电量整理---EA电量显示
     */
    private static void showEA10PowerEle(Context context, ImageView view, int power, boolean movement) {
        // Uses even quarters (25, 50, 75) rather than the ES200 thresholds. Here the first test is
        // power <= 0, so any negative level shows the empty icon instead of falling through to
        // full. Then 1–25 shows one segment, 26–50 two, 51–75 three, and above 75 four.
        if (!movement) {
            if (power <= 0) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_emply));
            } else if (power <= 25 && power > 0) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_one));
            } else if (power <= 50 && power > 25) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_two));
            } else if (power <= 75 && power > 50) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_three));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_four));
            }
        } else {
            // The movement branch has no empty icon: 0–25 shows one charge segment. A negative
            // level fails every range here and shows four.
            if (power <= 25 && power >= 0) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_four_one));
            } else if (power <= 50 && power > 25) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_four_two));
            } else if (power <= 75 && power > 50) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_four_three));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_four_four));
            }
        }
    }

    /**
     * 车辆电量整理---ES500&&ES50B电量显示
     */
    private static void showES500AndES50AndES10PowerEle(Context context, ImageView view, int power, boolean movement) {
        // Thresholds 10, 20, 30 and 50. The layout matches showES200PowerEle, but the second step
        // ends at 30 instead of 35. For example, 33 shows three segments here but two on the ES200
        // scale.
        if (!movement) {
            if (power <= 10 && power >= 0) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_emply));
            } else if (power <= 20 && power > 10) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_one));
            } else if (power <= 30 && power > 20) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_two));
            } else if (power <= 50 && power > 30) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_three));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_four_four));
            }
        } else {
            // As in the ES200 method, the movement branch has no empty icon, so both 0–10 and
            // 11–20 show icon_full_charge_four_one.
            if (power <= 10 && power >= 0) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_four_one));
            } else if (power <= 20 && power > 10) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_four_one));
            } else if (power <= 30 && power > 20) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_four_two));
            } else if (power <= 50 && power > 30) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_four_three));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_four_four));
            }
        }
    }

    /**
     * 车辆电量整理---ES520&&ES20电量显示
     */
    private static void showES520AndES20(Context context, ImageView view, int power, boolean movement) {

        // Five-segment scale with steps of 20 above 10: 0–10 empty, 11–20 one, 21–40 two, 41–60
        // three, 61–80 four, and anything else, including negatives, five. For example, 75 gives
        // icon_full_five_four.
        if (!movement) {
            if (power <= 10 && power >= 0) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_five_emply));
            } else if (power <= 20 && power > 10) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_five_one));
            } else if (power <= 40 && power > 20) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_five_two));
            } else if (power <= 60 && power > 40) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_five_three));
            } else if (power <= 80 && power > 60) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_five_four));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_five_five));
            }
        } else {
            // Unlike the four-segment families, the movement set here also has an empty icon. For
            // example, 5 with movement true shows icon_full_charge_five_emply.
            if (power <= 10 && power >= 0) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_five_emply));
            } else if (power <= 20 && power > 10) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_five_one));
            } else if (power <= 40 && power > 20) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_five_two));
            } else if (power <= 60 && power > 40) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_five_three));
            } else if (power <= 80 && power > 60) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_five_four));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_full_charge_five_five));
            }
        }
    }

    /**
     * 车辆电量整理---200E电量显示 骑行时
     */
    private static void showES200PowerEleRiding(Context context, ImageView view, int power, boolean movement) {
        // Same thresholds as showES200PowerEle, but with ride icons and no empty icon: 0–20 shows
        // one segment. For example, 15 gives icon_ride_full_four_one.
        if (!movement) {
            if (power <= 10 && power >= 0) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_four_one));
            } else if (power <= 20 && power > 10) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_four_one));
            } else if (power <= 35 && power > 20) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_four_two));
            } else if (power <= 50 && power > 35) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_four_three));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_four_four));
            }
        } else {
            // With movement set, the icon_ride_full_change_* resources are used, with the same
            // ranges as the branch above.
            if (power <= 10 && power >= 0) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_four_one));
            } else if (power <= 20 && power > 10) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_four_one));
            } else if (power <= 35 && power > 20) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_four_two));
            } else if (power <= 50 && power > 35) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_four_three));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_four_four));
            }
        }
    }

    /**
     * 车辆电量整理---EA电量显示 骑行时
     */
    private static void showEA10PowerEleRiding(Context context, ImageView view, int power, boolean movement) {
        // Quarter thresholds as in showEA10PowerEle, but the first branch requires power >= 0. A
        // negative level therefore falls through to four segments in both movement states.
        if (!movement) {
            if (power <= 25 && power >= 0) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_four_one));
            } else if (power <= 50 && power > 25) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_four_two));
            } else if (power <= 75 && power > 50) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_four_three));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_four_four));
            }
        } else {
            // 0–25 shows one segment and above 75 shows four, as in the non-moving branch, but
            // from the change resource set.
            if (power <= 25 && power >= 0) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_four_one));
            } else if (power <= 50 && power > 25) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_four_two));
            } else if (power <= 75 && power > 50) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_four_three));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_four_four));
            }
        }
    }

    /**
     * 车辆电量整理---ES500&&ES50B电量显示 骑行时
     */
    private static void showES500AndES50AndES10PowerEleRiding(Context context, ImageView view, int power, boolean movement) {
        // Thresholds 10, 20, 30 and 50 with ride icons. 0–20 shows one segment, so 12 and 18 give
        // the same icon.
        if (!movement) {
            if (power <= 10 && power >= 0) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_four_one));
            } else if (power <= 20 && power > 10) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_four_one));
            } else if (power <= 30 && power > 20) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_four_two));
            } else if (power <= 50 && power > 30) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_four_three));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_four_four));
            }
        } else {
            // The movement branch mirrors the ranges above using the icon_ride_full_change_four_*
            // resources.
            if (power <= 10 && power >= 0) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_four_one));
            } else if (power <= 20 && power > 10) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_four_one));
            } else if (power <= 30 && power > 20) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_four_two));
            } else if (power <= 50 && power > 30) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_four_three));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_four_four));
            }
        }
    }

    /**
     * 车辆电量整理---ES520&&ES20电量显示 骑行时
     */
    private static void showES520AndES20Riding(Context context, ImageView view, int power, boolean movement) {
        // Five-segment riding scale: 0–20 one segment, 21–40 two, 41–60 three, 61–80 four,
        // anything else five. Unlike showES520AndES20 there is no empty icon, so 5 gives
        // icon_ride_full_five_one.
        if (!movement) {
            if (power <= 10 && power >= 0) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_five_one));
            } else if (power <= 20 && power > 10) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_five_one));
            } else if (power <= 40 && power > 20) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_five_two));
            } else if (power <= 60 && power > 40) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_five_three));
            } else if (power <= 80 && power > 60) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_five_four));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_five_five));
            }
        } else {
            // Same ranges with the icon_ride_full_change_five_* resources. For example, 90 falls
            // through to icon_ride_full_change_five_five.
            if (power <= 10 && power >= 0) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_five_one));
            } else if (power <= 20 && power > 10) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_five_one));
            } else if (power <= 40 && power > 20) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_five_two));
            } else if (power <= 60 && power > 40) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_five_three));
            } else if (power <= 80 && power > 60) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_five_four));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ride_full_change_five_five));
            }
        }
    }
}
