/*
 * Holds 217 int constants, with values from 0 to 124, and 28 int arrays of ids; every array lists
 * its ids in strictly ascending order with no repeats. Nothing here ties a constant to a
 * particular array, so a constant means something only as a position inside whichever array its
 * user pairs it with, and it must be below that array's length. The class has only static finals,
 * so there is no call order or mutable field to manage. Because the constants are compile-time
 * constant expressions, Java copies their values into every class that reads them, so changing one
 * requires recompiling those classes.
 */
package resources;

/**
 * Styleable attribute indexes and the attribute id arrays they index into.
 */
public final class ResourceIds {
    /**
     * Many values repeat, with 0, 1 and 2 each occurring many times, so two equal constants do not
     * show that they refer to the same array or the same entry. Each value is an index whose
     * meaning depends only on the position it selects.
     */
    public static final int constantValue001 = 2;
    public static final int constantValue002 = 13;
    public static final int constantValue003 = 0;
    public static final int constantValue004 = 7;
    public static final int constantValue005 = 2;
    public static final int constantValue006 = 5;
    public static final int constantValue007 = 4;
    public static final int constantValue008 = 0;
    /**
     * Every constant is either at most 29 or at least 84, as with this 122 and the run from 114 to
     * 124. Values of 84 and above exceed the length of every array here except styleableIds10,
     * which has 125 entries, so against any other array they throw ArrayIndexOutOfBoundsException.
     */
    public static final int constantValue009 = 122;
    public static final int constantValue010 = 10;
    public static final int constantValue011 = 2;
    public static final int constantValue012 = 6;
    public static final int constantValue013 = 12;
    public static final int constantValue014 = 5;
    public static final int constantValue015 = 0;
    public static final int constantValue016 = 1;
    public static final int constantValue017 = 6;
    public static final int constantValue018 = 114;
    public static final int constantValue019 = 28;
    public static final int constantValue020 = 5;
    public static final int constantValue021 = 3;
    public static final int constantValue022 = 4;
    public static final int constantValue023 = 7;
    public static final int constantValue024 = 5;
    public static final int constantValue025 = 0;
    public static final int constantValue026 = 6;
    public static final int constantValue027 = 1;
    public static final int constantValue028 = 0;
    public static final int constantValue029 = 11;
    public static final int constantValue030 = 0;
    public static final int constantValue031 = 119;
    public static final int constantValue032 = 2;
    public static final int constantValue033 = 7;
    public static final int constantValue034 = 10;
    public static final int constantValue035 = 18;
    public static final int constantValue036 = 7;
    public static final int constantValue037 = 0;
    public static final int constantValue038 = 19;
    public static final int constantValue039 = 19;
    public static final int constantValue040 = 1;
    public static final int constantValue041 = 23;
    public static final int constantValue042 = 13;
    public static final int constantValue043 = 4;
    public static final int constantValue044 = 16;
    public static final int constantValue045 = 84;
    public static final int constantValue046 = 1;
    public static final int constantValue047 = 1;
    public static final int constantValue048 = 117;
    public static final int constantValue049 = 5;
    public static final int constantValue050 = 10;
    public static final int constantValue051 = 21;
    public static final int constantValue052 = 12;
    public static final int constantValue053 = 24;
    public static final int constantValue054 = 2;
    public static final int constantValue055 = 10;
    public static final int constantValue056 = 3;
    public static final int constantValue057 = 14;
    public static final int constantValue058 = 4;
    public static final int constantValue059 = 7;
    public static final int constantValue060 = 118;
    public static final int constantValue061 = 3;
    public static final int constantValue062 = 6;
    public static final int constantValue063 = 5;
    public static final int constantValue064 = 0;
    public static final int constantValue065 = 121;
    public static final int constantValue066 = 1;
    public static final int constantValue067 = 2;
    public static final int constantValue068 = 0;
    public static final int constantValue069 = 1;
    public static final int constantValue070 = 10;
    public static final int constantValue071 = 1;
    public static final int constantValue072 = 3;
    public static final int constantValue073 = 5;
    public static final int constantValue074 = 15;
    public static final int constantValue075 = 13;
    public static final int constantValue076 = 11;
    /**
     * 124 is the largest constant and equals the last index of styleableIds10, since 125 entries
     * give indexes 0 to 124. Appending to that array keeps it valid, but removing any entry makes
     * it one past the end.
     */
    public static final int constantValue077 = 124;
    public static final int constantValue078 = 2;
    public static final int constantValue079 = 26;
    public static final int constantValue080 = 2;
    public static final int constantValue081 = 0;
    public static final int constantValue082 = 7;
    public static final int constantValue083 = 8;
    public static final int constantValue084 = 0;
    public static final int constantValue085 = 16;
    public static final int constantValue086 = 17;
    public static final int constantValue087 = 4;
    public static final int constantValue088 = 14;
    public static final int constantValue089 = 1;
    public static final int constantValue090 = 25;
    public static final int constantValue091 = 2;
    public static final int constantValue092 = 1;
    public static final int constantValue093 = 8;
    public static final int constantValue094 = 8;
    public static final int constantValue095 = 0;
    public static final int constantValue096 = 2;
    public static final int constantValue097 = 8;
    public static final int constantValue098 = 14;
    public static final int constantValue099 = 12;
    public static final int constantValue100 = 18;
    public static final int constantValue101 = 2;
    public static final int constantValue102 = 0;
    public static final int constantValue103 = 5;
    public static final int constantValue104 = 13;
    public static final int constantValue105 = 1;
    public static final int constantValue106 = 3;
    public static final int constantValue107 = 15;
    public static final int constantValue108 = 26;
    public static final int constantValue109 = 3;
    public static final int constantValue110 = 12;
    public static final int constantValue111 = 116;
    public static final int constantValue112 = 3;
    public static final int constantValue113 = 2;
    public static final int constantValue114 = 8;
    public static final int constantValue115 = 3;
    public static final int constantValue116 = 14;
    public static final int constantValue117 = 28;
    public static final int constantValue118 = 10;
    public static final int constantValue119 = 5;
    public static final int constantValue120 = 6;
    public static final int constantValue121 = 0;
    public static final int constantValue122 = 9;
    public static final int constantValue123 = 1;
    public static final int constantValue124 = 8;
    public static final int constantValue125 = 12;
    public static final int constantValue126 = 3;
    public static final int constantValue127 = 4;
    public static final int constantValue128 = 4;
    public static final int constantValue129 = 9;
    public static final int constantValue130 = 0;
    public static final int constantValue131 = 0;
    public static final int constantValue132 = 123;
    public static final int constantValue133 = 1;
    public static final int constantValue134 = 2;
    public static final int constantValue135 = 12;
    public static final int constantValue136 = 22;
    public static final int constantValue137 = 27;
    public static final int constantValue138 = 22;
    public static final int constantValue139 = 11;
    public static final int constantValue140 = 4;
    public static final int constantValue141 = 2;
    public static final int constantValue142 = 20;
    public static final int constantValue143 = 18;
    public static final int constantValue144 = 4;
    public static final int constantValue145 = 15;
    public static final int constantValue146 = 0;
    public static final int constantValue147 = 0;
    public static final int constantValue148 = 1;
    public static final int constantValue149 = 11;
    public static final int constantValue150 = 13;
    public static final int constantValue151 = 10;
    public static final int constantValue152 = 2;
    public static final int constantValue153 = 14;
    public static final int constantValue154 = 120;
    public static final int constantValue155 = 1;
    public static final int constantValue156 = 7;
    public static final int constantValue157 = 25;
    public static final int constantValue158 = 6;
    public static final int constantValue159 = 1;
    public static final int constantValue160 = 9;
    public static final int constantValue161 = 3;
    public static final int constantValue162 = 22;
    public static final int constantValue163 = 3;
    public static final int constantValue164 = 12;
    public static final int constantValue165 = 16;
    public static final int constantValue166 = 13;
    public static final int constantValue167 = 20;
    public static final int constantValue168 = 3;
    public static final int constantValue169 = 4;
    public static final int constantValue170 = 0;
    public static final int constantValue171 = 20;
    public static final int constantValue172 = 4;
    public static final int constantValue173 = 3;
    public static final int constantValue174 = 0;
    public static final int constantValue175 = 5;
    public static final int constantValue176 = 13;
    public static final int constantValue177 = 3;
    /**
     * 29 is the largest value below 84, and only styleableIds25, with 30 entries, and
     * styleableIds10 are long enough for it. Against styleableIds01, whose last index is 28, it
     * would overrun by exactly one.
     */
    public static final int constantValue178 = 29;
    public static final int constantValue179 = 0;
    public static final int constantValue180 = 5;
    public static final int constantValue181 = 8;
    public static final int constantValue182 = 11;
    public static final int constantValue183 = 1;
    public static final int constantValue184 = 3;
    public static final int constantValue185 = 0;
    public static final int constantValue186 = 1;
    public static final int constantValue187 = 9;
    public static final int constantValue188 = 9;
    public static final int constantValue189 = 3;
    public static final int constantValue190 = 2;
    public static final int constantValue191 = 5;
    public static final int constantValue192 = 7;
    public static final int constantValue193 = 2;
    public static final int constantValue194 = 15;
    public static final int constantValue195 = 9;
    public static final int constantValue196 = 17;
    public static final int constantValue197 = 1;
    public static final int constantValue198 = 15;
    public static final int constantValue199 = 0;
    public static final int constantValue200 = 0;
    public static final int constantValue201 = 6;
    public static final int constantValue202 = 4;
    public static final int constantValue203 = 14;
    public static final int constantValue204 = 21;
    public static final int constantValue205 = 4;
    public static final int constantValue206 = 3;
    public static final int constantValue207 = 115;
    public static final int constantValue208 = 0;
    public static final int constantValue209 = 11;
    public static final int constantValue210 = 7;
    public static final int constantValue211 = 2;
    public static final int constantValue212 = 17;
    public static final int constantValue213 = 2;
    public static final int constantValue214 = 1;
    public static final int constantValue215 = 6;
    public static final int constantValue216 = 27;
    public static final int constantValue217 = 17;
    /**
     * Has 29 entries, indexed 0 to 28. final fixes only the array reference, so its elements can
     * still be overwritten, and every reader shares this one instance. Positions differ between
     * arrays: 2130969224 sits at index 22 here, 4 in styleableIds22 and 17 in styleableIds25, and
     * the run 2130968782 to 2130968787 sits at 3 to 8 here but 5 to 10 in styleableIds25.
     */
    public static final int[] styleableIds01 = new int[] {
            2130968634, 2130968642, 2130968643, 2130968782, 2130968783, 2130968784, 
            2130968785, 2130968786, 2130968787, 2130968823, 2130968839, 2130968840, 
            2130968868, 2130968953, 2130968959, 2130968965, 2130968966, 2130968969, 
            2130968981, 2130968996, 2130969104, 2130969175, 2130969224, 2130969232, 
            2130969233, 2130969313, 2130969316, 2130969403, 2130969413
    };
    /**
     * With a single entry, index 0 is the only valid index. The same value also opens
     * styleableIds14, so index 0 selects it in both arrays.
     */
    public static final int[] styleableIds02 = new int[] {
            16842931
    };
    /**
     * Holds one entry, so any index other than 0 is out of range.
     */
    public static final int[] styleableIds03 = new int[] {
            16843071
    };
    /**
     * Has six entries, indexed 0 to 5. Its first two values match positions 0 and 1 of
     * styleableIds01, but 2130968953 is at index 3 here and at 13 there, so an index constant
     * cannot be moved between the two arrays.
     */
    public static final int[] styleableIds04 = new int[] {
            2130968634, 2130968642, 2130968745, 2130968953, 2130969316, 2130969413
    };
    /**
     * Has eight entries, indexed 0 to 7. 16842994 at index 0 is also the second entry of
     * styleableIds28, where it sits at index 1.
     */
    public static final int[] styleableIds05 = new int[] {
            16842994, 2130968689, 2130968690, 2130969093, 2130969094, 2130969172, 
            2130969277, 2130969279
    };
    /**
     * Has four entries, indexed 0 to 3; the three larger values come after the single smaller one
     * to keep the ascending order.
     */
    public static final int[] styleableIds06 = new int[] {
            16843033, 2130969292, 2130969401, 2130969402
    };
    /**
     * Has four entries. 16843074 is at index 0 here but at index 2 in styleableIds23.
     */
    public static final int[] styleableIds07 = new int[] {
            16843074, 2130969398, 2130969399, 2130969400
    };
    /**
     * Has seven entries, all in one ascending run. 16842804 at index 0 also opens styleableIds09,
     * the only value the two arrays share.
     */
    public static final int[] styleableIds08 = new int[] {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    /**
     * Has 21 entries, indexed 0 to 20. 2130968935, 2130968943, 2130969356 and 2130969384 sit at
     * indexes 15, 16, 19 and 20 here and at 12 to 15 in styleableIds24.
     */
    public static final int[] styleableIds09 = new int[] {
            16842804, 2130968628, 2130968629, 2130968630, 2130968631, 2130968632, 
            2130968852, 2130968853, 2130968854, 2130968855, 2130968857, 2130968858, 
            2130968859, 2130968860, 2130968911, 2130968935, 2130968943, 2130969017, 
            2130969087, 2130969356, 2130969384
    };
    /**
     * At 125 entries this is the longest array and the only one that every constant from 84 to 124
     * fits. Inserting an id anywhere but the end shifts all later positions by one, so each
     * constant at or past the insertion point would then select its neighbour's id.
     */
    public static final int[] styleableIds10 = new int[] {
            16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 
            2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 
            2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 
            2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 
            2130968605, 2130968606, 2130968610, 2130968611, 2130968612, 2130968613, 
            2130968614, 2130968627, 2130968665, 2130968682, 2130968683, 2130968684, 
            2130968685, 2130968686, 2130968692, 2130968693, 2130968706, 2130968713, 
            2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 
            2130968757, 2130968764, 2130968765, 2130968772, 2130968795, 2130968836, 
            2130968837, 2130968838, 2130968841, 2130968843, 2130968862, 2130968863, 
            2130968865, 2130968866, 2130968867, 2130968965, 2130968980, 2130969089, 
            2130969090, 2130969091, 2130969092, 2130969095, 2130969096, 2130969097, 
            2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 
            2130969202, 2130969203, 2130969204, 2130969223, 2130969225, 2130969236, 
            2130969238, 2130969239, 2130969240, 2130969259, 2130969260, 2130969261, 
            2130969262, 2130969289, 2130969290, 2130969324, 2130969367, 2130969369, 
            2130969370, 2130969371, 2130969373, 2130969374, 2130969375, 2130969376, 
            2130969379, 2130969380, 2130969415, 2130969416, 2130969417, 2130969418, 
            2130969444, 2130969456, 2130969457, 2130969458, 2130969459, 2130969460, 
            2130969461, 2130969462, 2130969463, 2130969464, 2130969465
    };
    /**
     * Holds a single entry, so only index 0 is valid.
     */
    public static final int[] styleableIds11 = new int[] {
            2130968615
    };
    /**
     * Has four entries, indexed 0 to 3, with the one smaller value first.
     */
    public static final int[] styleableIds12 = new int[] {
            16843015, 2130968687, 2130968694, 2130968695
    };
    /**
     * Has nine entries. 2130968840 is at index 5 here and at index 11 in styleableIds01, another
     * case where one id has different positions in different arrays.
     */
    public static final int[] styleableIds13 = new int[] {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130968840, 2130968842, 
            2130969152, 2130969273
    };
    /**
     * Has four entries. Its first value matches the only entry of styleableIds02, so both arrays
     * hold it at index 0.
     */
    public static final int[] styleableIds14 = new int[] {
            16842931, 16842996, 16842997, 16843137
    };
    /**
     * Has two consecutive values, so only indexes 0 and 1 are valid.
     */
    public static final int[] styleableIds15 = new int[] {
            16843436, 16843437
    };
    /**
     * Has six entries. Five of them, all except 16843232, also appear in styleableIds17 at other
     * positions; 16843156, for example, is index 2 here and index 4 there.
     */
    public static final int[] styleableIds16 = new int[] {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    /**
     * Has 23 entries, indexed 0 to 22. The 13 smaller values fill indexes 0 to 12 and the ten
     * larger ones fill 13 to 22.
     */
    public static final int[] styleableIds17 = new int[] {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 
            16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 
            2130968607, 2130968609, 2130968617, 2130968781, 2130968975, 2130968976, 
            2130969179, 2130969272, 2130969420
    };
    /**
     * Has nine entries, indexed 0 to 8, with 16843052 to 16843057 filling the consecutive
     * positions 1 to 6.
     */
    public static final int[] styleableIds18 = new int[] {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 
            2130969229, 2130969311
    };
    /**
     * Has three entries. 16843126 is at index 0 here and at index 1 in styleableIds22.
     */
    public static final int[] styleableIds19 = new int[] {
            16843126, 16843465, 2130969192
    };
    /**
     * Holds two entries, so only indexes 0 and 1 are valid.
     */
    public static final int[] styleableIds20 = new int[] {
            2130969195, 2130969201
    };
    /**
     * Has 17 entries, indexed 0 to 16. 16842970 opens this array but is at index 1 in
     * styleableIds26.
     */
    public static final int[] styleableIds21 = new int[] {
            16842970, 16843039, 16843296, 16843364, 2130968738, 2130968773, 2130968831, 
            2130968949, 2130968977, 2130969019, 2130969234, 2130969235, 2130969257, 
            2130969258, 2130969312, 2130969320, 2130969446
    };
    /**
     * Has five entries. Its last value, 2130969224, is at index 4, while the same id is at 22 in
     * styleableIds01 and 17 in styleableIds25.
     */
    public static final int[] styleableIds22 = new int[] {
            16842930, 16843126, 16843131, 16843362, 2130969224
    };
    /**
     * Has 14 entries, indexed 0 to 13. 16843074 is at index 2 here, after two smaller values.
     */
    public static final int[] styleableIds23 = new int[] {
            16843044, 16843045, 16843074, 2130969276, 2130969291, 2130969322, 
            2130969323, 2130969325, 2130969392, 2130969393, 2130969394, 2130969424, 
            2130969429, 2130969430
    };
    /**
     * Has 16 entries. The 12 smaller values take indexes 0 to 11, and the four larger ones at 12
     * to 15 are the same ids that styleableIds09 holds at 15, 16, 19 and 20.
     */
    public static final int[] styleableIds24 = new int[] {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 
            16843106, 16843107, 16843108, 16843692, 16844165, 2130968935, 2130968943, 
            2130969356, 2130969384
    };
    /**
     * Has 30 entries, indexed 0 to 29, which makes it the second-longest array and the only one
     * besides styleableIds10 that can take the constant 29.
     */
    public static final int[] styleableIds25 = new int[] {
            16842927, 16843072, 2130968688, 2130968746, 2130968747, 2130968782, 
            2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130969104, 
            2130969105, 2130969145, 2130969153, 2130969173, 2130969174, 2130969224, 
            2130969313, 2130969314, 2130969315, 2130969403, 2130969405, 2130969406, 
            2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412
    };
    /**
     * Has five entries, indexed 0 to 4, with two smaller values ahead of three larger ones.
     */
    public static final int[] styleableIds26 = new int[] {
            16842752, 16842970, 2130969197, 2130969200, 2130969386
    };
    /**
     * Has three entries. 2130968644 and 2130968645 are consecutive and sit at indexes 1 and 2.
     */
    public static final int[] styleableIds27 = new int[] {
            16842964, 2130968644, 2130968645
    };
    /**
     * Has three entries. 16842960 is at index 0 here, index 1 in styleableIds16 and index 2 in
     * styleableIds17, and 16842994 at index 1 here opens styleableIds05.
     */
    public static final int[] styleableIds28 = new int[] {
            16842960, 16842994, 16842995
    };
}
