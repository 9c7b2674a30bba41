/*
 * Exposes the package's C2D_MESSAGE permission name as one compile-time string constant.
 */
package com.dorvarix.android.ezone;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.dorvarix.android.ezone.permission.C2D_MESSAGE";
    }
}
