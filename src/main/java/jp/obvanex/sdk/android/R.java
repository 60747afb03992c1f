package jp.obvanex.sdk.android;

public final class R {
    /**
     * Each array lists attribute IDs in ascending order; styled-attribute lookups index by position,
     * so reordering or removing an entry shifts every later index.
     */
    public static final class styleable {
        public static int[] threeAttrsA = {2130968617, 2130968618, 2130968619};
        public static int[] fiveAttrs = {16843173, 16843551, 16844359, 2130968671, 2130969231};
        public static int[] twoAttrsA = {2130969230, 2130969645};
        public static int[] sevenAttrsA = {16842931, 2130969241, 2130969242, 2130969243, 2130969292, 2130969302, 2130969303};
        public static int[] sevenAttrsB = {2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126};
        public static int[] tenAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969118, 2130969127, 2130969128,
                2130969129, 2130969841};
        public static int[] twelveAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};
        public static int[] twoAttrsB = {16843173, 16844052};
        public static int[] threeAttrsB = {2130968822, 2130969176, 2130969177};
        public static int[] threeAttrsC = {2130968761, 2130968887, 2130969550};
    }
}
