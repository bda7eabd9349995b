/*
 * Drives the title menu through the Game test helper: each test starts the game, presses keys and
 * checks the state code, a static setting or the shown screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleTest {
    @Test
    public void helpScrollsToItsLastRow() throws Exception {
        Game.start();
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(4, Game.state());
        // One DOWN per help row is enough to reach the end of the help, however many rows fit on
        // screen.
        Game.press(Game.DOWN, GameMenu.helpRows.length);
        assertTrue(Game.helpEndShown());
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, Game.state());
    }

    @Test
    public void soundChangesTheLevelWithinItsBounds() throws Exception {
        Game.start();
        Game.press(Game.DOWN, 2);
        Game.press(Game.FIRE);
        assertEquals(5, Game.state());
        // Nine LEFT presses must stop at 0, and nine RIGHT presses from 1 must stop at 8.
        Game.press(Game.LEFT, 9);
        assertEquals(0, VolumeSetting.level);
        Game.press(Game.RIGHT);
        assertEquals(1, VolumeSetting.level);
        Game.press(Game.RIGHT, 9);
        assertEquals(8, VolumeSetting.level);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, Game.state());
    }

    @Test
    public void exitShowsTheClosingPageWhichScrollsToItsEndAndEndsTheProgram() throws Exception {
        Game.start();
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        TextData page = TextData.getInstance();
        assertSame(page, Game.shown());
        // One DOWN per line overshoots, so scroll must stop at lines.length minus 5.
        for (int index = 0; index < TextData.lines.length; index++) {
            page.keyPressed(Game.DOWN);
        }
        assertEquals(TextData.lines.length - 5, Game.field(page, "scroll"));
        Image picture = Image.createImage(208, 208);
        page.paint(picture.getGraphics());
        // At the end of the page, the pixel at (177, 169) is expected in the Game.UI colour.
        assertEquals(Game.UI, Game.pixel(picture, 177, 169));
        page.keyPressed(Game.FIRE);
        // FIRE on the closing page ends the program, so the bridge holds no context for the
        // midlet.
        assertNull(MIDletBridge.getMIDletContext(Game.midlet));
    }
}
