import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void loadingReachesTitleThenNewGameReachesPlayAndMenus() throws Exception {
        Game.startClean();
        assertTrue(GameFlow.tips[GameFlow.tipIndex].length > 0);
        assertSame(InputManager.getInstance(), GameMIDlet.getDisplay().getCurrent());
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertTrue(GameMenu.loadingMap);
        Game.newGame();
        assertEquals(1000, PlayerData.money);
        Game.press(Game.LEFT_SOFT);
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.RIGHT_SOFT);
    }
}
