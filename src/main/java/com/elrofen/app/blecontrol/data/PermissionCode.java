/*
 * Request codes passed with permission requests, so each result can be matched to the request that
 * produced it.
 */
package com.elrofen.app.blecontrol.data;

/**
 * Describe: 权限
 * <p>
 */

public class PermissionCode {
    public static int PERMISSION_WOR = 101;
    public static int PERMISSION_CAMERA = 102;
    public static int PERMISSION_LOCATION = 103;
}
