/*
 * Checks start-up and input from the first ticks: the loading tip and the title, the path from the
 * title through the story into play and both menus, and how long a tap counts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void loadingShowsATipThenTheTitle() throws Exception {
        Game.launch();
        Game.tick(1);
        assertEquals(0, Game.state());
        // Counts pixels that are not 0 across the second text line's band, where the tip is drawn.
        int tipPixels = 0;
        for (int x = 5; x < 203; x++) {
            for (int y = 10 + ScreenMetrics.lineHeight; y < 10 + 2 * ScreenMetrics.lineHeight; y++) {
                tipPixels += Game.pixel(x, y) != 0 ? 1 : 0;
            }
        }
        assertTrue(tipPixels > 0);
        // Ten more ticks finish loading; state 2 shows the title on the InputManager canvas.
        Game.tick(10);
        assertEquals(2, Game.state());
        assertSame(InputManager.getInstance(), Game.shown());
    }

    @Test
    public void newGameGoesThroughTheStoryIntoPlayAndBothMenus() throws Exception {
        Game.startClean();
        Game.press(Game.FIRE);
        assertEquals(3, Game.state());
        Game.press(Game.FIRE);
        // The title's FIRE leads to state 3 and the next FIRE starts the story in state 6 with
        // 1000 money.
        assertEquals(6, Game.state());
        assertTrue(GameMenu.storyPlaying);
        assertEquals(1000, PlayerData.money);
        Game.throughStory();
        assertEquals(1, Game.state());
        // From play, LEFT_SOFT opens state 7 and RIGHT_SOFT opens state 8; RIGHT_SOFT closes
        // either.
        Game.press(Game.LEFT_SOFT);
        assertEquals(7, Game.state());
        Game.press(Game.RIGHT_SOFT);
        assertEquals(1, Game.state());
        Game.press(Game.RIGHT_SOFT);
        assertEquals(8, Game.state());
        Game.press(Game.RIGHT_SOFT);
        assertEquals(1, Game.state());
        assertFalse(GameFlow.shopOpen);
    }

    @Test
    public void aKeyCountsAsPressedForOneTickAndAsDownUntilReleased() throws Exception {
        Game.start();
        InputManager.getInstance().keyPressed(Game.FIRE);
        Game.tick(1);
        assertTrue(InputManager.isKeyPressed(16));
        assertTrue(InputManager.isKeyDown(16));
        Game.tick(1);
        // The press shows for one tick only; the down bit stays in keyStates until the release is
        // ticked.
        assertFalse(InputManager.isKeyPressed(16));
        assertTrue(InputManager.isKeyDown(16));
        assertEquals(16, InputManager.keyStates);
        InputManager.getInstance().keyReleased(Game.FIRE);
        Game.tick(1);
        assertFalse(InputManager.isKeyDown(16));
        assertEquals(0, InputManager.keyStates);
    }
}
