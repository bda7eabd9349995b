/*
 * Saves through the system menu, relaunches the program with its record stores kept, and checks
 * what loading a slot and starting over it do. saveFromSystemMenu opens the save entry, saves,
 * dismisses the message and backs out to play.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SaveSlotTest {
    private static void saveFromSystemMenu() {
        Game.press(Game.LEFT_SOFT);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT_SOFT);
    }

    @Test
    public void aSavedSlotContinuesWithTheSavedHero() throws Exception {
        Game.newGame();
        PlayerData.money = 4321;
        PlayerData.hp = 77;
        PlayerData.skillLevels[0] = 3;
        PlayerData.getInstance().equip(1, 1);
        PlayerData.getInstance().addItem(3, 1, 2);
        PlayerData.getInstance().setShortcut(0, 5, 1);
        HeroData.questStates[4] = 5;
        // questStates is cloned so later writes to the live array cannot change the expected
        // value.
        short[][][] inventory = PlayerData.inventory;
        short[][] equipment = PlayerData.equipment;
        short[][] shortcuts = PlayerData.shortcuts;
        byte[] questStates = (byte[]) HeroData.questStates.clone();
        saveFromSystemMenu();

        Game.start();
        assertArrayEquals(new int[] {1, 0, 1}, HeroData.slotInfo[0]);
        // Only slot 0 was saved, so slot 1's info starts with 0.
        assertEquals(0, HeroData.slotInfo[1][0]);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // Three FIREs pick the title entry, the saved slot and go on; state 1 is the play state
        // the story leads into in StartTest.
        assertEquals(1, Game.state());
        assertEquals(4321, PlayerData.money);
        assertEquals(77, PlayerData.hp);
        assertEquals(3, PlayerData.skillLevels[0]);
        assertTrue(Arrays.deepEquals(inventory, PlayerData.inventory));
        assertTrue(Arrays.deepEquals(equipment, PlayerData.equipment));
        assertTrue(Arrays.deepEquals(shortcuts, PlayerData.shortcuts));
        assertArrayEquals(questStates, HeroData.questStates);
    }

    @Test
    public void startingOverASavedSlotAsksAndNoKeepsTheSave() throws Exception {
        Game.newGame();
        PlayerData.money = 4321;
        saveFromSystemMenu();

        Game.start();
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // Starting over a saved slot asks first; answering with DOWN then FIRE stays in state 3,
        // where the title's FIRE leads, and keeps the save.
        assertEquals(3, Game.state());
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals(4321, PlayerData.money);

        Game.start();
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // Confirming with FIRE instead starts a new story, state 6, with the starting 1000 money.
        assertEquals(6, Game.state());
        assertEquals(1000, PlayerData.money);
    }
}
