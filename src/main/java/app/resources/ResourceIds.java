/*
 * Holds integer id arrays and named positions into them. Each IDS_STYLEABLE_n array lists its ids
 * in ascending order with no repeats, and each ID_STYLEABLE_n_INDEX_k field holds the number k, so
 * IDS_STYLEABLE_n[ID_STYLEABLE_n_INDEX_k] yields the id at that position. The two kinds of member
 * are linked only by position: the fields store plain numbers that do not refer to the arrays.
 * Inserting or removing an array element therefore shifts every later id without any field
 * changing, and every field for that array after the change must be renumbered by hand. All
 * members are static, the class is abstract, and the only code is the field initialisers.
 */
package app.resources;

/**
 * Attribute id arrays, each followed in usage by the indices of its attributes
 * within that array.
 */
public abstract class ResourceIds {
    /**
     * The fields are not grouped by array but interleaved, and in each of them the value equals
     * the k in its name. Here 10 selects position 10 of IDS_STYLEABLE_4, which holds 2130968678.
     * None of these fields is final, so none is a compile-time constant: other classes read the
     * current value at run time instead of inlining it, and the fields cannot serve as case labels
     * in a switch.
     */
    public static int ID_STYLEABLE_4_INDEX_10 = 10;
    public static int ID_STYLEABLE_8_INDEX_13 = 13;
    /**
     * The value 37 selects 2130969257 from IDS_STYLEABLE_10. That array has no field for position
     * 2 (16842904) or position 40 (2130969769).
     */
    public static int ID_STYLEABLE_10_INDEX_37 = 37;
    /**
     * This field and ID_STYLEABLE_44_INDEX_2 below are both the plain int 2, so the compiler
     * cannot tell which array either belongs to. Pairing one with the wrong array still compiles
     * but reads a different id: IDS_STYLEABLE_38[2] is 2130968774, while IDS_STYLEABLE_44[2] is
     * 2130969025.
     */
    public static int ID_STYLEABLE_38_INDEX_2 = 2;
    public static int ID_STYLEABLE_44_INDEX_2 = 2;
    public static int ID_STYLEABLE_65_INDEX_4 = 4;
    public static int ID_STYLEABLE_74_INDEX_18 = 18;
    /**
     * IDS_STYLEABLE_76 has 75 entries, so valid indices run from 0 to 74. Fields here name every
     * position except 63 and 64.
     */
    public static int ID_STYLEABLE_76_INDEX_40 = 40;
    public static int ID_STYLEABLE_4_INDEX_11 = 11;
    public static int ID_STYLEABLE_8_INDEX_14 = 14;
    public static int ID_STYLEABLE_10_INDEX_38 = 38;
    /**
     * IDS_STYLEABLE_38 has named positions only at 0, 2, 4 and 7; this one selects 2130969755.
     */
    public static int ID_STYLEABLE_38_INDEX_4 = 4;
    public static int ID_STYLEABLE_44_INDEX_3 = 3;
    /**
     * Position 5 of IDS_STYLEABLE_65 holds 2130968969, not 2130968968, because the array skips
     * that value. An index counts entries and is not an offset from the first id.
     */
    public static int ID_STYLEABLE_65_INDEX_5 = 5;
    public static int ID_STYLEABLE_74_INDEX_19 = 19;
    public static int ID_STYLEABLE_76_INDEX_41 = 41;
    public static int ID_STYLEABLE_4_INDEX_12 = 12;
    public static int ID_STYLEABLE_8_INDEX_15 = 15;
    public static int ID_STYLEABLE_10_INDEX_39 = 39;
    public static int ID_STYLEABLE_38_INDEX_7 = 7;
    public static int ID_STYLEABLE_65_INDEX_6 = 6;
    public static int ID_STYLEABLE_74_INDEX_20 = 20;
    public static int ID_STYLEABLE_76_INDEX_42 = 42;
    public static int ID_STYLEABLE_4_INDEX_13 = 13;
    public static int ID_STYLEABLE_8_INDEX_16 = 16;
    public static int ID_STYLEABLE_10_INDEX_41 = 41;
    /**
     * IDS_STYLEABLE_34 has a field for every one of its seven positions, 0 through 6.
     */
    public static int ID_STYLEABLE_34_INDEX_0 = 0;
    public static int ID_STYLEABLE_45_INDEX_0 = 0;
    public static int ID_STYLEABLE_65_INDEX_7 = 7;
    public static int ID_STYLEABLE_74_INDEX_21 = 21;
    public static int ID_STYLEABLE_76_INDEX_43 = 43;
    public static int ID_STYLEABLE_4_INDEX_14 = 14;
    public static int ID_STYLEABLE_8_INDEX_17 = 17;
    public static int ID_STYLEABLE_10_INDEX_42 = 42;
    public static int ID_STYLEABLE_34_INDEX_1 = 1;
    /**
     * The named positions of IDS_STYLEABLE_39 start at 1. Position 0 (16843277) and position 6
     * (2130969619) have no field here.
     */
    public static int ID_STYLEABLE_39_INDEX_1 = 1;
    public static int ID_STYLEABLE_45_INDEX_1 = 1;
    public static int ID_STYLEABLE_65_INDEX_8 = 8;
    /**
     * The value 22 selects 2130969909 from IDS_STYLEABLE_74, because that array skips 2130969908
     * after position 21.
     */
    public static int ID_STYLEABLE_74_INDEX_22 = 22;
    public static int ID_STYLEABLE_76_INDEX_44 = 44;
    public static int ID_STYLEABLE_4_INDEX_15 = 15;
    public static int ID_STYLEABLE_8_INDEX_18 = 18;
    public static int ID_STYLEABLE_10_INDEX_43 = 43;
    public static int ID_STYLEABLE_34_INDEX_2 = 2;
    public static int ID_STYLEABLE_39_INDEX_2 = 2;
    public static int ID_STYLEABLE_45_INDEX_2 = 2;
    public static int ID_STYLEABLE_65_INDEX_9 = 9;
    public static int ID_STYLEABLE_74_INDEX_23 = 23;
    public static int ID_STYLEABLE_76_INDEX_45 = 45;
    public static int ID_STYLEABLE_4_INDEX_16 = 16;
    public static int ID_STYLEABLE_8_INDEX_19 = 19;
    public static int ID_STYLEABLE_34_INDEX_3 = 3;
    public static int ID_STYLEABLE_39_INDEX_3 = 3;
    public static int ID_STYLEABLE_74_INDEX_24 = 24;
    public static int ID_STYLEABLE_76_INDEX_46 = 46;
    public static int ID_STYLEABLE_4_INDEX_17 = 17;
    public static int ID_STYLEABLE_8_INDEX_20 = 20;
    public static int ID_STYLEABLE_34_INDEX_4 = 4;
    public static int ID_STYLEABLE_39_INDEX_4 = 4;
    public static int ID_STYLEABLE_46_INDEX_0 = 0;
    public static int ID_STYLEABLE_74_INDEX_25 = 25;
    public static int ID_STYLEABLE_76_INDEX_47 = 47;
    public static int ID_STYLEABLE_4_INDEX_18 = 18;
    public static int ID_STYLEABLE_8_INDEX_21 = 21;
    public static int ID_STYLEABLE_34_INDEX_5 = 5;
    public static int ID_STYLEABLE_39_INDEX_5 = 5;
    public static int ID_STYLEABLE_46_INDEX_1 = 1;
    /**
     * The fields for IDS_STYLEABLE_67 cover only positions 2 to 6. Positions 0, 1 and 7 have none.
     */
    public static int ID_STYLEABLE_67_INDEX_2 = 2;
    public static int ID_STYLEABLE_74_INDEX_26 = 26;
    public static int ID_STYLEABLE_76_INDEX_48 = 48;
    public static int ID_STYLEABLE_4_INDEX_19 = 19;
    public static int ID_STYLEABLE_8_INDEX_22 = 22;
    public static int ID_STYLEABLE_13_INDEX_0 = 0;
    public static int ID_STYLEABLE_34_INDEX_6 = 6;
    public static int ID_STYLEABLE_39_INDEX_7 = 7;
    public static int ID_STYLEABLE_67_INDEX_3 = 3;
    public static int ID_STYLEABLE_76_INDEX_49 = 49;
    public static int ID_STYLEABLE_4_INDEX_20 = 20;
    public static int ID_STYLEABLE_8_INDEX_23 = 23;
    public static int ID_STYLEABLE_13_INDEX_1 = 1;
    public static int ID_STYLEABLE_39_INDEX_8 = 8;
    public static int ID_STYLEABLE_47_INDEX_0 = 0;
    public static int ID_STYLEABLE_67_INDEX_4 = 4;
    /**
     * IDS_STYLEABLE_75 has a single entry, so 0 is its only valid index. Any other index throws
     * ArrayIndexOutOfBoundsException when the array is read.
     */
    public static int ID_STYLEABLE_75_INDEX_0 = 0;
    public static int ID_STYLEABLE_76_INDEX_50 = 50;
    public static int ID_STYLEABLE_4_INDEX_21 = 21;
    public static int ID_STYLEABLE_8_INDEX_24 = 24;
    public static int ID_STYLEABLE_35_INDEX_0 = 0;
    public static int ID_STYLEABLE_39_INDEX_9 = 9;
    public static int ID_STYLEABLE_47_INDEX_1 = 1;
    public static int ID_STYLEABLE_67_INDEX_5 = 5;
    public static int ID_STYLEABLE_76_INDEX_51 = 51;
    public static int ID_STYLEABLE_4_INDEX_22 = 22;
    /**
     * IDS_STYLEABLE_8 is named at 0 through 24 and at 26. Position 25, which holds 2130969769, has
     * no field.
     */
    public static int ID_STYLEABLE_8_INDEX_26 = 26;
    public static int ID_STYLEABLE_14_INDEX_0 = 0;
    public static int ID_STYLEABLE_35_INDEX_1 = 1;
    public static int ID_STYLEABLE_39_INDEX_10 = 10;
    public static int ID_STYLEABLE_67_INDEX_6 = 6;
    public static int ID_STYLEABLE_76_INDEX_0 = 0;
    public static int ID_STYLEABLE_76_INDEX_52 = 52;
    public static int ID_STYLEABLE_4_INDEX_23 = 23;
    public static int ID_STYLEABLE_14_INDEX_1 = 1;
    public static int ID_STYLEABLE_35_INDEX_2 = 2;
    public static int ID_STYLEABLE_76_INDEX_1 = 1;
    public static int ID_STYLEABLE_76_INDEX_53 = 53;
    public static int ID_STYLEABLE_4_INDEX_24 = 24;
    /**
     * This is the only named position in the 11-entry IDS_STYLEABLE_9, and it selects 2130968755.
     */
    public static int ID_STYLEABLE_9_INDEX_0 = 0;
    public static int ID_STYLEABLE_14_INDEX_2 = 2;
    public static int ID_STYLEABLE_35_INDEX_3 = 3;
    public static int ID_STYLEABLE_40_INDEX_0 = 0;
    public static int ID_STYLEABLE_49_INDEX_0 = 0;
    public static int ID_STYLEABLE_76_INDEX_2 = 2;
    public static int ID_STYLEABLE_76_INDEX_54 = 54;
    public static int ID_STYLEABLE_4_INDEX_25 = 25;
    public static int ID_STYLEABLE_35_INDEX_4 = 4;
    public static int ID_STYLEABLE_40_INDEX_1 = 1;
    public static int ID_STYLEABLE_49_INDEX_1 = 1;
    public static int ID_STYLEABLE_76_INDEX_3 = 3;
    public static int ID_STYLEABLE_76_INDEX_55 = 55;
    public static int ID_STYLEABLE_4_INDEX_26 = 26;
    public static int ID_STYLEABLE_10_INDEX_0 = 0;
    public static int ID_STYLEABLE_35_INDEX_5 = 5;
    public static int ID_STYLEABLE_40_INDEX_2 = 2;
    public static int ID_STYLEABLE_49_INDEX_2 = 2;
    public static int ID_STYLEABLE_70_INDEX_0 = 0;
    public static int ID_STYLEABLE_76_INDEX_4 = 4;
    public static int ID_STYLEABLE_76_INDEX_56 = 56;
    public static int ID_STYLEABLE_4_INDEX_27 = 27;
    public static int ID_STYLEABLE_10_INDEX_1 = 1;
    public static int ID_STYLEABLE_35_INDEX_6 = 6;
    public static int ID_STYLEABLE_40_INDEX_3 = 3;
    public static int ID_STYLEABLE_49_INDEX_3 = 3;
    public static int ID_STYLEABLE_70_INDEX_1 = 1;
    public static int ID_STYLEABLE_76_INDEX_5 = 5;
    public static int ID_STYLEABLE_76_INDEX_57 = 57;
    public static int ID_STYLEABLE_10_INDEX_3 = 3;
    public static int ID_STYLEABLE_35_INDEX_7 = 7;
    public static int ID_STYLEABLE_40_INDEX_4 = 4;
    public static int ID_STYLEABLE_49_INDEX_4 = 4;
    public static int ID_STYLEABLE_70_INDEX_2 = 2;
    public static int ID_STYLEABLE_76_INDEX_6 = 6;
    public static int ID_STYLEABLE_76_INDEX_58 = 58;
    /**
     * The fields for IDS_STYLEABLE_5 begin at 1. Position 0, which holds 16843065, can be reached
     * only by a literal index.
     */
    public static int ID_STYLEABLE_5_INDEX_1 = 1;
    public static int ID_STYLEABLE_10_INDEX_4 = 4;
    public static int ID_STYLEABLE_35_INDEX_8 = 8;
    public static int ID_STYLEABLE_40_INDEX_5 = 5;
    public static int ID_STYLEABLE_70_INDEX_3 = 3;
    public static int ID_STYLEABLE_76_INDEX_7 = 7;
    public static int ID_STYLEABLE_76_INDEX_59 = 59;
    public static int ID_STYLEABLE_5_INDEX_2 = 2;
    public static int ID_STYLEABLE_10_INDEX_5 = 5;
    public static int ID_STYLEABLE_19_INDEX_0 = 0;
    public static int ID_STYLEABLE_35_INDEX_9 = 9;
    public static int ID_STYLEABLE_40_INDEX_6 = 6;
    public static int ID_STYLEABLE_50_INDEX_0 = 0;
    public static int ID_STYLEABLE_70_INDEX_4 = 4;
    public static int ID_STYLEABLE_76_INDEX_8 = 8;
    public static int ID_STYLEABLE_76_INDEX_60 = 60;
    public static int ID_STYLEABLE_5_INDEX_3 = 3;
    public static int ID_STYLEABLE_10_INDEX_6 = 6;
    public static int ID_STYLEABLE_19_INDEX_1 = 1;
    public static int ID_STYLEABLE_35_INDEX_10 = 10;
    public static int ID_STYLEABLE_40_INDEX_7 = 7;
    public static int ID_STYLEABLE_50_INDEX_1 = 1;
    public static int ID_STYLEABLE_70_INDEX_5 = 5;
    public static int ID_STYLEABLE_76_INDEX_9 = 9;
    public static int ID_STYLEABLE_76_INDEX_61 = 61;
    public static int ID_STYLEABLE_5_INDEX_4 = 4;
    public static int ID_STYLEABLE_10_INDEX_7 = 7;
    public static int ID_STYLEABLE_35_INDEX_11 = 11;
    public static int ID_STYLEABLE_40_INDEX_8 = 8;
    public static int ID_STYLEABLE_50_INDEX_2 = 2;
    public static int ID_STYLEABLE_70_INDEX_6 = 6;
    public static int ID_STYLEABLE_76_INDEX_10 = 10;
    public static int ID_STYLEABLE_76_INDEX_62 = 62;
    public static int ID_STYLEABLE_5_INDEX_5 = 5;
    public static int ID_STYLEABLE_10_INDEX_8 = 8;
    public static int ID_STYLEABLE_35_INDEX_12 = 12;
    public static int ID_STYLEABLE_40_INDEX_9 = 9;
    public static int ID_STYLEABLE_70_INDEX_7 = 7;
    public static int ID_STYLEABLE_76_INDEX_11 = 11;
    /**
     * The numbering for IDS_STYLEABLE_76 jumps here from 62 to 65. Positions 63 and 64 hold
     * 2130969758 and 2130969769 and have no field.
     */
    public static int ID_STYLEABLE_76_INDEX_65 = 65;
    public static int ID_STYLEABLE_5_INDEX_6 = 6;
    public static int ID_STYLEABLE_10_INDEX_9 = 9;
    public static int ID_STYLEABLE_21_INDEX_0 = 0;
    public static int ID_STYLEABLE_35_INDEX_13 = 13;
    public static int ID_STYLEABLE_51_INDEX_0 = 0;
    public static int ID_STYLEABLE_70_INDEX_8 = 8;
    public static int ID_STYLEABLE_76_INDEX_12 = 12;
    public static int ID_STYLEABLE_76_INDEX_66 = 66;
    public static int ID_STYLEABLE_5_INDEX_7 = 7;
    public static int ID_STYLEABLE_10_INDEX_10 = 10;
    public static int ID_STYLEABLE_35_INDEX_14 = 14;
    public static int ID_STYLEABLE_41_INDEX_0 = 0;
    public static int ID_STYLEABLE_51_INDEX_1 = 1;
    public static int ID_STYLEABLE_70_INDEX_9 = 9;
    public static int ID_STYLEABLE_76_INDEX_13 = 13;
    public static int ID_STYLEABLE_76_INDEX_67 = 67;
    public static int ID_STYLEABLE_5_INDEX_8 = 8;
    public static int ID_STYLEABLE_10_INDEX_11 = 11;
    public static int ID_STYLEABLE_35_INDEX_15 = 15;
    public static int ID_STYLEABLE_41_INDEX_1 = 1;
    public static int ID_STYLEABLE_51_INDEX_2 = 2;
    public static int ID_STYLEABLE_76_INDEX_14 = 14;
    public static int ID_STYLEABLE_76_INDEX_68 = 68;
    /**
     * Every position of IDS_STYLEABLE_1, from 0 to 8, has a field.
     */
    public static int ID_STYLEABLE_1_INDEX_0 = 0;
    public static int ID_STYLEABLE_5_INDEX_9 = 9;
    public static int ID_STYLEABLE_10_INDEX_12 = 12;
    public static int ID_STYLEABLE_35_INDEX_16 = 16;
    public static int ID_STYLEABLE_41_INDEX_2 = 2;
    public static int ID_STYLEABLE_71_INDEX_0 = 0;
    public static int ID_STYLEABLE_76_INDEX_15 = 15;
    public static int ID_STYLEABLE_76_INDEX_69 = 69;
    public static int ID_STYLEABLE_1_INDEX_1 = 1;
    public static int ID_STYLEABLE_5_INDEX_10 = 10;
    public static int ID_STYLEABLE_10_INDEX_13 = 13;
    public static int ID_STYLEABLE_24_INDEX_0 = 0;
    public static int ID_STYLEABLE_35_INDEX_17 = 17;
    public static int ID_STYLEABLE_41_INDEX_3 = 3;
    public static int ID_STYLEABLE_52_INDEX_0 = 0;
    public static int ID_STYLEABLE_76_INDEX_16 = 16;
    public static int ID_STYLEABLE_76_INDEX_70 = 70;
    public static int ID_STYLEABLE_1_INDEX_2 = 2;
    public static int ID_STYLEABLE_5_INDEX_11 = 11;
    public static int ID_STYLEABLE_10_INDEX_14 = 14;
    public static int ID_STYLEABLE_24_INDEX_1 = 1;
    public static int ID_STYLEABLE_35_INDEX_18 = 18;
    public static int ID_STYLEABLE_41_INDEX_4 = 4;
    public static int ID_STYLEABLE_52_INDEX_1 = 1;
    public static int ID_STYLEABLE_76_INDEX_17 = 17;
    public static int ID_STYLEABLE_76_INDEX_71 = 71;
    public static int ID_STYLEABLE_1_INDEX_3 = 3;
    public static int ID_STYLEABLE_5_INDEX_12 = 12;
    public static int ID_STYLEABLE_10_INDEX_15 = 15;
    public static int ID_STYLEABLE_24_INDEX_2 = 2;
    public static int ID_STYLEABLE_35_INDEX_19 = 19;
    public static int ID_STYLEABLE_41_INDEX_5 = 5;
    public static int ID_STYLEABLE_52_INDEX_2 = 2;
    public static int ID_STYLEABLE_73_INDEX_0 = 0;
    public static int ID_STYLEABLE_76_INDEX_18 = 18;
    public static int ID_STYLEABLE_76_INDEX_72 = 72;
    public static int ID_STYLEABLE_1_INDEX_4 = 4;
    public static int ID_STYLEABLE_5_INDEX_13 = 13;
    public static int ID_STYLEABLE_10_INDEX_16 = 16;
    public static int ID_STYLEABLE_24_INDEX_3 = 3;
    public static int ID_STYLEABLE_35_INDEX_20 = 20;
    public static int ID_STYLEABLE_41_INDEX_6 = 6;
    /**
     * The fields for IDS_STYLEABLE_52 go from 2 straight to 5. Positions 3 and 4 hold 2130969758
     * and 2130969769 and have no field.
     */
    public static int ID_STYLEABLE_52_INDEX_5 = 5;
    public static int ID_STYLEABLE_73_INDEX_1 = 1;
    public static int ID_STYLEABLE_76_INDEX_19 = 19;
    public static int ID_STYLEABLE_76_INDEX_73 = 73;
    public static int ID_STYLEABLE_1_INDEX_5 = 5;
    public static int ID_STYLEABLE_5_INDEX_14 = 14;
    public static int ID_STYLEABLE_10_INDEX_17 = 17;
    public static int ID_STYLEABLE_24_INDEX_4 = 4;
    public static int ID_STYLEABLE_35_INDEX_21 = 21;
    public static int ID_STYLEABLE_41_INDEX_7 = 7;
    public static int ID_STYLEABLE_52_INDEX_6 = 6;
    public static int ID_STYLEABLE_73_INDEX_2 = 2;
    public static int ID_STYLEABLE_76_INDEX_20 = 20;
    public static int ID_STYLEABLE_76_INDEX_74 = 74;
    public static int ID_STYLEABLE_1_INDEX_6 = 6;
    public static int ID_STYLEABLE_5_INDEX_15 = 15;
    public static int ID_STYLEABLE_10_INDEX_18 = 18;
    public static int ID_STYLEABLE_24_INDEX_5 = 5;
    public static int ID_STYLEABLE_35_INDEX_22 = 22;
    public static int ID_STYLEABLE_41_INDEX_8 = 8;
    public static int ID_STYLEABLE_76_INDEX_21 = 21;
    public static int ID_STYLEABLE_1_INDEX_7 = 7;
    public static int ID_STYLEABLE_5_INDEX_16 = 16;
    public static int ID_STYLEABLE_10_INDEX_19 = 19;
    public static int ID_STYLEABLE_24_INDEX_6 = 6;
    public static int ID_STYLEABLE_35_INDEX_23 = 23;
    /**
     * The fields for IDS_STYLEABLE_41 go from 8 to 11. Positions 9 (2130969769) and 10
     * (2130969844) have no field.
     */
    public static int ID_STYLEABLE_41_INDEX_11 = 11;
    public static int ID_STYLEABLE_74_INDEX_0 = 0;
    public static int ID_STYLEABLE_76_INDEX_22 = 22;
    public static int ID_STYLEABLE_77_INDEX_0 = 0;
    public static int ID_STYLEABLE_1_INDEX_8 = 8;
    public static int ID_STYLEABLE_5_INDEX_17 = 17;
    public static int ID_STYLEABLE_10_INDEX_20 = 20;
    public static int ID_STYLEABLE_24_INDEX_7 = 7;
    /**
     * The fields for IDS_STYLEABLE_35 go from 23 to 25. Position 24, which holds 2130969769, has
     * no field.
     */
    public static int ID_STYLEABLE_35_INDEX_25 = 25;
    public static int ID_STYLEABLE_41_INDEX_12 = 12;
    public static int ID_STYLEABLE_74_INDEX_1 = 1;
    public static int ID_STYLEABLE_76_INDEX_23 = 23;
    public static int ID_STYLEABLE_77_INDEX_1 = 1;
    public static int ID_STYLEABLE_10_INDEX_21 = 21;
    public static int ID_STYLEABLE_24_INDEX_8 = 8;
    public static int ID_STYLEABLE_35_INDEX_26 = 26;
    public static int ID_STYLEABLE_74_INDEX_2 = 2;
    public static int ID_STYLEABLE_76_INDEX_24 = 24;
    public static int ID_STYLEABLE_77_INDEX_2 = 2;
    public static int ID_STYLEABLE_10_INDEX_22 = 22;
    public static int ID_STYLEABLE_35_INDEX_27 = 27;
    public static int ID_STYLEABLE_42_INDEX_0 = 0;
    public static int ID_STYLEABLE_74_INDEX_3 = 3;
    public static int ID_STYLEABLE_76_INDEX_25 = 25;
    public static int ID_STYLEABLE_3_INDEX_0 = 0;
    public static int ID_STYLEABLE_10_INDEX_23 = 23;
    public static int ID_STYLEABLE_25_INDEX_0 = 0;
    public static int ID_STYLEABLE_42_INDEX_1 = 1;
    public static int ID_STYLEABLE_74_INDEX_4 = 4;
    public static int ID_STYLEABLE_76_INDEX_26 = 26;
    public static int ID_STYLEABLE_3_INDEX_1 = 1;
    public static int ID_STYLEABLE_8_INDEX_0 = 0;
    public static int ID_STYLEABLE_10_INDEX_24 = 24;
    public static int ID_STYLEABLE_25_INDEX_1 = 1;
    public static int ID_STYLEABLE_36_INDEX_0 = 0;
    public static int ID_STYLEABLE_42_INDEX_2 = 2;
    public static int ID_STYLEABLE_74_INDEX_5 = 5;
    public static int ID_STYLEABLE_76_INDEX_27 = 27;
    public static int ID_STYLEABLE_3_INDEX_2 = 2;
    public static int ID_STYLEABLE_8_INDEX_1 = 1;
    public static int ID_STYLEABLE_10_INDEX_25 = 25;
    public static int ID_STYLEABLE_25_INDEX_2 = 2;
    public static int ID_STYLEABLE_36_INDEX_1 = 1;
    public static int ID_STYLEABLE_42_INDEX_3 = 3;
    public static int ID_STYLEABLE_59_INDEX_0 = 0;
    public static int ID_STYLEABLE_74_INDEX_6 = 6;
    public static int ID_STYLEABLE_76_INDEX_28 = 28;
    public static int ID_STYLEABLE_8_INDEX_2 = 2;
    public static int ID_STYLEABLE_10_INDEX_26 = 26;
    public static int ID_STYLEABLE_36_INDEX_2 = 2;
    public static int ID_STYLEABLE_42_INDEX_4 = 4;
    public static int ID_STYLEABLE_74_INDEX_7 = 7;
    public static int ID_STYLEABLE_76_INDEX_29 = 29;
    public static int ID_STYLEABLE_4_INDEX_0 = 0;
    public static int ID_STYLEABLE_8_INDEX_3 = 3;
    public static int ID_STYLEABLE_10_INDEX_27 = 27;
    public static int ID_STYLEABLE_36_INDEX_3 = 3;
    /**
     * IDS_STYLEABLE_42 has a field for every position except 5, which holds 2130968745.
     */
    public static int ID_STYLEABLE_42_INDEX_6 = 6;
    public static int ID_STYLEABLE_74_INDEX_8 = 8;
    public static int ID_STYLEABLE_76_INDEX_30 = 30;
    public static int ID_STYLEABLE_4_INDEX_1 = 1;
    public static int ID_STYLEABLE_8_INDEX_4 = 4;
    public static int ID_STYLEABLE_10_INDEX_28 = 28;
    public static int ID_STYLEABLE_27_INDEX_0 = 0;
    public static int ID_STYLEABLE_36_INDEX_4 = 4;
    public static int ID_STYLEABLE_42_INDEX_7 = 7;
    public static int ID_STYLEABLE_74_INDEX_9 = 9;
    public static int ID_STYLEABLE_76_INDEX_31 = 31;
    public static int ID_STYLEABLE_4_INDEX_2 = 2;
    public static int ID_STYLEABLE_8_INDEX_5 = 5;
    public static int ID_STYLEABLE_10_INDEX_29 = 29;
    public static int ID_STYLEABLE_27_INDEX_1 = 1;
    public static int ID_STYLEABLE_36_INDEX_5 = 5;
    public static int ID_STYLEABLE_42_INDEX_8 = 8;
    public static int ID_STYLEABLE_62_INDEX_0 = 0;
    public static int ID_STYLEABLE_74_INDEX_10 = 10;
    public static int ID_STYLEABLE_76_INDEX_32 = 32;
    public static int ID_STYLEABLE_4_INDEX_3 = 3;
    public static int ID_STYLEABLE_8_INDEX_6 = 6;
    public static int ID_STYLEABLE_10_INDEX_30 = 30;
    public static int ID_STYLEABLE_27_INDEX_2 = 2;
    public static int ID_STYLEABLE_36_INDEX_6 = 6;
    public static int ID_STYLEABLE_42_INDEX_9 = 9;
    public static int ID_STYLEABLE_74_INDEX_11 = 11;
    public static int ID_STYLEABLE_76_INDEX_33 = 33;
    public static int ID_STYLEABLE_4_INDEX_4 = 4;
    public static int ID_STYLEABLE_8_INDEX_7 = 7;
    public static int ID_STYLEABLE_10_INDEX_31 = 31;
    public static int ID_STYLEABLE_27_INDEX_3 = 3;
    public static int ID_STYLEABLE_36_INDEX_7 = 7;
    public static int ID_STYLEABLE_42_INDEX_10 = 10;
    public static int ID_STYLEABLE_74_INDEX_12 = 12;
    public static int ID_STYLEABLE_76_INDEX_34 = 34;
    public static int ID_STYLEABLE_4_INDEX_5 = 5;
    public static int ID_STYLEABLE_8_INDEX_8 = 8;
    public static int ID_STYLEABLE_10_INDEX_32 = 32;
    public static int ID_STYLEABLE_27_INDEX_4 = 4;
    public static int ID_STYLEABLE_42_INDEX_11 = 11;
    public static int ID_STYLEABLE_74_INDEX_13 = 13;
    public static int ID_STYLEABLE_76_INDEX_35 = 35;
    public static int ID_STYLEABLE_4_INDEX_6 = 6;
    public static int ID_STYLEABLE_8_INDEX_9 = 9;
    public static int ID_STYLEABLE_10_INDEX_33 = 33;
    public static int ID_STYLEABLE_37_INDEX_0 = 0;
    public static int ID_STYLEABLE_65_INDEX_0 = 0;
    public static int ID_STYLEABLE_74_INDEX_14 = 14;
    public static int ID_STYLEABLE_76_INDEX_36 = 36;
    public static int ID_STYLEABLE_4_INDEX_7 = 7;
    public static int ID_STYLEABLE_8_INDEX_10 = 10;
    public static int ID_STYLEABLE_10_INDEX_34 = 34;
    public static int ID_STYLEABLE_37_INDEX_1 = 1;
    public static int ID_STYLEABLE_65_INDEX_1 = 1;
    public static int ID_STYLEABLE_74_INDEX_15 = 15;
    public static int ID_STYLEABLE_76_INDEX_37 = 37;
    public static int ID_STYLEABLE_4_INDEX_8 = 8;
    public static int ID_STYLEABLE_8_INDEX_11 = 11;
    public static int ID_STYLEABLE_10_INDEX_35 = 35;
    /**
     * IDS_STYLEABLE_44 has five entries, but its fields cover only 0 to 3. Position 4 (2130969335)
     * has none.
     */
    public static int ID_STYLEABLE_44_INDEX_0 = 0;
    public static int ID_STYLEABLE_65_INDEX_2 = 2;
    public static int ID_STYLEABLE_74_INDEX_16 = 16;
    public static int ID_STYLEABLE_76_INDEX_38 = 38;
    public static int ID_STYLEABLE_4_INDEX_9 = 9;
    public static int ID_STYLEABLE_8_INDEX_12 = 12;
    public static int ID_STYLEABLE_10_INDEX_36 = 36;
    public static int ID_STYLEABLE_38_INDEX_0 = 0;
    public static int ID_STYLEABLE_44_INDEX_1 = 1;
    public static int ID_STYLEABLE_65_INDEX_3 = 3;
    public static int ID_STYLEABLE_74_INDEX_17 = 17;
    public static int ID_STYLEABLE_76_INDEX_39 = 39;

    /**
     * This array has nine entries, and every position from 0 to 8 is named; for example, position
     * 3 holds 2130969058. Neither this array reference nor its contents are final, so every reader
     * shares one array object and sees any element that is written.
     */
    public static int[] IDS_STYLEABLE_1 = new int[]{
    		16842964,
    		16843919,
    		16844096,
    		2130969058,
    		2130969092,
    		2130969411,
    		2130969412,
    		2130969413,
    		2130969852
    };

    /**
     * This array has four entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_2 = new int[]{
    		2130969842,
    		2130969843,
    		2130969847,
    		2130969848
    };

    /**
     * This array has three entries, and ID_STYLEABLE_3_INDEX_0 to _2 select 2130969407, 2130969408
     * and 2130969409 in turn.
     */
    public static int[] IDS_STYLEABLE_3 = new int[]{
    		2130969407,
    		2130969408,
    		2130969409
    };

    /**
     * This array has 28 entries, and every position from 0 to 27 has a field. The values are
     * consecutive from position 2 to 7 but skip 2130968675, so position 8 holds 2130968676.
     */
    public static int[] IDS_STYLEABLE_4 = new int[]{
    		2130968647,
    		2130968659,
    		2130968669,
    		2130968670,
    		2130968671,
    		2130968672,
    		2130968673,
    		2130968674,
    		2130968676,
    		2130968677,
    		2130968678,
    		2130968679,
    		2130968680,
    		2130968681,
    		2130968682,
    		2130968683,
    		2130968684,
    		2130968685,
    		2130968686,
    		2130969247,
    		2130969248,
    		2130969333,
    		2130969519,
    		2130969523,
    		2130969620,
    		2130969622,
    		2130970102,
    		2130970103
    };

    /**
     * This array has 18 entries. Its fields cover positions 1 to 17, and position 17 is the last
     * valid index.
     */
    public static int[] IDS_STYLEABLE_5 = new int[]{
    		16843065,
    		2130969231,
    		2130969272,
    		2130969275,
    		2130969280,
    		2130969535,
    		2130969783,
    		2130969786,
    		2130970062,
    		2130970065,
    		2130970082,
    		2130970112,
    		2130970113,
    		2130970114,
    		2130970120,
    		2130970122,
    		2130970123,
    		2130970124
    };

    /**
     * This array has 17 entries and no index fields. It shares values with other arrays at
     * different positions: 2130969058 is at position 2 here but at position 3 in IDS_STYLEABLE_1.
     */
    public static int[] IDS_STYLEABLE_6 = new int[]{
    		2130968622,
    		2130968667,
    		2130969058,
    		2130969126,
    		2130969127,
    		2130969128,
    		2130969129,
    		2130969130,
    		2130969131,
    		2130969132,
    		2130969235,
    		2130969529,
    		2130969612,
    		2130969641,
    		2130969643,
    		2130969644,
    		2130969726
    };

    /**
     * This array has five entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_7 = new int[]{
    		16843072,
    		2130968915,
    		2130969295,
    		2130969758,
    		2130969769
    };

    /**
     * This array has 27 entries, so its highest valid index is 26. Its fields name positions 0 to
     * 24 and 26.
     */
    public static int[] IDS_STYLEABLE_8 = new int[]{
    		16843039,
    		16843040,
    		16843840,
    		2130968667,
    		2130968691,
    		2130968694,
    		2130968695,
    		2130968696,
    		2130968697,
    		2130968698,
    		2130968699,
    		2130968700,
    		2130968702,
    		2130968703,
    		2130968704,
    		2130968705,
    		2130969208,
    		2130969452,
    		2130969453,
    		2130969454,
    		2130969641,
    		2130969643,
    		2130969644,
    		2130969648,
    		2130969758,
    		2130969769,
    		2130969782
    };

    /**
     * This array holds the 11 consecutive values from 2130968755 to 2130968765. Only position 0
     * has a field.
     */
    public static int[] IDS_STYLEABLE_9 = new int[]{
    		2130968755,
    		2130968756,
    		2130968757,
    		2130968758,
    		2130968759,
    		2130968760,
    		2130968761,
    		2130968762,
    		2130968763,
    		2130968764,
    		2130968765
    };

    /**
     * This array has 44 entries, at positions 0 to 43. Fields name every position except 2 and 40.
     */
    public static int[] IDS_STYLEABLE_10 = new int[]{
    		16842804,
    		16842901,
    		16842904,
    		16842923,
    		16843039,
    		16843087,
    		16843237,
    		16844144,
    		2130968776,
    		2130968777,
    		2130968781,
    		2130968782,
    		2130968785,
    		2130968786,
    		2130968787,
    		2130968789,
    		2130968790,
    		2130968791,
    		2130968792,
    		2130968793,
    		2130968794,
    		2130968795,
    		2130968800,
    		2130968801,
    		2130968802,
    		2130968804,
    		2130968820,
    		2130968821,
    		2130968822,
    		2130968823,
    		2130968824,
    		2130968825,
    		2130968826,
    		2130969078,
    		2130969200,
    		2130969232,
    		2130969251,
    		2130969257,
    		2130969728,
    		2130969758,
    		2130969769,
    		2130969790,
    		2130969980,
    		2130969995
    };

    /**
     * This array has seven entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_11 = new int[]{
    		2130968775,
    		2130968796,
    		2130968797,
    		2130968798,
    		2130969755,
    		2130969804,
    		2130969806
    };

    /**
     * This array has five entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_12 = new int[]{
    		2130969271,
    		2130969274,
    		2130969276,
    		2130969278,
    		2130969279
    };

    /**
     * This array has two entries, and both are named. Index 1 selects 2130968819 even though that
     * value is three above the first, because positions count entries and not the distance between
     * ids.
     */
    public static int[] IDS_STYLEABLE_13 = new int[]{
    		2130968816,
    		2130968819
    };

    /**
     * This array has three entries, all named. Position 1 holds 2130969488, which is also the only
     * entry of IDS_STYLEABLE_59, where it sits at position 0.
     */
    public static int[] IDS_STYLEABLE_14 = new int[]{
    		2130968817,
    		2130969488,
    		2130969756
    };

    /**
     * This array has 33 entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_15 = new int[]{
    		2130968832,
    		2130968833,
    		2130968834,
    		2130968835,
    		2130968836,
    		2130968837,
    		2130968957,
    		2130969103,
    		2130969104,
    		2130969105,
    		2130969106,
    		2130969107,
    		2130969108,
    		2130969109,
    		2130969110,
    		2130969111,
    		2130969112,
    		2130969113,
    		2130969125,
    		2130969202,
    		2130969522,
    		2130969735,
    		2130969737,
    		2130969853,
    		2130969864,
    		2130969866,
    		2130970030,
    		2130970032,
    		2130970033,
    		2130970040,
    		2130970041,
    		2130970044,
    		2130970047
    };

    /**
     * This array has two entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_16 = new int[]{
    		2130969343,
    		2130969344
    };

    /**
     * This array has three entries and no index fields. Each of its values also occurs in
     * IDS_STYLEABLE_8, at positions 3, 20 and 23.
     */
    public static int[] IDS_STYLEABLE_17 = new int[]{
    		2130968667,
    		2130969641,
    		2130969648
    };

    /**
     * This array has seven entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_18 = new int[]{
    		2130968831,
    		2130969058,
    		2130969115,
    		2130969116,
    		2130969232,
    		2130969790,
    		2130969796
    };

    /**
     * This array has two entries, both named. The value at position 0, 2130968692, is also the
     * sole entry of IDS_STYLEABLE_21.
     */
    public static int[] IDS_STYLEABLE_19 = new int[]{
    		2130968692,
    		2130968693
    };

    /**
     * This array has 17 entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_20 = new int[]{
    		16842766,
    		2130968667,
    		2130968668,
    		2130968709,
    		2130969058,
    		2130969078,
    		2130969133,
    		2130969134,
    		2130969232,
    		2130969249,
    		2130969521,
    		2130969701,
    		2130969728,
    		2130969758,
    		2130969769,
    		2130969790,
    		2130970097
    };

    /**
     * This array has a single entry, named by ID_STYLEABLE_21_INDEX_0. Any index other than 0
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int[] IDS_STYLEABLE_21 = new int[]{
    		2130968692
    };

    /**
     * This array has five entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_22 = new int[]{
    		2130968667,
    		2130969450,
    		2130969452,
    		2130969453,
    		2130969454
    };

    /**
     * This array has two entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_23 = new int[]{
    		2130969244,
    		2130969416
    };

    /**
     * This array holds nine consecutive values, all named by ID_STYLEABLE_24_INDEX_0 to _8. In
     * this array, index k holds 2130969180 plus k; for example, index 4 holds 2130969184.
     */
    public static int[] IDS_STYLEABLE_24 = new int[]{
    		2130969180,
    		2130969181,
    		2130969182,
    		2130969183,
    		2130969184,
    		2130969185,
    		2130969186,
    		2130969187,
    		2130969188
    };

    /**
     * This array has three entries, each named by ID_STYLEABLE_25_INDEX_0 to _2.
     */
    public static int[] IDS_STYLEABLE_25 = new int[]{
    		16843017,
    		16843264,
    		2130969204
    };

    /**
     * This array has nine entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_26 = new int[]{
    		2130969450,
    		2130969452,
    		2130969453,
    		2130969454,
    		2130969641,
    		2130969643,
    		2130969644,
    		2130969646,
    		2130969648
    };

    /**
     * This array has five entries, all named. Position 1 holds 2130969277, and position 4 holds
     * 2130970081.
     */
    public static int[] IDS_STYLEABLE_27 = new int[]{
    		2130969270,
    		2130969277,
    		2130970078,
    		2130970080,
    		2130970081
    };

    /**
     * This array has a single entry. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_28 = new int[]{
    		2130969877
    };

    /**
     * This array has a single entry. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_29 = new int[]{
    		2130969849
    };

    /**
     * This array has two entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_30 = new int[]{
    		2130969533,
    		2130969702
    };

    /**
     * This array has seven entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_31 = new int[]{
    		2130968924,
    		2130968925,
    		2130968940,
    		2130969275,
    		2130969279,
    		2130969535,
    		2130969786
    };

    /**
     * This array has five entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_32 = new int[]{
    		2130968660,
    		2130968661,
    		2130968662,
    		2130968663,
    		2130968667
    };

    /**
     * This array has six entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_33 = new int[]{
    		2130969455,
    		2130969456,
    		2130969457,
    		2130969458,
    		2130969459,
    		2130969460
    };

    /**
     * This array has seven entries, all named; for example, position 2 holds 2130969048.
     */
    public static int[] IDS_STYLEABLE_34 = new int[]{
    		16843296,
    		16843916,
    		2130969048,
    		2130969799,
    		2130969800,
    		2130969801,
    		2130969802
    };

    /**
     * This array has 28 entries. Its fields name positions 0 to 23 and 25 to 27.
     */
    public static int[] IDS_STYLEABLE_35 = new int[]{
    		16842964,
    		16843014,
    		16843191,
    		16843192,
    		16843193,
    		16843194,
    		16843237,
    		2130968667,
    		2130968668,
    		2130968968,
    		2130969058,
    		2130969250,
    		2130969252,
    		2130969254,
    		2130969255,
    		2130969258,
    		2130969259,
    		2130969630,
    		2130969728,
    		2130969745,
    		2130969746,
    		2130969747,
    		2130969748,
    		2130969758,
    		2130969769,
    		2130969855,
    		2130969856,
    		2130970046
    };

    /**
     * This array has eight entries, all named by ID_STYLEABLE_36_INDEX_0 to _7.
     */
    public static int[] IDS_STYLEABLE_36 = new int[]{
    		16842766,
    		16843027,
    		2130968742,
    		2130969283,
    		2130969633,
    		2130969637,
    		2130969758,
    		2130969769
    };

    /**
     * This array has two entries, both named. IDS_STYLEABLE_58 has the same values, but each array
     * initialiser creates its own object, so writing to one array is not seen through the other.
     */
    public static int[] IDS_STYLEABLE_37 = new int[]{
    		2130969405,
    		2130969406
    };

    /**
     * This array has eight entries. Its fields select 16842766, 2130968774, 2130969755 and
     * 2130969806, at positions 0, 2, 4 and 7.
     */
    public static int[] IDS_STYLEABLE_38 = new int[]{
    		16842766,
    		16843027,
    		2130968774,
    		2130969283,
    		2130969755,
    		2130969758,
    		2130969769,
    		2130969806
    };

    /**
     * This array has 11 entries. Fields name positions 1 to 5 and 7 to 10.
     */
    public static int[] IDS_STYLEABLE_39 = new int[]{
    		16843277,
    		2130968667,
    		2130968997,
    		2130968998,
    		2130968999,
    		2130969000,
    		2130969619,
    		2130969713,
    		2130970141,
    		2130970142,
    		2130970143
    };

    /**
     * This array has ten entries, all named, at positions 0 to 9.
     */
    public static int[] IDS_STYLEABLE_40 = new int[]{
    		16843191,
    		16843192,
    		16843193,
    		16843194,
    		2130969292,
    		2130969306,
    		2130969307,
    		2130969314,
    		2130969315,
    		2130969320
    };

    /**
     * This array has 13 entries. Fields name positions 0 to 8, 11 and 12.
     */
    public static int[] IDS_STYLEABLE_41 = new int[]{
    		16843237,
    		2130968750,
    		2130968776,
    		2130968778,
    		2130968779,
    		2130968780,
    		2130968781,
    		2130969728,
    		2130969758,
    		2130969769,
    		2130969844,
    		2130969855,
    		2130969856
    };

    /**
     * This array has 12 entries, and every position except 5 has a field.
     */
    public static int[] IDS_STYLEABLE_42 = new int[]{
    		16843015,
    		2130968734,
    		2130968736,
    		2130968738,
    		2130968739,
    		2130968745,
    		2130968766,
    		2130968783,
    		2130969081,
    		2130969088,
    		2130969728,
    		2130970099
    };

    /**
     * This array has two entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_43 = new int[]{
    		2130969845,
    		2130969846
    };

    /**
     * This array has five entries, but fields name only positions 0 to 3.
     */
    public static int[] IDS_STYLEABLE_44 = new int[]{
    		2130969022,
    		2130969024,
    		2130969025,
    		2130969027,
    		2130969335
    };

    /**
     * This array has three entries, all named. Its first value, 2130968745, is also at position 5
     * of IDS_STYLEABLE_42, the one position in that array without a field.
     */
    public static int[] IDS_STYLEABLE_45 = new int[]{
    		2130968745,
    		2130969728,
    		2130970099
    };

    /**
     * This array has two entries, both named by ID_STYLEABLE_46_INDEX_0 and _1.
     */
    public static int[] IDS_STYLEABLE_46 = new int[]{
    		2130969758,
    		2130969769
    };

    /**
     * This array has two entries, both named.
     */
    public static int[] IDS_STYLEABLE_47 = new int[]{
    		2130968996,
    		2130969854
    };

    /**
     * This array has seven entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_48 = new int[]{
    		2130970005,
    		2130970006,
    		2130970007,
    		2130970008,
    		2130970067,
    		2130970068,
    		2130970069
    };

    /**
     * This array has five entries, all named. Index 3 selects 2130969200.
     */
    public static int[] IDS_STYLEABLE_49 = new int[]{
    		16843958,
    		16844144,
    		16844159,
    		2130969200,
    		2130969415
    };

    /**
     * This array has three entries, all named. It shares 16844159 and 2130969415 with
     * IDS_STYLEABLE_49, where those values sit at positions 2 and 4 rather than 1 and 2 as here.
     */
    public static int[] IDS_STYLEABLE_50 = new int[]{
    		16842804,
    		16844159,
    		2130969415
    };

    /**
     * This array has three entries, all named.
     */
    public static int[] IDS_STYLEABLE_51 = new int[]{
    		2130968667,
    		2130968818,
    		2130969324
    };

    /**
     * This array has seven entries. Fields name positions 0, 1, 2, 5 and 6.
     */
    public static int[] IDS_STYLEABLE_52 = new int[]{
    		2130969447,
    		2130969449,
    		2130969612,
    		2130969758,
    		2130969769,
    		2130969865,
    		2130970031
    };

    /**
     * This array has 12 entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_53 = new int[]{
    		16843093,
    		16843097,
    		16843173,
    		2130969093,
    		2130969094,
    		2130969095,
    		2130969096,
    		2130969097,
    		2130969100,
    		2130969114,
    		2130969451,
    		2130969758
    };

    /**
     * This array has 24 entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_54 = new int[]{
    		2130968614,
    		2130968667,
    		2130969058,
    		2130969245,
    		2130969246,
    		2130969253,
    		2130969290,
    		2130969291,
    		2130969293,
    		2130969296,
    		2130969298,
    		2130969299,
    		2130969303,
    		2130969304,
    		2130969305,
    		2130969317,
    		2130969318,
    		2130969319,
    		2130969320,
    		2130969328,
    		2130969329,
    		2130969332,
    		2130969526,
    		2130969528
    };

    /**
     * This array has 18 entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_55 = new int[]{
    		2130968830,
    		2130968949,
    		2130969092,
    		2130969099,
    		2130969101,
    		2130969102,
    		2130969224,
    		2130969225,
    		2130969301,
    		2130969313,
    		2130969530,
    		2130969641,
    		2130969646,
    		2130969648,
    		2130969738,
    		2130969758,
    		2130969769,
    		2130969862
    };

    /**
     * This array has 38 entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_56 = new int[]{
    		16842931,
    		16842964,
    		16842973,
    		16843039,
    		2130968712,
    		2130969024,
    		2130969025,
    		2130969046,
    		2130969058,
    		2130969074,
    		2130969224,
    		2130969291,
    		2130969294,
    		2130969297,
    		2130969298,
    		2130969299,
    		2130969300,
    		2130969305,
    		2130969306,
    		2130969307,
    		2130969308,
    		2130969309,
    		2130969310,
    		2130969311,
    		2130969312,
    		2130969316,
    		2130969318,
    		2130969320,
    		2130969321,
    		2130969528,
    		2130969758,
    		2130969769,
    		2130969838,
    		2130969858,
    		2130969859,
    		2130969860,
    		2130969861,
    		2130970057
    };

    /**
     * This array has a single entry. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_57 = new int[]{
    		2130969633
    };

    /**
     * This array has the same two values as IDS_STYLEABLE_37 but is a separate object, and no
     * index field refers to it.
     */
    public static int[] IDS_STYLEABLE_58 = new int[]{
    		2130969405,
    		2130969406
    };

    /**
     * This array has a single entry, named by ID_STYLEABLE_59_INDEX_0.
     */
    public static int[] IDS_STYLEABLE_59 = new int[]{
    		2130969488
    };

    /**
     * This array has two entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_60 = new int[]{
    		2130969536,
    		2130970101
    };

    /**
     * This array has a single entry. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_61 = new int[]{
    		2130969284
    };

    /**
     * This array has a single entry, named by ID_STYLEABLE_62_INDEX_0.
     */
    public static int[] IDS_STYLEABLE_62 = new int[]{
    		2130968701
    };

    /**
     * This array has 20 entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_63 = new int[]{
    		16842804,
    		16843039,
    		16843087,
    		16843088,
    		2130968621,
    		2130968667,
    		2130969002,
    		2130969004,
    		2130969058,
    		2130969075,
    		2130969203,
    		2130969233,
    		2130969411,
    		2130969412,
    		2130969612,
    		2130969839,
    		2130969855,
    		2130969856,
    		2130969977,
    		2130970029
    };

    /**
     * This array has 31 entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_64 = new int[]{
    		16842804,
    		16842970,
    		16843039,
    		16843087,
    		16843088,
    		16843296,
    		16843364,
    		2130968637,
    		2130968638,
    		2130968650,
    		2130968657,
    		2130968667,
    		2130968820,
    		2130968914,
    		2130968923,
    		2130969003,
    		2130969029,
    		2130969209,
    		2130969224,
    		2130969233,
    		2130969260,
    		2130969336,
    		2130969709,
    		2130969710,
    		2130969739,
    		2130969740,
    		2130969741,
    		2130969863,
    		2130969873,
    		2130970098,
    		2130970110
    };

    /**
     * This array has ten entries, all named. Because it skips 2130968968, index k holds 2130968963
     * plus k up to position 4, and 2130968964 plus k from position 5 onward.
     */
    public static int[] IDS_STYLEABLE_65 = new int[]{
    		2130968963,
    		2130968964,
    		2130968965,
    		2130968966,
    		2130968967,
    		2130968969,
    		2130968970,
    		2130968971,
    		2130968972,
    		2130968973
    };

    /**
     * This array has 11 entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_66 = new int[]{
    		2130968950,
    		2130968951,
    		2130968952,
    		2130968953,
    		2130968954,
    		2130968955,
    		2130968956,
    		2130969758,
    		2130969769,
    		2130969855,
    		2130969856
    };

    /**
     * This array has eight entries, but fields name only positions 2 to 6.
     */
    public static int[] IDS_STYLEABLE_67 = new int[]{
    		16843039,
    		16843040,
    		16843840,
    		2130968667,
    		2130968694,
    		2130968962,
    		2130969758,
    		2130969769
    };

    /**
     * This array has 42 entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_68 = new int[]{
    		16842766,
    		16842788,
    		16842948,
    		16843078,
    		16843486,
    		16843487,
    		2130968767,
    		2130968958,
    		2130969222,
    		2130969223,
    		2130969327,
    		2130969330,
    		2130969537,
    		2130970002,
    		2130970003,
    		2130970004,
    		2130970009,
    		2130970010,
    		2130970011,
    		2130970015,
    		2130970016,
    		2130970017,
    		2130970018,
    		2130970019,
    		2130970023,
    		2130970024,
    		2130970025,
    		2130970026,
    		2130970062,
    		2130970063,
    		2130970064,
    		2130970066,
    		2130970070,
    		2130970071,
    		2130970072,
    		2130970073,
    		2130970074,
    		2130970075,
    		2130970076,
    		2130970077,
    		2130970079,
    		2130970081
    };

    /**
     * This array has four entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_69 = new int[]{
    		2130969809,
    		2130969810,
    		2130969811,
    		2130969812
    };

    /**
     * This array has ten entries, all named, at positions 0 to 9.
     */
    public static int[] IDS_STYLEABLE_70 = new int[]{
    		16843039,
    		2130968612,
    		2130968640,
    		2130968664,
    		2130968667,
    		2130968668,
    		2130969058,
    		2130969517,
    		2130969758,
    		2130969769
    };

    /**
     * This array has a single entry, named by ID_STYLEABLE_71_INDEX_0.
     */
    public static int[] IDS_STYLEABLE_71 = new int[]{
    		2130970126
    };

    /**
     * This array has a single entry. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_72 = new int[]{
    		2130970099
    };

    /**
     * This array has three entries, all named.
     */
    public static int[] IDS_STYLEABLE_73 = new int[]{
    		16842754,
    		16842994,
    		16843087
    };

    /**
     * This array has 27 entries, all named. The values skip 2130969908 and 2130969911, so index 22
     * holds 2130969909 and index 24 holds 2130969912.
     */
    public static int[] IDS_STYLEABLE_74 = new int[]{
    		2130969886,
    		2130969887,
    		2130969888,
    		2130969889,
    		2130969890,
    		2130969891,
    		2130969892,
    		2130969893,
    		2130969894,
    		2130969895,
    		2130969896,
    		2130969897,
    		2130969898,
    		2130969899,
    		2130969900,
    		2130969901,
    		2130969902,
    		2130969903,
    		2130969904,
    		2130969905,
    		2130969906,
    		2130969907,
    		2130969909,
    		2130969910,
    		2130969912,
    		2130969913,
    		2130969914
    };

    /**
     * This array has a single entry, named by ID_STYLEABLE_75_INDEX_0.
     */
    public static int[] IDS_STYLEABLE_75 = new int[]{
    		2130969985
    };

    /**
     * This array has 75 entries, the most of any array here, so its valid indices run from 0 to
     * 74. Its first seven values are the smaller ones, so its fields from 7 upward select values
     * of 2130968717 and above.
     */
    public static int[] IDS_STYLEABLE_76 = new int[]{
    		16842766,
    		16842906,
    		16843039,
    		16843071,
    		16843088,
    		16843095,
    		16843098,
    		2130968717,
    		2130968718,
    		2130968719,
    		2130968720,
    		2130968721,
    		2130968722,
    		2130968723,
    		2130968724,
    		2130968725,
    		2130968726,
    		2130968727,
    		2130968974,
    		2130968975,
    		2130968976,
    		2130968977,
    		2130968978,
    		2130968979,
    		2130968983,
    		2130968984,
    		2130969066,
    		2130969067,
    		2130969068,
    		2130969069,
    		2130969070,
    		2130969071,
    		2130969072,
    		2130969073,
    		2130969082,
    		2130969083,
    		2130969084,
    		2130969085,
    		2130969086,
    		2130969087,
    		2130969089,
    		2130969090,
    		2130969098,
    		2130969227,
    		2130969228,
    		2130969229,
    		2130969230,
    		2130969237,
    		2130969238,
    		2130969239,
    		2130969240,
    		2130969241,
    		2130969652,
    		2130969653,
    		2130969654,
    		2130969655,
    		2130969656,
    		2130969676,
    		2130969677,
    		2130969678,
    		2130969697,
    		2130969698,
    		2130969699,
    		2130969758,
    		2130969769,
    		2130969831,
    		2130969832,
    		2130969833,
    		2130969834,
    		2130969835,
    		2130969836,
    		2130969837,
    		2130969870,
    		2130969871,
    		2130969872
    };

    /**
     * This array has three entries, all named by ID_STYLEABLE_77_INDEX_0 to _2.
     */
    public static int[] IDS_STYLEABLE_77 = new int[]{
    		16842804,
    		2130969076,
    		2130969077
    };

    /**
     * This array has nine entries. No index field in this class refers to it.
     */
    public static int[] IDS_STYLEABLE_78 = new int[]{
    		16842804,
    		16842904,
    		16842965,
    		16842998,
    		16843071,
    		16843072,
    		16843087,
    		2130968667,
    		2130969789
    };

}
