/*
 * Holds one drawable resource ID; 0x7f080243 in its name equals 2131231299.
 */
package com.draratix.android;

public final class R$drawable
{
    public static int drawable_7f080243 = 2131231299;
}
