/*
 * Holds fixed tables of int values: public int arrays of large constants, and public int fields
 * that the static block sets to small non-negative numbers. Nothing here computes anything, and no
 * instance state exists; every member is static and is read through the class name. Every field
 * value lies between 0 and 62. That is the index range of r4, the longest array at 63 entries.
 * Values from 42 upward fit no other array, because the next longest, V, has 42 entries.
 */
package com.google.android.material;

/**
 * Final and never instantiated, so the tables have exactly one copy per class loader, built once
 * when the class initializes.
 */
public final class R$styleable {

    /**
     * Each array literal builds its own array object at class initialization. Final fixes only the
     * reference, so a write into an element by any caller is seen by every later reader. Entries
     * in every array are strictly ascending and fall in two bands: smaller ones from 16842766
     * upward, and larger ones from 2130968612 upward. Smaller-band entries always come first. Here
     * a has 8 entries, 3 of them from the smaller band.
     */
    public static final int[] a = {
            16842964, 16843919, 16844096, 2130968935, 2130968957, 2130969180, 2130969181, 2130969456};
    public static final int[] j = {
            2130969177, 2130969178};
    public static final int[] m = {
            2130968649, 2130968659, 2130968661, 2130969040, 2130969235, 2130969282, 2130969625};
    /**
     * u has 11 entries. Its last three, 2130969294, 2130969296 and 2130969297, are exactly the
     * contents of I1, but the two are separate arrays and must be edited separately.
     */
    public static final int[] u = {
            2130968657, 2130968935, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130969031,
            2130969294, 2130969296, 2130969297};
    public static final int[] G = {
            16843840, 2130968657, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968676,
            2130968677, 2130968678, 2130969017, 2130969396, 2130969399};
    public static final int[] T = {
            16843071, 16843072, 2130968715, 2130968716, 2130968717, 2130968719, 2130968720, 2130968721,
            2130968846, 2130968847, 2130968849, 2130968850, 2130968852};
    /**
     * V has 42 entries, indices 0 to 41, making it the second-longest array here; 7 of its entries
     * come from the smaller band. A field whose value is 42 or more therefore cannot address V
     * without going past its end.
     */
    public static final int[] V = {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968740, 2130968741,
            2130968744, 2130968745, 2130968747, 2130968748, 2130968749, 2130968751, 2130968752, 2130968753,
            2130968754, 2130968755, 2130968756, 2130968757, 2130968762, 2130968763, 2130968764, 2130968766,
            2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968948,
            2130969029, 2130969045, 2130969049, 2130969361, 2130969396, 2130969399, 2130969406, 2130969537,
            2130969546};
    public static final int[] L0 = {
            2130968739, 2130968758, 2130968759, 2130968760, 2130969391, 2130969422, 2130969423};
    public static final int[] T0 = {
            2130968777, 2130968780};
    public static final int[] W0 = {
            2130968778, 2130969227, 2130969392};
    public static final int[] a1 = {
            2130968791, 2130968935, 2130968966, 2130969029, 2130969406, 2130969419};
    public static final int[] g1 = {
            2130968668, 2130968669};
    /**
     * j1 has 17 entries and starts with 16842766, the same first value as r4.
     */
    public static final int[] j1 = {
            16842766, 2130968657, 2130968658, 2130968682, 2130968935, 2130968948, 2130968973, 2130968974,
            2130969029, 2130969041, 2130969237, 2130969335, 2130969361, 2130969396, 2130969399, 2130969406,
            2130969617};
    /**
     * Its only value is also the first entry of g1.
     */
    public static final int[] z1 = {
            2130968668};
    public static final int[] B1 = {
            2130969092, 2130969184};
    public static final int[] E1 = {
            16843017, 16843264, 2130969014};
    /**
     * Same three values as the tail of u, in the same order; here they sit at indices 0, 1 and 2,
     * while in u they sit at 8, 9 and 10.
     */
    public static final int[] I1 = {
            2130969294, 2130969296, 2130969297};
    public static final int[] M1 = {
            2130968650, 2130968651, 2130968652, 2130968653};
    public static final int[] R1 = {
            16843296};
    /**
     * T1 has 21 entries, 6 of them from the smaller band.
     */
    public static final int[] T1 = {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968657, 2130968658, 2130968865,
            2130968935, 2130969044, 2130969046, 2130969047, 2130969048, 2130969050, 2130969051, 2130969361,
            2130969396, 2130969399, 2130969458, 2130969459};
    public static final int[] n2 = {
            2130968738, 2130969391, 2130969423};
    public static final int[] r2 = {
            16843277, 2130968892, 2130968893, 2130968894, 2130968895, 2130969280, 2130969345, 2130969651,
            2130969652, 2130969653};
    public static final int[] A2 = {
            16843191, 16843192, 16843193, 16843194, 2130969076, 2130969085, 2130969086, 2130969093,
            2130969094, 2130969098};
    public static final int[] L2 = {
            16843237, 2130968718, 2130968740, 2130968742, 2130968743, 2130968744, 2130969361, 2130969396,
            2130969399, 2130969452, 2130969458, 2130969459};
    /**
     * V2 and Y2 hold the same two values in the same order but are distinct objects, so a write
     * into one does not show in the other. Z3 holds only their second value.
     */
    public static final int[] V2 = {
            2130968713, 2130969618};
    public static final int[] Y2 = {
            2130968713, 2130969618};
    /**
     * The pair 2130969396, 2130969399 also appears side by side in several longer arrays here,
     * among them G, V, j1, T1, L2, G3 and r4.
     */
    public static final int[] b3 = {
            2130969396, 2130969399};
    /**
     * e3 and i3 differ only in their first entry; both end with 16844159 and 2130969183.
     */
    public static final int[] e3 = {
            16843958, 16844159, 2130969183};
    public static final int[] i3 = {
            16842804, 16844159, 2130969183};
    public static final int[] m3 = {
            2130968779, 2130969101};
    public static final int[] p3 = {
            2130969275};
    public static final int[] r3 = {
            2130969227};
    public static final int[] t3 = {
            2130968675};
    public static final int[] v3 = {
            2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968866, 2130968867, 2130968868,
            2130968869, 2130968870};
    public static final int[] G3 = {
            2130968846, 2130968847, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852, 2130969396,
            2130969399, 2130969458, 2130969459};
    public static final int[] Q3 = {
            16843039, 2130968612, 2130968631, 2130968654, 2130968657, 2130968658, 2130968935, 2130969233};
    public static final int[] Z3 = {
            2130969618};
    /**
     * b4 has 16 entries, 12 from the smaller band and 4 from the larger.
     */
    public static final int[] b4 = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969003, 2130969012, 2130969507, 2130969541};
    public static final int[] p4 = {
            2130969539};
    /**
     * r4 is the longest array at 63 entries, indices 0 to 62. The largest value set in the static
     * block, A5 = 62, matches its last index, which holds 2130969469. Indices 53 and 54 hold the
     * pair 2130969396, 2130969399.
     */
    public static final int[] r4 = {
            16842766, 16842906, 16843088, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692,
            2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968873, 2130968874,
            2130968875, 2130968876, 2130968877, 2130968878, 2130968940, 2130968941, 2130968942, 2130968943,
            2130968944, 2130968945, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954,
            2130968955, 2130968958, 2130969024, 2130969025, 2130969026, 2130969027, 2130969034, 2130969035,
            2130969036, 2130969037, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969319,
            2130969320, 2130969321, 2130969331, 2130969332, 2130969333, 2130969396, 2130969399, 2130969444,
            2130969445, 2130969446, 2130969447, 2130969448, 2130969467, 2130969468, 2130969469};
    public static final int[] B5 = {
            16842804, 2130968946, 2130968947};
    /**
     * F5 has 7 entries; all but the last come from the smaller band.
     */
    public static final int[] F5 = {
            16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968657};
    /**
     * These fields have no initializers, so they are blank finals rather than compile-time
     * constants. The compiler requires the static block below to assign each one exactly once; a
     * new field here needs a matching assignment there or the class will not compile. Because they
     * are not constant variables, other classes read their values at run time instead of copying
     * them in at compile time.
     */
    public static final int A;
    public static final int A0;
    public static final int A1;
    public static final int A3;
    public static final int A4;
    public static final int A5;
    public static final int B;
    public static final int B0;
    public static final int B2;
    public static final int B3;
    public static final int B4;
    public static final int C;
    public static final int C0;
    public static final int C1;
    public static final int C2;
    public static final int C3;
    public static final int C4;
    public static final int C5;
    public static final int D;
    public static final int D0;
    public static final int D1;
    public static final int D2;
    public static final int D3;
    public static final int D4;
    public static final int D5;
    public static final int E;
    public static final int E0;
    public static final int E2;
    public static final int E3;
    public static final int E4;
    public static final int E5;
    public static final int F;
    public static final int F0;
    public static final int F1;
    public static final int F2;
    public static final int F3;
    public static final int F4;
    public static final int G0;
    public static final int G1;
    public static final int G2;
    public static final int G4;
    public static final int G5;
    public static final int H;
    public static final int H0;
    public static final int H1;
    public static final int H2;
    public static final int H3;
    public static final int H4;
    public static final int H5;
    public static final int I;
    public static final int I0;
    public static final int I2;
    public static final int I3;
    public static final int I4;
    public static final int I5;
    public static final int J;
    public static final int J0;
    public static final int J1;
    public static final int J2;
    public static final int J3;
    public static final int J4;
    public static final int J5;
    public static final int K;
    public static final int K0;
    public static final int K1;
    public static final int K2;
    public static final int K3;
    public static final int K4;
    public static final int K5;
    public static final int L;
    public static final int L1;
    public static final int L3;
    public static final int L4;
    public static final int L5;
    public static final int M;
    public static final int M0;
    public static final int M2;
    public static final int M3;
    public static final int M4;
    public static final int M5;
    public static final int N;
    public static final int N0;
    public static final int N1;
    public static final int N2;
    public static final int N3;
    public static final int N4;
    public static final int O;
    public static final int O0;
    public static final int O1;
    public static final int O2;
    public static final int O3;
    public static final int O4;
    public static final int P;
    public static final int P0;
    public static final int P1;
    public static final int P2;
    public static final int P3;
    public static final int P4;
    public static final int Q;
    public static final int Q0;
    public static final int Q1;
    public static final int Q2;
    public static final int Q4;
    public static final int R;
    public static final int R0;
    public static final int R2;
    public static final int R3;
    public static final int R4;
    public static final int S;
    public static final int S0;
    public static final int S1;
    public static final int S2;
    public static final int S3;
    public static final int S4;
    public static final int T2;
    public static final int T3;
    public static final int T4;
    public static final int U;
    public static final int U0;
    public static final int U1;
    public static final int U2;
    public static final int U3;
    public static final int U4;
    public static final int V0;
    public static final int V1;
    public static final int V3;
    public static final int V4;
    public static final int W;
    public static final int W1;
    public static final int W2;
    public static final int W3;
    public static final int W4;
    public static final int X;
    public static final int X0;
    public static final int X1;
    public static final int X2;
    public static final int X3;
    public static final int X4;
    public static final int Y;
    public static final int Y0;
    public static final int Y1;
    public static final int Y3;
    public static final int Y4;
    public static final int Z;
    public static final int Z0;
    public static final int Z1;
    public static final int Z2;
    public static final int Z4;
    public static final int a0;
    public static final int a2;
    public static final int a3;
    public static final int a4;
    public static final int a5;
    public static final int b;
    public static final int b0;
    public static final int b1;
    public static final int b2;
    public static final int b5;
    public static final int c;
    public static final int c0;
    public static final int c1;
    public static final int c2;
    public static final int c3;
    public static final int c4;
    public static final int c5;
    public static final int d;
    public static final int d0;
    public static final int d1;
    public static final int d2;
    public static final int d3;
    public static final int d4;
    public static final int d5;
    public static final int e;
    public static final int e0;
    public static final int e1;
    public static final int e2;
    public static final int e4;
    public static final int e5;
    public static final int f;
    public static final int f0;
    public static final int f1;
    public static final int f2;
    public static final int f3;
    public static final int f4;
    public static final int f5;
    public static final int g;
    public static final int g0;
    public static final int g2;
    public static final int g3;
    public static final int g4;
    public static final int g5;
    public static final int h;
    public static final int h0;
    public static final int h1;
    public static final int h2;
    public static final int h3;
    public static final int h4;
    public static final int h5;
    public static final int i;
    public static final int i0;
    public static final int i1;
    public static final int i2;
    public static final int i4;
    public static final int i5;
    public static final int j0;
    public static final int j2;
    public static final int j3;
    public static final int j4;
    public static final int j5;
    public static final int k;
    public static final int k0;
    public static final int k1;
    public static final int k2;
    public static final int k3;
    public static final int k4;
    public static final int k5;
    public static final int l;
    public static final int l0;
    public static final int l1;
    public static final int l2;
    public static final int l3;
    public static final int l4;
    public static final int l5;
    public static final int m0;
    public static final int m1;
    public static final int m2;
    public static final int m4;
    public static final int m5;
    public static final int n;
    public static final int n0;
    public static final int n1;
    public static final int n3;
    public static final int n4;
    public static final int n5;
    public static final int o;
    public static final int o0;
    public static final int o1;
    public static final int o2;
    public static final int o3;
    public static final int o4;
    public static final int o5;
    public static final int p;
    public static final int p0;
    public static final int p1;
    public static final int p2;
    public static final int p5;
    public static final int q;
    public static final int q0;
    public static final int q1;
    public static final int q2;
    public static final int q3;
    public static final int q4;
    public static final int q5;
    public static final int r;
    public static final int r0;
    public static final int r1;
    public static final int r5;
    public static final int s;
    public static final int s0;
    public static final int s1;
    public static final int s2;
    public static final int s3;
    public static final int s4;
    public static final int s5;
    public static final int t;
    public static final int t0;
    public static final int t1;
    public static final int t2;
    public static final int t4;
    public static final int t5;
    public static final int u0;
    public static final int u1;
    public static final int u2;
    public static final int u3;
    public static final int u4;
    public static final int u5;
    public static final int v;
    public static final int v0;
    public static final int v1;
    public static final int v2;
    public static final int v4;
    public static final int v5;
    public static final int w;
    public static final int w0;
    public static final int w1;
    public static final int w2;
    public static final int w3;
    public static final int w4;
    public static final int w5;
    public static final int x;
    public static final int x0;
    public static final int x1;
    public static final int x2;
    public static final int x3;
    public static final int x4;
    public static final int x5;
    public static final int y;
    public static final int y0;
    public static final int y1;
    public static final int y2;
    public static final int y3;
    public static final int y4;
    public static final int y5;
    public static final int z;
    public static final int z0;
    public static final int z2;
    public static final int z3;
    public static final int z4;
    public static final int z5;

    static {
        // No assignment reads another field, so the order of these lines has no effect on any
        // value. Many fields share a value, 0 most often, so a value alone cannot be traced back
        // to one field. If a field serves as a position in one of the arrays above, inserting or
        // removing entries there means shifting that field by the same amount. Otherwise it
        // selects a different entry or runs past the end.
        A = 5;
        A0 = 30;
        A1 = 0;
        A3 = 4;
        // Read in the order s4, t4 through z4, then A4 through Z4, the names ending in 4 count
        // from 0 to 33 with no gap: s4 = 0, z4 = 7, A4 = 8, Z4 = 33.
        A4 = 8;
        A5 = 62;
        B = 6;
        B0 = 31;
        B2 = 0;
        B3 = 5;
        B4 = 9;
        C = 7;
        C0 = 32;
        C1 = 0;
        C2 = 1;
        C3 = 6;
        C4 = 10;
        // The names ending in 5 form three runs: C5 to E5 count 0 to 2, G5 to M5 count 0 to 6, and
        // a5 through A5 count from 34 up to 62.
        C5 = 0;
        D = 8;
        D0 = 33;
        D1 = 1;
        D2 = 2;
        D3 = 7;
        D4 = 11;
        D5 = 1;
        E = 9;
        E0 = 34;
        E2 = 3;
        E3 = 8;
        E4 = 12;
        E5 = 2;
        F = 10;
        F0 = 35;
        F1 = 0;
        F2 = 4;
        F3 = 9;
        F4 = 13;
        G0 = 36;
        G1 = 1;
        G2 = 5;
        G4 = 14;
        G5 = 0;
        // H through S count 0 to 11 in step, one per letter.
        H = 0;
        H0 = 37;
        H1 = 2;
        H2 = 6;
        H3 = 0;
        H4 = 15;
        H5 = 1;
        I = 1;
        I0 = 39;
        I2 = 7;
        I3 = 1;
        I4 = 16;
        I5 = 2;
        J = 2;
        J0 = 40;
        J1 = 0;
        J2 = 8;
        J3 = 2;
        J4 = 17;
        J5 = 3;
        K = 3;
        K0 = 41;
        K1 = 1;
        K2 = 9;
        K3 = 3;
        K4 = 18;
        K5 = 4;
        L = 4;
        L1 = 2;
        L3 = 4;
        L4 = 19;
        L5 = 5;
        M = 5;
        M0 = 0;
        M2 = 0;
        M3 = 5;
        M4 = 20;
        M5 = 6;
        N = 6;
        N0 = 1;
        N1 = 0;
        N2 = 1;
        N3 = 6;
        N4 = 21;
        O = 7;
        O0 = 2;
        O1 = 1;
        O2 = 2;
        // O3 jumps from N3 = 6 to 9, so within the run that starts at H3 = 0 the values 7 and 8
        // are taken by no field.
        O3 = 9;
        O4 = 22;
        P = 8;
        P0 = 3;
        P1 = 2;
        P2 = 3;
        P3 = 10;
        P4 = 23;
        Q = 9;
        Q0 = 4;
        Q1 = 3;
        Q2 = 4;
        Q4 = 24;
        R = 10;
        R0 = 5;
        R2 = 5;
        R3 = 0;
        R4 = 25;
        S = 11;
        S0 = 6;
        S1 = 0;
        S2 = 6;
        S3 = 1;
        S4 = 26;
        T2 = 10;
        T3 = 2;
        T4 = 27;
        U = 3;
        U0 = 0;
        U1 = 0;
        U2 = 11;
        U3 = 3;
        U4 = 28;
        V0 = 1;
        V1 = 1;
        V3 = 4;
        V4 = 29;
        W = 0;
        W1 = 2;
        W2 = 0;
        W3 = 5;
        W4 = 30;
        X = 1;
        X0 = 0;
        X1 = 3;
        X2 = 1;
        X3 = 6;
        X4 = 31;
        Y = 2;
        Y0 = 1;
        Y1 = 4;
        Y3 = 7;
        Y4 = 32;
        Z = 3;
        Z0 = 2;
        Z1 = 5;
        Z2 = 0;
        Z4 = 33;
        // From a0 = 4 up to K0 = 41 the names ending in 0 rise by one per letter, except that 38
        // is skipped between H0 = 37 and I0 = 39. The top value, 41, equals V's last index.
        a0 = 4;
        a2 = 6;
        a3 = 1;
        a4 = 0;
        a5 = 34;
        b = 0;
        b0 = 5;
        b1 = 0;
        b2 = 7;
        b5 = 35;
        c = 1;
        c0 = 6;
        c1 = 2;
        c2 = 8;
        c3 = 0;
        c4 = 0;
        c5 = 36;
        d = 2;
        d0 = 7;
        d1 = 3;
        d2 = 9;
        d3 = 1;
        d4 = 1;
        d5 = 37;
        e = 3;
        e0 = 8;
        e1 = 4;
        e2 = 10;
        e4 = 2;
        e5 = 38;
        f = 4;
        f0 = 9;
        f1 = 5;
        f2 = 11;
        f3 = 0;
        f4 = 3;
        f5 = 39;
        g = 5;
        g0 = 10;
        g2 = 12;
        g3 = 1;
        g4 = 4;
        g5 = 40;
        h = 6;
        h0 = 11;
        h1 = 0;
        h2 = 13;
        h3 = 2;
        h4 = 5;
        h5 = 41;
        i = 7;
        i0 = 12;
        i1 = 1;
        i2 = 14;
        i4 = 6;
        // From i5 = 42 upward these values exceed V's last index, 41, so r4 is the only array with
        // a slot for them. If used as a position in r4, i5 = 42 selects 2130969036.
        i5 = 42;
        j0 = 13;
        j2 = 15;
        j3 = 0;
        j4 = 7;
        j5 = 43;
        k = 0;
        k0 = 14;
        k1 = 0;
        k2 = 16;
        k3 = 1;
        k4 = 8;
        k5 = 44;
        l = 1;
        l0 = 15;
        l1 = 1;
        // k2 = 16 is followed by l2 = 19, so no field ending in 2 takes 17 or 18.
        l2 = 19;
        l3 = 2;
        l4 = 9;
        l5 = 45;
        m0 = 16;
        m1 = 2;
        m2 = 20;
        m4 = 10;
        m5 = 46;
        n = 0;
        n0 = 17;
        n1 = 3;
        n3 = 0;
        n4 = 12;
        n5 = 47;
        o = 1;
        o0 = 18;
        o1 = 4;
        o2 = 0;
        o3 = 1;
        o4 = 14;
        o5 = 48;
        p = 2;
        p0 = 19;
        p1 = 5;
        p2 = 1;
        p5 = 49;
        q = 3;
        q0 = 20;
        q1 = 6;
        q2 = 2;
        q3 = 0;
        q4 = 0;
        q5 = 50;
        r = 4;
        r0 = 21;
        r1 = 7;
        r5 = 51;
        s = 5;
        s0 = 22;
        s1 = 8;
        s2 = 1;
        s3 = 0;
        s4 = 0;
        s5 = 52;
        t = 6;
        t0 = 23;
        t1 = 9;
        t2 = 2;
        t4 = 1;
        // The run ending in 5 skips 53 and 54 here, going from s5 = 52 to t5 = 55. If used as a
        // position in r4, t5 = 55 selects 2130969444.
        t5 = 55;
        u0 = 24;
        u1 = 10;
        u2 = 3;
        u3 = 0;
        u4 = 2;
        u5 = 56;
        v = 0;
        v0 = 25;
        v1 = 11;
        v2 = 4;
        v4 = 3;
        v5 = 57;
        w = 1;
        w0 = 26;
        w1 = 12;
        w2 = 6;
        w3 = 0;
        w4 = 4;
        w5 = 58;
        x = 2;
        x0 = 27;
        // x1 jumps from w1 = 12 to 15, so 13 and 14 are unused among the names ending in 1.
        x1 = 15;
        x2 = 7;
        x3 = 1;
        x4 = 5;
        x5 = 59;
        y = 3;
        y0 = 28;
        y1 = 16;
        y2 = 8;
        y3 = 2;
        y4 = 6;
        y5 = 60;
        z = 4;
        z0 = 29;
        z2 = 9;
        z3 = 3;
        z4 = 7;
        z5 = 61;
    }

    /**
     * Empty because there is nothing to set up per instance. Being private, it can be called only
     * from inside this class, and nothing here calls it.
     */
    private R$styleable() {
    }
}
