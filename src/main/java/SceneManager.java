/*
 * Runs the paid store and the single-offer recharge scene: open sets which one shows and the offer
 * the cursor starts on, update turns taps into cursor steps and a Billing.pay call, and paint
 * draws whichever is active. A paid money offer (kind 0) raises the player's money, any other kind
 * adds items, and a message box reports success or failure. While that message is pending, update
 * only waits for a closing key, which sets entry back to -1.
 */
import javax.microedition.lcdui.Graphics;

public final class SceneManager {
    public static final int menuEntry = 0;
    public static final int rechargeEntry = 1;
    /** offers[i] = {kind (0 for money), id, amount}; offer i is labelled uiFrames[9][i + 1]. */
    private static final int[][] offers = {{0, 0, 5000}, {5, 1, 10}, {0, 0, 20000}, {5, 0, 50}};
    private static SceneManager instance;
    /**
     * -1 means closed; isActive and paint both branch on this value.
     */
    private int entry = -1;
    private int cursor;

    private SceneManager() {
    }

    public static SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    /** The store opens with its cursor on offer arg; the recharge scene offers only offer arg. */
    public final void open(int newEntry, int arg) {
        entry = newEntry;
        // arg must index offers (0 to 3 here), since paint and the pay branch read offers[cursor];
        // the recharge scene keeps it, because only menuEntry handles the step keys.
        cursor = arg;
    }

    public final boolean isActive() {
        return entry != -1;
    }

    public final void update() {
        if (GameFlow.messagePending) {
            // The scene closes once the payment's result has been read.
            if (InputManager.isKeyPressed(12304)) {
                GameFlow.messagePending = false;
                entry = -1;
            }
        } else if (entry == menuEntry && InputManager.isKeyPressed(8)) {
            // The pre-decrement runs before the test, so from 0 the cursor becomes -1 and wraps to
            // 3, the last offer; stepping forward from 3 wraps to 0 the same way.
            cursor = --cursor < 0 ? offers.length - 1 : cursor;
        } else if (entry == menuEntry && InputManager.isKeyPressed(4)) {
            cursor = ++cursor >= offers.length ? 0 : cursor;
        } else if (InputManager.isKeyPressed(4112)) {
            if (Billing.pay(cursor)) {
                if (offers[cursor][0] == 0) {
                    PlayerData.getInstance().addMoney(offers[cursor][2]);
                } else {
                    PlayerData.getInstance().addItem(offers[cursor][0], offers[cursor][1], offers[cursor][2]);
                }
                MessageBox.getInstance().show(5, "购买成功！".toCharArray());
            } else {
                MessageBox.getInstance().show(5, "支付失败！".toCharArray());
            }
        } else if (InputManager.isKeyPressed(8192)) {
            entry = -1;
        }
    }

    public final void paint(Graphics graphics) {
        switch (entry) {
            case menuEntry:
                GameMenu.getInstance().paintButtonList(graphics, offers.length, cursor);
                for (int index = 0; index < offers.length; index++) {
                    // Rows share 150 pixels with integer division, so the four labels land at y
                    // 48, 85, 123 and 160.
                    DrawUtil.drawText(graphics, GameMenu.uiFrames[9][index + 1], 0, 104, 48 + (index * 150) / offers.length, 2);
                }
                paintOffer(graphics, 40, 190);
                return;

            case rechargeEntry:
                GameMenu.getInstance().drawFrame(graphics, 7, 43, 56, 122, 96);
                DrawUtil.drawText(graphics, GameMenu.uiFrames[9][cursor + 1], 0, 104, 78, 3);
                paintOffer(graphics, 60, 104);
                return;
        }
    }

    private void paintOffer(Graphics graphics, int x, int y) {
        if (offers[cursor][0] == 0) {
            GameMenu.drawUiIcon(graphics, 15, x, y);
            DrawUtil.drawNumber(graphics, offers[cursor][2], x + 18, y + 6, 1, 6);
        } else {
            GameMenu.getInstance().drawItemEntry(graphics, offers[cursor][0], offers[cursor][1], x, y, offers[cursor][2], 0);
        }
    }
}
