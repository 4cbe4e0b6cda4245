/*
 * Holds view ID constants that layouts and code use to find views by ID. Each name ends in its
 * value in hexadecimal, so 0x7f0a01ca equals 2131362250.
 */
package com.draratix.android;

public final class R$id
{
    /**
     * The fields are static but not final, so Java does not inline them as compile-time constants.
     * Callers read the current value at run time, and any assignment made elsewhere changes what
     * every reader sees.
     */
    public static int id_7f0a01ca = 2131362250;
    public static int id_7f0a01d7 = 2131362263;
    public static int id_7f0a01ec = 2131362284;
    public static int id_7f0a01ed = 2131362285;
    public static int id_7f0a01ee = 2131362286;
    public static int id_7f0a01ef = 2131362287;
    public static int id_7f0a01f0 = 2131362288;
    public static int id_7f0a01f1 = 2131362289;
    public static int id_7f0a01f2 = 2131362290;
    public static int id_7f0a01f3 = 2131362291;
    public static int id_7f0a01f4 = 2131362292;
    public static int id_7f0a01f5 = 2131362293;
    public static int id_7f0a01f6 = 2131362294;
    public static int id_7f0a01f7 = 2131362295;
    /**
     * The sequence skips 0x7f0a01f8, so neighbouring names here do not always differ by exactly
     * one.
     */
    public static int id_7f0a01f9 = 2131362297;
    public static int id_7f0a01fa = 2131362298;
    public static int id_7f0a01fb = 2131362299;
    public static int id_7f0a01fc = 2131362300;
    public static int id_7f0a01fd = 2131362301;
    public static int id_7f0a01fe = 2131362302;
    public static int id_7f0a01ff = 2131362303;
    public static int id_7f0a0202 = 2131362306;
    public static int id_7f0a0203 = 2131362307;
    public static int id_7f0a0204 = 2131362308;
    public static int id_7f0a0205 = 2131362309;
    public static int id_7f0a0206 = 2131362310;
    public static int id_7f0a0207 = 2131362311;
    public static int id_7f0a0208 = 2131362312;
    public static int id_7f0a0209 = 2131362313;
    public static int id_7f0a020a = 2131362314;
    public static int id_7f0a020b = 2131362315;
    public static int id_7f0a020c = 2131362316;
    public static int id_7f0a020d = 2131362317;
    public static int id_7f0a020e = 2131362318;
    public static int id_7f0a020f = 2131362319;
    public static int id_7f0a0210 = 2131362320;
    public static int id_7f0a0211 = 2131362321;
    public static int id_7f0a0212 = 2131362322;
    public static int id_7f0a0213 = 2131362323;
    public static int id_7f0a0215 = 2131362325;
    public static int id_7f0a0219 = 2131362329;
    public static int id_7f0a021a = 2131362330;
    /**
     * The values jump from 0x7f0a021a to 0x7f0a0483 here. Only some IDs are listed, though they
     * stay in ascending order.
     */
    public static int id_7f0a0483 = 2131362947;
    public static int id_7f0a04a2 = 2131362978;
    public static int id_7f0a05df = 2131363295;
    public static int id_7f0a05e0 = 2131363296;
}
