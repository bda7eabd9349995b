/*
 * Works the system menu opened with LEFT_SOFT from play, whose entries run store, save, sound,
 * help, with exit reached by UP, checking record stores, volume, the help view, payments and the
 * closing page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SystemMenuTest {
    @Test
    public void saveWritesTheStoreOfTheSlotInUse() throws Exception {
        Game.startClean();
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.throughStory();
        Game.press(Game.LEFT_SOFT);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("存档成功!", Game.message());
        // DOWN picked the second slot after the title; saving writes only the record store spl_2.
        assertEquals(Arrays.asList(new String[] {"spl_2"}), Arrays.asList(RecordStore.listRecordStores()));
        Game.press(Game.FIRE);
        assertFalse(GameFlow.messagePending);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(1, Game.state());
    }

    @Test
    public void soundAndHelp() throws Exception {
        Game.newGame();
        Game.press(Game.LEFT_SOFT);
        Game.press(Game.DOWN, 2);
        Game.press(Game.FIRE);
        int level = VolumeSetting.level;
        // LEFT lowers the level by exactly one.
        Game.press(Game.LEFT);
        assertEquals(level - 1, VolumeSetting.level);
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // DOWN as many times as the list has rows is enough to reach its end.
        Game.press(Game.DOWN, GameMenu.helpRows.length);
        assertTrue(Game.helpEndShown());
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(1, Game.state());
    }

    @Test
    public void theStoreUnpaidSaysSoAndAddsNothing() throws Exception {
        Game.newGame();
        Game.press(Game.LEFT_SOFT);
        Game.press(Game.FIRE);
        assertTrue(SceneManager.getInstance().isActive());
        // DOWN moves to offer 1, ten of item (5, 1); the failed payment leaves money at 1000 and
        // that stack at 5.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals("支付失败！", Game.message());
        assertEquals(1000, PlayerData.money);
        assertEquals(5, PlayerData.countItems(5, 1));
        // Dismissing the result closes the store scene too.
        Game.press(Game.FIRE);
        assertFalse(SceneManager.getInstance().isActive());
        Game.press(Game.RIGHT_SOFT);
        assertEquals(1, Game.state());
    }

    @Test
    public void exitAsksThenShowsTheClosingPage() throws Exception {
        Game.newGame();
        Game.press(Game.LEFT_SOFT);
        // UP from the first entry wraps to exit; its first FIRE only asks, so the canvas is
        // unchanged, and the second shows the closing page.
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        assertSame(InputManager.getInstance(), Game.shown());
        Game.press(Game.FIRE);
        assertSame(TextData.getInstance(), Game.shown());
    }
}
