/*
 * Groups fixed int arrays as shared static constants; the abstract class holds no state of its
 * own.
 */
package app.theme.attrs;

public abstract class AttrIds {
    /**
     * The arrays are public and not copied, so every user shares the same instance and can alter
     * it.
     */
    public static final int[] ATTRS_ITEM = {16843173, 16843551, 16844359, 2130903087, 2130903655};

    public static final int[] ATTRS_GROUP = {2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557,
            2130903558};

    public static final int[] ATTRS_TEXT = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903550, 2130903559,
            2130903560, 2130903561, 2130904274};

    public static final int[] ATTRS_FRAME = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int[] ATTRS_PAIR = {16843173, 16844052};
}
