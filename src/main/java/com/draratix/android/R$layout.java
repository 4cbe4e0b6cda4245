/*
 * Holds layout resource IDs passed to Android inflation calls; each name's hex suffix is its
 * value, for example 0x7f0d0102 equals 2131558658.
 */
package com.draratix.android;

public final class R$layout
{
    public static int layout_7f0d0102 = 2131558658;
    public static int layout_7f0d0105 = 2131558661;
    public static int layout_7f0d0106 = 2131558662;
    public static int layout_7f0d0107 = 2131558663;
    public static int layout_7f0d010a = 2131558666;
    public static int layout_7f0d010b = 2131558667;
    public static int layout_7f0d010c = 2131558668;
    public static int layout_7f0d010d = 2131558669;
}
