/*
 * Holds the hero's fixed tables and moves the live state in PlayerData and questStates between a
 * new game, a record store save and a load. A save is one record of ints, shorts and bytes in a
 * fixed order; load reads back in the same order, and loadSlotInfo relies on place and level being
 * the first two ints. slotInfo shows which of the two stores holds a save; loadSlotInfo fills it
 * and save updates it. saveSlot, chosen on the slot screen, picks which slotInfo entry save
 * updates.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class HeroData {
    private static HeroData instance;
    public static final short[][] placeNames = {{180, 181, 182}, {183, 184}, {185, 186, 187}};
    /** shopItems[shop][i] = {kind, id}: shop 0 the character menu's, 1 the money merchant's, 2 the emerald merchant's. */
    public static final short[][][] shopItems = {
        {{5, 1}, {5, 2}, {1, 1}, {1, 2}, {2, 1}, {3, 1}, {4, 1}},
        {{5, 1}, {5, 2}, {1, 1}, {2, 1}},
        {{5, 1}, {5, 2}, {1, 1}}
    };
    /**
     * skills[row]: kind (-1 passive), level learned, effect and amount per level of a passive
     * skill, unused, icon frame, unused, upgrade cost per level.
     */
    public static final short[][] skills = {
        {1, 1, 0, 0, 0, 16, 0, 100},
        {-1, 1, 1, 5, 0, 17, 0, 300},
        {1, 3, 0, 0, 0, 18, 0, 200},
        {-1, 5, 3, 20, 0, 19, 0, 400}
    };
    public static final short[][] skillNames = {{190, 191}, {192, 193, 194}, {195, 196}, {197, 198, 199}};
    public static final short[][] skillDescriptions = {
        {200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215},
        {216, 217, 218, 219, 220, 221, 222, 223},
        {224, 225, 226, 227, 228, 229, 230, 231, 232, 233},
        {234, 235, 236, 237, 238, 239, 240, 241, 242, 243, 244, 245, 246, 247, 248, 249, 250, 251}
    };
    // Quest 0 is never listed.
    public static final short[][] questNames = {{}, {100, 101, 102, 103}, {104, 105, 106}, {107, 108, 109, 110}, {111, 112, 113}, {114, 115}};
    /**
     * Copied into questStates by newGame and only read here, so each new game starts from the same
     * quest states.
     */
    private static final byte[] startQuestStates = {0, 1, 2, -1, 0, 99};
    /** 0 unknown, 1..98 active, -1 done, 99 hidden. */
    public static byte[] questStates = new byte[startQuestStates.length];
    public static final String[] questTexts = {
        "",
        "村口的老人托你去山中寻找走失的孙儿，据说他最后出现在北面的竹林。",
        "铁匠需要三块寒铁来打造一把好剑。寒铁只在深山的矿洞中出产，矿洞里盘踞着凶猛的山贼，"
            + "他们白天守在洞口，夜里才会离开。你可以趁夜色潜入矿洞，也可以正面击败山贼。"
            + "带回寒铁之后，铁匠会把打好的剑送给你，并教你保养兵器的方法。"
            + "据说寒铁打造的剑可以斩断普通的兵器，在江湖上十分罕见。",
        "你已经替客栈老板赶走了闹事的醉汉。",
        "",
        ""
    };
    /**
     * Rows of {kind, id, count}, each added through PlayerData.addItem at a new game.
     */
    private static final short[][] startItems = {{1, 1, 1}, {1, 2, 1}, {2, 1, 1}, {3, 0, 1}, {5, 0, 10}, {5, 1, 5}, {5, 2, 2}};
    /** slotInfo[slot] = {saved (0 = empty), place, level}. */
    public static int[][] slotInfo = new int[2][3];
    public static int saveSlot;
    public static int place;

    private HeroData() {
    }

    public static HeroData getInstance() {
        if (instance == null) {
            instance = new HeroData();
        }
        return instance;
    }

    public final void newGame() {
        PlayerData.money = 1000;
        PlayerData.level = 1;
        PlayerData.exp = 30;
        PlayerData.hp = 60;
        PlayerData.mp = 40;
        // Six kinds of 24 bag slots, each {kind, id, count}, all starting empty.
        PlayerData.inventory = new short[6][24][3];
        // Rows by kind: kinds 1, 2 and 4 start with item id 0 worn, and kind 3 starts empty.
        PlayerData.equipment = new short[][] {{0, 0}, {1, 0}, {2, 0}, {0, 0}, {4, 0}};
        PlayerData.shortcuts = new short[4][2];
        // Skills 0 and 1 start at level 1; skill 1 is passive and adds 5 to effect 1 once
        // applyPassiveSkills runs.
        PlayerData.skillLevels = new byte[] {1, 1, 0, 0};
        // Copies in place, so the questStates array that save and load use stays the same object.
        System.arraycopy(startQuestStates, 0, questStates, 0, questStates.length);
        place = 0;
        for (int index = 0; index < startItems.length; index++) {
            PlayerData.getInstance().addItem(startItems[index][0], startItems[index][1], startItems[index][2]);
        }
        // Runs after the items are added, so the bonuses match the starting skill levels.
        PlayerData.getInstance().applyPassiveSkills();
    }

    /** Writes place and level first, so that loadSlotInfo reads only the start of a save. */
    public final boolean save(String name) {
        // A full save is 934 bytes: six ints (24), 6x24x3 bag shorts (864), 5x2 equipment shorts
        // (20), 4x2 shortcut shorts (16), then four skill bytes and six quest bytes.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(place);
            out.writeInt(PlayerData.level);
            out.writeInt(PlayerData.money);
            out.writeInt(PlayerData.exp);
            out.writeInt(PlayerData.hp);
            out.writeInt(PlayerData.mp);
            for (int kind = 0; kind < PlayerData.inventory.length; kind++) {
                writeShorts(out, PlayerData.inventory[kind]);
            }
            writeShorts(out, PlayerData.equipment);
            writeShorts(out, PlayerData.shortcuts);
            out.write(PlayerData.skillLevels);
            out.write(questStates);
            // The store is created on the first save, and a fresh store's first record gets id 1,
            // which later saves overwrite.
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                byte[] record = bytes.toByteArray();
                if (store.getNumRecords() == 0) {
                    store.addRecord(record, 0, record.length);
                } else {
                    store.setRecord(1, record, 0, record.length);
                }
            } finally {
                store.closeRecordStore();
            }
            // slotInfo is updated under saveSlot whatever name was given, so it matches a store
            // only when name is that slot's store name.
            slotInfo[saveSlot][0] = 1;
            slotInfo[saveSlot][1] = place;
            slotInfo[saveSlot][2] = PlayerData.level;
            return true;
        } catch (Exception e) {
            // Any failure, a full record store among them, returns false and leaves slotInfo
            // unchanged.
            return false;
        }
    }

    /** Starts from a new game's values, so every array has its shape, then reads the slot over them. */
    public final void load(int slot) {
        newGame();
        try {
            DataInputStream in = openSlot(slot);
            place = in.readInt();
            PlayerData.level = in.readInt();
            PlayerData.money = in.readInt();
            PlayerData.exp = in.readInt();
            PlayerData.hp = in.readInt();
            PlayerData.mp = in.readInt();
            // The arrays are filled in place, so their sizes from newGame decide how much is read.
            for (int kind = 0; kind < PlayerData.inventory.length; kind++) {
                readShorts(in, PlayerData.inventory[kind]);
            }
            readShorts(in, PlayerData.equipment);
            readShorts(in, PlayerData.shortcuts);
            in.readFully(PlayerData.skillLevels);
            in.readFully(questStates);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recomputes the bonuses from the loaded skill levels.
        PlayerData.getInstance().applyPassiveSkills();
    }

    public static void loadSlotInfo() {
        for (int slot = 0; slot < 2; slot++) {
            try {
                DataInputStream in = openSlot(slot);
                // Only place and level are read; the rest of the record is not read.
                slotInfo[slot][1] = in.readInt();
                slotInfo[slot][2] = in.readInt();
                // The slot is marked saved only after both ints are read, so a short record leaves
                // it empty.
                slotInfo[slot][0] = 1;
            } catch (Exception e) {
                // No store for this slot yet: it stays empty.
                slotInfo[slot][0] = 0;
            }
        }
    }

    private static DataInputStream openSlot(int slot) throws Exception {
        // Slot 0 uses store spl_1 and any other slot uses spl_2; false makes a missing store throw
        // instead of being created.
        RecordStore store = RecordStore.openRecordStore(slot == 0 ? "spl_1" : "spl_2", false);
        try {
            // getRecord returns a copy of the bytes, so the stream still reads after the store is
            // closed.
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Writes row by row, the same order in which readShorts reads them back.
     */
    private static void writeShorts(DataOutputStream out, short[][] rows) throws Exception {
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < rows[row].length; col++) {
                out.writeShort(rows[row][col]);
            }
        }
    }

    private static void readShorts(DataInputStream in, short[][] rows) throws Exception {
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < rows[row].length; col++) {
                rows[row][col] = in.readShort();
            }
        }
    }
}
