import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A world pickup or object. Kind 1 gets item and pickup sprites and an effect type that indexes
 * titles, hints and applyEffect.
 */
public final class Actor {

    private GameScreen world;
    Sprite sprite;
    Sprite hitSprite;
    private Sprite itemSprite;
    private Sprite pickupSprite;
    /**
     * Counts down once per onHit call; when it reaches 0, paint switches the sprite to sequence
     * 0, which starts the collect animation.
     */
    private int hitsLeft = 3;
    public int x;
    public int y;
    public int frameIndex;
    private int idleTicks;
    private int stateTimer;
    private boolean active = false;
    private int type;
    public int kind;
    public boolean hasItem = false;
    private int flashTimer;
    private boolean flashing;
    /**
     * titles and hints are indexed by type, so both must keep seven entries in the same order as
     * the cases in applyEffect.
     */
    private String[] titles = {"\u4ED9\u4E39", "\u8336\u53F6", "\u7384\u6B66\u5175\u7B26", "\u9752\u9F99\u5175\u7B26",
            "\u6731\u96C0\u5175\u7B26", "\u767D\u864E\u5175\u7B26", "\u5929\u4E66"};
    private String[] hints = {"\u8BF7\u63091\u952E\u4F7F\u7528",
            "\u8BF7\u63093\u952E\u4F7F\u7528", "\u589E\u52A01\u70B9\u4F53\u529B",
            "\u589E\u52A01\u70B9\u6280\u529B", "\u589E\u52A01\u70B9\u653B\u51FB\u529B",
            "\u589E\u52A01\u70B9\u9632\u5FA1\u529B", "\u83b7\u5f9710\u4e2a\u80fd\u529b\u70b9"};
    public boolean done = false;
    private Image bubbleImage;

    public Actor(GameScreen world, int x, int y, int kind, int type, Sprite spriteTemplate,
            Sprite hitTemplate, Sprite itemTemplate, Sprite pickupTemplate, Image bubbleImage) {
        stateTimer = 10;
        this.world = world;
        sprite = new Sprite(spriteTemplate);
        sprite.setAction(1);
        hitSprite = new Sprite(hitTemplate);
        hitSprite.setAction(0);
        this.x = x;
        this.y = y;
        sprite.setX(this.x);
        sprite.setY(this.y);
        this.kind = kind;
        this.bubbleImage = bubbleImage;
        if (this.kind == 1) {
            hasItem = true;
            itemSprite = new Sprite(itemTemplate);
            pickupSprite = new Sprite(pickupTemplate);
            // type is only set for kind 1; for other kinds it stays 0.
            this.type = type;
        }
    }

    public final void applyEffect() {
        switch (type) {
            case 0:
                world.hero.addHpPotions(1, 0);
                break;

            case 1:
                world.hero.addEnergyPotions(1, 0);
                break;

            case 2:
                world.hero.changeMaxHp(10, 0);
                // stats mirror the hero values after each raise. For example, max HP 120 shows as
                // 12 and max energy 50 shows as 10.
                world.hero.stats[0] = world.hero.getMaxHp() / 10;
                break;

            case 3:
                world.hero.changeMaxEnergy(10, 0);
                world.hero.stats[1] = world.hero.getMaxEnergy() / 5;
                break;

            case 4:
                world.hero.changeAttackPower(1, 0);
                world.hero.stats[2] = world.hero.getAttackPower();
                break;

            case 5:
                world.hero.changeDefense(1, 0);
                world.hero.stats[3] = world.hero.getDefense();
                break;

            case 6:
                world.hero.addStatPoints(10, 0);
                break;
        }
    }

    public final void paint(Graphics g) {
        // warningLevel is added to every vertical position, so all of the actor's sprites shake
        // together.
        sprite.setY(y + world.warningLevel);
        hitSprite.setY(y + world.warningLevel);
        sprite.paint(g);
        if (!done) {
            if (hitsLeft == 0 && sprite.getAction() != 0) {
                sprite.setAction(0);
            }
            sprite.nextFrame();
        } else {
            switch (kind) {
                case 1:
                    // This is only reached with kind 1; for any other kind itemSprite would be
                    // null.
                    itemSprite.nextFrame();
                    itemSprite.setX(x + world.scrollX);
                    itemSprite.setY(y + world.warningLevel);
                    itemSprite.paint(g);
                    break;
                // Kind 2 is what a kind 1 actor becomes once the hero picks it up, so pickupSprite
                // exists. Frame 14 is treated as the end of the animation, after which the sprite
                // is no longer drawn.
                case 2:
                    pickupSprite.setX(x + world.scrollX);
                    pickupSprite.setY(y + world.warningLevel);
                    if (pickupSprite.getFrame() != 14) {
                        pickupSprite.nextFrame();
                        pickupSprite.paint(g);
                    }
                    // Show the item name and its effect for 60 frames
                    if (flashing) {
                        g.drawImage(bubbleImage, 120, 120, 3);
                        g.setColor(0, 255, 0);
                        g.drawString(titles[type], 120, 118, 65);
                        g.setColor(0xffffff);
                        g.drawString(hints[type], 120, 135, 65);
                        flashTimer++;
                    }
                    // flashTimer only grows while flashing, so the bubble shows for the first 60
                    // frames after done and then stays hidden.
                    if (flashTimer < 60) {
                        flashing = true;
                    } else {
                        flashing = false;
                    }
                    break;
            }
        }
        switch (sprite.getAction()) {
            case 0:
                // Reaching frame 9 of sequence 0 marks the actor as done, which switches drawing
                // to the branch above on the next paint.
                if (sprite.getFrame() == 9) {
                    done = true;
                }
                if (sprite.getFrame() < 5) {
                    hitSprite.nextFrame();
                    hitSprite.paint(g);
                }
                break;

            case 1:
                // stateTimer is reset by onHit, so the frame toggles and the hitSprite is drawn
                // only for a few paints after each hit.
                if (stateTimer < 3) {
                    if (frameIndex == 0) {
                        frameIndex = 1;
                    } else {
                        frameIndex = 0;
                    }
                } else {
                    frameIndex = 0;
                    idleTicks = 0;
                }
                if (stateTimer < 5) {
                    hitSprite.nextFrame();
                    hitSprite.paint(g);
                }
                stateTimer++;
                break;
        }
    }

    /**
     * The parameter i is not read. This call faces hitSprite toward the hero, picks its sequence
     * from the hero state, and counts down hitsLeft. The hero calls it on each hit that reaches
     * this actor.
     */
    public final void onHit(int i) {
        stateTimer = 0;
        if (world.hero.getX() <= x + world.scrollX) {
            if (hitSprite.getDirection() != 0) {
                // Each hitSprite sequence gets the new direction in turn, then sequence 0 is selected
                // again so the loop does not leave the last one current.
                for (int j = 0; j < hitSprite.getActionCount(); j++) {
                    hitSprite.setAction(j);
                    hitSprite.setDirection(0);
                }

                hitSprite.setAction(0);
            }
        } else if (hitSprite.getDirection() != 2) {
            for (int k = 0; k < hitSprite.getActionCount(); k++) {
                hitSprite.setAction(k);
                hitSprite.setDirection(2);
            }

            hitSprite.setAction(0);
        }
        // Index is reset to 0 before the hero-state switch, so the index tests there compare
        // against 0.
        hitSprite.setFrame(0);
        switch (world.hero.getHeroState()) {
            case 2:
                if (hitSprite.getActionCount() != 0) {
                    hitSprite.setAction(0);
                }
                break;

            case 3:
                if (hitSprite.getActionCount() != 0) {
                    hitSprite.setAction(0);
                }
                break;

            case 4:
                if (hitSprite.getActionCount() != 2) {
                    hitSprite.setAction(2);
                }
                break;

            case 5:
                if (hitSprite.getActionCount() != 0) {
                    hitSprite.setAction(0);
                }
                break;

            case 6:
                if (hitSprite.getActionCount() != 1) {
                    hitSprite.setAction(1);
                }
                break;

            case 7:
                if (hitSprite.getActionCount() != 2) {
                    hitSprite.setAction(2);
                }
                break;
        }
        hitsLeft--;
    }

    public final int getHitsLeft() {
        return hitsLeft;
    }

    public final void setActive(boolean flag) {
        active = flag;
    }

    public final boolean isActive() {
        return active;
    }
}
