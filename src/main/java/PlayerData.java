/**
 * Keeps the hero's live state in statics and derives attributes from it. An attribute is its base
 * value plus passive skill bonuses plus the effects of each worn item, found through ItemData's
 * effect pairs, so applyPassiveSkills must run after skill levels change. Bag items are looked up
 * by kind and id, and counts stack on the first matching slot. HeroData.newGame or load must build
 * the arrays before any method here is used.
 */
public final class PlayerData {
    private static PlayerData instance;
    // Base values by effect id; effect 3 is the maximum hp, effect 7 the current hp.
    private static final int[] baseAttributes = {0, 10, 5, 100, 3, 3, 3, 0, 2, 2, 2};
    /**
     * Bonus per effect id, rebuilt by applyPassiveSkills and added in getAttribute.
     */
    private static final int[] passiveBonus = new int[baseAttributes.length];
    public static int money;
    public static int level;
    public static int exp;
    public static int hp;
    public static int mp;
    /** inventory[kind][slot] = {kind or 0 for an empty slot, id, count}. */
    public static short[][][] inventory;
    /** equipment[kind] = {kind or 0, id} for kinds 1..4. */
    public static short[][] equipment;
    /** shortcuts[slot] = {kind, id}: 0 empty, 8 a skill row. */
    public static short[][] shortcuts;
    public static byte[] skillLevels;

    private PlayerData() {
    }

    public static PlayerData getInstance() {
        if (instance == null) {
            instance = new PlayerData();
        }
        return instance;
    }

    public final void addMoney(int amount) {
        money += amount;
    }

    public final void addItem(int kind, int id, int count) {
        // Adds to the first slot that already holds this id; otherwise fills the first empty slot,
        // and when every slot of the kind is taken nothing is added.
        int empty = -1;
        for (int slot = 0; slot < inventory[kind].length; slot++) {
            if (inventory[kind][slot][0] != 0 && inventory[kind][slot][1] == id) {
                inventory[kind][slot][2] += count;
                return;
            }
            if (empty == -1 && inventory[kind][slot][0] == 0) {
                empty = slot;
            }
        }
        if (empty != -1) {
            inventory[kind][empty][0] = (short) kind;
            inventory[kind][empty][1] = (short) id;
            inventory[kind][empty][2] = (short) count;
        }
    }

    public final void removeItem(int kind, int id, int count) {
        // Takes from matching slots in order until count is met; asking for more than is held
        // removes all of it.
        for (int slot = 0; slot < inventory[kind].length && count > 0; slot++) {
            if (inventory[kind][slot][0] != 0 && inventory[kind][slot][1] == id) {
                int taken = Math.min(count, inventory[kind][slot][2]);
                inventory[kind][slot][2] -= taken;
                count -= taken;
                // An emptied slot stays where it is as a hole in the bag.
                if (inventory[kind][slot][2] == 0) {
                    inventory[kind][slot][0] = 0;
                    inventory[kind][slot][1] = 0;
                }
            }
        }
    }

    public final boolean hasItems(int kind, int id, int count) {
        return countItems(kind, id) >= count;
    }

    public static int countItems(int kind, int id) {
        int count = 0;
        for (int slot = 0; slot < inventory[kind].length; slot++) {
            if (inventory[kind][slot][0] != 0 && inventory[kind][slot][1] == id) {
                count += inventory[kind][slot][2];
            }
        }
        return count;
    }

    public final void equip(int kind, int id) {
        // Removing first can free the slot that the previously worn item goes back into.
        removeItem(kind, id, 1);
        if (equipment[kind][0] != 0) {
            addItem(kind, equipment[kind][1], 1);
        }
        equipment[kind][0] = (short) kind;
        equipment[kind][1] = (short) id;
    }

    public final void useItem(int kind, int id) {
        for (int index = 0; index < ItemData.table[kind][id][4]; index++) {
            switch (ItemData.table[kind][id][5 + (index << 1)]) {
                case 7:
                    // Only effect 7, the current hp, is acted on, capped at the maximum: 50 hp
                    // plus a heal of 50 with a maximum of 100 gives 100.
                    hp = Math.min(hp + ItemData.table[kind][id][6 + (index << 1)], getStatLimit(3));
                    break;
            }
        }
        removeItem(kind, id, 1);
    }

    public final void setShortcut(int slot, int kind, int id) {
        shortcuts[slot][0] = (short) kind;
        shortcuts[slot][1] = (short) id;
    }

    public static int getAttribute(int effect) {
        // Current hp is read straight from hp, with no bonuses added.
        if (effect == 7) {
            return hp;
        }
        // At a new game, effect 1 is base 10, plus 5 from skill 1 at level 1, plus 8 from item 0
        // of kind 1 worn, giving 23.
        int value = baseAttributes[effect] + passiveBonus[effect];
        for (int kind = 1; kind < 5; kind++) {
            if (equipment[kind][0] != 0) {
                int index = ItemData.findEffect(kind, equipment[kind][1], effect);
                if (index != -1) {
                    value += ItemData.table[kind][equipment[kind][1]][6 + (index << 1)];
                }
            }
        }
        return value;
    }

    public final int getStatLimit(int effect) {
        return getAttribute(effect);
    }

    /** which: 0 current, 1 maximum; pool: 0 hp, 1 mp. */
    public final int getPoints(int which, int pool) {
        switch (pool) {
            case 0:
                return which == 0 ? hp : getStatLimit(3);

            default:
                // Maximum mp grows with level: 50 at level 1.
                return which == 0 ? mp : 40 + level * 10;
        }
    }

    public final int getNextLevelExp() {
        return level * 100;
    }

    /** A passive skill row gives its effect (field 2) times field 3 per skill level. */
    public final void applyPassiveSkills() {
        for (int effect = 0; effect < passiveBonus.length; effect++) {
            // Cleared first, so repeated calls don't count a bonus twice.
            passiveBonus[effect] = 0;
        }
        for (int row = 0; row < HeroData.skills.length; row++) {
            if (HeroData.skills[row][0] == -1) {
                // Example: skill 3 at level 2 adds 2 x 20 to effect 3, the maximum hp.
                passiveBonus[HeroData.skills[row][2]] += skillLevels[row] * HeroData.skills[row][3];
            }
        }
    }
}
