/*
 * Holds constants only: int fields with small non-negative values from 0 to 61, many repeated
 * across names, and int arrays whose entries rise strictly within each array. The class has no
 * methods, so any pairing of an int with an array, or meaning of a value, is decided by the code
 * that reads these fields. The ints are compile-time constants, which javac copies into each class
 * that uses them. The arrays are ordinary static fields, read at run time through this class.
 */
package app.resources;

/**
 * Styleable attribute indices and attribute id arrays.
 */
public final class ResourceIds {
    /**
     * Values here run from 0 up to 57 (CONST_068). Equal values do not imply a link between names;
     * CONST_005 and CONST_006 are both 4, and CONST_004, CONST_010 and CONST_027 are all 0.
     * Because each is a static final int with a constant initializer, a class compiled against an
     * old value keeps using it until that class is recompiled.
     */
    public static final int CONST_001 = 3;
    public static final int CONST_002 = 9;
    public static final int CONST_003 = 5;
    public static final int CONST_004 = 0;
    public static final int CONST_005 = 4;
    public static final int CONST_006 = 4;
    public static final int CONST_007 = 15;
    public static final int CONST_008 = 22;
    public static final int CONST_009 = 7;
    public static final int CONST_010 = 0;
    public static final int CONST_011 = 1;
    public static final int CONST_012 = 5;
    public static final int CONST_013 = 42;
    public static final int CONST_014 = 26;
    public static final int CONST_015 = 2;
    public static final int CONST_016 = 18;
    public static final int CONST_017 = 7;
    public static final int CONST_018 = 40;
    public static final int CONST_019 = 6;
    public static final int CONST_020 = 4;
    public static final int CONST_021 = 9;
    public static final int CONST_022 = 3;
    public static final int CONST_023 = 12;
    public static final int CONST_024 = 17;
    public static final int CONST_025 = 1;
    public static final int CONST_026 = 38;
    public static final int CONST_027 = 0;
    public static final int CONST_028 = 6;
    public static final int CONST_029 = 23;
    public static final int CONST_030 = 7;
    public static final int CONST_031 = 30;
    public static final int CONST_032 = 12;
    public static final int CONST_033 = 1;
    public static final int CONST_034 = 1;
    public static final int CONST_035 = 12;
    public static final int CONST_036 = 30;
    public static final int CONST_037 = 1;
    public static final int CONST_038 = 4;
    public static final int CONST_039 = 50;
    public static final int CONST_040 = 31;
    public static final int CONST_041 = 1;
    public static final int CONST_042 = 35;
    public static final int CONST_043 = 25;
    public static final int CONST_044 = 3;
    public static final int CONST_045 = 9;
    public static final int CONST_046 = 6;
    public static final int CONST_047 = 0;
    public static final int CONST_048 = 5;
    public static final int CONST_049 = 32;
    public static final int CONST_050 = 10;
    public static final int CONST_051 = 11;
    public static final int CONST_052 = 6;
    public static final int CONST_053 = 0;
    public static final int CONST_054 = 36;
    public static final int CONST_055 = 8;
    public static final int CONST_056 = 3;
    public static final int CONST_057 = 29;
    public static final int CONST_058 = 10;
    public static final int CONST_059 = 10;
    public static final int CONST_060 = 19;
    public static final int CONST_061 = 11;
    public static final int CONST_062 = 2;
    public static final int CONST_063 = 5;
    public static final int CONST_064 = 18;
    public static final int CONST_065 = 4;
    public static final int CONST_066 = 16;
    public static final int CONST_067 = 4;
    public static final int CONST_068 = 57;
    public static final int CONST_069 = 23;
    public static final int CONST_070 = 9;
    public static final int CONST_071 = 1;
    public static final int CONST_072 = 40;
    public static final int CONST_073 = 9;
    public static final int CONST_074 = 0;
    public static final int CONST_075 = 1;
    public static final int CONST_076 = 34;
    public static final int CONST_077 = 5;
    public static final int CONST_078 = 8;

    /**
     * Values from here through CONST_177 reach 61 (CONST_166), the highest of any int constant and
     * exactly the last position of the 62-entry ARRAY_25.
     */
    public static final int CONST_079 = 2;
    public static final int CONST_080 = 0;
    public static final int CONST_081 = 38;
    public static final int CONST_082 = 1;
    public static final int CONST_083 = 2;
    public static final int CONST_084 = 20;
    public static final int CONST_085 = 9;
    public static final int CONST_086 = 0;
    public static final int CONST_087 = 49;
    public static final int CONST_088 = 4;
    public static final int CONST_089 = 1;
    public static final int CONST_090 = 12;
    public static final int CONST_091 = 35;
    public static final int CONST_092 = 2;
    public static final int CONST_093 = 51;
    public static final int CONST_094 = 37;
    public static final int CONST_095 = 5;
    public static final int CONST_096 = 22;
    public static final int CONST_097 = 7;
    public static final int CONST_098 = 20;
    public static final int CONST_099 = 14;
    public static final int CONST_100 = 0;
    public static final int CONST_101 = 6;
    public static final int CONST_102 = 45;
    public static final int CONST_103 = 24;
    public static final int CONST_104 = 2;
    public static final int CONST_105 = 2;
    public static final int CONST_106 = 3;
    public static final int CONST_107 = 58;
    public static final int CONST_108 = 8;
    public static final int CONST_109 = 1;
    public static final int CONST_110 = 1;
    public static final int CONST_111 = 7;
    public static final int CONST_112 = 20;
    public static final int CONST_113 = 1;
    public static final int CONST_114 = 9;
    public static final int CONST_115 = 0;
    public static final int CONST_116 = 4;
    public static final int CONST_117 = 2;
    public static final int CONST_118 = 1;
    public static final int CONST_119 = 6;
    public static final int CONST_120 = 7;
    public static final int CONST_121 = 60;
    public static final int CONST_122 = 1;
    public static final int CONST_123 = 3;
    public static final int CONST_124 = 2;
    public static final int CONST_125 = 19;
    public static final int CONST_126 = 21;
    public static final int CONST_127 = 4;
    public static final int CONST_128 = 47;
    public static final int CONST_129 = 7;
    public static final int CONST_130 = 8;
    public static final int CONST_131 = 55;
    public static final int CONST_132 = 3;
    public static final int CONST_133 = 16;
    public static final int CONST_134 = 17;
    public static final int CONST_135 = 8;
    public static final int CONST_136 = 3;
    public static final int CONST_137 = 13;
    public static final int CONST_138 = 0;
    public static final int CONST_139 = 14;
    public static final int CONST_140 = 54;
    public static final int CONST_141 = 4;
    public static final int CONST_142 = 10;
    public static final int CONST_143 = 39;
    public static final int CONST_144 = 34;
    public static final int CONST_145 = 4;
    public static final int CONST_146 = 25;
    public static final int CONST_147 = 7;
    public static final int CONST_148 = 48;
    public static final int CONST_149 = 9;
    public static final int CONST_150 = 0;
    public static final int CONST_151 = 3;
    public static final int CONST_152 = 0;
    public static final int CONST_153 = 43;
    public static final int CONST_154 = 1;
    public static final int CONST_155 = 27;
    public static final int CONST_156 = 7;
    public static final int CONST_157 = 5;
    public static final int CONST_158 = 33;
    public static final int CONST_159 = 0;
    public static final int CONST_160 = 15;
    public static final int CONST_161 = 16;
    public static final int CONST_162 = 6;
    public static final int CONST_163 = 11;
    public static final int CONST_164 = 56;
    public static final int CONST_165 = 1;
    public static final int CONST_166 = 61;
    public static final int CONST_167 = 2;
    public static final int CONST_168 = 0;
    public static final int CONST_169 = 1;
    public static final int CONST_170 = 24;
    public static final int CONST_171 = 5;
    public static final int CONST_172 = 0;
    public static final int CONST_173 = 28;
    public static final int CONST_174 = 0;
    public static final int CONST_175 = 32;
    public static final int CONST_176 = 15;
    public static final int CONST_177 = 2;

    /**
     * This run peaks at 59 (CONST_196), and 46, 44 and 41 also appear; like every value above 40,
     * those lie past the end of every array except ARRAY_25.
     */
    public static final int CONST_178 = 1;
    public static final int CONST_179 = 46;
    public static final int CONST_180 = 14;
    public static final int CONST_181 = 44;
    public static final int CONST_182 = 16;
    public static final int CONST_183 = 1;
    public static final int CONST_184 = 1;
    public static final int CONST_185 = 6;
    public static final int CONST_186 = 10;
    public static final int CONST_187 = 41;
    public static final int CONST_188 = 12;
    public static final int CONST_189 = 11;
    public static final int CONST_190 = 6;
    public static final int CONST_191 = 5;
    public static final int CONST_192 = 0;
    public static final int CONST_193 = 13;
    public static final int CONST_194 = 39;
    public static final int CONST_195 = 2;
    public static final int CONST_196 = 59;

    /**
     * This run stays between 0 and 36, so used as a position each fits inside ARRAY_03 (41
     * entries) as well as ARRAY_25.
     */
    public static final int CONST_197 = 0;
    public static final int CONST_198 = 7;
    public static final int CONST_199 = 6;
    public static final int CONST_200 = 2;
    public static final int CONST_201 = 0;
    public static final int CONST_202 = 28;
    public static final int CONST_203 = 36;
    public static final int CONST_204 = 6;
    public static final int CONST_205 = 8;
    public static final int CONST_206 = 15;
    public static final int CONST_207 = 11;
    public static final int CONST_208 = 10;
    public static final int CONST_209 = 2;
    public static final int CONST_210 = 0;
    public static final int CONST_211 = 27;

    /**
     * The last run tops out at 33 (CONST_216) and includes 0 four times (CONST_218, CONST_224,
     * CONST_227, CONST_229).
     */
    public static final int CONST_212 = 31;
    public static final int CONST_213 = 3;
    public static final int CONST_214 = 5;
    public static final int CONST_215 = 26;
    public static final int CONST_216 = 33;
    public static final int CONST_217 = 3;
    public static final int CONST_218 = 0;
    public static final int CONST_219 = 8;
    public static final int CONST_220 = 13;
    public static final int CONST_221 = 14;
    public static final int CONST_222 = 8;
    public static final int CONST_223 = 21;
    public static final int CONST_224 = 0;
    public static final int CONST_225 = 29;
    public static final int CONST_226 = 19;
    public static final int CONST_227 = 0;
    public static final int CONST_228 = 5;
    public static final int CONST_229 = 0;
    public static final int CONST_230 = 8;

    /**
     * final fixes only the array reference, so a write to an element is seen by every reader of
     * the field. Each array below is in strictly ascending order. Inserting an entry moves every
     * later entry one position up, so any position stored elsewhere for that array would then pick
     * out a different id.
     */
    public static final int[] ARRAY_01 = {2130969082, 2130969083};
    /**
     * Thirteen entries, positions 0 to 12; 2130969267 and 2130969270 sit at 11 and 12.
     */
    public static final int[] ARRAY_02 = {16843840, 2130968644, 2130968655, 2130968656, 2130968657, 2130968658,
            2130968659, 2130968661, 2130968662, 2130968663, 2130968948, 2130969267, 2130969270};
    /**
     * Forty-one entries, so valid positions are 0 to 40; position 40 holds 2130969385. Any value
     * above 40 used as a position here throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] ARRAY_03 = {16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968709,
            2130968710, 2130968711, 2130968712, 2130968714, 2130968715, 2130968716, 2130968718, 2130968719,
            2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968729, 2130968730, 2130968731,
            2130968733, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742, 2130968743, 2130968744,
            2130968879, 2130968958, 2130968970, 2130968974, 2130969248, 2130969267, 2130969270, 2130969274,
            2130969381, 2130969385};
    public static final int[] ARRAY_04 = {2130968708, 2130968725, 2130968726, 2130968727, 2130969263, 2130969280,
            2130969281};
    public static final int[] ARRAY_05 = {2130968653, 2130968654};
    /**
     * Seventeen entries; its first entry, 16842766, is also the first entry of ARRAY_25.
     */
    public static final int[] ARRAY_06 = {16842766, 2130968644, 2130968645, 2130968664, 2130968868, 2130968879,
            2130968904, 2130968905, 2130968958, 2130968968, 2130969148, 2130969230, 2130969248, 2130969267,
            2130969270, 2130969274, 2130969440};

    /**
     * Its single entry equals position 0 of ARRAY_05.
     */
    public static final int[] ARRAY_07 = {2130968653};

    public static final int[] ARRAY_08 = {2130969005, 2130969088};

    public static final int[] ARRAY_09 = {16843017, 16843264, 2130968945};

    /**
     * A one-entry array, so only position 0 is valid; position 1 already throws
     * ArrayIndexOutOfBoundsException. ARRAY_19, ARRAY_22 and ARRAY_24 have the same length.
     */
    public static final int[] ARRAY_10 = {16843296};

    /**
     * Twenty-one entries; 16843191 to 16843194 also open ARRAY_13, there at positions 0 to 3
     * rather than 1 to 4.
     */
    public static final int[] ARRAY_11 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968644,
            2130968645, 2130968802, 2130968868, 2130968969, 2130968971, 2130968972, 2130968973, 2130968975,
            2130968976, 2130969248, 2130969267, 2130969270, 2130969309, 2130969310};

    public static final int[] ARRAY_12 = {16843277, 2130968826, 2130968827, 2130968828, 2130968829, 2130969237,
            2130969466, 2130969467, 2130969468};

    public static final int[] ARRAY_13 = {16843191, 16843192, 16843193, 16843194, 2130968989, 2130968998,
            2130968999, 2130969006, 2130969007, 2130969011};

    /**
     * ARRAY_14 and ARRAY_15 hold the same two values but are separate objects: == between them is
     * false while Arrays.equals is true, and writing into one leaves the other unchanged.
     */
    public static final int[] ARRAY_14 = {2130968694, 2130969441};

    /**
     * Same contents as ARRAY_14; see above.
     */
    public static final int[] ARRAY_15 = {2130968694, 2130969441};

    /**
     * Both values also appear in ARRAY_02, ARRAY_03, ARRAY_06, ARRAY_11 and ARRAY_25, each time at
     * other positions, for example 52 and 53 in ARRAY_25 against 0 and 1 here.
     */
    public static final int[] ARRAY_16 = {2130969267, 2130969270};

    /**
     * ARRAY_18 is this array with 16842804 in front, so 2130969087 sits at position 1 here but at
     * 2 there; a position for one array does not carry over to the other.
     */
    public static final int[] ARRAY_17 = {16844159, 2130969087};

    public static final int[] ARRAY_18 = {16842804, 16844159, 2130969087};

    public static final int[] ARRAY_19 = {2130968660};

    /**
     * Ten entries forming a near-consecutive run that skips 2130968802, which instead appears in
     * ARRAY_11.
     */
    public static final int[] ARRAY_20 = {2130968797, 2130968798, 2130968799, 2130968800, 2130968801, 2130968803,
            2130968804, 2130968805, 2130968806, 2130968807};

    public static final int[] ARRAY_21 = {16843039, 2130968608, 2130968620, 2130968641, 2130968644, 2130968645,
            2130968868, 2130969144};

    /**
     * Its single value is also the last entry of ARRAY_14 and ARRAY_15.
     */
    public static final int[] ARRAY_22 = {2130969441};

    /**
     * Sixteen entries, positions 0 to 15; the twelve smaller ids come before the four larger ones,
     * as the ascending order requires.
     */
    public static final int[] ARRAY_23 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130968935, 2130968943, 2130969356, 2130969384};

    public static final int[] ARRAY_24 = {2130969382};

    /**
     * Sixty-two entries, the longest array here, with valid positions 0 to 61. It is the only
     * array longer than 41, so it is the only one where values such as 42, 57 or 61 from the int
     * constants are in range as positions. Position 61 holds 2130969319.
     */
    public static final int[] ARRAY_25 = {16842766, 16842906, 16843088, 2130968670, 2130968671, 2130968672,
            2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680,
            2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968871, 2130968872,
            2130968873, 2130968874, 2130968875, 2130968876, 2130968880, 2130968881, 2130968882, 2130968883,
            2130968884, 2130968885, 2130968886, 2130968954, 2130968955, 2130968956, 2130968957, 2130968961,
            2130968962, 2130968963, 2130968964, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
            2130969218, 2130969219, 2130969220, 2130969226, 2130969227, 2130969228, 2130969267, 2130969270,
            2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969317, 2130969318, 2130969319};

    /**
     * Its first entry, 16842804, is also the first entry of ARRAY_03 and ARRAY_18.
     */
    public static final int[] ARRAY_26 = {16842804, 2130968877, 2130968878};
}
