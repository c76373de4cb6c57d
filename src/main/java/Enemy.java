/*
 * Drives one enemy sprite through walking, patrolling, attacking and being hurt, with its
 * behaviour code chosen by setState. Each frame the caller keeps it aligned with the scrolling
 * view (setPosition once, then followTarget) and measures the player with updateFacing. It then
 * asks inRange, canEngage and triggerAttack, which set the patrol and attack flags, and calls
 * update, which plays exactly one animation routine. The routines share the timer, frameIndex and
 * repeatLeft counters, so switching routines carries those counts over. Each method first compares
 * one of validKey8 to validKey13 with the matching SplashCanvas.keyTable entry and returns early
 * or returns false/0 on a mismatch.
 */
import javax.microedition.lcdui.Image;

/**
 * 敌人类
 */
public final class Enemy extends TiledSprite {    
    /** 主角是否在敌人右侧 */
    public boolean towardRight;
    /**
     * Checked before patrolling and attacking in update; playHurt clears it once hitsLeft counts
     * down to zero.
     */
    public boolean hurt;
    /**
     * Set by canEngage when the player is within maxRange and the enemy is not hurt; cleared by
     * applyDamage and when stepPatrol reaches the end of the patrol frames.
     */
    public boolean patrolling;
    /**
     * Set by triggerAttack and by states 125/126; stepAttack clears it on every call in states
     * 120, 121 and 127, so those attacks continue only while triggerAttack keeps setting it.
     */
    public boolean attacking;
        
    /**
     * Behaviour code from setState; 122, 125 and 126 are also tested directly by update, inRange
     * and canEngage.
     */
    private int state;
    public int frameWidth, frameHeight;
    /** Sprite的一半宽度 */
    private int halfWidth;
    /** Sprite的一半高度 */
    private int halfHeight;
    /**
     * True when updateFacing finds the player behind the enemy; it blocks canEngage's range check
     * and triggerAttack.
     */
    private boolean turning;
    /**
     * Set by states 122, 125 and 126; applyDamage then rejects every hit, and triggerAttack drops
     * its 64-pixel minimum distance.
     */
    private boolean locked;
        
    /**
     * Set by states 120, 121, 125, 126 and 127; triggerAttack and hasVisibleEffect do nothing
     * without it, and hasVisibleEffect reads effect only when it is set.
     */
    private boolean actionEnabled;

    private boolean strictTurn;   // 只根据地面判断转向
    public int distance;          // 与主角的X方向距离
    private int frameIndex;       // 当前帧指针
    private int stepSpeed;        // 帧之间的等待时间
    private int repeatCount;      // 当前帧显示的重复次数
    private int frameDelay;       // 动作开始前的等待时间
    private int frameStep;        // 攻击动画每帧的重复次数
    private int maxRange;         // 开始巡逻攻击的距离
    private int triggerRange;     // 触发攻击的距离

   private int rightHurtStart;     // 右受击起始帧
   private int leftHurtStart;      // 左受击起始帧
   private int hurtLength;         // 受击帧数
   private int rightPatrolStart;   // 右巡逻起始帧
   private int leftPatrolStart;    // 左巡逻起始帧
   private int patrolLength;       // 巡逻帧数
   private int rightWalkStart;     // 右移动起始帧
   private int leftWalkStart;      // 左移动起始帧
   private int walkLength;         // 移动帧数
   private int leftAttackStart;    // 左攻击起始帧
   private int attackLength;       // 攻击帧数
   private int rightAttackStart;   // 右攻击起始帧
   private int leftReleaseFrame;   // 左发射帧
   private int rightReleaseFrame;  // 右发射帧
   private int leftTriggerFrame;   // 左攻击判定帧
   private int rightTriggerFrame;  // 右攻击判定帧
        
    /**
     * Starts at 4 and is reset to 4 by playHurt, so stepBack pushes 4 pixels at the start of a
     * hurt sequence and less as it counts down.
     */
    public int hitsLeft;        // 剩余受击帧数，也是后退距离
    public int health;          // 体力
    public int points;          // 击杀得分

    public boolean onScreen;    // 是否在画面（含边缘）内
    public boolean hasHit;
    public boolean facingRight;
    /**
     * Stored by turnAround when it reverses direction; updateFacing compares worldX and the
     * player's extent against it to decide whether to actually turn.
     */
    private int limitX;         // 转向位置
    /**
     * Shared by stepPatrol, stepAttack and advanceCycle; action states preset it to frameDelay so
     * the first wait is short.
     */
    private int timer;          // 计时
    private int repeatLeft;     // 剩余重复次数
    /**
     * Signed: the sign is the walking direction, and reverse and turnAround negate it together
     * with facingRight.
     */
    private int speed;          // 移动速度

    public Walker effect;       // 攻击效果
    public int worldX, worldY;  // 在地图上的位置
    /**
     * The view origin last applied; followTarget moves the sprite by the change from it.
     */
    private int prevX, prevY;   // 上次的视图坐标
    
    /** 防篡改 Key 常量 */
    public static int validKey8 = 21479; 
    public static int validKey9 = 8688;  
    public static int validKey10 = 34785; 
    public static int validKey11 = 61429; 
    public static int validKey12 = 29561; 
    public static int validKey13 = 32640; 
    
    /** 构造方法 */
    public Enemy(Image image, int w, int h, int speed, int maxRange, int triggerRange, int health, int points) {
        // frameWidth and frameHeight copy the width and height that the superclass holds after
        // this call.
        super(image, w, h);
        // Stays hidden until updateOnScreen finds it inside the screen rectangle.
        visible = false;
        frameWidth = width;
        frameHeight = height;
        // Shift by one halves the size, e.g. a frame width of 48 gives 24.
        halfWidth = frameWidth >> 1;
        halfHeight = frameHeight >> 1;
                
        limitX = 0;
        effect = null;            
        this.speed = speed;
        facingRight = true;  
        this.health = health;
        this.points = points;
        distance = 0;      
        onScreen = false;
        hurt = false;
        hasHit = false;
        hitsLeft = 4;
        this.maxRange = maxRange;
        this.triggerRange = triggerRange;
        frameIndex = 0;
        repeatLeft = 0;      
        timer = 0;
        repeatCount = 0;    
        frameStep = 0;        
        attacking = false;
        turning = false;
    }

    /**
     * 是否可以普通移动（有速度且不在巡逻、攻击中）
     */      
    public final boolean canWalk() {
        // 键检查
        if (Enemy.validKey10 != SplashCanvas.keyTable[10]) return false;

        // A speed of zero marks an enemy that never walks, which stepWalk also honours.
        if(speed == 0) {        
            return false;
        }
        if(patrolling) {
            return false;
        }
        if(attacking) {
            return false; 
        }
        return true;
    }
     
    /** 中心坐标X */
    public final int getCenterX() {
            // 键检查
            if (Enemy.validKey10 != SplashCanvas.keyTable[10]) return 0;
        // Used by updateFacing as the point the player's distance is measured from.
        return ( x + halfWidth);
    }    
   
     /** 中心坐标Y */    
    public final int getCenterY() {
            // 键检查
            if (Enemy.validKey12 != SplashCanvas.keyTable[12]) return 0;
        return (y + halfHeight);
    }   
       
    // 造成伤害
    public final boolean applyDamage(boolean fromRight, int damage) {
        // 键检查
        if (Enemy.validKey13 != SplashCanvas.keyTable[13]) return false;
        
        // Locked states take no damage at all.
        if (locked) {
            return false;
        }
        // The hit is accepted only when fromRight differs from towardRight, that is, from the side
        // opposite to where updateFacing last saw the player.
        if(fromRight) {
            if( towardRight ) {
               return false;
            }
        } else {
            if( !towardRight ) {
               return false;
            } 
        }
        // While hurt the hit still reports true but health is not reduced again.
        if(!hurt) {
            patrolling = false;
            health -= damage;
        }        
        return true;
    }
    
    /** 
     * 攻击效果是否可见
     */
    public final boolean hasVisibleEffect() {
        // 键检查
        if (Enemy.validKey9 != SplashCanvas.keyTable[9]) return false;
        // When actions are disabled the effect is not read.
        if(!actionEnabled) {
            return false;
        }
        return effect.visible;
    }
    
    /**
     * 设置动画帧参数
     * @param i1 右移动起始帧
     * @param i2 左移动起始帧
     * @param i3 移动帧数
     * @param i4 右巡逻起始帧
     * @param i5 左巡逻起始帧
     * @param i6 巡逻帧数
     * @param i7 右攻击起始帧
     * @param i8 左攻击起始帧
     * @param i9 攻击帧数
     * @param i10 右受击起始帧
     * @param i11 左受击起始帧
     * @param i12 受击帧数
     * @param i13 右攻击判定帧
     * @param i14 左攻击判定帧
     * @param i15 右发射帧
     * @param i16 左发射帧
     */
    public final void setFrameParams(int i1, int i2, int i3, int i4, int i5,
            int i6, int i7, int i8, int i9, int i10, int i11, int i12, int i13, int i14, int i15, int i16) {            
        // 键检查
        if (Enemy.validKey11 != SplashCanvas.keyTable[11]) return;
        // These are absolute frame indices in the tiled image, and the lengths count frames from
        // each start.
        rightWalkStart = i1;
        leftWalkStart = i2;
        walkLength = i3;
        rightPatrolStart = i4;
        leftPatrolStart = i5;
        patrolLength = i6;        
        rightAttackStart = i7;
        leftAttackStart = i8;
        attackLength = i9;
        rightHurtStart = i10;
        leftHurtStart = i11;
        hurtLength = i12;
        rightTriggerFrame = i13;
        leftTriggerFrame = i14;
        rightReleaseFrame = i15;
        leftReleaseFrame = i16;
        // 显示初始帧
        setFrame(rightWalkStart);
    }        
    
    /** 创建攻击效果 */
    public final void setEffect(Image image, int w, int h, int speed) {
        // 键检查
        if (Enemy.validKey12 != SplashCanvas.keyTable[12]) return;
        // LayerStack paints from the last index down to 0, so index 3 draws over layers at higher
        // indices and under those at 0 to 2.
        effect = new Walker(image, w, h, speed);
        GameCanvas.layerStack.addLayerAt(effect, 3);
    }
             
    /** 是否与主角同高？ */
    public final boolean inRange(int playerY, int playerHeight) {
        // 键检查
        if (Enemy.validKey8 != SplashCanvas.keyTable[8]) return false;
        // The fixed-direction states 125 and 126 force towardRight to their side and never report
        // the player as in range.
        if( state == 126) {
            towardRight = false;
            return false;
        } else if ( state == 125) {
            towardRight = true;
            return false;
        }
        // Open overlap of the vertical spans; for example, playerY 100, height 40, y 130 and
        // frameHeight 32 gives 140 > 130 and 100 < 162, so true.
        if( (playerY + playerHeight > y) 
         && (playerY < y + frameHeight) ) { 
            return true;
        }
        return false;
    }    
  
    /** 
     * 能否攻击主角？
     */
    public final boolean canEngage(boolean ctr) { 
        // 键检查
        if (Enemy.validKey10 != SplashCanvas.keyTable[10]) return false;
        // Fixed-direction states never engage in melee.
        if( state == 126 || state == 125) {
            return false;
        }
        // At a distance under 2 an unlocked enemy simply passes the caller's flag back.
        if(distance < 2 && !locked) {
            return ctr;
        }  
        if(turning) {
            return false;
        }
        
        // Within maxRange the enemy starts patrolling but reports a hit only while the trigger
        // frame is displayed.
        if(distance < maxRange) {
            if(!hurt) {
                patrolling = true;
            }
            // 攻击判定
            if(getFrame() == rightTriggerFrame || getFrame() == leftTriggerFrame) {
                return true;
            }
        }
        return false;
    }

    /** 转身 */
    private void reverse() {
        // 键检查
        if (Enemy.validKey13 != SplashCanvas.keyTable[13]) return;
        speed = -speed;
        facingRight = !facingRight;
    }
    
    /** 设置状态及对应的动画参数 */
    public final void setState(int state) {
        // 键检查
        if (Enemy.validKey9 != SplashCanvas.keyTable[9]) return;
        // The flags are cleared first so only the chosen case sets them, while stepSpeed,
        // repeatCount, frameDelay and frameStep keep their previous values in cases that do not
        // assign them. Unknown codes only clear the flags.
        actionEnabled = false;
        strictTurn = false;
        locked = false;
        
        this.state = state;
        switch(state) {
	case 120:
            stepSpeed = 1;
            repeatCount = 2;
            frameDelay = 15;
            frameStep = 1;
            // Since the delay tests use timer > frameDelay, starting at frameDelay makes the first
            // action fire on the second call.
            timer = frameDelay;
            actionEnabled = true;
            strictTurn = true;
        break;	
            case 121:
                stepSpeed = 1;   // 帧速度
                repeatCount = 2; // 反复
                frameDelay = 20;  // 等待时间
                frameStep = 2;
                timer = frameDelay;
                actionEnabled = true;
            break;          
            case 122:
                stepSpeed = 5;
                repeatCount = 1;
                locked = true;
            break;
            case 123:
                stepSpeed = 4;
                repeatCount = 3;
            break;
            case 124:
                stepSpeed = 8;
                repeatCount = 4;
            break;            
            case 125:
                facingRight = true;
                frameDelay = 30;
                frameStep = 0;
                timer = frameDelay;
                actionEnabled = true;
                locked = true;
                attacking = true;
            break;
            case 126:
                facingRight = false;
                frameDelay = 30;
                frameStep = 0;
                timer = frameDelay;
                actionEnabled = true;
                locked = true;
                attacking = true;                                          
            break;            
	case 127:
            stepSpeed = 1;
            repeatCount = 2;
            frameDelay = 15;
            frameStep = 2;
            timer = frameDelay;
            actionEnabled = true;
        break;
        default: {
	} // default
        } // switch
    } // public final void setState

    /** 
     * 设置敌人位置 <br>
     * y 以 32 为基准按高度向上调整；origX, origY 为当前视图在地图上的坐标
     */
    public final void setPosition(int x, int y, int origX, int origY) {
        // 键检查
        if (Enemy.validKey11 != SplashCanvas.keyTable[11]) return;
        // Moves the sprite up by its height beyond 32 so its bottom lines up with a 32-pixel cell:
        // a frame height of 48 places it 16 pixels higher.
        setPosition(x, y - (frameHeight - 32));  

        prevX = origX;
        prevY = origY;

        // Map position is the view origin plus the screen position.
        worldX = prevX + this.x;
        worldY = prevY + this.y;
     }

    /** 在画面外则隐藏 */
    public final void updateOnScreen() {
        // 键检查
        if (Enemy.validKey8 != SplashCanvas.keyTable[8]) return;
        // Strict bounds: with frameWidth 32, x = -31 is visible and x = -32 is not.
        visible = (x < 240 && x > -frameWidth && y < 320 && y > -frameHeight);
    }
    
    /**
     * 随视图移动
     * @param origX 视图X坐标
     * @param origY 视图Y坐标
     */
    public final void followTarget(int origX, int origY) {
        // 键检查
        if (Enemy.validKey12 != SplashCanvas.keyTable[12]) return;
        // The sprite moves opposite to the view's motion; a view moving from 100 to 104 moves it
        // by -4, keeping its map position fixed.
        move((prevX - origX), (prevY - origY)); // 与上一帧视图的距离
        prevX = origX;
        prevY = origY;

        // 更新地图坐标
        worldX = prevX + x;
        worldY = prevY + y;

        // Updates onScreen, a region 32 pixels wider on every side, without touching visible.
        updateVisibility();
     }
    
    /** 主角进入范围时开始攻击 */
    public final void triggerAttack() {
        // 键检查
        if (Enemy.validKey10 != SplashCanvas.keyTable[10]) return;
        
        if(!actionEnabled) {
            return;
        }
        if (turning) {
            return;
	}
        // Unlocked enemies attack only for 64 <= distance < triggerRange, while locked ones attack
        // at any distance under triggerRange.
        if(!locked) {
            if(distance < 64) return;
        }

        // 主角在攻击范围内
        if (distance < triggerRange) {
            attacking = true;
        }
    }    
    /** 每帧更新动画 */
    public final void update() {  
        // 键检查
        if (Enemy.validKey8 != SplashCanvas.keyTable[8]) return;
        // Only one routine runs per frame, in the priority state 122, hurt, patrolling, attacking,
        // walking.
        if(state == 122) {
            advanceCycle(rightWalkStart);
        } else if (hurt) {
            playHurt(
                    (facingRight ? rightHurtStart : leftHurtStart), hurtLength);
        } else if(patrolling) {
            stepPatrol(
                    (facingRight ? rightPatrolStart : leftPatrolStart), patrolLength);
        } else if(attacking) {
            stepAttack(
                    (facingRight ? rightAttackStart : leftAttackStart), attackLength,
                            (facingRight ? rightReleaseFrame : leftReleaseFrame));
        } else {
            if(facingRight) {
                stepWalk(rightWalkStart, walkLength);
            } else {
                stepWalk(leftWalkStart, walkLength);
            }                  
    }
    }
    /**
     * Holds the first patrol frame until timer exceeds stepSpeed, then advances, showing each
     * frame for repeatCount + 1 calls.
     */
    private void stepPatrol(int init, int length) {
        if (SplashCanvas.keyTable[13] != Enemy.validKey13) return;
        boolean loop = true;
        if (timer > stepSpeed) {
            // Hitting the end clears patrolling and the timer before the index wraps, so each
            // patrol plays one pass.
            if (frameIndex == init + length) {
                patrolling = false;
                timer = 0;
            }
            // 超出范围
            if (frameIndex < init || frameIndex >= init + length) {
                frameIndex = init;
            }
            // 同一帧按指定次数重复显示
            if (repeatLeft == 0) {
                setFrame(frameIndex++);
                repeatLeft = repeatCount;
                loop = false;
            }
            if (loop) {
                --repeatLeft;
            }
        } else {
            // 时机未到
            timer++;
            setFrame(init);
        }

    }
    private void stepAttack(int init, int length, int release) {
        if (SplashCanvas.keyTable[13] != Enemy.validKey13) return;
        // hasHit is true only on calls that launch the effect.
        hasHit = false;
        switch (state) {
            case 120:
                attacking = false;
                if (timer > frameDelay) {
                    int end = init + length;
                    // Restarting the timer at the end of a cycle makes the next cycle wait again:
                    // with frameDelay 15, timer values 0 to 15 hold the first frame for 16 calls.
                    if (frameIndex == end) {
                        timer = 0;
                    }
                    if (frameIndex < init || frameIndex >= end) {
                        frameIndex = init;
                    }
                    if (repeatLeft == 0) {
                        setFrame(frameIndex++);
                        // frameStep works as an extra repeat count, so frameStep 1 shows each
                        // frame for two calls.
                        repeatLeft = frameStep;
                    } else {
                        --repeatLeft;
                    }
                    // 到达发射帧时发射
                    if (getFrame() == release) {
                        effect.launch(facingRight, 0, 5, worldX, worldY);
                        hasHit = true;
                    }
                    return;
                }
                timer++;
                setFrame(init);
                return;

            case 121:
            case 127:
                attacking = false;
                if (timer > frameDelay) {
                    int end = init + length;
                    if (frameIndex == end) {
                        timer = 0;
                    }
                    if (frameIndex < init || frameIndex >= end) {
                        frameIndex = init;
                    }
                    if (repeatLeft == 0) {
                        setFrame(frameIndex++);
                        repeatLeft = frameStep;
                    } else {
                        --repeatLeft;
                    }
                    // 到达发射帧时发射
                    if (getFrame() == release) {
                        hasHit = true;
                        int offsetX = 0;
                        if (facingRight) {
                            // Facing right, the effect is offset by its own box width so it starts
                            // from the enemy's other side.
                            offsetX = effect.boxWidth;
                        }
                        effect.launch(facingRight, offsetX, 2, worldX, worldY);
                    }
                    return;
                }
                timer++;
                setFrame(init);
                return;

            case 125:
            case 126:
                // 每隔 frameDelay 帧发射一次
                if (timer > frameDelay) {
                    timer = 0;
                    // -7 places the launch to the left; facing right it uses 7 plus the effect
                    // width.
                    int dx = -7;
                    if (facingRight) {
                        dx = 7 + effect.boxWidth;
                    }
                    effect.launch(facingRight, dx, 2, worldX, worldY);
                }
                timer++;
            break;

        default: {
          }
        } // switch
    }
    
    private void stepWalk(int init, int length) { 
        // 键检查
        if (Enemy.validKey10 != SplashCanvas.keyTable[10]) return;
        // Stationary enemies keep their current frame.
        if(speed == 0) {         
            return;
        }
        // The index wraps into the walk range, so with repeatCount 2 and frames 0 to 3 the
        // sequence is 0,0,0,1,1,1,2,... back to 0.
        if (frameIndex < init || frameIndex >= init + length) {
            frameIndex = init;
        }
        if (repeatLeft == 0) {
            setFrame(frameIndex++);
            repeatLeft = repeatCount;
        } else {
            --repeatLeft;
        }
    }
    
    /** 根据地面边缘或限制范围转向，然后移动 */
    public final void turnAround(
            boolean ground, boolean inZone, int limitX) {
        // 键检查
        if (Enemy.validKey11 != SplashCanvas.keyTable[11]) return;
        boolean turn = false;
        // State 120 turns only on the ground signal and ignores the zone.
        if (strictTurn) {
            turn = ground;
        } else {
            turn = ground || inZone;
        }

        if (turn) {
            speed = -speed;
            facingRight = !facingRight;
            this.limitX = limitX;
        }
        // The move follows any reversal, so the enemy steps away from the edge in the same call.
        move(speed, 0);
    }
    
    /** 
     * 未遇到地面边缘或墙时，向背后方向后退 hitsLeft 像素
     */
    public final void stepBack(boolean ground, boolean nearWall) {
        // 键检查
        if (Enemy.validKey12 != SplashCanvas.keyTable[12]) return;
        // The same turn test as turnAround decides whether the knockback is blocked.
        boolean turn = false;
        if (strictTurn) {
            turn = ground;
        } else {
            turn = ground || nearWall;
        }
        // The enemy is pushed against its facing direction by hitsLeft pixels.
        if(!turn) {
            if(facingRight) {
                move(-hitsLeft, 0);
            } else { 
		move(hitsLeft, 0);
            }
        }
    }

    // 根据主角位置更新朝向
    public final void updateFacing(int curX, int width) {
        // 键检查
        if (Enemy.validKey9 != SplashCanvas.keyTable[9]) return;
        // A distance of zero counts as the player being on the left; distance is always stored as
        // a non-negative value.
        int dist = (curX - getCenterX());
        turning = false;    
        if (dist > 0) {
            distance = dist;
            towardRight = true;

            // The player is behind the enemy: turning is flagged, and the enemy reverses only if
            // it is past limitX or the player's right edge is left of limitX.
            if (!facingRight) {
                turning = true;
                if (worldX > limitX || curX + width < limitX) {
                    reverse();
                }
            }

        } else {
            distance = -dist;

            towardRight = false;

            if (facingRight) {
                turning = true;

                // Mirrored check: reverse if left of limitX, or if the player's right edge extends
                // past limitX.
                if (worldX < limitX) {
                    reverse();
                } else if (curX + width > limitX) {
                    reverse();
                }
            }
        }
    }
    
    /**
     * Loops three frames from init with dwell limits of 2, 1 and 3 times stepSpeed; with stepSpeed
     * 5, the first frame advances once timer exceeds 10.
     */
    private void advanceCycle(int init) {
        // 键检查
        if (Enemy.validKey13 != SplashCanvas.keyTable[13]) return;
        if (frameIndex == init) {
            if (timer > (stepSpeed << 1)) { // stepSpeed * 2
                frameIndex = init + 1;
                timer = 0;
            }
        } else if (frameIndex == init + 1) {
            if (timer > (stepSpeed)) {
                frameIndex = init + 2;
                timer = 0;
            }
        } else if (frameIndex == init + 2) {
            if (timer > ((stepSpeed << 1) + (stepSpeed))) {
                frameIndex = init;
                timer = 0;
            }
        }
        timer++;
        setFrame(frameIndex);
    }

    // 受击动画播放
    private void playHurt(int init, int length) {
        // 键检查
        if (Enemy.validKey8 != SplashCanvas.keyTable[8]) return;
        // Entering from below init shows the first hurt frame without counting down; afterwards
        // each call counts down one and the index clamps at the last hurt frame.
        if (frameIndex < init) {
            frameIndex = init;
        } else if (frameIndex > (init + length - 1)) {
            frameIndex = init + length - 1;
            hitsLeft--;
        } else {
            hitsLeft--;
        }
        setFrame(frameIndex++);
        // 播放结束
        if (hitsLeft == 0) {
            // After four counted calls the hurt sequence ends and the counters are reset for the
            // next hit.
            hurt = false;
            hitsLeft = 4;
            frameIndex = 0;
        }
    }

    private void updateVisibility() {
        // 键检查
        if (Enemy.validKey12 != SplashCanvas.keyTable[12]) return;
        // Uses the 240 by 320 test from updateOnScreen widened by 32 on every side, which gives
        // 272 and 352.
        onScreen = (x <= 272) && (x >= -frameWidth - 32) && (y <= 352)
                && (y >= -frameHeight - 32);
    }
}
