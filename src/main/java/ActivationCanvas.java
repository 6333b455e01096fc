import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Purchase dialog of the paid items (GameCanvas.menuIndex 0..13). GameCanvas paints it while
 * gameOver is set and hands it the keys while inMenu is set too. Confirm sends the billing SMS
 * that checkBillingCode prepared; only an accepted send applies the item and saves. A cancel or
 * failure notice closes back to the game, or to the main menu for the revive (item 10).
 */
public final class ActivationCanvas {

    private final GameCanvas game;

    /** A cancel or failure notice is shown; the next key returns to the game. */
    private boolean closing = false;

    public ActivationCanvas(SanguoMIDlet midlet) {
        this.game = midlet.game;
    }

    public final void paint(Graphics g) {
        // The shop and the final stage open the dialog without its text, so it is built here.
        if (this.game.dialogLines == null) {
            // Built once per opening and cached in dialogLines. The property key is "SMS-Intro"
            // followed by the item number. Text wraps at 230 px, and "~" forces a line break.
            this.game.dialogLines = GameCanvas.wrapText(GameCanvas.getAppProperty2("SMS-Intro" + this.game.menuIndex), GameCanvas.font, 230, "~");
        }
        g.setFont(GameCanvas.font);
        for (int i = 0; i < this.game.dialogLines.size(); ++i) {
            g.drawString((String) this.game.dialogLines.elementAt(i), 5, i * (GameCanvas.font.getHeight() + 1) + 5, 20);
        }
        // Any key closes a notice, so the confirm label is hidden while one shows. Anchor 36 is
        // BOTTOM|LEFT and 40 is BOTTOM|RIGHT.
        if (!this.closing) {
            g.drawString("\u786e\u5b9a", 0, 320, 36);
        }
        g.drawString("\u8fd4\u56de", 240, 320, 40);
    }

    public final void keyPressed(int keyCode) {
        // Checked before the key switch, so a confirm key that dismisses a notice never sends a
        // second SMS.
        if (this.closing) {
            this.close();
            // A revive not granted ends the run, as the in-game menu's last row does.
            if (this.game.menuIndex == 10) {
                this.game.battleScreen.returnToMainMenu();
            }
            return;
        }
        switch (keyCode) {
            case -6:
            case -5:
                if (this.send(this.game.billingCode, this.game.billingText)) {
                    // This must run before executeMenuAction. close clears dialogLines, gameOver
                    // and inMenu, so closing afterwards would undo an item that reopens the
                    // dialog.
                    this.close();
                    // Multi-message items count this send and open the dialog again themselves.
                    this.game.executeMenuAction();
                    // Saves only after the item is applied, so a completed purchase survives a
                    // restart.
                    this.game.saveRecord();
                } else {
                    this.notice("\u77ed\u4fe1\u53d1\u9001\u5931\u8d25\uff0c\u672a\u5f00\u901a\u6b64\u9879\u3002");
                }
                break;
            case -7:
                this.notice("\u5df2\u53d6\u6d88\uff0c\u672a\u5f00\u901a\u6b64\u9879\u3002");
                break;
            default:
                break;
        }
    }

    /** Shows msg in place of the item text until the next key. */
    private void notice(String msg) {
        this.closing = true;
        this.game.dialogLines = GameCanvas.wrapText(msg + "~\u6309\u4efb\u610f\u952e\u8fd4\u56de\u6e38\u620f\u3002", GameCanvas.font, 230, "~");
    }

    /** Returns to the game, resetting what the callers set to open the dialog. */
    private void close() {
        this.closing = false;
        GameCanvas.gameOver = false;
        this.game.inMenu = false;
        this.game.inMenuAction = false;
        this.game.dialogLines = null;
    }

    /** Sends one text SMS; true only when the phone's SMS service accepted it. */
    private boolean send(String number, String text) {
        // Stays null if open throws, so finally closes only a connection that was opened.
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open("sms://" + number);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(text);
            conn.send(msg);
            return true;
        } catch (Exception e) {
            // IOException (refused, no network), SecurityException (user said no), and so on.
            return false;
        } finally {
            if (conn != null) {
                try {
                    // A failed close is ignored because the send result is already decided.
                    conn.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
