/*
 * Buys from the two merchants reachable from a new game's first screen, one paid in money and one
 * in emeralds, checking money, stacks and the refusal when emeralds run short.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MerchantTest {
    @Test
    public void theMoneyMerchantChargesTwentyTimesThePrice() throws Exception {
        Game.newGame();
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("购买成功！", Game.message());
        // One item of price 5 at twenty times costs 100; the stack goes from 5 to 6.
        assertEquals(1000 - 5 * 20, PlayerData.money);
        assertEquals(6, PlayerData.countItems(5, 1));
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT_SOFT);
        assertFalse(GameFlow.shopOpen);
    }

    @Test
    public void theEmeraldMerchantTakesEmeraldsAndRefusesWhenShort() throws Exception {
        Game.newGame();
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // Five of the ten emeralds buy one item (5, 1).
        assertEquals(10 - 5, PlayerData.countItems(5, 0));
        assertEquals(6, PlayerData.countItems(5, 1));
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // The next item costs more than the 5 emeralds left, so its stack stays 2 and money is
        // never touched.
        assertEquals("翡翠不足！", Game.message());
        assertEquals(5, PlayerData.countItems(5, 0));
        assertEquals(2, PlayerData.countItems(5, 2));
        assertEquals(1000, PlayerData.money);
    }
}
