/*
 * Drives the character menu from a new game with key taps and checks the hero's data afterwards:
 * the status panel, the bag's equip, sell, use and shortcut actions, skill upgrades, quest texts
 * and the menu's shop. openTab steps right from the first tab; openBag enters a bag row's grid,
 * where row r holds item kind r + 1, so row 0 is inventory[1] and row 4 is inventory[5].
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CharacterMenuTest {
    /** From play: the character menu's tab, entered. */
    private static void openTab(int tab) {
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.RIGHT, tab);
        Game.press(Game.FIRE);
    }

    /** From play: the grid of bag row, with the cursor on its slot. */
    private static void openBag(int row, int slot) {
        openTab(1);
        Game.press(Game.DOWN, row);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT, slot);
    }

    @Test
    public void theStatusPanelShowsTheHero() throws Exception {
        Game.newGame();
        Game.press(Game.RIGHT_SOFT);
        // The hp bar is 57 pixels wide at full hp; 60 of 100 fills 34 of them.
        assertEquals(Game.UI, Game.pixel(123 + 33, 62));
        assertNotEquals(Game.UI, Game.pixel(123 + 34, 62));
    }

    @Test
    public void equipIsRefusedBelowTheLevelAndReturnsTheOldPiece() throws Exception {
        Game.newGame();
        openBag(0, 1);
        Game.press(Game.FIRE);
        // Slot 1 holds a piece above the hero's level, so this FIRE gets a refusal and the worn
        // piece stays {1, 0}.
        Game.press(Game.FIRE);
        assertEquals("等级不足,无法装备！", Game.message());
        Game.press(Game.FIRE);
        assertArrayEquals(new short[] {1, 0}, PlayerData.equipment[1]);
        // Slot 0 can be worn; the piece it replaces comes back into that slot as {kind 1, id 0,
        // count 1}.
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("装备成功！", Game.message());
        assertArrayEquals(new short[] {1, 1}, PlayerData.equipment[1]);
        assertArrayEquals(new short[] {1, 0, 1}, PlayerData.inventory[1][0]);
        assertEquals(0, PlayerData.countItems(1, 1));
        assertEquals(10 + 5 + 15, PlayerData.getAttribute(1));
    }

    @Test
    public void sellCyclesTheAmountAndPaysFiveTimesThePrice() throws Exception {
        Game.newGame();
        openBag(4, 1);
        Game.press(Game.FIRE);
        Game.press(Game.DOWN, 2);
        Game.press(Game.FIRE);
        // The amount cycles within the stack's count: one LEFT and two RIGHTs end on 2, so two of
        // the five go, each paying five times the price 5.
        Game.press(Game.LEFT);
        Game.press(Game.RIGHT, 2);
        Game.press(Game.FIRE);
        assertEquals(1000 + 5 * 5 * 2, PlayerData.money);
        assertEquals(3, PlayerData.countItems(5, 1));
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.press(Game.DOWN, 2);
        Game.press(Game.FIRE);
        // With 3 left, one LEFT lands on 3 and sells the rest.
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        // A sold-out stack leaves a hole, and the stacks after it keep their slots.
        assertArrayEquals(new short[] {0, 0, 0}, PlayerData.inventory[5][1]);
        assertArrayEquals(new short[] {5, 2, 2}, PlayerData.inventory[5][2]);
        assertEquals(1000 + 5 * 5 * 5, PlayerData.money);
    }

    @Test
    public void aSlotEmptiedBeforeTheLastItemCanNeitherBeSoldNorEquipped() throws Exception {
        Game.newGame();
        openBag(0, 0);
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE, 2);
        // The slot's single piece sells for five times its price of 40.
        assertEquals(1000 + 40 * 5, PlayerData.money);
        Game.press(Game.FIRE, 2);
        Game.press(Game.DOWN);
        // The same steps on the emptied slot raise no message and pay nothing.
        Game.press(Game.FIRE, 2);
        assertFalse(GameFlow.messagePending);
        assertEquals(1000 + 40 * 5, PlayerData.money);
        // An equip try there gives no message either, and the kind-1 count stays 0.
        Game.press(Game.FIRE, 2);
        assertFalse(GameFlow.messagePending);
        assertEquals(0, PlayerData.countItems(1, 0));
    }

    @Test
    public void backFromALaterBagThenReenteringSelectsTheFirstBagsItems() throws Exception {
        Game.newGame();
        openTab(1);
        Game.press(Game.DOWN, 3);
        // Backing out from row 3 and re-entering equips the first row's slot-0 piece, so the row
        // cursor is back on row 0.
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.FIRE, 4);
        assertEquals("装备成功！", Game.message());
        assertArrayEquals(new short[] {1, 1}, PlayerData.equipment[1]);
    }

    @Test
    public void useHealsByOneItemAndIsRefusedAtFullHp() throws Exception {
        Game.newGame();
        PlayerData.hp = 10;
        openBag(4, 1);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("物品使用成功！", Game.message());
        Game.press(Game.FIRE);
        assertFalse(GameFlow.messagePending);
        // One use heals 50, from 10 to 60, and takes one of the five items; the other kind-5 stack
        // keeps its 10.
        assertEquals(60, PlayerData.hp);
        assertEquals(4, PlayerData.countItems(5, 1));
        assertEquals(10, PlayerData.countItems(5, 0));
        // Puts hp at the limit getStatLimit(3) reports, so the next use is refused.
        PlayerData.hp = PlayerData.getInstance().getStatLimit(3);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("生命值已满！", Game.message());
        assertEquals(4, PlayerData.countItems(5, 1));
    }

    @Test
    public void itemAndSkillShortcutsAPassiveSkillRefused() throws Exception {
        Game.newGame();
        openBag(4, 1);
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        // Item shortcuts are stored as {kind, id}; slot 1 gets {5, 1}.
        assertArrayEquals(new short[] {5, 1}, PlayerData.shortcuts[1]);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT_SOFT, 3);

        openTab(2);
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT, 2);
        Game.press(Game.FIRE);
        // Skills go into the same table, with kind 8 in the first field.
        assertArrayEquals(new short[] {8, 0}, PlayerData.shortcuts[2]);
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals("被动技无需设置！", Game.message());
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals("未习得该技能！", Game.message());
        // Only the two accepted choices changed the table; the refused ones left slots 0 and 3
        // empty.
        assertArrayEquals(new short[][] {{0, 0}, {5, 1}, {8, 0}, {0, 0}}, PlayerData.shortcuts);
    }

    @Test
    public void skillUpgradeTakesMoneyRaisesOnDismissAndStopsAtFive() throws Exception {
        Game.newGame();
        int attack = PlayerData.getAttribute(1);
        openTab(2);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("技能升级成功！", Game.message());
        assertEquals(1000 - 300, PlayerData.money);
        // The level still reads 1 while the message shows; the dismissing FIRE raises it to 2 and
        // adds 5 to attribute 1.
        assertEquals(1, PlayerData.skillLevels[1]);
        Game.press(Game.FIRE);
        assertEquals(2, PlayerData.skillLevels[1]);
        assertEquals(attack + 5, PlayerData.getAttribute(1));
        // At level 5 the next try is refused without charging, so money stays 700.
        PlayerData.skillLevels[1] = 5;
        Game.press(Game.FIRE);
        assertEquals("该技能已满级", Game.message());
        Game.press(Game.FIRE);
        assertEquals(700, PlayerData.money);
    }

    @Test
    public void skillUpgradeWithoutMoneyOpensTheRechargeSceneAndComesBack() throws Exception {
        Game.newGame();
        // 99 does not cover the upgrade, so the refusal leads into the recharge scene.
        PlayerData.money = 99;
        openTab(2);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("金钱不足！", Game.message());
        Game.press(Game.FIRE);
        assertTrue(SceneManager.getInstance().isActive());
        Game.press(Game.FIRE);
        assertEquals("支付失败！", Game.message());
        Game.press(Game.FIRE);
        Game.tick(1);
        assertFalse(SceneManager.getInstance().isActive());
        assertFalse(GameFlow.sceneActive);
        assertEquals(99, PlayerData.money);
        assertEquals(1, PlayerData.skillLevels[0]);
        // Back in the skills tab, the same upgrade is refused again, so nothing was bought.
        Game.press(Game.FIRE, 2);
        assertEquals("金钱不足！", Game.message());
    }

    @Test
    public void questsListActiveThenDoneAndTheirTextPages() throws Exception {
        Game.newGame();
        openTab(3);
        Game.press(Game.FIRE);
        // The first entry shows questTexts[2], not questTexts[0]; its text runs over two pages, as
        // the second FIRE leaves the message pending.
        assertEquals(HeroData.questTexts[2], Game.message());
        Game.press(Game.FIRE);
        assertTrue(GameFlow.messagePending);
        Game.press(Game.FIRE);
        assertFalse(GameFlow.messagePending);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(HeroData.questTexts[1], Game.message());
        Game.press(Game.FIRE);
        Game.press(Game.DOWN, 3);
        Game.press(Game.FIRE);
        assertEquals(HeroData.questTexts[3], Game.message());
    }

    @Test
    public void theMenuShopCyclesTheQuantityAndChargesTwentyTimesThePrice() throws Exception {
        Game.newGame();
        openTab(4);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        assertEquals("购买成功！", Game.message());
        // One RIGHT makes the quantity 2, at 20 times the price 5 each: 1000 - 200 = 800, and the
        // stack goes from 5 to 7.
        assertEquals(1000 - 2 * 5 * 20, PlayerData.money);
        assertEquals(7, PlayerData.countItems(5, 1));
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // LEFT wraps the quantity to a total that 800 cannot pay, which offers the recharge scene.
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        assertEquals("金钱不足！", Game.message());
        Game.press(Game.FIRE);
        assertTrue(SceneManager.getInstance().isActive());
        Game.press(Game.RIGHT_SOFT);
        Game.tick(1);
        assertFalse(GameFlow.sceneActive);
        assertEquals(800, PlayerData.money);
    }
}
