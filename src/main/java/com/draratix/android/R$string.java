/*
 * Holds string resource IDs for Android string lookups; the hex suffix of each name, such as
 * 0x7f130174, equals its value, 2131951988.
 */
package com.draratix.android;

public final class R$string
{
    public static int string_7f130174 = 2131951988;
    public static int string_7f130175 = 2131951989;
    public static int string_7f130178 = 2131951992;
    public static int string_7f13017c = 2131951996;
    public static int string_7f130182 = 2131952002;
    public static int string_7f130183 = 2131952003;
    public static int string_7f130185 = 2131952005;
}
