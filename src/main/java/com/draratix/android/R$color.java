/*
 * Android color resource IDs; each name ends in its value written in hexadecimal.
 */
package com.draratix.android;

public final class R$color
{
    public static int color_7f0600bd = 2131099837;
    public static int color_7f0600be = 2131099838;
}
