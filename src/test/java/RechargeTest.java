/*
 * Checks the recharge scene reached from the money merchant: an unpaid try leaves money alone, a
 * paid one adds the offer, and both return to the open shop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RechargeTest {
    /** In the money merchant's shop: a purchase that money does not cover opens the recharge scene. */
    private static void buyWithoutMoney() throws Exception {
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("金钱不足！", Game.message());
        Game.press(Game.FIRE);
        assertTrue(SceneManager.getInstance().isActive());
    }

    @Test
    public void unpaidLeavesMoneyAndReturnsPaidAddsTheOffer() throws Exception {
        Game.newGame();
        PlayerData.money = 0;
        // This first FIRE opens the shop; buyWithoutMoney starts inside it.
        Game.press(Game.FIRE);
        buyWithoutMoney();
        Game.press(Game.FIRE);
        assertEquals("支付失败！", Game.message());
        Game.press(Game.FIRE);
        Game.tick(1);
        assertFalse(GameFlow.sceneActive);
        assertTrue(GameFlow.shopOpen);
        assertEquals(0, PlayerData.money);

        buyWithoutMoney();
        // Payment succeeds only while setPaid(true) holds; finally turns it off even if the press
        // throws, so other tests still see failed payments.
        Billing.setPaid(true);
        try {
            Game.press(Game.FIRE);
        } finally {
            Billing.setPaid(false);
        }
        assertEquals("购买成功！", Game.message());
        // From 0, the 20000 money offer is added whole.
        assertEquals(20000, PlayerData.money);
        Game.press(Game.FIRE);
        Game.tick(1);
        assertFalse(GameFlow.sceneActive);
        assertTrue(GameFlow.shopOpen);
    }
}
