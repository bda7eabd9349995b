public final class ItemData {
    /**
     * table[kind][id]: icon frame, required level, price unit, background frame, effect count,
     * then that many pairs of effect id and value. Kinds 1..4 are equipment, kind 5 consumables;
     * kind 5 id 0 is the emerald.
     */
    public static final short[][][] table = {
        {{0, 0, 0, 0, 0}},
        {{4, 1, 10, 1, 1, 1, 8}, {5, 1, 40, 2, 2, 1, 15, 4, 3}, {6, 5, 150, 3, 2, 1, 40, 9, 5}},
        {{7, 1, 10, 1, 1, 2, 5}, {8, 1, 40, 2, 2, 2, 12, 5, 2}},
        {{9, 1, 15, 1, 1, 6, 3}, {10, 3, 60, 2, 2, 6, 8, 8, 2}},
        {{11, 1, 10, 1, 1, 10, 2}, {12, 4, 50, 2, 1, 10, 6}},
        {{13, 1, 1, 3, 0}, {14, 1, 5, 1, 1, 7, 50}, {15, 1, 25, 2, 1, 7, 200}}
    };
    public static final short[][][] names = {
        {{}},
        {{150, 151}, {152, 153, 151}, {154, 155, 156, 151}},
        {{157, 158}, {159, 160, 158}},
        {{161, 162}, {163, 164, 162}},
        {{165, 166}, {167, 168, 166}},
        {{169, 170}, {171, 172, 173}, {174, 171, 172, 173}}
    };
    // Name colours by background frame: plain, good, rare.
    private static final int[] colours = {16777215, 16777215, 4259648, 4235519};

    private ItemData() {
    }

    public static int getColor(int kind, int id) {
        // Field 3, background frame 0 to 3, picks the name colour.
        return colours[table[kind][id][3]];
    }

    /**
     * Returns the pair's index, or -1, not its value; the value sits at 6 + 2 * index. Kind 1 id 1
     * has effect 4 at index 1, with value 3.
     */
    public static int findEffect(int kind, int id, int effect) {
        for (int index = 0; index < table[kind][id][4]; index++) {
            if (table[kind][id][5 + (index << 1)] == effect) {
                return index;
            }
        }
        return -1;
    }
}
