/*
 * Runs the whole game on one full-screen canvas. A thread started by the constructor calls
 * updateState or updateGame about every 50 ms while holding the canvas lock, then repaints, and
 * paint hands off to renderGame or renderState under the same lock. The byte field state selects
 * the screen, and renderState holds most menu, loading and result logic as well as drawing, so
 * state changes happen both in the loop thread and while painting. Key and pointer callbacks only
 * set boolean flags, which per-frame code reads, and fire and menu moves are latched so one press
 * acts once. During play the hero mostly stays put while scrollX and scrollY move the view over a
 * 32-pixel tile grid, and pickups and walls are resolved through the stage's tiles array, with
 * changes copied into the drawn tile map.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Acts as both the display and the game loop; updates and painting synchronize on this instance,
 * while key callbacks write their flags without locking.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Owning MIDlet; only used to call destroyApp when the exit item is chosen.
     */
    private Midlet midlet;
    /**
     * Loop flag for run; state 8 sets it, which ends the thread after the current frame.
     */
    private boolean quit = false;
    /**
     * Created in initLoad step 0 and only used by initStage to pick the weather and the starting
     * heights of particles.
     */
    private Random random;

    // 输入缓冲
    private boolean upPressed;
    /**
     * Direction flags are set on press and cleared on release, so they stay true while a key is
     * held; menus pair up/down with menuKeyHandled to move once per press.
     */
    private boolean downPressed;
    private boolean leftPressed;
    private boolean rightPressed;

    /**
     * Digit-key flags: 1 and 3 jump (and steer a jump), 7 throws, 9 toggles walk/run; no release
     * clears key9Pressed, updateGame clears it after one toggle.
     */
    private boolean fireKeyPressed;
    private boolean key1Pressed;
    private boolean key3Pressed;
    private boolean key7Pressed;
    private boolean key9Pressed;
    /**
     * Latched once a fire press has been acted on; only a fire release, resetKeys or a stage load
     * clears it, so a held fire key triggers once.
     */
    private boolean fireConsumed;

    /**
     * True while the left soft key is held; softLeftHandled latches it so menu screens act on it
     * once per press.
     */
    private boolean softLeftPressed;
    private boolean softLeftHandled;
    /**
     * Set after a menu moves its cursor; renderState clears it once neither up nor down is held.
     */
    private boolean menuKeyHandled;
    /**
     * Set when the LEFT or RIGHT game actions are released; updateKeyHold turns a just-released
     * direction into a sideways jump.
     */
    private boolean leftReleased;
    private boolean rightReleased;
    /**
     * Calls counted since a direction was released while up stays held; a steer is only set during
     * the first 9.
     */
    private int holdFrames;

    // 场景状态：0=游戏中, 1=标志画面, 2=主菜单, ... 16=游戏结束, 17=通关画面
    public byte state;
    /**
     * Screen entered when the loading screen (state 6) finishes; only 0 (play) and 3 (story) are
     * ever assigned.
     */
    private byte nextState;

    // 资源与渲染
    private int timer;
    private Image titleImage;
    private Image loadingImage;
    private Image logoImage;
    /**
     * View offset in map pixels; tile lookups add it to hero screen coordinates, and
     * canScrollX/canScrollY keep it between 0 and the maximum.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Largest scroll values: map size in pixels minus the 240x320 screen, set in the last
     * stage-load step.
     */
    private int maxScrollY;
    private int maxScrollX;
    /**
     * Terrain group of the stage from Map.terrainTypeOf; it picks the background image and whether
     * rain (2) or snow (3) can occur.
     */
    private byte stageType;
    /**
     * Current level, loaded from config; after level 30 the victory screen follows instead of a
     * next level.
     */
    private byte stageNo;
    private int score;
    /**
     * Points banked this stage from pickups (coinBonus) and kills (killBonus); they only move into
     * score during the stage-clear tally or at game over.
     */
    private int coinBonus;
    private int killBonus;
    /**
     * Drawing stack for the play screen; rebuilt on each stage load and set to null by
     * releaseResources.
     */
    public static LayerStack layerStack;

    private PlayerSprite hero;
    private TiledSprite effectSprite;
    /**
     * The hero's shuriken; only one can be in flight, which is why throwing checks
     * projectile.visible.
     */
    private Walker projectile;
    private Map stage;
    private TileMap tileMap;

    /**
     * Intended horizontal speed, ramped by 1 per frame toward plus or minus hero.speed and braked
     * by 1 per frame toward 0.
     */
    private int speedX;
    /**
     * Distance actually applied this frame: speedX plus the speed of the platform under the hero;
     * canScrollX reads it.
     */
    private int stepX;
    /**
     * Vertical speed, positive downward; gravity adds 1 per frame up to 4, and jumps, springs and
     * ladders set it directly.
     */
    private int speedY;
    /**
     * Becomes true once the tally has moved both bonuses into score; fire only leaves the tally
     * screen after that.
     */
    private boolean stageCleared;

    // 天气效果
    private static int centerOffset;
    /**
     * Rain drop and snow flake counts (30 and 15), set in initLoad; the particle arrays are sized
     * from them.
     */
    private static int waterCount;
    private boolean rainMode;
    private int[] dropX, dropY;
    private static int snowCount;
    private boolean snowMode;
    private int[] flakeX, flakeY;

    // 特效
    private int effectType;
    private int effectX, effectY;
    private int effectFrames;
    /**
     * Progress of the one-step-per-frame startup load in initLoad; state 9 stays until it reaches
     * 5.
     */
    private int initStep;
    // 关卡加载步骤（1..6，0 表示加载完成）
    private int loadStep;
    /**
     * Top-ten names and scores read by the ranking and game-over screens; created in initLoad step
     * 3.
     */
    public HighScoreStore historyStore;
    /**
     * Saved progress and options; saveProgress always takes every field, so callers pass the
     * current values for the ones they keep.
     */
    public Settings config;

    private Image backgroundImage;
    private Image selectImage, pointImage, victoryImage, bottomBar, coinImage, ehImage, hhImage, kyImage, numberImage, bloodImage;

    public static Font font;
    /**
     * Main-menu labels; their order matches the selectedIndex branches in renderState case 2 and
     * the indices handleSoftKey restores when backing out.
     */
    public static final String[] menuItems;

    public int menuIndex = 0; // 暂停菜单当前选项

    /**
     * Cursor shared by the main menu and terrain select; handleSoftKey sets it to the item a
     * submenu was opened from.
     */
    public int selectedIndex = 0;

    /**
     * Text panels are built on first display and set to null when leaving, so the next visit
     * builds them again.
     */
    private static WrappedText helpPanel;
    private static WrappedText aboutPanel;
    private static WrappedText storyPanel;
    public static WrappedText rankingPanel;

    /**
     * Recent key presses packed four bits each: every press shifts left by 4 and ORs in key & 15.
     * Example: pressing '1' (49) then '2' (50) leaves 0x12 in the low byte.
     */
    public static int keyBuffer;


    static {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        menuItems = new String[]{"继续", "新游戏", "设置", "排行榜", "帮助", "关于", "退出"};
    }

    /**
     * Sound now playing; playSound stops and closes it before starting the next one, so at most
     * one effect plays at a time.
     */
    public Player player;

    /**
     * Kept equal to config.sound == 1; playSound checks it, and every sound toggle updates both.
     */
    public boolean       soundOn       = true;

    /**
     * Each guardKeyN is compared with SplashCanvas.keyTable[N] at the start of most methods; on a
     * mismatch the method returns at once (with false or 0 where it returns a value), so the
     * canvas does nothing until the table holds these values.
     */
    public static int guardKey0 = 29561;
    public static int guardKey1 = 14194;
    public static int guardKey2 = 29512;
    public static int guardKey3 = 64551;
    public static int guardKey4 = 63205;
    public static int guardKey5 = 58988;
    public static int guardKey6 = 27563;
    public static int guardKey7 = 908;

    /**
     * Loads only the title and loading images, starts in state 15 with a 40-frame timer and
     * launches the loop; config, history and sprites are created later by initLoad, so code that
     * runs before state 9 finishes must not touch them.
     */
    public GameCanvas(Midlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.titleImage = ImageCache.loadImage("/res/mo.png");
        this.loadingImage = ImageCache.loadImage("/res/box.png");

        // Only read by the death message layout.
        GameCanvas.centerOffset = 100;
        this.loadStep = 1;
        this.initStep = 0;
        timer = 40;
        this.state = 15;
        // Update and paint begin as soon as the thread runs; everything state 15 uses is already
        // set above.
        new Thread(this).start();
    }

    /**
     * Called when the canvas is hidden: during play it switches to the pause menu and clears all
     * key flags, so no key stays stuck as pressed.
     */
    public final void hideNotify() {
        if (guardKey7 != SplashCanvas.keyTable[7]) return;
        if (state == 0) {
            state = 7;
            resetKeys();
        }
    }

    public final void keyPressed(final int key) {
        if (guardKey2 != SplashCanvas.keyTable[2]) return;
        // Every press, including soft keys, is recorded before any filtering.
        keyBuffer <<= 4;
        keyBuffer |= (key & 15);

        // -10 is ignored entirely, on release too.
        if (key == -10) {
            return;
        }

        // -6 is treated as the left soft key: softLeftPressed lets menu screens see it, and
        // handleSoftKey handles pause and the pause menu.
        if (key == -6) {
            softLeftPressed = true;

            handleSoftKey(true, false);

            return;
        }


        // -7 and -11 act as the right soft (back) key; only the press does anything, and
        // keyReleased ignores -7.
        if (key == -7 || key == -11) {
            this.handleSoftKey(false, true);
            return;
        }

        int action = getGameAction(key);
        // getGameAction gives 0 for keys with no game action; those and GAME_A to GAME_D go to the
        // digit mapping, so digits still work where the device maps them to GAME_x.
        if (action == 0 || action == Canvas.GAME_A || action == Canvas.GAME_B || action == Canvas.GAME_C || action == Canvas.GAME_D) {
            // Digit key codes equal their character codes, '1' = 49 to '9' = 57; abs makes a
            // negative code map the same way.
            int keyCode = Math.abs(key);
            if (keyCode == 49) {
                this.key1Pressed = true;
                return;
            } else if (keyCode == 50) {
                // '2' is up, with the same hold handling as the UP action below.
                this.upPressed = true;

                // updateKeyHold runs on the up press too, so a direction released just before can
                // steer the jump.
                this.updateKeyHold();
                return;
            } else if (keyCode == 51) {
                this.key3Pressed = true;
                return;
            } else if (keyCode == 52) {
                this.leftPressed = true;
                return;
            } else if (keyCode == 53) {
                // '5' is fire; '4', '6' and '8' are left, right and down.
                this.fireKeyPressed = true;
                return;
            } else if (keyCode == 54) {
                this.rightPressed = true;
                return;
            } else if (keyCode == 55) {
                this.key7Pressed = true;
                return;
            } else if (keyCode == 56) {
                this.downPressed = true;
                return;
            } else {
                if (keyCode == 57) {
                    this.key9Pressed = true;
                }

                return;
            }
        } else {
            // Keys with a game action: the arrows and fire mirror the digits 2, 4, 6, 8 and 5.
            if (action == Canvas.UP) {
                this.upPressed = true;

                this.updateKeyHold();
                return;
            } else if (action == Canvas.LEFT) {
                this.leftPressed = true;

                return;
            } else if (action == Canvas.RIGHT) {
                this.rightPressed = true;

                return;
            } else if (action == Canvas.DOWN) {
                this.downPressed = true;

                return;
            } else {
                if (action == Canvas.FIRE) {
                    this.fireKeyPressed = true;

                }

            }
        }
    }


    /**
     * Clears the flags keyPressed set; releasing fire also clears fireConsumed so the next press
     * acts again.
     */
    public final void keyReleased(final int key) {
        if (guardKey1 != SplashCanvas.keyTable[1]) return;
        if (key == -10) {
            return;
        }

        // Releasing the left soft key rearms softLeftHandled for its next press.
        if (key == -6) {
            softLeftPressed = false;

            softLeftHandled = false;
            return;
        }

        // The back key acts on press only.
        if (key == -7) {
            return;
        }


        int action = getGameAction(key);
        if (action == 0 || action == Canvas.GAME_A || action == Canvas.GAME_B || action == Canvas.GAME_C || action == Canvas.GAME_D) {
            int keyCode = Math.abs(key);
            if (keyCode == 49) {
                this.key1Pressed = false;
                return;
            } else if (keyCode == 50) {
                this.upPressed = false;
                return;
            } else if (keyCode == 51) {
                this.key3Pressed = false;
                return;
            } else if (keyCode == 52) {
                this.leftPressed = false;
                return;
            } else if (keyCode == 53) {
                this.fireKeyPressed = false;

                this.fireConsumed = false;
                return;
            } else if (keyCode == 54) {
                this.rightPressed = false;
                return;
            } else if (keyCode == 55) {
                this.key7Pressed = false;
                return;
            } else if (keyCode == 56) {
                this.downPressed = false;
                return;
            } else {
                return;
            }
        } else {
            if (action == Canvas.UP) {
                this.upPressed = false;
                return;
            } else if (action == Canvas.LEFT) {
                // Only the LEFT/RIGHT game-action release records leftReleased/rightReleased for
                // updateKeyHold; the digit 4 and 6 releases above do not.
                this.leftPressed = false;
                this.leftReleased = true;
                return;
            } else if (action == Canvas.RIGHT) {
                this.rightPressed = false;

                this.rightReleased = true;
                return;
            } else if (action == Canvas.DOWN) {
                this.downPressed = false;
                return;
            } else {
                if (action == Canvas.FIRE) {
                    this.fireKeyPressed = false;

                    this.fireConsumed = false;
                }

            }
        }
    }

    /**
     * Touch stands in for the soft keys: the strip below y 240 is split at x 120, left half as -6
     * and right half as -7; x exactly 120 and the upper screen do nothing.
     */
    public final void pointerPressed(int x, int y) {
        if (guardKey5 != SplashCanvas.keyTable[5]) return;
        if (x < 120 && y > 240) {
            this.keyPressed(-6);

            return;
        }

        if (x > 120 && y > 240) {
            this.keyPressed(-7);

            return;
        }

    }

    /**
     * Mirrors pointerPressed with releases, so lifting a finger in the left half rearms
     * softLeftHandled.
     */
    public final void pointerReleased(int x, int y) {
        if (guardKey2 != SplashCanvas.keyTable[2]) return;
        if (x < 120 && y > 240) {
            this.keyReleased(-6);

            return;
        }

        if (x > 120 && y > 240) {
            this.keyReleased(-7);

        }

    }

    // 渲染
    public final void paint(final Graphics g) {
        if (guardKey4 != SplashCanvas.keyTable[4]) return;
        g.setFont(font);

        try {
            // Locks the same monitor as run's update step, so a frame is never drawn while
            // updateState or updateGame is changing fields; renderState itself changes state, so
            // screen logic also runs here.
            synchronized (this) {
                if (this.state == 0) {
                    this.renderGame(g);
                    return;
                } else {
                    renderState(g);
                    return;
                }
            }
        } catch (RuntimeException e) {
            // A runtime error is printed and that frame is dropped; the loop keeps going.
            e.printStackTrace();
        }
    }


    /**
     * Frame loop aiming at about 20 frames per second: update under the lock, repaint, wait for
     * the paint, then wait out the rest of 50 ms. Example: if update and paint took 12 ms it waits
     * 38 ms; at 50 ms or more it only yields.
     */
    public final void run() {
        if (guardKey3 != SplashCanvas.keyTable[3]) return;

        while (!quit) {

            long start = System.currentTimeMillis(), elapsed;
            try {
                synchronized (this) {
                    if (this.state == 0) {
                        this.updateGame();
                    } else {
                        updateState();
                    }
                }
            } catch (RuntimeException err) {
                err.printStackTrace();
            }
            repaint();
            // serviceRepaints blocks until paint has run, so each update is drawn before the next
            // one starts.
            serviceRepaints();
            if ((elapsed = (System.currentTimeMillis() - start)) < 50L) {
                synchronized (this) {
                    try {
                        // wait, unlike sleep, releases the lock, so other code synchronized on
                        // this canvas can run in the pause.
                        this.wait(50L - elapsed);
                    } catch (InterruptedException ex) {
                    }
                }
            } else {
                Thread.yield();
            }
        }
    }


    /**
     * Handles only the timed startup screens; every other non-play state does its per-frame logic
     * in renderState.
     */
    private void updateState() {
        if (guardKey3 != SplashCanvas.keyTable[3]) return;
        switch (this.state) {
            case 15: {
                // The post-decrement compares the old value, so starting from 40 the switch
                // happens on the 41st frame; until then each frame loads images for entity types 1
                // and 2.
                if (this.timer-- == 0) {
                    // The title image is only used by state 15, so it is released here.
                    this.titleImage = null;
                    System.gc();
                    this.state = 9;
                    this.timer = 40;
                } else {
                    EntityManager.loadTypeImages(1);
                    EntityManager.loadTypeImages(2);
                }

                return;
            }

            case 9: {
                this.timer--;
                // One initLoad step per frame, so steps 0 to 4 take five frames; the timer keeps
                // counting meanwhile, and the screen leaves when it drops below zero, 41 frames
                // after entry.
                if (this.initStep < 5) {
                    // 分步初始化资源
                    this.initLoad();
                    return;
                } else if (this.timer < 0) {
                    this.loadingImage = null;
                    System.gc();
                    // The logo is loaded just before state 1 needs it and released when that
                    // screen ends.
                    this.logoImage = ImageCache.loadImage("/res/logo.png");


                    this.state = 1;
                    this.timer = 40;
                }

                return;
            }

            case 1: {
                // Fire skips the logo; otherwise it lasts 41 frames like the title, loading entity
                // types 3 to 5 each frame.
                if (this.consumeFireOnce() || this.timer-- == 0) {
                    this.selectedIndex = 0;
                    this.state = 2;
                    this.logoImage = null;
                    System.gc();
                    return;
                }

                EntityManager.loadTypeImages(3);
                EntityManager.loadTypeImages(4);
                EntityManager.loadTypeImages(5);
                return;
            }
        }
    }

    /**
     * Draws every non-play screen and also runs its input handling and transitions; it is only
     * reached from paint, so these screens advance once per painted frame.
     */
    private void renderState(Graphics g) {
        if (guardKey6 != SplashCanvas.keyTable[6]) return;
        // Releasing both up and down rearms menu navigation for every screen below.
        if ((!upPressed) && (!downPressed)) {
            this.menuKeyHandled = false;
        }

        switch (this.state) {
            case 1: {
                g.drawImage(this.logoImage, 0, 0, 20);
                return;
            }

            case 2: {

                if (downPressed && !menuKeyHandled) {
                    // Down wraps from the last item (6) to 0.
                    selectedIndex = (selectedIndex + 1) % menuItems.length;
                    menuKeyHandled = true;
                }

                if (upPressed && !menuKeyHandled) {
                    // Up wraps: from 0 the ternary gives the length 7, minus 1 is 6; otherwise it
                    // subtracts 1.
                    selectedIndex = (selectedIndex - 1 < 0 ? menuItems.length : selectedIndex) - 1;
                    menuKeyHandled = true;

                    // config.level 1 means nothing to continue, so item 0 is skipped: moving up
                    // onto it wraps to the last item.
                    if (config.level == 1 && selectedIndex == 0) {
                        selectedIndex = menuItems.length - 1;
                    }
                }


                // Any other way of landing on 0 while level is 1 (at start, or down from 6) moves
                // the cursor to 1, New Game.
                if (config.level == 1 && selectedIndex == 0) {
                    selectedIndex = 1;
                }


                Image curIcon = ImageCache.loadCachedImage("/res/st.png");

                Image bg = ImageCache.loadCachedImage("/res/title.png");
                g.drawImage(bg, 0, 0, 20);
                int height = font.getHeight();

                int startY = 76, startX = 170;
                g.setColor(0x8c, 0x10, 0x10);


                for (int i = 0; i < menuItems.length; i++) {

                    g.drawString(menuItems[i], startX, startY + i * height, 0);
                }
                // Cursor is centered (anchor 3) just left of the labels, on the middle of the
                // selected line; 76 and 170 are fixed layout positions.
                g.drawImage(curIcon, startX - curIcon.getWidth() / 2 - 2, startY + selectedIndex * height + height / 2, 3);
                // Fire or an unhandled left-soft press selects; softLeftHandled is set even after
                // fire, so the soft key does nothing more until released.
                if (consumeFireOnce() || (softLeftPressed && !softLeftHandled)) {

                    if (selectedIndex == 0) {
                        // Continue goes through loading straight to play with the level saved in
                        // config.
                        this.state = 6;
                        this.nextState = 0;
                    } else if (selectedIndex == 1) {
                        // New Game resets the cursor before terrain select, which shares
                        // selectedIndex.
                        selectedIndex = 0;
                        this.state = 10;
                    } else if (selectedIndex == 2)
                        this.state = 11;
                    else if (selectedIndex == 3)
                        this.state = 14;
                    else if (selectedIndex == 4)        // help
                        this.state = 13;
                    else if (selectedIndex == 5)          // about
                        this.state = 12;
                    else if (selectedIndex == 6) {
                        this.state = 8;
                    }
                    this.softLeftHandled = true;
                }
                return;
            }

            // Story screen shown after loading for a new game on the first terrain; fire goes
            // straight to play because the stage is already loaded.
            case 3: {
                if (consumeFireOnce()) {
                    this.state = 0;
                    this.storyPanel = null;
                    // Also drops the backdrop image path from ImageCache along with the story
                    // text.
                    ImageCache.removeFromCache("/res/fd.png");
                    return;
                }

                drawTitleBg(g);

                String title = Map.terrainNames[0];
                title = title + "(关" + stageNo + ")";
                g.setColor(0xffffff);

                g.drawString(title, 120, 5, 17);

                if (storyPanel == null) {
                    String intro = "在这个充满着神秘与危险的忍者世界里，从来不乏灵敏、耐力与勇猛。成为忍术高超的上忍是每一个忍者毕生追求的目标。在这个环境下长大的唐泽从小就受到父亲的影响，立志成为忍者中的佼佼者，经过非人般的磨练，唐泽的忍术突飞猛进。一日，唐泽接到一个重要的任务，需要穿过暗藏杀机的丛林和有敌对势力的村庄，去送一封信" + "..." + '\n' + " ";
                    // Width 216 leaves 12 px margins on the 240 px screen; the height leaves room
                    // for the title line above.
                    storyPanel = new WrappedText(intro, font, 216, 308 - (font.getHeight() + 5));
                    storyPanel.x = 12;
                    storyPanel.y = 5 + font.getHeight();
                    storyPanel.color = 0xffffff;
                    storyPanel.align = 1;

                }

                // Resets the clip to the full 240x320 screen before the panel draws.
                g.setClip(0, 0, 240, 320);
                storyPanel.paint(g);

                // Holding down or up scrolls the text by 5 px per frame.
                if (downPressed)
                    storyPanel.scroll(5);
                if (upPressed)
                    storyPanel.scroll(-5);


                return;
            }

            // Stage-clear tally: counts the bonuses into score a little each frame, may grant
            // lives, and on fire saves progress for the next level.
            case 4: {
                // Fire is ignored until both bonuses have been counted into score.
                if (consumeFireOnce() && stageCleared) {
                    if (this.stageNo < 30) {
                        // terrainTypeOf minus 1 is the zero-based terrain of the level just
                        // cleared, the same index used into terrainNames below; it is raised to
                        // what is already unlocked, so saving it can only unlock more.
                        int nextType = Map.terrainTypeOf(this.stageNo) - 1;
                        if (nextType < this.config.unlockedTerrain) {
                            nextType = this.config.unlockedTerrain;
                        }

                        // Saves the next level with the hero's current lives, shurikens, health
                        // and score, so Continue resumes there.
                        config.saveProgress(this.stageNo + 1, this.hero.lives, this.hero.shurikens, this.hero.health, this.score,
                                nextType, this.config.sound);
                        this.state = 6;
                        this.nextState = 0;
                    } else {
                        // After level 30 the victory screen follows instead.
                        this.state = 17;
                    }

                    // Frees the tally images; the null checks below load them again on the next
                    // tally.
                    this.hhImage = null;
                    this.ehImage = null;
                    coinImage = null;
                    selectImage = null;

                    System.gc();
                    return;
                }


                drawTitleBg(g);

                if (this.hhImage == null)
                    hhImage = ImageCache.loadImage("/res/hh.png");
                if (this.ehImage == null)
                    this.ehImage = ImageCache.loadImage("/res/eh.png");
                if (this.coinImage == null)
                    this.coinImage = ImageCache.loadImage("/res/cn.png");
                if (this.selectImage == null)
                    this.selectImage = ImageCache.loadImage("/res/st.png");
                if (numberImage == null) {
                    this.numberImage = ImageCache.loadImage("/res/nb.png");
                }

                int rightLeft = 60;

                String title = Map.terrainNames[Map.terrainTypeOf(this.stageNo) - 1];


                title = title + "(关" + stageNo + ")";
                // One 5-point transfer per frame, coin bonus first. Example: coinBonus 60 and
                // killBonus 15 take 12 + 3 frames and add 75 to score; stageCleared turns true on
                // the 16th frame.
                if (coinBonus > 0) {
                    coinBonus -= 5;
                    score += 5;
                } else if (killBonus > 0) {
                    killBonus -= 5;
                    score += 5;
                } else {
                    this.stageCleared = true;
                }


                // A life each time the running score lands on a multiple of 1000 during the tally,
                // up to 9 because the HUD shows lives as one digit. Example: score 995 plus 5 is
                // 1000, scoreTail gives 0, one life.
                if (score > 0 && scoreTail() == 0 && !stageCleared && hero.lives < 9) {
                    hero.lives++;
                    playSound("ky");
                }

                // Height used to center the block vertically; the icons' real heights are added as
                // they are drawn.
                int areaHeight = 60 + (font.getHeight() * 2);
                int tempY = (320 - areaHeight) / 2;
                g.setColor(16777215);

                g.drawString(title, rightLeft, tempY, 0);


                tempY += font.getHeight();
                g.drawImage(this.coinImage, rightLeft, tempY, 20);
                // Each icon is followed by its value from the number strip, 6 px below the icon's
                // top.
                drawNumber(g, this.numberImage, coinBonus, rightLeft + coinImage.getWidth(), tempY + 6);

                tempY += coinImage.getHeight();
                g.drawImage(this.ehImage, rightLeft, tempY, 20);
                drawNumber(g, this.numberImage, killBonus, rightLeft + ehImage.getWidth(), tempY + 6);

                tempY += ehImage.getHeight();

                g.drawString("得分：" + score, rightLeft, tempY, 0);
                tempY += font.getHeight();
                g.drawImage(this.hhImage, rightLeft, tempY, 20);
                drawNumber(g, this.numberImage, hero.lives, rightLeft + this.hhImage.getWidth(), tempY + 6);
                tempY += this.hhImage.getHeight();
                g.drawImage(this.selectImage, rightLeft, tempY, 20);
                drawNumber(g, this.numberImage, this.hero.shurikens, rightLeft + this.selectImage.getWidth(), tempY + 6);

                return;
            }
            case 5: {
                // playDeath returns true once the death sequence is over; until then the frozen
                // level is drawn with the message.
                if (this.hero.playDeath()) {
                    // Keeps the level and score but refills shurikens and health; lives were
                    // already reduced when the death was detected.
                    this.config.saveProgress(this.stageNo, this.hero.lives, Settings.defaultShurikens, Settings.fullHealth, this.score,
                            this.config.unlockedTerrain, this.config.sound);
                    // Game over only when lives drop below 0, so a hero on 0 lives still retries
                    // the stage.
                    if (this.hero.lives < 0) {
                        // Unclaimed bonuses still count toward the final score on game over.
                        this.score += this.coinBonus + this.killBonus;
                        this.state = 16;
                        return;
                    }
                    this.state = 6;
                    this.nextState = 0;
                    return;
                }

                // Hides the hit flash so it is not drawn over the death screen.
                this.effectSprite.visible = false;
                this.renderGame(g);
                TextUtils.drawWrapped(g, "你挂了！", TextUtils.centerOffset("你挂了！"), 90 + (centerOffset >> 1), 16777215);

                // deathSoundPending is set wherever a death is detected; clearing it here plays
                // the sound once.
                if (this.hero.deathSoundPending) {
                    playSound("dd");

                    this.hero.deathSoundPending = false;
                }


                return;
            }

            case 6: {


                // The 50 ms sleep inside paint pushes each loading frame past the loop's 50 ms
                // target, so the loop only yields after it.
                System.gc();
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException ex) {
                }

                drawTitleBg(g);
                g.setColor(255, 0, 0);

                int proIndex = this.loadStep;
                // loadStep 0 means loading is done and is drawn as a full bar.
                if (proIndex == 0) proIndex = 6;
                // 34 px per step: step 1 draws 34 px, step 6 draws 204 px, from x 18 to 222.
                g.fillRect(18, 156, (17 * 2) * proIndex, 7);
                g.setColor(255, 0, 0);

                // 17 × step − 2 percent: step 1 shows 15%, step 6 shows 100%.
                g.drawString((17 * proIndex - 2) + "%", 120, 156 + 9, 17);

                // The frame after the last step switches to nextState and sets loadStep back to 1
                // for the next load.
                if (this.loadStep == 0) {
                    loadStep = 1;
                    this.state = this.nextState;
                    return;
                }

                // One initStage step per frame; the bar drawn above shows the step about to run.
                this.initStage();
                return;
            }

            case 7: {
                drawTitleBg(g);

                String[] pauseOptions = {"继续游戏", "音乐:", "返回主菜单"};
                // The label shows the current config.sound value.
                pauseOptions[1] = "声音：" + ((config.sound == 1) ? "开" : "关");

                // Options are left-aligned at the x that centers the third label, and vertically
                // centered as a block.
                int startY = (320 - (font.getHeight() * pauseOptions.length)) / 2,
                        x = (240 - font.stringWidth(pauseOptions[2])) / 2;

                for (int i = 0; i < pauseOptions.length; i++) {
                    g.setColor(16777215);
                    g.drawString(pauseOptions[i], x, startY + i * font.getHeight(), 0);
                }
                if (selectImage == null)
                    selectImage = ImageCache.loadImage("/res/st.png");

                g.drawImage(selectImage, x - selectImage.getWidth() / 2 - 2, startY + menuIndex * font.getHeight() + font.getHeight() / 2, 3);

                if (downPressed && !menuKeyHandled) {
                    menuIndex = (menuIndex + 1) % pauseOptions.length;
                    menuKeyHandled = true;
                }
                if (upPressed && !menuKeyHandled) {
                    menuIndex--;
                    if (menuIndex < 0) menuIndex = pauseOptions.length - 1;
                    menuKeyHandled = true;
                }
                // Fire acts on the cursor; handleSoftKey gives the left soft key the same three
                // actions.
                if (consumeFireOnce()) {
                    if (menuIndex == 0) {
                        this.state = 0;
                    } else if (menuIndex == 1) {

                        // A toggle saves the opposite sound value with every other field
                        // unchanged, and updates soundOn so playSound follows at once.
                        if (config.sound == 1) {
                            this.soundOn = false;
                            this.config.saveProgress(config.level, config.lives, config.shurikens,
                                    config.health, config.score, config.unlockedTerrain, 0);
                        } else {

                            this.soundOn = true;
                            this.config.saveProgress(config.level, config.lives, config.shurikens,
                                    config.health, config.score, config.unlockedTerrain, 1);
                        }

                    } else if (menuIndex == 2) {
                        this.state = 2;
                        this.logoImage = null;

                        // Going back to the main menu drops the stage, tile map, layers and
                        // background; Continue loads them again.
                        releaseResources();
                    }
                }
                return;
            }


            case 8: {
                // Ends the loop after this frame and tells the MIDlet to close.
                quit = true;
                midlet.destroyApp(false);
                return;
            }

            // Loading logo on white while initLoad runs its steps.
            case 9: {
                g.setColor(16777215);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(this.loadingImage, 120, 160, 3);
                return;
            }

            // Terrain select for a new game: three entries, locked ones shown with a placeholder
            // label.
            case 10: {
                drawTitleBg(g);
                String terrainLabels[] = {
                        "未开",
                        "未开",
                        "未开"
                };


                // unlockedTerrain is a zero-based index here, so it must stay within 0 to 2 for
                // this three-entry array.
                for (int i = 0; i <= this.config.unlockedTerrain; i++)
                    terrainLabels[i] = Map.terrainNames[i];

                // All labels share the x that centers the first one.
                int max = this.config.unlockedTerrain, height = font.getHeight();
                int startX = (240 - font.stringWidth(terrainLabels[0])) / 2;
                int startY = (320 - font.getHeight() * terrainLabels.length) / 2;

                g.setColor(16777215);
                for (int i = 0; i < terrainLabels.length; i++) {
                    g.drawString(terrainLabels[i], startX, startY + height * i, 0);
                }


                if (downPressed && !menuKeyHandled) {
                    this.selectedIndex = (this.selectedIndex + 1) % terrainLabels.length;
                    this.menuKeyHandled = true;
                }

                if (upPressed && !menuKeyHandled) {
                    // Same wrap as the main menu, over three entries.
                    this.selectedIndex = (this.selectedIndex - 1 < 0 ? terrainLabels.length : this.selectedIndex) - 1;

                    this.menuKeyHandled = true;
                }

                Image cursorImage = ImageCache.loadCachedImage("/res/st.png");
                g.drawImage(cursorImage, startX - cursorImage.getWidth() / 2 - 2, startY + this.selectedIndex * height + height / 2, 3);

                // The cursor can rest on a locked entry; choosing it does nothing.
                if (consumeFireOnce() || (softLeftPressed && !softLeftHandled)) {
                    this.softLeftHandled = true;
                    if (this.selectedIndex == 0) {
                        // The first terrain starts from default values and goes through the story
                        // screen (nextState 3); the other two start fresh at level 11 or 21 and go
                        // straight to play.
                        this.config.saveProgress(Settings.defaultLevel, Settings.defaultLives,
                                Settings.defaultShurikens, Settings.fullHealth, Settings.defaultScore,
                                this.config.unlockedTerrain, this.config.sound);
                        this.state = 6;
                        this.nextState = 3;
                        return;
                    } else if (this.selectedIndex == 1) {
                        // The second terrain needs unlockedTerrain of at least 1, the third needs
                        // exactly 2.
                        if (max >= 1) {
                            this.config.saveProgress(11, Settings.defaultLives,
                                    Settings.defaultShurikens, Settings.fullHealth, Settings.defaultScore,
                                    this.config.unlockedTerrain, this.config.sound);
                            this.state = 6;
                            this.nextState = 0;
                            return;
                        }
                    } else if (this.selectedIndex == 2 && max == 2) {
                        this.config.saveProgress(21, Settings.defaultLives,
                                Settings.defaultShurikens, Settings.fullHealth, Settings.defaultScore,
                                this.config.unlockedTerrain, this.config.sound);
                        this.state = 6;
                        this.nextState = 0;

                        return;
                    }
                }
                return;
            }

            case 11: {
                drawTitleBg(g);

                String soundStatus = "关";

                if (config.sound == 1) {
                    soundStatus = "开";
                }

                String musicStr = "声音:" + soundStatus;
                g.setColor(16777215);
                g.drawString(musicStr, 120, 160 - font.getHeight(), 17);

                // Toggles sound the same way as the pause menu.
                if (consumeFireOnce() || (softLeftPressed && !softLeftHandled)) {
                    this.softLeftHandled = true;

                    if (this.config.sound == 1) {
                        this.soundOn = false;
                        this.config.saveProgress(this.config.level, this.config.lives,
                                this.config.shurikens, this.config.health, this.config.score,
                                this.config.unlockedTerrain, 0);
                    } else {
                        this.soundOn = true;
                        this.config.saveProgress(this.config.level,
                                this.config.lives, this.config.shurikens, this.config.health,
                                this.config.score, this.config.unlockedTerrain, 1);
                    }
                }
                return;
            }

            case 12: {
                drawTitleBg(g);

                g.setClip(0, 0, 240, 320);

                // Built once; its color and position are set again every frame.
                if (aboutPanel == null) {
                    String str = "名称：热血男儿忍烈传\n" + "版本号：V1.0\n" + "发行商：\n" + "示例工作室\n"
                            + "客服电话：\n" + "000-00000000\n" + "客服邮箱：\n" + "support@studio.example\n" + "网址：\n" + "http://www.studio.example\n" + " ";
                    aboutPanel = new WrappedText(str, font, 216, 296);
                }

                aboutPanel.color = 0xffffff;

                aboutPanel.y = 12;
                aboutPanel.x = 12;

                aboutPanel.paint(g);

                if (downPressed)
                    aboutPanel.scroll(5);
                if (upPressed)
                    aboutPanel.scroll(-5);
                return;
            }

            case 13: {
                drawTitleBg(g);

                g.setClip(0, 0, 240, 320);

                // Built on first display and kept until the back key clears it.
                if (helpPanel == null) {
                    String str = "你必须找到打开门闸的钥匙，才能进入下一关！"
                            + "在闯关过程中捡取财宝、黄金和杀死敌人都能获得积分。"
                            + "当你积分到一定程度时，可获得生命。"
                            + "过程中吃到药水可帮你加满血值。\n"
                            + "按键说明：\n"
                            + "上或2键：向上或跳跃\n"
                            + "下或8键：向下或蹲下\n"
                            + "左或4键：向左行走\n"
                            + "右或6键：向右行走\n"
                            + "确定或5键：确定或攻击\n"
                            + "7键：投掷飞镖\n"
                            + "9键：玩家行走时走动和跑动模式的切换\n"
                            + "1、3键：跳跃\n"
                            + "左软键：菜单或确定\n"
                            + "右软键：返回\n"
                            + "提示：如果跳起时，迅速按左、右键，可以做出左跳或右跳的动作。\n ";

                    helpPanel = new WrappedText(str, font, 216, 296);
                }

                helpPanel.color = 0xffffff;

                helpPanel.y = 12;
                helpPanel.x = 12;

                helpPanel.paint(g);

                if (downPressed)
                    helpPanel.scroll(5);
                if (upPressed)
                    helpPanel.scroll(-5);
                return;
            }

            case 14: {
                drawTitleBg(g);

                int Y = 5;

                // Every line is offset by the width of a sample entry, so the list sits about
                // centered; longer names stretch past it.
                int offset = (240 - font.stringWidth("1" + "、" + "匿名" + "(" + 3000 + ")")) / 2;

                String tip = "前10名";
                StringBuffer ss = new StringBuffer();
                // The text is rebuilt every frame, but only the first build is used to create the
                // panel.
                for (int i = 0; i < historyStore.names.length; i++) {
                    String m = "";
                    // Every entry except index 9 gets a leading space so ranks 1 to 9 line up with
                    // the two-digit 10.
                    if (i != 9) {
                        m = " ";
                    }
                    ss.append(m + (i + 1) + "、" + historyStore.names[i]
                            + "(" + historyStore.scores[i] + ")").append("\n");
                }

                g.setColor(0xffffff);

                g.drawString(tip, 120, Y, 17);
                if (rankingPanel == null) {
                    rankingPanel = new WrappedText(ss.toString(), font, 216, 296 - (Y + font.getHeight()));
                }

                rankingPanel.x = offset;
                rankingPanel.y = Y + font.getHeight();
                rankingPanel.color = 0xffffff;

                g.setClip(0, 0, 240, 320);
                rankingPanel.paint(g);

                if (downPressed)
                    rankingPanel.scroll(5);
                if (upPressed)
                    rankingPanel.scroll(-5);


                return;
            }

            case 15: {
                g.setColor(16777215);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(this.titleImage, 120, 160, 3);
                return;
            }

            case 16: {
                drawTitleBg(g);
                boolean match = false;
                int idx = 0;

                // Finds the first rank whose stored score is lower than this one; continue jumps
                // to the while(true) test and the next pass breaks with idx on that rank. Example:
                // stored 500, 300, 100 and a final 350 give idx 1.
                do {
                    if (match || idx >= historyStore.scores.length) {
                        break;
                    }

                    if (score > historyStore.scores[idx]) {
                        match = true;
                        continue;
                    }

                    idx++;
                } while (true);

                int offsetY, lineCount;
                // Two lines when the name form follows, four otherwise, for vertical centering.
                if (match) {
                    lineCount = font.getHeight();
                    lineCount *= 2;
                } else {
                    lineCount = font.getHeight();
                    lineCount *= 4;
                }
                offsetY = (320 - lineCount) / 2;

                String tip = "游戏结束 !";
                g.setColor(0xffffff);
                g.drawString(tip, 120, offsetY, 17);
                offsetY += font.getHeight();

                tip = "得分" + score;
                g.drawString(tip, 120, offsetY, 17);

                offsetY += font.getHeight();
                if (match) {
                    // 新纪录：切换到输入姓名的表单
                    SettingsForm form;
                    // A new record switches the display to the name-entry form with its rank and
                    // score; this canvas stays in state 16 meanwhile.
                    Midlet.currentScreen = form = new SettingsForm("留下您的大名", idx, score);
                    Display.getDisplay(Midlet.instance).setCurrent(form);
                    return;
                }

                g.drawString("无新记录", 120, offsetY, 17);
                g.drawString("请重新尝试！", 120, offsetY + font.getHeight(), 17);

                // Without a record, fire goes to the ranking screen.
                if (consumeFireOnce()) {
                    state = 14;
                }
                return;
            }

            case 17: {
                drawTitleBg(g);

                if (this.victoryImage == null) {
                    this.victoryImage = ImageCache.loadImage("/res/ttf.png");
                }

                // Centers the image and the text line below it as one block.
                int tY = (320 - victoryImage.getHeight() - font.getHeight()) / 2;
                g.drawImage(this.victoryImage, 120, tY, 17);
                g.setColor(1048575);
                g.drawString("恭喜，任务完成！", 120, tY + this.victoryImage.getHeight(), 17);

                // Fire goes to the game-over screen, so a finished run can still enter the
                // ranking.
                if (consumeFireOnce()) {
                    this.victoryImage = null;

                    System.gc();
                    this.state = 16;
                }
                return;
            }
        }


    }

    /**
     * Draws the prefix cell, then one cell per character, each cell being a width/11 slice of the
     * strip. Example: a 110 px strip gives 10 px cells; 42 draws source x 100, then 40, then 20,
     * moving x right by 10 each time. Each character is mapped by ch − '0', so only digit
     * characters pick a valid cell.
     */
    private static void drawNumber(Graphics g, Image image, int number, int x, int y) {
        if (guardKey0 != SplashCanvas.keyTable[0]) return;
        // 数字图片共 11 格：0-9 以及第 10 格的前缀符号
        String numStr = String.valueOf(number);

        int charWidth = image.getWidth() / 11,
                charHeight = image.getHeight();

        ImageCache.drawAnchored(g, image, x, y, 10 * charWidth, 0, charWidth, charHeight, 0);

        x += charWidth;
        for (int i = 0; i < numStr.length(); i++) {
            char ch = numStr.charAt(i);
            ImageCache.drawAnchored(g, image, x, y, (ch - '0') * charWidth, 0, charWidth, charHeight, 0);
            x += charWidth;
        }

    }



    /**
     * Draws one play frame: background, layer stack, weather, bottom HUD and point popup. It also
     * moves the weather particles and the popup, so they advance once per drawn frame rather than
     * per update.
     */
    private void renderGame(Graphics g) {
        if (guardKey3 != SplashCanvas.keyTable[3]) return;

        g.setClip(0, 0, 240, 320);

        g.drawImage(this.backgroundImage, 0, 0, 20);

        layerStack.paint(g);

        // Rain falls 4 px per frame; climbing upward adds the climb speed, so with speedY −5 drops
        // fall 9 px while the view moves up.
        if (this.rainMode) {
            g.setColor(204, 204, 204);
            int deltaY = 4;
            if (this.hero.isClimbing() && speedY < 0) {
                deltaY = 4 - speedY;
            }

            for (int i = 0; i < GameCanvas.waterCount; i++) {
                dropY[i] += deltaY;
                // Past the bottom edge a drop starts again at the top, keeping its x.
                if (dropY[i] > 320) {
                    dropY[i] = 0;
                }

                int x = dropX[i],
                        y = dropY[i];
                g.drawLine(x, y, x, y + 6);
            }
        } else if (this.snowMode) {
            g.setColor(255, 255, 255);

            int deltaY = 1;
            // Snow falls 1 px per frame, with the same climb adjustment.
            if (this.hero.isClimbing() && speedY < 0) {
                deltaY = 1 - speedY;
            }

            for (int i = 0; i < GameCanvas.snowCount; i++) {
                flakeY[i] += deltaY;
                if (flakeY[i] > 320) {
                    flakeY[i] = 0;
                }

                g.fillRect(flakeX[i], flakeY[i] + 0 + 1, 2, 2);
            }
        }

        // The HUD bar sits on the bottom edge; the fixed offsets below place items inside it.
        int baseY = (320 - bottomBar.getHeight());
        g.drawImage(bottomBar, 0, baseY, 20);

        // Bar width scales with health. Example: a 100 px bar at half of fullHealth draws 50 px;
        // at 0 health nothing is drawn.
        if (this.hero != null && hero.health > 0)
            ImageCache.drawAnchored(g, bloodImage, 62, baseY + 32, 0, 0,
                    bloodImage.getWidth() * hero.health / Settings.fullHealth, bloodImage.getHeight(), 0);
        int splitWidth = numberImage.getWidth() / 11,
                height = numberImage.getHeight();

        // Shurikens and lives each show one cell of the number strip, so they rely on staying
        // within 0 to 9: pickups cap shurikens at 9 and extra lives stop at 9.
        ImageCache.drawAnchored(g, numberImage, 223, baseY + 33, splitWidth * hero.shurikens, 0, splitWidth, height, 0);

        ImageCache.drawAnchored(g, numberImage, 195, baseY + 33, splitWidth * hero.lives, 0, splitWidth, height, 0);

        if (hero.hasKey)
            g.drawImage(kyImage, 200, baseY + 12, 20);


        if (this.effectType != 0) {
            int effIndex = 0;
            // The popup image has three cells: 10 points uses cell 1, 50 uses cell 2, anything
            // else (5, or enemy points) cell 0.
            if (effectType == 10) effIndex = 1;
            else if (effectType == 50) effIndex = 2;
            // Rises 2 px a frame; after 12 frames effectType 0 hides it.
            effectY -= 2;
            effectFrames -= 1;

            int width = pointImage.getWidth() / 3;
            ImageCache.drawAnchored(g, pointImage, effectX, effectY, width * effIndex, 0,
                    width, pointImage.getHeight(), 0);

            if (effectFrames == 0) {
                this.effectType = 0;
            }

        }
    }

    /**
     * One play frame in this order: death check, ground and gravity, ceiling, input to speeds,
     * vertical move, horizontal move with tile effects, shuriken, then map view, platforms and
     * enemies. The hero's screen position only changes when the view cannot scroll; otherwise
     * scrollX/scrollY move and the hero stays where it is.
     */
    private void updateGame() {
        if (guardKey5 != SplashCanvas.keyTable[5]) return;
        // Health can reach 0 from tile or enemy hits; that death is handled here on the next frame
        // and costs one life.
        if (hero.health <= 0) {
            this.state = 5;
            hero.lives -= 1;
            hero.deathSoundPending = true;
            return;
        }

        // Tests the feet at the next vertical position; standsOnGround can also change tiles and
        // speedY (springs, crumbling floor).
        hero.onGround = this.standsOnGround(hero.y + speedY);
        this.effectSprite.visible = false;

        if (hero.onGround) {
            // Snaps the feet onto the tile grid by subtracting their depth into a 32 px row.
            // Example: speedY 4 with the feet landing 5 px into a tile gives speedY −1, which puts
            // the feet exactly on the tile top.
            speedY += -this.localOffsetY(hero.y + speedY + 32);
        } else {
            // Falling: gravity of 1 per frame, capped at 4.
            speedY += 1;
            if (speedY > 4) {
                speedY = 4;
            }
        }

        if (speedY < 0) {
            if (this.hitsCeiling(hero.y + speedY)) {
                // Moving up into a solid tile: speedY becomes minus the head's depth in its row,
                // so the head stops at the top of that row. Example: head at map y 70 gives 70 %
                // 32 = 6, speedY −6, head at 64.
                speedY = -this.localOffsetY(hero.y);
            }
        }

        // While the hero cannot act, input is ignored and speedX only brakes.
        if (hero.canAct) {
            updateKeyHold();
            // Only the frame of a new fire press attacks and skips horizontal input; later frames
            // clear attacking and move normally.
            if ((!fireConsumed) && fireKeyPressed) {
                fireConsumed = true;
                hero.attacking = hero.canStartAttack();
            } else {
                hero.attacking = false;
                // Keys 1 and 3 steer like left and right, which is how updateKeyHold's jump
                // steering moves the hero sideways.
                if ((key1Pressed || leftPressed)) {
                    if (speedX > -hero.speed) {
                        speedX += -1;
                    }
                } else if ((key3Pressed || rightPressed)) {
                    if (speedX < hero.speed) {
                        speedX += 1;
                    }
                } else {
                    // No direction held: friction of 1 per frame toward 0.
                    if (speedX > 0) {
                        speedX += -1;
                    } else if (speedX < 0) {
                        speedX += 1;
                    }
                }
            }
            // 9 键切换走动/跑动速度
            if (key9Pressed) {
                // Walk speed 4 and run speed 6; any other value is left alone.
                if (hero.speed == 6) {
                    hero.speed = 4;
                } else if (hero.speed == 4) {
                    hero.speed = 6;
                }

                key9Pressed = false;
            }

            // Down wins over jump and jump over throw; the last branch clears the throw, crouch
            // and jump flags when none is held.
            if (downPressed) {
                hero.crouching = true;
            } else if ((key1Pressed || key3Pressed || upPressed)) {
                hero.jumpPressed = true;
            } else {
                if (key7Pressed) {
                    // One shuriken in flight at a time and only with some in stock; the count
                    // drops later, when the throw animation releases it.
                    if (!projectile.visible && hero.shurikens != 0) {
                        if (hero.onGround) {
                            hero.throwing = true;
                            projectile.throwOff(hero.facingRight, hero.x, hero.y + 7, scrollX, scrollY);
                        } else {
                            // In the air, key 7 gives an attack instead of a throw.
                            hero.attacking = true;
                        }
                    }
                } else {
                    hero.throwing = false;
                    hero.crouching = false;
                    hero.jumpPressed = false;
                }
            }
        } else {
            if (speedX > 0) {
                speedX += -1;
            } else if (this.speedX < 0) {
                speedX += 1;
            }
        }

        if (speedY != 0) {
            // The view scrolls instead of the hero while canScrollY allows, keeping the hero near
            // the middle of the screen.
            if (canScrollY()) {
                scrollY += speedY;
            } else {
                hero.move(0, speedY);
            }
        }

        int nextX;
        int nextY;
        if (hero.onGround) {
            // updateOnGround can change speedX; adding platformSpeed lets the hero ride moving
            // platforms.
            speedX = hero.updateOnGround(speedX, speedY);
            stepX = speedX + hero.platformSpeed;

            nextX = hero.x + stepX + scrollX;
            nextY = hero.y + speedY + scrollY;

            // Probes the leading edge of the 32 px hero, inset 4 px: x + 28 moving right, x + 4
            // moving left, at the hero's top row.
            if (stepX > 0) {
                nextX += 28;
            } else if (stepX < 0) {
                nextX += 4;
            }

            // collideTile also applies pickups, hazards and exits at that point; a true result
            // (solid tile or locked door) stops horizontal motion.
            if (!this.collideTile(nextX, nextY)) {
                if (canScrollX()) {
                    scrollX += stepX;
                } else {
                    hero.move(stepX, 0);
                }
            } else {
                speedX = 0;
            }

            // Jump starts at speedY −12, then gravity slows it by 1 per frame.
            if (hero.jumpPressed) {
                speedY = -12;
            }
        } else {
            // In the air collideTile is called at the sprite's center for pickups and hazards, and
            // its blocking result is ignored.
            this.collideTile(hero.x + speedX + 16 + scrollX, hero.y + speedY + 16 + scrollY);

            speedX = hero.updateInAir(speedX, speedY);
            stepX = speedX + hero.platformSpeed;

            nextX = hero.x + stepX + scrollX;
            nextY = hero.y + speedY + scrollY;

            if (stepX > 0) {
                nextX += 28;
            } else if (stepX < 0) {
                nextX += 4;
            }

            // In the air walls are checked at the leading edge at the top and 32 px lower, and
            // only solid tiles (52 and up) block.
            if (!this.isSolidTile(nextX, nextY) && !this.isSolidTile(nextX, nextY + 32)) {
                if (canScrollX()) {
                    scrollX += stepX;
                } else {
                    hero.move(stepX, 0);
                }
            } else {
                speedX = 0;
            }
        }

        // A flying shuriken moves with the view, and trigger gets whether its box point lies in a
        // solid tile.
        if (this.projectile.visible) {
            this.projectile.moveBy(scrollX, scrollY);
            this.projectile.trigger(this.isSolidTile(projectile.boxWidth, projectile.bottomEdge));
        } else if (this.projectile.finished && this.projectile.releaseAtFrame(hero.getFrame())) {
            hero.shurikens -= 1;
            playSound("sh");
        }

        // Run after both scroll values are final for this frame, so map, platforms and enemies see
        // the same view.
        this.stage.updateView(scrollX, scrollY);
        this.updatePlatforms();
        updateEnemies();
    }

    /**
     * Depth of a screen y inside its 32 px map row: screen y plus scroll, modulo 32. Example:
     * hero.y 100 with scrollY 40 gives 140 % 32 = 12.
     */
    private int localOffsetY(int worldPos) {
        if (guardKey5 != SplashCanvas.keyTable[5]) return 0;
        return (worldPos + scrollY) % 32;
    }

    /**
     * True when either head corner (x + 4 or x + 28), one pixel above topY, lies in a solid tile.
     */
    private boolean hitsCeiling(int topY) {
        if (guardKey6 != SplashCanvas.keyTable[6]) return false;
        int px = hero.x + scrollX,
                py = topY - 1 + scrollY;

        return (isSolidTile(px + 4, py)
                || isSolidTile(px + 28, py));
    }

    /**
     * Applies the tile at a map point to the hero and reports whether it blocks. Codes: 0 empty,
     * 52 and up solid, 31 to 51 passable, 1, 18 and 19 left to collideTileUp; the rest are items,
     * hazards, exits, doors and ladders below. While update stays true the tile is rewritten with
     * id in both the stage data and the drawn tile map, and items set id to 0 so they vanish.
     */
    private boolean collideTile(int x, int y) {
        if (guardKey3 != SplashCanvas.keyTable[3]) return false;
        // Coordinates are map pixels; tiles are indexed as [row][column].
        byte tile = stage.tiles[y / 32][x / 32];
        if (tile == 0) {
            return false;
        }
        if (tile >= 52) {
            return true;
        }
        if (tile >= 31) {
            return false;
        }
        // 18、19 和 1 号图块由 collideTileUp 处理
        if (tile == 18 || tile == 19 || tile == 1) {
            return false;
        }

        int col = x / 32;
        // Map coordinates minus scroll give screen coordinates, which the tile-map cell index
        // needs relative to the tile map's own origin.
        int localX = x - this.scrollX;
        int row = y / 32;
        int localY = y - this.scrollY;
        byte id = tile;
        boolean blocked = false;
        boolean update = true;

        switch (tile) {
            // Exit tiles end the stage: tally screen, key dropped, tile kept.
            case 2:
            case 15:
                this.hero.hasKey = false;
                this.state = 4;
                update = false;
                break;

            // +3 shurikens, capped at 9 so the HUD's single digit can show it.
            case 6:
                this.hero.shurikens += 3;
                if (this.hero.shurikens > 9) {
                    this.hero.shurikens = 9;
                }
                id = 0;
                playSound("it");
                break;

            // Damages and pushes the hero down by 3; takeHit's result goes to onHazard (−1 death,
            // 1 hurt).
            case 7:
                onHazard(hero.takeHit(hero.facingRight));
                this.speedY += 3;
                update = false;
                break;
            // These hazards damage and throw the hero up with speedY −8.
            case 8:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                onHazard(hero.takeHit(hero.facingRight));
                this.speedY = -8;
                update = false;
                break;
            // Coins and treasure: 10, 50 or 5 points into coinBonus, with a popup at the tile's
            // screen position.
            case 9:
                this.startEffect(10, true, localX, localY);
                id = 0;
                playSound("cn");
                break;
            case 10:
            case 13:
                this.startEffect(50, true, localX, localY);
                id = 0;
                playSound("cn");
                break;
            case 11:
            case 12:
                this.startEffect(5, true, localX, localY);
                id = 0;
                playSound("cn");
                break;

            case 14://拾起钥匙
                this.hero.hasKey = true;
                id = 0;
                playSound("ky");
                break;

            case 16:
                this.hero.health = Settings.fullHealth;
                id = 0;
                playSound("it");
                break;

            // Locked door: with the key it becomes tile 44, which is passable (31 to 51) from then
            // on; without the key it blocks.
            case 17:
                if (hero.hasKey) {
                    id = 44;
                    playSound("dr");
                    break;
                }
                blocked = true;
                break;

            // Ladder: sets onLadder and steers speedY, never blocks, and keeps the tile.
            case 20:
                hero.onLadder = true;

                // On a ladder jump climbs at −5, and crouching in the air goes down at 3.
                if (hero.jumpPressed) {
                    this.speedY = -5;
                } else if (!hero.onGround) {
                    if (hero.crouching) {
                        this.speedY = 3;
                    } else {
                        // −1 cancels the +1 of next frame's gravity step, so the hero holds still
                        // on the ladder.
                        this.speedY = -1;
                    }
                }
                blocked = false;
                update = false;
                break;

            default:
                break;
        }

        // Tiles that reach the default case are written back unchanged.
        if (update) {
            tileMap.setCell((localX - this.tileMap.x) / 32, (localY - this.tileMap.y) / 32, id);
            stage.tiles[row][col] = id;
        }

        return blocked;
    }

    /**
     * True for tile codes 52 and up at a map point, indexed [y/32][x/32] like the other lookups; a
     * point off the map throws, which is caught and counts as not solid.
     */
    private boolean isSolidTile(int x, int y) {
        if (guardKey6 != SplashCanvas.keyTable[6]) return false;
        try {
            int col = y / 32,
                    row = x / 32;

            return stage.tiles[col][row] >= 52;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Per-frame enemy pass from last to first: follow the view, fight the hero when in range, take
     * shuriken hits, then knockback, death or walking, and enemy projectiles. At most one dead
     * enemy is removed per frame, after the loop, so indices stay valid; with several dead at once
     * the lowest index is removed and the others stay for later frames.
     */
    private void updateEnemies() {
        if (guardKey3 != SplashCanvas.keyTable[3]) return;
        int removeIndex = -1;
        for (int i = EntityManager.count - 1; i >= 0; i--) {
            Enemy target = EntityManager.entities[i];
            target.followTarget(scrollX, scrollY);

            if (target.onScreen) {
                // inRange tests the hero's vertical band; only then does the enemy turn, attack
                // and take melee hits.
                if (target.inRange(hero.y, hero.height)) {
                    target.updateFacing(hero.getCenterX(), scrollX);

                    // When canEngage is true the hero takes a hit from the enemy's side; otherwise
                    // the enemy starts its attack.
                    if (target.canEngage(hero.onGround)) {
                        onHazard(hero.takeHit(target.towardRight));
                    } else {
                        target.triggerAttack();
                    }
                    // A melee hit deals 1 damage; the hit sound only plays on the first frame of
                    // being hurt.
                    if (hero.attackHits(target.distance) && target.applyDamage(hero.facingRight, 1)) {

                        if (!target.hurt) {
                            playSound("ph");
                        }
                        target.hurt = true;
                        effectSprite.setPosition(target.x, target.y);
                        effectSprite.visible = true;
                    }
                }

                // A shuriken deals 3 damage and disappears on contact even when applyDamage
                // returns false.
                if (this.projectile.collidesWithSprite(target)) {
                    if (target.applyDamage(hero.facingRight, 3)) {
                        target.hurt = true;
                        this.effectSprite.setPosition(target.x, target.y);
                        this.effectSprite.visible = true;
                    }
                    this.projectile.visible = false;
                }

                // Knockback: probes just beyond the edge away from the facing side, one pixel
                // above the feet for a wall and one below for ground, and lets stepBack decide.
                if (target.hurt) {
                    int nextTileX = target.worldX;

                    // 行进方向前方的像素点
                    nextTileX = target.facingRight ? nextTileX - target.hitsLeft : nextTileX + (target.frameWidth + target.hitsLeft);

                    int nextTileY = target.worldY + target.frameHeight;

                    boolean hasPit = !isSolidTile(nextTileX, nextTileY + 1);

                    target.stepBack(isSolidTile(nextTileX, nextTileY - 1), hasPit);
                } else if (target.health <= 0) {
                    removeIndex = i;
                    startEffect(target.points, false,
                            target.getCenterX(),
                            target.getCenterY());
                } else if (target.canWalk()) {
                    // Walking enemies probe their front edge (right edge when facing right) for a
                    // wall or a pit and may turn around.
                    int nextTileX = target.worldX;
                    if (target.facingRight) {
                        nextTileX += target.frameWidth;
                    }
                    int nextTileY = (target.worldY + target.frameHeight);
                    boolean hasPit = !isSolidTile(nextTileX, nextTileY + 1);

                    target.turnAround(isSolidTile(nextTileX, nextTileY - 1), hasPit, nextTileX);
                }


                target.update();
                target.updateOnScreen();
            }


            // Enemy projectile: hit sound, move with the view, stop on solid tiles (probing its
            // front edge when it flies right), and hit the hero.
            if (target.hasVisibleEffect()) {
                if (target.hasHit) {
                    try {
                        playSound("fb");
                    } catch (Exception e) {

                    }
                }


                target.effect.moveBy(scrollX, scrollY);

                // 飞镖是否碰到地图
                target.effect.trigger(isSolidTile(target.effect.speed > 0 ?
                        target.effect.boxWidth + target.effect.rightEdge :
                        target.effect.boxWidth, target.effect.bottomEdge));

                // 暗器碰撞主角
                if (target.effect.collidesWithPlayer(hero)) {
                    onHazard(hero.takeHit(target.towardRight));
                    target.effect.hideIfMoving();
                }
            }
        }

        // Removed after the loop so the indices used above stay valid.
        if (removeIndex >= 0) {
            EntityManager.removeEntity(removeIndex);
        }
    }


    /**
     * Ground test for the feet at a candidate top y: riding a platform always counts; otherwise a
     * foot corner (x + 4 or x + 28) at top + 32 must land on a supporting tile through
     * collideTileUp, which also applies springs and crumbling floor.
     */
    private boolean standsOnGround(int topY) {
        if (guardKey2 != SplashCanvas.keyTable[2]) return false;
        // 站在移动平台上
        if (hero.platformSpeed != 0) {
            return true;
        }

        int px = hero.x + scrollX;
        int py = topY + 32 + this.scrollY;
        // || short-circuits: when the left corner supports, the right one is not probed or
        // changed.
        return collideTileUp(px + 4, py) || collideTileUp(px + 28, py);
    }


    /**
     * Applies tile effects for a foot point and returns true when it supports: solid tiles always,
     * 18 and 19 only while not moving up, every other code no. Every code from 1 to 30 is written
     * back, and only 18 and 19 change.
     */
    private boolean collideTileUp(int x, int y) {
        if (guardKey2 != SplashCanvas.keyTable[2]) return false;
        try {
            byte tile = stage.tiles[y / 32][x / 32];

            if (tile == 0) {
                return false;
            }
            if (tile >= 52) {
                return true;
            }
            if (tile >= 31) {
                return false;
            }


            int col = y / 32,
                    row = x / 32;

            byte id = tile;
            boolean jump = false;
            switch (tile) {

                // Spring: while falling and more than 25 px into its row, bounces up with speedY
                // −17 and a sound; it never supports by itself.
                case 1:
                    if (speedY > 0 && localOffsetY(hero.y + speedY) > 25) {
                        this.speedY = -17;
                        playSound("bg");
                    }
                    break;
                // Crumbling floor: each contact turns 18 into 19 and 19 into empty, so landing
                // from above it holds for two contacts and then gives way.
                case 18:
                    id = (byte) (tile + 1);
                    jump = speedY >= 0;
                    break;
                case 19:
                    id = 0;
                    jump = speedY >= 0;
                    break;
            }


            // Copies the change into the drawn tile map, converting to screen coordinates relative
            // to the tile map's origin.
            tileMap.setCell(((x - this.scrollX) - this.tileMap.x) / 32, ((y - this.scrollY) - this.tileMap.y) / 32, id);
            stage.tiles[col][row] = id;


            return jump;
        } catch (RuntimeException err) {
            err.printStackTrace();
            return false;
        }
    }

    /**
     * Moves each platform with the view, turns it at solid tiles, and lets the first one under the
     * hero set platformSpeed, which the ground test and horizontal step read next frame.
     */
    private void updatePlatforms() {
        if (guardKey2 != SplashCanvas.keyTable[2]) return;
        // Reset every frame, so stepping off a platform ends the carry at once.
        hero.platformSpeed = 0;

        for (int x = stage.objectCount - 1; x >= 0; x--) {
            Sprite sprite = stage.objects[x];
            sprite.moveTo(scrollX, scrollY);

            if (sprite.onScreen) {
                // Probe point ahead of the platform's side; with a frameWidth of 0 or less the
                // offset is frameWidth alone.
                int edgeOffset = sprite.frameWidth > 0 ? sprite.speed + sprite.frameWidth : sprite.frameWidth;

                sprite.flip(this.isSolidTile(sprite.rightEdge + edgeOffset, sprite.bottomEdge + sprite.halfHeight));
                if (this.hero.platformSpeed == 0) {
                    this.hero.platformSpeed = sprite.hitTest(this.hero.getCenterX(), this.hero.y, this.speedY);
                }

                sprite.checkVisible();
            }
        }


    }


    /**
     * Drops the current stage's map, tile map, layers and background so they can be collected.
     */
    private void releaseResources() {
        if (guardKey1 != SplashCanvas.keyTable[1]) return;
        layerStack = null;
        backgroundImage = null;
        stage = null;
        tileMap = null;
    }


    /**
     * Interprets takeHit results: −1 is death (death screen, one life lost, sound pending), 1 is a
     * hurt hit with sound and a flash on the hero; other values do nothing.
     */
    private void onHazard(int event) {
        if (guardKey5 != SplashCanvas.keyTable[5]) return;
        switch (event) {
            case -1:
                this.state = 5;
                hero.lives -= 1;
                hero.deathSoundPending = true;

                return;
            case 1:
                try {
                    playSound("ht");
                } catch (Exception ex) {
                }

                effectSprite.setPosition(hero.x, hero.y);
                this.effectSprite.visible = true;
                break;
        }

    }

    /**
     * True when the view should scroll by stepX instead of moving the hero: moving right, the
     * hero's center must be at or past 120 − stepX and scrollX must stay below maxScrollX.
     * Example: stepX 4, center 118, scrollX 500 and maxScrollX 1680 scroll; at scrollX 1677 the
     * hero walks instead.
     */
    private boolean canScrollX() {
        if (guardKey7 != SplashCanvas.keyTable[7]) return false;
        if (stepX > 0) {
            return hero.getCenterX() >= 120 - stepX
                    && scrollX < maxScrollX - stepX;
        } else if (stepX < 0) {
            // Moving left needs scrollX > |stepX|, so the view never goes below 0.
            return hero.getCenterX() <= 120 - stepX
                    && scrollX > -stepX;
        }

        // stepX 0 never scrolls.
        return false;
    }


    /**
     * Vertical version around screen y 160, keeping scrollY between 0 and maxScrollY.
     */
    private boolean canScrollY() {
        if (guardKey3 != SplashCanvas.keyTable[3]) return false;

        if (speedY > 0) {
            return scrollY < maxScrollY - speedY
                    && hero.getCenterY() >= 160 - speedY;
        } else if (speedY < 0) {
            return scrollY > -speedY
                    && hero.getCenterY() <= 160 - speedY;
        }
        return false;
    }

    /**
     * score modulo 1000 by repeated subtraction: 2345 gives 345, and a score under 1000 is
     * returned unchanged.
     */
    private int scoreTail() {
        if (guardKey5 != SplashCanvas.keyTable[5]) return 0;

        int remainder;
        for (remainder = this.score; remainder >= 1000; remainder -= 1000) {
        }

        return remainder;
    }


    /**
     * Starts the 12-frame popup for these points and banks them: coin pickups into coinBonus,
     * kills into killBonus; the stage-clear tally pays both into score.
     */
    private void startEffect(int points, boolean fromCoin, int x, int y) {
        if (guardKey6 != SplashCanvas.keyTable[6]) return;
        effectType = points;
        effectX = x;
        effectY = y;
        effectFrames = 12;

        if (fromCoin) {
            coinBonus += points;
        } else {
            killBonus += points;
        }
    }

    /**
     * True only on the first call after a new fire press, playing the select sound; menus use it
     * so a held fire key acts once.
     */
    private boolean consumeFireOnce() {
        if (guardKey4 != SplashCanvas.keyTable[4]) return false;
        if (!fireConsumed && fireKeyPressed) {
            fireConsumed = true;
            playSound("ph");
            return true;
        }
        return false;
    }

    /**
     * Soft-key actions not handled in renderState. Left: in the pause menu runs the selected
     * option, during play opens the pause menu on its first option. Right: resumes play from
     * pause, or goes back from a submenu to the main menu with the cursor on the item that opened
     * it.
     */
    private void handleSoftKey(boolean left, boolean right) {
        if (guardKey7 != SplashCanvas.keyTable[7]) return;
        if (!left && !right) {
            return;
        }
        // Clearing fire keeps a soft-key press from also counting as a held fire key.
        fireKeyPressed = false;
        if (left) {
            if (state == 7) {
                if (menuIndex == 0) {
                    this.state = 0;
                    return;
                } else if (menuIndex == 1) {

                    try {
                        if (config.sound == 1) {
                            this.soundOn = false;
                            this.config.saveProgress(config.level, config.lives, config.shurikens,
                                    config.health, config.score, config.unlockedTerrain, 0);
                        } else {
                            this.soundOn = true;
                            this.config.saveProgress(config.level, config.lives, config.shurikens,
                                    config.health, config.score, config.unlockedTerrain, 1);
                        }
                    } catch (Exception bs) {
                        bs.printStackTrace();
                    }
                    return;

                } else if (menuIndex == 2) {
                    // Marks fire as used and drops softLeftPressed so the main menu does not act
                    // on this same press.
                    this.state = 2;
                    this.logoImage = null;
                    this.softLeftPressed = false;
                    fireConsumed = true;
                    return;
                }
            } else if (this.state == 0) {
                // Pausing always starts on the first option, Resume.
                this.state = 7;
                this.menuIndex = 0;
            }
            return;
        }

        if (right) {
            if (this.state == 7) {
                this.state = 0;
                this.selectedIndex = 0;
            } else if (this.state == 11) {
                // Back restores the matching main-menu item: settings 2, about 5, help 4, ranking
                // 3, terrain select 1; text panels are dropped.
                this.selectedIndex = 2;
                this.state = 2;

            } else if (this.state == 12) {
                this.aboutPanel = null;

                this.selectedIndex = 5;
                this.state = 2;

            } else if (this.state == 13) {
                this.helpPanel = null;
                this.selectedIndex = 4;
                this.state = 2;
            } else if (this.state == 14) {
                this.rankingPanel = null;
                this.selectedIndex = 3;
                this.state = 2;
            } else if (this.state == 10) {
                this.selectedIndex = 1;
                this.state = 2;
            }
        }

    }


    /**
     * Turns "direction released while up is held" into a sideways jump: during the first 9 calls
     * after the release it sets key3 (after right) or key1 (after left), which updateGame treats
     * as jump plus sideways move. Releasing up clears everything. Example: release right with up
     * held: calls 1 to 9 set key3Pressed, and it stays set until up is released.
     */
    private void updateKeyHold() {
        if (guardKey7 != SplashCanvas.keyTable[7]) return;
        if (leftReleased || rightReleased) {
            holdFrames++;
        }
        // Nothing pending: no direction released since the last reset.
        if (holdFrames == 0) {
            return;
        }
        if (upPressed) {
            if (holdFrames < 10) {
                if (rightReleased) {
                    key3Pressed = true;
                } else if (leftReleased) {
                    key1Pressed = true;
                }
            }
        } else {
            // Up is not held: ends any steer and clears the release state.
            key3Pressed = false;
            key1Pressed = false;
            leftReleased = false;
            rightReleased = false;
            holdFrames = 0;
        }
    }

    /**
     * Clears every press flag after the canvas is hidden; the released flags are set true, so the
     * next updateKeyHold call, with up no longer held, clears them and holdFrames.
     */
    private void resetKeys() {
        if (guardKey3 != SplashCanvas.keyTable[3]) return;
        softLeftPressed = false;
        softLeftHandled = false;
        fireKeyPressed = false;
        fireConsumed = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        leftReleased = true;
        rightPressed = false;
        rightReleased = true;
        key1Pressed = false;
        key3Pressed = false;
        key7Pressed = false;

        fireKeyPressed = false;
        fireConsumed = false;
        rightPressed = false;
        upPressed = false;
        leftPressed = false;
        downPressed = false;
    }

    /**
     * Startup loading split into five steps, one per call from state 9, so the loading screen
     * repaints between them; initStep 5 ends it.
     */
    private void initLoad() {
        if (guardKey1 != SplashCanvas.keyTable[1]) return;
        switch (this.initStep) {
            case 0:
                //粒子效果
                waterCount = 30;
                // Particle arrays are made once here and reused on every stage load.
                this.dropX = new int[GameCanvas.waterCount];
                this.dropY = new int[GameCanvas.waterCount];

                snowCount = 15;

                this.flakeX = new int[GameCanvas.snowCount];
                this.flakeY = new int[GameCanvas.snowCount];
                random = new Random();
                this.initStep++;

                break;
            case 1:
                EntityManager.init();
                this.initStep++;
                break;
            case 2://通用图片
                bottomBar = ImageCache.loadImage("/res/br.png");
                numberImage = ImageCache.loadImage("/res/nb.png");
                kyImage = ImageCache.loadImage("/res/ky.png");
                pointImage = ImageCache.loadImage("/res/pt.png");
                bloodImage = ImageCache.loadImage("/res/blood.png");

                this.initStep++;
                break;
            // Settings and high scores are read from their stores here, and soundOn follows the
            // saved sound option.
            case 3:
                TextUtils.setScreenWidth(240);
                this.config = new Settings("cfg_hq32");
                this.config.restoreState();
                this.soundOn = this.config.sound == 1;
                this.historyStore = new HighScoreStore("his_hq32");
                this.historyStore.reset();

                this.initStep++;
                break;

            // Hit-flash sprite starts hidden; the shuriken uses 16x16 frames.
            case 4:
                this.effectSprite = new TiledSprite(ImageCache.loadImage("/res/ip.png"));
                effectSprite.visible = false;

                this.projectile = new Walker(ImageCache.loadImage("/res/sh.png"), 16, 16,
                        0);

                this.initStep++;
                break;
        }
    }

    /**
     * Stage loading in six steps, one per loading-screen frame: reset the hero and counters from
     * config, weather and background, layer stack and map, then three map actions. loadStep 0
     * marks completion, after which state 6 switches to nextState.
     */
    private void initStage() {
        if (guardKey1 != SplashCanvas.keyTable[1]) return;
        switch (loadStep) {
            case 1:
                // Drops the previous stage first so its images and map can be collected before the
                // new ones load.
                releaseResources();

                this.hero = new PlayerSprite(ImageCache.loadCachedImage("/res/hs.png"),
                        32, 32);
                this.scrollX = 0;

                this.scrollY = 0;

                this.speedX = 0;
                this.stepX = 0;
                this.speedY = 0;
                this.effectType = 0;
                this.effectX = 0;
                this.effectY = 0;
                this.effectFrames = 0;
                this.coinBonus = 0;
                this.killBonus = 0;
                this.stageCleared = false;
                this.fireConsumed = false;
                this.menuKeyHandled = false;

                // Hero values come from config, so Continue, a new game and a retry after death
                // all start from the last saved progress.
                hero.lives = this.config.lives;
                hero.shurikens = this.config.shurikens;
                hero.health = this.config.health;
                this.score = this.config.score;
                this.stageNo = (byte) this.config.level;
                this.stageType = Map.terrainTypeOf(this.stageNo);

                loadStep++;

                break;
            case 2:
                // Rain is only possible on terrain 2 and snow on terrain 3, each with even odds
                // per load.
                this.rainMode = this.stageType == 2 && Math.abs(this.random
                        .nextInt()) % 2 == 0;
                this.snowMode = this.stageType == 3 && Math
                        .abs(this.random.nextInt()) % 2 == 0;

                if (this.rainMode) {
                    for (int i = 0; i < this.dropX.length; i++) {
                        // Drops start 8 px apart (x 0 to 232) and flakes 16 px apart (x 0 to 224),
                        // at random heights within the screen.
                        this.dropX[i] = i * 8;
                        this.dropY[i] = Math.abs(this.random.nextInt()) % 320;
                    }
                }

                if (this.snowMode) {
                    for (int i = 0; i < this.flakeX.length; i++) {
                        this.flakeX[i] = i * 16;
                        this.flakeY[i] = Math.abs(this.random
                                .nextInt()) % 320;
                    }
                }

                hero.setFrame(0);
                // Every stage starts with the hero at screen position 32, 48 and no key.
                hero.setPosition(32, 48);
                hero.hasKey = false;

                this.projectile.visible = false;
                this.backgroundImage = ImageCache.loadImage("/res/bg" +
                        this.stageType + ".png");
                loadStep++;
                break;

            case 3:
                //地图初始化
                layerStack = new LayerStack();
                layerStack.setViewport(0, 0, 240, 320);
                // Layers are added in this order, and the tile map is added last in step 6.
                layerStack.addLayer(this.effectSprite);
                layerStack.addLayer(hero);
                layerStack.addLayer(this.projectile);

                this.stage = new Map(this.stageNo);
                loadStep++;
                break;

            // The entity count is reset before the map's action 0 runs.
            case 4:
                EntityManager.count = 0;
                loadStep++;
                this.stage.handleAction(0);
                break;

            case 5:
                this.stage.handleAction(1);
                // tileMap is only taken from the stage after action 1.
                this.tileMap = this.stage.tileMap;
                loadStep++;

                break;

            case 6:
                this.stage.handleAction(2);
                // Scroll limits come from the map size in tiles. Example: a map 60 × 20 tiles
                // gives maxScrollX 1920 − 240 = 1680 and maxScrollY 640 − 320 = 320.
                this.maxScrollX = this.stage.width * 32 - 240;
                this.maxScrollY = this.stage.height * 32 - 320;
                this.layerStack.addLayer(this.tileMap);

                this.loadStep = 0;
                break;

        }
    }

    /**
     * Plays /res/map/<name>.wav when sound is on, first stopping and closing any current player;
     * failures are printed and ignored.
     */
    private void playSound(String name) {
        if (guardKey4 != SplashCanvas.keyTable[4]) return;
        if (!this.soundOn) {
            return;
        }

        if (this.player != null) {
            try {
                this.player.stop();
                this.player.close();
                this.player = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/res/map/" + name + "." + "wav"), "audio/x-wav");
            this.player.realize();
            this.player.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared backdrop for menus and result screens, drawn from the image cache at the top left.
     */
    private static void drawTitleBg(Graphics g) {
        if (guardKey5 != SplashCanvas.keyTable[5]) return;
        g.drawImage(ImageCache.loadCachedImage("/res/fd.png"), 0, 0, 20);
    }
}
