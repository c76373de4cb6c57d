/*
 * Runs the player's animation state machine over a tiled sprite sheet. Each tick the caller picks
 * updateOnGround or updateInAir with its intended dx and dy. The chosen method advances step,
 * state and the shown frame, and returns the horizontal move to apply. takeHit queues a knockback
 * that the next update uses up, attackHits says whether the current attack frame lands at a given
 * distance, and playDeath runs the dying sequence. The caller writes the input flags (crouching,
 * attacking, throwing, onLadder) and these methods read them; frames come in right/left pairs
 * chosen by facingRight. Every method first compares a key with SplashCanvas.keyTable and, if they
 * differ, returns 0 or false without changing anything.
 */
import javax.microedition.lcdui.Image;

public final class PlayerSprite extends TiledSprite {
    /**
     * Animation state code as the methods below set it: 1 standing or walking, 2 while dy is
     * negative, 3 for dy of 0 or 1 in the air, 4 falling, 5 ground attack, 6 air attack, 7 throw,
     * 8 knocked back, 9 dying, 10 crouching, 11 climbing.
     */
    private byte state;
    public boolean facingRight;
    public boolean crouching;
    public boolean onGround;
    public boolean attacking;
    public boolean throwing;
    public boolean deathSoundPending;
    /**
     * updateInAir reads this flag and then clears it, so the caller must set it again on every
     * tick to keep climbing.
     */
    public boolean onLadder;
    public boolean active;
    public boolean hasKey;
    /**
     * False while a knockback plays out; takeHit ignores hits then, which gives a short spell of
     * invulnerability.
     */
    public boolean canAct;
    public boolean jumpPressed;
    public int lives;
    public int health;
    public int shurikens;
    /**
     * Strict upper bound on the distance at which attackHits reports a hit.
     */
    private int attackReach;
    /**
     * Frame offset within the current strip; most states keep it in 0..3 and add it to a base
     * frame such as 24 or 48.
     */
    public int step = 0;
    /**
     * Direction of the ladder ping-pong, +1 or -1. Nothing resets it, so a new climb carries on in
     * the last direction.
     */
    public int stepDelta = 1;
    public int speed;
    /**
     * How much step grows per attack tick; it is set to 0 for one tick to hold the striking frame.
     */
    private int attackStep;
    /**
     * Flips on animated ticks, so the walk, death and ladder strips advance only every second
     * call.
     */
    private boolean toggle = false;
    /**
     * Pending push from takeHit: -1 pushes left, +1 pushes right, 0 means none is queued.
     */
    private int knockback;
    public int kills;
    public int platformSpeed;
    // Integrity keys compared against SplashCanvas.keyTable before each method does its work
    public static int checksumKey14 = 21479;
    public static int checksumKey15 = 37942;
    public static int checksumKey16 = 16341;
    public static int checksumKey17 = 50494;

    /**
     * Only the flags and the attack reach get values here. lives, health and shurikens stay at
     * Java's default 0 until the caller sets them, and takeHit returns -1 while health is 0.
     */
    public PlayerSprite(final Image image, final int x, final int y) {
        super(image, x, y);
        this.active = true;
        this.onLadder = false;
        this.facingRight = true;
        this.onGround = false;
        this.kills = 0;
        this.state = 1;
        this.speed = 4;
        this.attackReach = 35;
        this.crouching = false;
        this.hasKey = false;
        this.attacking = false;
        this.throwing = false;
        this.canAct = true;
        this.knockback = 0;
        this.deathSoundPending = false;
        this.visible = true;
        this.setFrame(0);
    }

    /**
     * Call once per tick. The first call enters state 9 and restarts step. Steps 0..3 show frames
     * 48..51 (right) or 52..55 (left), each held for two calls because step grows only when toggle
     * is set. After that step grows on every call and the last frame stays. Returns true once step
     * passes 30, about 35 calls after the start.
     */
    public final boolean playDeath() {
        if (PlayerSprite.checksumKey15 != SplashCanvas.keyTable[15]) {
            return false;
        }
        if (this.state != 9) {
            this.state = 9;
            if (this.facingRight) {
                this.setFrame(48);
            } else {
                this.setFrame(52);
            }
            this.step = 0;
        }
        if (this.step <= 3) {
            if (this.facingRight) {
                this.setFrame(this.step + 48);
            } else {
                this.setFrame(this.step + 52);
            }
            if (this.toggle) {
                ++this.step;
            }
            this.toggle = !this.toggle;
        } else {
            ++this.step;
        }
        // Finished once the animation has run for more than 30 steps
        if (this.step > 30) {
            return true;
        }
        return false;
    }

    /**
     * Centre worked out from the inherited top-left position and size.
     */
    public final int getCenterX() {
        if (PlayerSprite.checksumKey17 != SplashCanvas.keyTable[17]) {
            return 0;
        }
        return this.x + this.width / 2;
    }

    public final int getCenterY() {
        if (PlayerSprite.checksumKey16 != SplashCanvas.keyTable[16]) {
            return 0;
        }
        return this.y + this.height / 2;
    }

    /**
     * Returns -1 when health is already 0 or below, 1 when the hit lands and 0 while canAct is
     * false. A landed hit costs 5 health, so 20 health survives three hits and the fourth brings
     * it to 0. The push is queued in knockback, and the next updateOnGround or updateInAir call
     * applies it and clears canAct.
     */
    public final int takeHit(boolean toRight) {
        if (PlayerSprite.checksumKey17 != SplashCanvas.keyTable[17]) {
            return 0;
        }
        if (this.health <= 0) {
            return -1;
        }
        if (this.canAct) {
            this.knockback = (toRight ? 1 : -1);
            this.health -= 5;
            return 1;
        }
        return 0;
    }

    /**
     * A hit counts only during an attack, only within attackReach (distance 34 hits, 35 misses)
     * and only on the striking frame: 26 or 30 on the ground, 34 or 38 in the air. The update
     * methods hold that frame for two ticks, so a target in reach gets two chances per swing.
     */
    public final boolean attackHits(final int distance) {
        if (PlayerSprite.checksumKey14 != SplashCanvas.keyTable[14]) {
            return false;
        }
        if (this.state != 5) {
            if (this.state != 6) {
                return false;
            }
        }
        if (this.state == 5) {
            if (distance < this.attackReach && (this.getFrame() == 26 || this.getFrame() == 30)) {
                return true;
            }
            return false;
        } else if (this.state == 6 && distance < this.attackReach && (this.getFrame() == 34 || this.getFrame() == 38)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ground tick that returns the horizontal move. Branches are checked in this order: any dy
     * switches to state 2, then a queued or running knockback, crouching, throwing, attacking and
     * finally walking. Throw and crouch return 0, and starting an attack returns a fixed lunge of
     * 4 or -4 in the facing direction.
     */
    public final int updateOnGround(int dx, final int dy) {
        if (PlayerSprite.checksumKey14 != SplashCanvas.keyTable[14]) {
            return 0;
        }
        // Kept so that the walking branch returns exactly what the caller asked for.
        final int requestedDx = dx;
        // Reset on every tick; only the knockback branch clears it again.
        this.canAct = true;
        if (dy == 0) {
            if (this.knockback != 0 || this.state == 8) {
                this.canAct = false;
                if (this.knockback != 0) {
                    // Sets step to 0 and, since 0 | x is x, makes dx -4 or +4: knockback -1 gives
                    // -4 and +1 gives +4.
                    dx = ((this.step = 0) | ((this.knockback == -1) ? -4 : 4));
                    this.state = 8;
                    if (this.facingRight) {
                        this.setFrame(this.step + 48);
                    } else {
                        this.setFrame(this.step + 52);
                    }
                    this.knockback = 0;
                    return dx;
                }
                // The second knockback tick shows the next hurt frame and passes the caller's dx
                // through.
                if (this.step < 1) {
                    ++this.step;
                    if (this.facingRight) {
                        this.setFrame(this.step + 48);
                    } else {
                        this.setFrame(this.step + 52);
                    }
                } else {
                    // The hurt pose lasts until the caller passes dx 0; only then does the player
                    // go back to standing.
                    if (dx != 0) {
                        return dx;
                    }
                    this.state = 1;
                    this.step = 0;
                    if (this.facingRight) {
                        this.setFrame(0);
                    } else {
                        this.setFrame(4);
                    }
                }
                return dx;
            } else if (this.crouching || this.state == 10) {
                dx = 0;
                // Already crouching: one tick of the crouch-down frame (56/58), then the held
                // crouch frame (57/59).
                if (this.crouching && this.state == 10) {
                    if (this.step++ < 1) {
                        if (this.facingRight) {
                            this.setFrame(56);
                        } else {
                            this.setFrame(58);
                        }
                    } else if (this.facingRight) {
                        this.setFrame(57);
                    } else {
                        this.setFrame(59);
                    }
                    return dx;
                }
                // Starting a crouch only sets state 10; the frame changes on the next tick.
                if (this.crouching) {
                    this.state = 10;
                    this.step = 0;
                    return dx;
                }
                // State 10 while not crouching means the player has stood up.
                this.state = 1;
                this.step = 0;
                if (this.facingRight) {
                    this.setFrame(0);
                } else {
                    this.setFrame(4);
                }
                return dx;
            } else {
                if (!this.throwing && this.state != 7) {
                    if (!this.attacking && this.state != 5) {
                        if (this.state != 1) {
                            this.step = 0;
                            this.state = 1;
                        }
                        // Speeds above 4 in either direction use the run strips (8..11 right,
                        // 12..15 left), and speeds 1 to 4 use the walk strips (0..3, 4..7). For
                        // example, dx -6 with step 2 shows frame 14 and turns the player left.
                        if (dx < -4) {
                            this.setFrame(this.step + 12);
                            this.facingRight = false;
                        } else if (dx >= -4 && dx < 0) {
                            this.setFrame(this.step + 4);
                            this.facingRight = false;
                        } else if (dx == 0) {
                            if (this.facingRight) {
                                this.setFrame(0);
                            } else {
                                this.setFrame(4);
                            }
                        } else if (dx > 0 && dx <= 4) {
                            this.setFrame(this.step + 0);
                            this.facingRight = true;
                        } else if (dx > 4) {
                            this.setFrame(this.step + 8);
                            this.facingRight = true;
                        }
                        // Advance the walk cycle every second update
                        if (this.toggle) {
                            ++this.step;
                        }
                        this.toggle = !this.toggle;
                        if (this.step > 3) {
                            this.step = 0;
                        }
                        return requestedDx;
                    }
                    // A new attack restarts the strike from frame 24 or 28. attackStep 1 with
                    // toggle set lets the next ticks step up to the striking frame.
                    if (this.attacking) {
                        this.attackStep = 1;
                        this.toggle = true;
                        this.step = 0;
                        this.state = 5;
                        if (this.facingRight) {
                            this.setFrame(this.step + 24);
                            return 4;
                        }
                        this.setFrame(this.step + 28);
                        return -4;
                    } else if (this.step < 3) {
                        if (this.toggle) {
                            if (this.getFrame() == 30 || this.getFrame() == 26) {
                                this.attackStep = 0;
                                this.toggle = false;
                            }
                        } else {
                            this.attackStep = 1;
                        }
                        this.step += this.attackStep;
                        if (this.facingRight) {
                            this.setFrame(this.step + 24);
                        } else {
                            this.setFrame(this.step + 28);
                        }
                    } else {
                        this.state = 1;
                        this.step = 0;
                        if (this.facingRight) {
                            this.setFrame(0);
                        } else {
                            this.setFrame(4);
                        }
                    }
                } else {
                    dx = 0;
                    // Throwing is checked before attacking, so it wins. Every tick on which the
                    // flag is set restarts the throw at frame 40 or 44; otherwise frames 41..43
                    // (or 45..47) play one per tick.
                    if (this.throwing) {
                        this.step = 0;
                        this.state = 7;
                        if (this.facingRight) {
                            this.setFrame(40);
                        } else {
                            this.setFrame(44);
                        }
                    } else if (this.step < 3) {
                        ++this.step;
                        if (this.facingRight) {
                            this.setFrame(this.step + 40);
                        } else {
                            this.setFrame(this.step + 44);
                        }
                    } else {
                        this.state = 1;
                        this.step = 0;
                        if (this.facingRight) {
                            this.setFrame(0);
                        } else {
                            this.setFrame(4);
                        }
                    }
                }
            }
        } else {
            // Any vertical motion on the ground switches to state 2 with the rising frame and
            // returns dx unchanged.
            this.state = 2;
            if (this.facingRight) {
                this.setFrame(16);
            } else {
                this.setFrame(20);
            }
        }
        return dx;
    }

    /**
     * Tick for the air and the ladder, returning the horizontal move just as updateOnGround does.
     * Knockback here pushes 6 instead of 4. The air attack starts when either attacking or
     * throwing is set. A ladder takes over when onLadder is set; otherwise dy picks the pose.
     */
    public final int updateInAir(int dx, final int dy) {
        if (PlayerSprite.checksumKey16 != SplashCanvas.keyTable[16]) {
            return 0;
        }
        this.canAct = true;
        if (this.knockback != 0 || this.state == 8) {
            this.canAct = false;
            if (this.knockback != 0) {
                dx = ((this.step = 0) | ((this.knockback == -1) ? -6 : 6));
                this.state = 8;
                if (this.facingRight) {
                    this.setFrame(this.step + 48);
                } else {
                    this.setFrame(this.step + 52);
                }
                this.knockback = 0;
                return dx;
            }
            // After the push the sprite keeps the hurt frame until dx is 0, then goes back to
            // state 2 with frame 18/22.
            if (this.step < 1) {
                ++this.step;
                if (this.facingRight) {
                    this.setFrame(this.step + 48);
                } else {
                    this.setFrame(this.step + 52);
                }
            } else {
                if (dx != 0) {
                    return dx;
                }
                this.state = 2;
                this.step = 0;
                if (this.facingRight) {
                    this.setFrame(18);
                } else {
                    this.setFrame(22);
                }
            }
            return dx;
        } else if (!this.onLadder && (this.throwing || this.attacking || this.state == 6)) {
            if (dx > 0) {
                this.facingRight = true;
            } else if (dx < 0) {
                this.facingRight = false;
            }
            if (this.throwing || this.attacking) {
                this.attackStep = 1;
                this.toggle = true;
                this.step = 0;
                this.state = 6;
                if (this.facingRight) {
                    this.setFrame(32);
                } else {
                    this.setFrame(36);
                }
            } else if (this.step < 3) {
                if (this.toggle) {
                    if (this.getFrame() == 38 || this.getFrame() == 34) {
                        this.attackStep = 0;
                        this.toggle = false;
                    }
                } else {
                    this.attackStep = 1;
                }
                this.step += this.attackStep;
                if (this.facingRight) {
                    this.setFrame(this.step + 32);
                } else {
                    this.setFrame(this.step + 36);
                }
            } else {
                // Ends in state 1 but with frame 18/22, because the player is still in the air.
                this.state = 1;
                this.step = 0;
                if (this.facingRight) {
                    this.setFrame(18);
                } else {
                    this.setFrame(22);
                }
            }
        } else if (this.onLadder) {
            // Cleared here, so climbing stops on the first tick on which the caller does not set
            // it.
            this.onLadder = false;
            if (this.state != 11) {
                this.step = 0;
                this.state = 11;
                this.setFrame(60);
            } else {
                // A dy of -1 freezes the ladder animation on its current frame.
                if (dy == -1) {
                    return dx;
                }
                // Ping-pong through frames 60..63
                if (this.toggle) {
                    this.step += this.stepDelta;
                }
                this.toggle = !this.toggle;
                // Trace: step rises 0, 1, 2, 3; the overshoot to 4 is clamped to 3 and the
                // direction reverses. On the way down the overshoot to -1 jumps to 1 and the
                // direction turns upward again.
                if (this.stepDelta < 0) {
                    if (this.step < 0) {
                        this.step = 1;
                        this.stepDelta = 1;
                    }
                } else if (this.step > 3) {
                    this.step = 3;
                    this.stepDelta = -1;
                }
                this.setFrame(this.step + 60);
            }
        } else {
            if (dx > 0) {
                this.facingRight = true;
            } else if (dx < 0) {
                this.facingRight = false;
            }
            // With onGround set and dy exactly -11, only the frame changes to 18/22; state is left
            // as it was.
            if (this.onGround && dy == -11) {
                if (this.facingRight) {
                    this.setFrame(18);
                } else {
                    this.setFrame(22);
                }
            } else if (dy < 0) {
                this.state = 2;
                if (this.facingRight) {
                    this.setFrame(16);
                } else {
                    this.setFrame(20);
                }
            } else if (dy > 1) {
                this.state = 4;
                if (this.facingRight) {
                    this.setFrame(18);
                } else {
                    this.setFrame(22);
                }
            } else {
                this.state = 3;
                if (this.facingRight) {
                    this.setFrame(17);
                } else {
                    this.setFrame(21);
                }
            }
        }
        return dx;
    }

    /**
     * False while state is 5 or 6, i.e. while either attack is still playing.
     */
    public final boolean canStartAttack() {
        if (PlayerSprite.checksumKey15 != SplashCanvas.keyTable[15]) {
            return false;
        }
        if (this.state == 5 || this.state == 6) {
            return false;
        }
        return true;
    }

    /**
     * True only in state 11, which updateInAir enters while onLadder is set.
     */
    public final boolean isClimbing() {
        if (PlayerSprite.checksumKey17 != SplashCanvas.keyTable[17]) {
            return false;
        }
        if (this.state == 11) {
            return true;
        }
        return false;
    }
}
