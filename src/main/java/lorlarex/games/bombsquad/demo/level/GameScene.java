/*
 * Runs one level of a grid-based bomb game: it builds the map and its objects, moves the player,
 * enemies and bombs each frame, and decides when the level is won or lost. Explosions pass through
 * three steps that share state. queueBlast stores a request, onUpdate drains the queue into
 * blastCross, which counts hit cells in blastCounts and clears blocks, and every 150 ms
 * resolveExplosions applies damage from those counts and zeroes them. Map objects, mines and
 * teleports are built or added to the scene only once their cells are shown, which checkTriggers
 * checks after each reveal. Strip messages and a banner are animated through the onUpdate(Actor,
 * float) listener.
 */
package lorlarex.games.bombsquad.demo.level;

import android.content.res.Resources;
import android.graphics.Point;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.entities.actors.Flame;
import lorlarex.games.bombsquad.demo.entities.actors.Hud;
import lorlarex.games.bombsquad.demo.entities.actors.Walker;
import lorlarex.games.bombsquad.demo.bosses.Enemy;
import lorlarex.games.bombsquad.demo.objects.Bomb;
import lorlarex.games.bombsquad.demo.objects.CodeBomb;
import lorlarex.games.bombsquad.demo.objects.GameGrid;
import lorlarex.games.bombsquad.demo.objects.GasMachine;
import lorlarex.games.bombsquad.demo.objects.Item;
import lorlarex.games.bombsquad.demo.objects.Mine;
import lorlarex.games.bombsquad.demo.objects.RockParams;
import lorlarex.games.bombsquad.demo.actors.MovingActor;
import lorlarex.games.bombsquad.demo.actors.Player;
import lorlarex.games.bombsquad.demo.map.GameMap;
import lorlarex.games.bombsquad.demo.map.MapObject;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.progress.LevelStats;

import com.lorlarex.libs.artenus.data.Point2D;
import com.lorlarex.libs.artenus.graphics.animation.UpdateListener;
import com.lorlarex.libs.artenus.graphics.fonts.FontManager;
import com.lorlarex.libs.artenus.graphics.textures.Font;
import com.lorlarex.libs.artenus.input.InputState;
import com.lorlarex.libs.artenus.input.TouchInput;
import com.lorlarex.libs.artenus.render.Actor;
import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.Text;
import com.lorlarex.libs.artenus.render.TextureGrid;
import com.lorlarex.libs.artenus.sound.SoundPlayer;
import com.lorlarex.libs.artenus.ui.Stage;
import com.lorlarex.libs.artenus.ui.UIEvent;
import com.lorlarex.libs.artenus.unified.UnifiedServices;
import com.lorlarex.libs.artenus.unified.ads.AdManager;
import com.lorlarex.libs.artenus.unified.games.GameServices;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public final class GameScene extends BaseScene implements GameCallback, UpdateListener {

    /**
     * Each step is the sign of the stick's vertical axis; onEvent advances cheatIndex by one step
     * per change of that sign.
     */
    private static final int[] cheatSequence = { 1, -1, -1, -1, 1 };

    private Font letterFont;

    private MovingActor player;
    private GameMap level;
    /**
     * Slot i holds the object built from level.getObjects().get(i), or null until that object's
     * cell is shown.
     */
    private Enemy[] enemies;
    /**
     * Number of map objects of type 16 or above; the level is won only when bossesDown equals it.
     */
    private int requiredCount;

    /**
     * Per-cell count of blasts that hit each cell since the last resolveExplosions; sized cols by
     * rows in load and zeroed again after damage is applied.
     */
    private int[][] blastCounts;

    private Hud hud;
    /**
     * Used only by the cheat check in onEvent: lastDirection is the previous vertical stick sign,
     * cheatIndex the next expected step.
     */
    private int lastDirection = 0, cheatIndex = 0;

    public static final TextureGrid tileFrames = new TextureGrid(64f, 64f, 3);
    private ArrayList<Bomb> bombs = new ArrayList<Bomb>();
    private ArrayList<Item> pickups = new ArrayList<Item>();
    private ArrayList<Mine> mines = new ArrayList<Mine>();
    private ArrayList<GameGrid> teleports = new ArrayList<GameGrid>();
    private ArrayList<GasMachine> gasMachines = new ArrayList<GasMachine>();
    /**
     * Filled by queueBlast, including from igniteCell while a drain is running, and emptied in
     * onUpdate.
     */
    private Queue<BlastRequest> pendingBlasts = new LinkedList<BlastRequest>();

    private Sprite aimArrow = null, messageSprite = null, bannerSprite = null;
    private float pulseLevel = 0, pulseSpeed = 0;
    private long lastCheckTime = 0;
    private long pauseStart;
    /**
     * Number of blastCross calls since the last resolveExplosions; it raises the explosion pitch,
     * and the 150 ms tick resolves damage only while it is above zero.
     */
    private int chainLength = 0;

    /**
     * Number of strip message texts still on screen; showStripMessage stops at 6, and the text
     * listener lowers it when a text is removed.
     */
    private int messageCount = 0;
    private Text bannerLine1 = null, bannerLine2 = null;
    /**
     * Count of armed bombs that have faded in, compared with level.getCodeBombCount() in the win
     * check.
     */
    private int revealedBombs = 0;

    /**
     * adShown stays true until the player first moves into the ad area; aimed makes the arrow fade
     * in; sceneChanging makes onUpdate return at once after endLevel.
     */
    private boolean adShown = true, aimed = false, sceneChanging = false;

    /**
     * Registers the scene with GameState before the player and map exist. load must run before any
     * update, since blastCounts, enemies, hud and aimArrow are created there.
     */
    public GameScene(Stage stage, String levelFile) {
        super(stage);

        showAd(3);

        GameState.setGame(this);

        player = new Player(1);
        player.setStats(new LevelStats());
        level = new GameMap(levelFile);
    }

    /**
     * Sets aimed so onUpdate fades the arrow toward alpha 0.5; the angle arrives in radians and is
     * turned into degrees for the sprite.
     */
    private void pointArrow(float x, float y, float angle) {
        aimed = true;
        aimArrow.setRotation((float) Math.toDegrees(angle));
        aimArrow.setPosition(x, y);
    }

    /**
     * Returns true when the cell stops a blast arm. Kinds 2 and 3 are cleared and may drop a
     * random item, and kind 3 also queues a radius-10 blast. Kinds below 2 return false so the arm
     * goes on, kinds above 3 stop it without clearing, and a cell out of range returns false.
     */
    private boolean igniteCell(int col, int row) {
        if (col >= 0 && row >= 0 && col < blastCounts.length && row < blastCounts[0].length) {
            int type = GameState.cellKind(level.cellType(col, row));

            if (type == 2 || type == 3) {
                level.clearBlock(col, row);
            } else if (type < 2) return false;

            if (type == 3) {
                // Queued rather than run at once; the drain in onUpdate polls until the queue is
                // empty, so this chained blast resolves within the same drain.
                queueBlast(col, row, 10);
                showStripMessage(GameState.getResources().getString(R.string.message_boom));
            }
            if (type == 2 || type == 3) {
                Item item = Item.createRandom();
                if (item != null) {
                    item.setPosition(GameMap.cellToCoord(col), GameMap.cellToCoord(row));
                    addItem(item);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Only the first hit on a cell creates a Flame and adds blur, in 0.01 steps while blur is
     * under 0.2. Later hits only raise the count, which multiplies damage in resolveExplosions.
     */
    private void markBlast(int col, int row) {
        if (col < 0 || row < 0 || col >= level.getCols() || row >= level.getRows())
            return;  // Check to see if in bounds
        if (blastCounts[col][row] == 0) {
            Flame flame = new Flame(this);
            flame.setPosition(GameMap.cellToCoord(col), GameMap.cellToCoord(row));
            if (stage.getBlur() < 0.2f)
                stage.addBlur(0.01f);
        }
        blastCounts[col][row]++;
    }

    /**
     * ending is 0 on a win, 1 when the player's health reaches zero and 2 when an armed bomb
     * expires; only 2 plays the bomb sound.
     */
    private void endLevel(int ending) {
        if (ending == 2) SoundPlayer.playSound(R.raw.bomb);
        stage.setScene(new ResultScene(this, ending));
        sceneChanging = true;
    }

    /**
     * Called after every reveal and after each drain of pending blasts. Objects are built lazily:
     * enemies[i] stays null until its map cell is shown, so each slot is built at most once.
     */
    private void checkTriggers() {
        Resources res = GameState.getResources();

        // Spawn objects that have become visible
        int shownCount = 0;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) continue;

            MapObject obj = level.getObjects().get(i);

            if (!level.isShown(obj.getPoint().x, obj.getPoint().y)) continue;

            enemies[i] = level.buildObject(obj);
            enemies[i].addToScene(this);
            shownCount++;
        }

        for (Mine mine : mines) {
            // Mines already placed and teleports already revealed are skipped, so each is added to
            // the scene once.
            if (mine.isPlaced() || !level.isShown(mine.getColumn(), mine.getRow())) continue;
            mine.addToScene(this);
        }
        for (GameGrid teleport : teleports) {
            if (teleport.isRevealed() || !level.isShown(teleport.getColumn(), teleport.getRow())) continue;
            teleport.addToScene(this);
        }
        // Gas machines are updated on every check, whether or not their cells are shown.
        for (GasMachine machine : gasMachines) machine.updateGas();

        /*
         * If the number of shown objects exceeds a certain amount (8) since
         * last check, then we are in an ambush
         */
        if (shownCount > 8) showStripMessage(res.getString(R.string.message_ambush));

        // Check if have been revealed any new defusable bombs
        for (int i = 0; i < bombs.size(); i++) {
            Bomb bomb = bombs.get(i);
            if (!bomb.isArmed()) continue;

            if (level.isShown(GameMap.coordToCell(bomb.getX()),
                              GameMap.coordToCell(bomb.getY()))) {
                // This banner may be requested on every check until guide 10 is marked in
                // onTrigger; showBanner drops the call while a banner is already up.
                if (!GameState.isGuideShown(10))
                    showBanner(res.getString(R.string.game_tip),
                               res.getStringArray(R.array.guide_items)[10]);

                // The cast relies on every armed bomb being a CodeBomb.
                CodeBomb codeBomb = (CodeBomb) bomb;

                // revealedBombs is bumped only on a bomb's first fade-in. A bomb seen again on a
                // later check is not counted twice.
                if (codeBomb.isFadedIn()) continue;

                codeBomb.fadeIn();
                revealedBombs++;
            }
        }
    }

    /**
     * Called only from the 150 ms tick in onUpdate, so blastCounts holds every blast since the
     * previous tick. With chainLength 3 the sound plays at pitch 1.3.
     */
    private void resolveExplosions() {
        float pitch = 1.0f + 0.1f * chainLength;
        SoundPlayer.playSound(R.raw.explosion, pitch);

        // Chain-trigger nearby bombs
        for (int i = 0; i < bombs.size(); i++) {
            Bomb bomb = bombs.get(i);

            // Any bomb on a hit cell gets resetTimer, the same call onTrigger makes on the
            // player's own bombs.
            if (blastCounts[bomb.getColumn()][bomb.getRow()] > 0) bomb.resetTimer();
        }

        // Blow away pickups
        for (int i = 0; i < pickups.size(); i++) {
            Item pickup = pickups.get(i);

            // Items not yet fully visible survive the blast; the i-- after removal keeps the index
            // on the next item.
            if (!pickup.isFullyVisible()) continue;
            if (blastCounts[pickup.getColumn()][pickup.getRow()] <= 0) continue;

            pickup.removeFromScene(this);
            pickups.remove(i);
            i--;
        }

        // Blow away gas
        for (GasMachine machine : gasMachines) {
            if (!machine.hasGasCloud()) continue;

            // Only the cell of the gas cloud is checked, not the machine's own cell.
            if (blastCounts[machine.getGasX()][machine.getGasY()] > 0) machine.removeFromScene(this);
        }

        // Apply damage to player
        if (blastCounts[player.getColumn()][player.getRow()] > 0) {
            // Base damage is 30 to 49, multiplied by the hit count: a roll of 35 on a cell hit
            // twice deals 70.
            int damage = ((int) (Math.random() * 20) + 30);
            player.takeDamage(damage * blastCounts[player.getColumn()][player.getRow()]);
        }

        // Apply damage to targets
        for (Enemy enemy : enemies) {
            if (enemy == null) continue;

            if (blastCounts[enemy.getColumn()][enemy.getRow()] > 0) {
                int damage = ((int) (Math.random() * 20) + 30);
                int oldHealth = enemy.getHealth();

                enemy.takeDamage(damage * blastCounts[enemy.getColumn()][enemy.getRow()]);

                // Add to destruction tally
                if (oldHealth > 0 && enemy.getHealth() <= 0) {
                    getStats().kills++;
                    getStats().score += enemy.getPriority();
                }
            }
        }

        // Reset blast matrix
        for (int col = 0; col < blastCounts.length; col++)
            for (int row = 0; row < blastCounts[0].length; row++)
                blastCounts[col][row] = 0;

        // Reset chain
        chainLength = 0;
    }

    @Override
    public final MovingActor findActorAt(Walker from, float x, float y) {
        // Tests a 40 by 40 box centred on the point; only the player can be found, and from is not
        // used.
        if (player.intersectsRect(x - 20f, y - 20f, x + 20f, y + 20f)) return player;
        return null;
    }

    @Override
    public final void load() {
        Resources res = GameState.getResources();

        letterFont = FontManager.getFont(R.raw.letters);

        // build has to come first, because blastCounts and enemies are sized from the map it
        // fills.
        level.build(this);
        blastCounts = new int[level.getCols()][level.getRows()];
        // enemies is indexed in step with level.getObjects(), so checkTriggers can match slot i to
        // object i.
        enemies = new Enemy[level.getObjects().size()];

        requiredCount = 0;
        // Objects of type 16 and above are the ones that must be down before the level counts as
        // won. This count is compared with bossesDown in onUpdate.
        for (MapObject obj : level.getObjects())
            if (obj.getType() >= 16) requiredCount++;

        // Bombs enter the scene here, while mines, teleports and gas machines are only stored;
        // checkTriggers adds mines and teleports once their cells are shown.
        for (MapObject obj : level.getTriggers()) {
            Bomb bomb;

            switch (obj.getType()) {
                default:
                    break;
                case 5:
                    RockParams params = (RockParams) obj.getValue();
                    bomb = CodeBomb.create(params);
                    bomb.setPosition(GameMap.cellToCoord(obj.getPoint().x),
                                     GameMap.cellToCoord(obj.getPoint().y));
                    addBomb(bomb);
                    break;
                case 6:
                    Mine mine = new Mine((Point) obj.getValue());
                    mine.setPosition(GameMap.cellToCoord(obj.getPoint().x),
                                       GameMap.cellToCoord(obj.getPoint().y));
                    mines.add(mine);
                    break;
                case 8:
                    GameGrid teleport = new GameGrid(obj);
                    teleport.setPosition(GameMap.cellToCoord(obj.getPoint().x),
                                     GameMap.cellToCoord(obj.getPoint().y));
                    teleports.add(teleport);
                    break;
                case 7:
                    GasMachine machine = new GasMachine((Point[]) obj.getValue());
                    machine.setPosition(GameMap.cellToCoord(obj.getPoint().x),
                                        GameMap.cellToCoord(obj.getPoint().y));
                    gasMachines.add(machine);
                    break;
            }
        }

        // Initialize actors
        player.addToScene(this);
        // Moving to spawn 0 reveals the area around it and runs checkTriggers, which needs enemies
        // and letterFont, both set above.
        teleportPlayer(level.getSpawn(0).x, level.getSpawn(0).y);
        addMenuButton();

        hud = new Hud(this);
        hud.addToScene(this);

        // aimArrow being non-null also gates player input in onEvent, so input that arrives before
        // this point is ignored.
        aimArrow = new Sprite(R.raw.arrow, new TextureGrid(256, 256, 1));
        aimArrow.setAlpha(0f);
        aimArrow.setPosition(0f, 0f);
        add(aimArrow, 2);

        if (!GameState.isGuideShown(0))
            showBanner(res.getString(R.string.game_tip),
                       res.getStringArray(R.array.guide_items)[0]);

        SoundPlayer.playMusic(null);
        super.load();
    }

    /**
     * Move, reveal, then check: checkTriggers looks at the cells that floodReveal has just shown.
     */
    @Override
    public final void teleportPlayer(int col, int row) {
        // Just move there
        player.setPosition(GameMap.cellToCoord(col), GameMap.cellToCoord(row));

        // Reveal tiles
        level.floodReveal(col, row);

        // Check what has become visible
        checkTriggers();
    }

    @Override
    public final void queueBlast(int col, int row, int radius) {
        pendingBlasts.add(new BlastRequest(col, row, radius));
    }

    /**
     * The first counter above zero decides, tested in the order 8, 5, 7, 6, and each branch
     * returns; message_notrigger appears only when none of them is above zero.
     */
    @Override
    public final void onTrigger(MovingActor player) {
        Resources res = GameState.getResources();

        if (player.counters[8] > 0) {
            // Iterate through all bombs to see if any of them are ours
            boolean found = false;

            for (int i = 0; i < bombs.size(); i++) {
                Bomb bomb = bombs.get(i);

                if (bomb.getOwner() == player) {
                    bomb.resetTimer();
                    found = true;
                }
            }

            if (found) showStripMessage(res.getString(R.string.message_triggered));
            return;
        }

        // Check to see if could defuse any bombs
        if (player.counters[5] > 0) {
            boolean found = false;

            for (int i = 0; i < bombs.size(); i++) {
                Bomb bomb = bombs.get(i);
                if (bomb.getCharges() == 0) continue;
                // The target is the cell in front of the player: a player at (4,7) with dirX 1 and
                // dirY 0 matches a bomb at (5,7). Bombs with zero charges are skipped.
                if (player.getColumn() + player.getDirX() != bomb.getColumn()) continue;
                if (player.getRow() + player.getDirY() != bomb.getRow()) continue;

                // An armed bomb opens the code-entry scene. A bomb that is not armed is defused at
                // once, and the message then reports it as defused.
                if (bomb.isArmed()) {
                    GameState.markGuideShown(10);
                    BombScene next = new BombScene(stage, this, (CodeBomb) bomb);
                    stage.setScene(next);
                } else {
                    bomb.defuse();
                    showStripMessage(res.getString(R.string.message_defused));
                }
                found = true;
                break;
            }

            if (!found) showStripMessage(res.getString(R.string.message_nodefuse));
            return;
        }

        // Check to see if could recover
        if (player.counters[7] > 0) {
            // When clearStun succeeds, the HUD selection goes back to item 0.
            if (player.clearStun()) {
                selectItem(player, 0);
                showStripMessage(res.getString(R.string.message_recovered));
            }
            return;
        }

        // Check to see if hit a tile that can be cleared
        if (player.counters[6] > 0) {
            for (int i = 0; i < pickups.size(); i++) {
                Item item = pickups.get(i);
                if (player.getColumn() + player.getDirX() != item.getColumn()) continue;
                if (player.getRow() + player.getDirY() != item.getRow()) continue;

                item.removeFromScene(this);
                // The "1" in the string is replaced by the item's name, looked up by getType.
                showStripMessage(res.getString(R.string.message_cleared).replace("1",
                 res.getStringArray(R.array.item_names)[item.getType()]));
                pickups.remove(i);
                break;
            }
            return;
        }

        showStripMessage(res.getString(R.string.message_notrigger));
    }

    /**
     * Only the HUD selection changes; the player argument is not used.
     */
    @Override
    public final void selectItem(MovingActor player, int type) {
        hud.selectItem(type);
    }

    @Override
    public final void addBomb(Bomb bomb) {
        bombs.add(bomb);
        bomb.addToScene(this);
    }

    @Override
    public final void addItem(Item pickup) {
        pickups.add(pickup);
        pickup.addToScene(this);
    }

    @Override
    public final void addMine(Mine mine) {
        mines.add(mine);
        mine.addToScene(this);
    }

    /**
     * Listener for the banner, the strip background and each strip text. The banner fades in at 2
     * per second up to 0.9 for 3500 ms after showBanner, then fades at 1 per second and is removed
     * with its two lines once alpha is 0.05 or less.
     */
    @Override
    public final void onUpdate(Actor actor, float time) {
        float alpha = actor.getAlpha();

        if (actor == bannerSprite) {
            if (System.currentTimeMillis() - bannerTime < 3500) {
                if (alpha < 0.9f) {
                    alpha += time * 2;
                    actor.setAlpha(alpha);
                    bannerLine1.setAlpha(alpha);
                    bannerLine2.setAlpha(alpha);
                }
                return;
            } else if (alpha > 0.05f) {
                alpha -= time;
                actor.setAlpha(alpha);
                bannerLine1.setAlpha(alpha);
                bannerLine2.setAlpha(alpha);
                return;
            } else {
                remove(bannerSprite);
                remove(bannerLine1);
                remove(bannerLine2);
                bannerSprite = null;
                bannerLine1 = null;
                bannerLine2 = null;
                return;
            }
        } else if (actor == messageSprite) {
            // The strip background fades out only when no text is left, and fades back in while
            // any text remains.
            if (messageCount == 0) {
                if (alpha > 0) {
                    actor.setAlpha(alpha - time);
                } else {
                    remove(actor);
                    messageSprite = null;
                }
            } else {
                if (alpha < 0.95f) {
                    actor.setAlpha(alpha + time * 2);
                }
            }
            return;
        }

        // A strip text starts at x -100 and moves 250 per second to x 32 (about 0.53 s), crawls at
        // 21 per second to x 75 (about 2 s), then fades while speeding off; its removal lowers
        // messageCount.
        if (actor.getPosition().x < 32) {
            if (alpha < 0.95f) {
                actor.setAlpha(alpha + time * 2);
            }

            actor.translate(250 * time, 0);
        } else if (actor.getPosition().x < 75) {
            if (alpha < 0.95f) {
                actor.setAlpha(alpha + time);
            }

            actor.translate(21 * time, 0);
        } else if (alpha > 0.05f) {
            actor.setAlpha(alpha - time * 2);
            actor.translate(250 * time, 0);
        } else {
            remove(actor);
            messageCount--;
        }
    }

    @Override
    public final void onTouch(int type, float x, float y) {
        // Touch events are ignored
    }

    @Override
    public final void onUiEvent(UIEvent event) {
        // Only event id 1 is handled; it leaves for MissionScene.
        if (event.getId() != 1) return;

        stage.setScene(new MissionScene(stage));
    }

    /**
     * Set by showBanner; onUpdate keeps the banner up for 3500 ms from this time.
     */
    private long bannerTime = 0;

    @Override
    public final void showBanner(String topLine, String bottomLine) {
        // Only one banner can show at a time; calls made while one is up are dropped, not queued.
        if (bannerSprite != null) return;

        // The frame grids are static and built on first use, so every GameScene shares them.
        if (bannerFrames == null) bannerFrames = new TextureGrid(512, 128, 1);

        bannerSprite = new Sprite(R.raw.lmsgbg, bannerFrames);
        bannerSprite.setPosition(stage.getGLWidth() / 2, stage.getGLHeight() / 2);
        bannerSprite.setAlpha(0);
        bannerSprite.setListener(this);
        add(bannerSprite, 2);

        bannerLine1 = new Text(letterFont, 20, topLine);
        bannerLine1.setPosition(stage.getGLWidth() / 2 - 230, stage.getGLHeight() / 2 - 32);
        bannerLine1.setAlpha(0);
        bannerLine1.setColor(1, 0.8f, 0);
        add(bannerLine1, 2);

        bannerLine2 = new Text(letterFont, 23, bottomLine);
        bannerLine2.setPosition(stage.getGLWidth() / 2 - 225, stage.getGLHeight() / 2 + 8);
        bannerLine2.setAlpha(0);
        add(bannerLine2, 2);

        bannerTime = System.currentTimeMillis();
    }

    private static TextureGrid messageFrames, bannerFrames;

    @Override
    public final void showStripMessage(String info) {
        // At most 6 texts show at once; further messages are dropped.
        if (messageCount >= 6) return;

        if (messageSprite == null) {
            if (messageFrames == null) messageFrames = new TextureGrid(512, 64, 1);

            messageSprite = new Sprite(R.drawable.msgbg, messageFrames);
            messageSprite.setPosition(256, 32);
            messageSprite.setAlpha(0);
            messageSprite.setListener(this);
            add(messageSprite, 2);
        }

        Text message = new Text(letterFont, 27, info);
        message.setListener(this);
        // Starts left of the screen; the listener slides it right.
        message.setPosition(-100, 32);
        message.setAlpha(0);
        message.setColor(1, 0.8f, 0);
        add(message, 2);

        messageCount++;
    }

    @Override
    public final GameMap getLevel() {
        return level;
    }

    /**
     * Per frame the order is: arrow, player, mines, teleports, gas, enemies, bombs, alert, blast
     * drain, 150 ms tick, blur, HUD and tint.
     */
    @Override
    public final void onUpdate(float time) {
        if (sceneChanging) return;

        // Fade the aim arrow
        if (aimed) aimArrow.setAlpha(Math.min(0.5f, aimArrow.getAlpha() + 2 * time));
        else aimArrow.setAlpha(Math.max(0, aimArrow.getAlpha() - 2 * time));

        // Update the player
        if (player.falling) {
            player.shrink(time);
            // Death is checked in both branches, so falling cannot delay the end of the level.
            if (player.getHealth() <= 0) {
                endLevel(1);
                return;
            }
        } else {
            if (player.getHealth() <= 0) {
                endLevel(1);
                return;
            }

            player.update(time);

            if (adShown) {
                AdManager ad = UnifiedServices.getInstance().getAdManager();

                // When the player's screen Y first falls inside the ad's height, showAd(0) runs
                // and the flag turns off, so this happens at most once per scene.
                if (ad != null &&
                    stage.toScreenY(player.getY() + getCameraOffset().y) < ad.getAdHeight()) {
                    showAd(0);
                    adShown = false;
                }
            }

            // The camera is centred on the player within the level bounds, using a view 300
            // narrower than the GL width.
            if (stage.getGLWidth() > 1)
                centerCamera(player.getX(), player.getY(), 0, 0,
                            level.getWidth(), level.getHeight(),
                            stage.getGLWidth() - 300, stage.getGLHeight());
        }

        // Update mines
        Iterator<Mine> iter = mines.iterator();
        while (iter.hasNext()) {
            Mine mine = iter.next();

            // Removing an item invalidates the iterator, so the loop ends at once. Mines after
            // the removed one are skipped this frame.
            if (mine.hasExploded()) {
                mines.remove(mine);
                break;
            }

            mine.update();
        }

        // Update teleports
        for (GameGrid teleport : teleports) teleport.update();

        // Update gas machines
        for (GasMachine machine : gasMachines) machine.applyGas();

        // Update enemies
        int bossesDown = 0, armedBombs = 0;

        for (Enemy enemy : enemies) {
            if (enemy == null) continue;

            if (enemy.getHealth() > 0) {
                enemy.updateMovement(time);
            } else if (enemy.isBoss()) bossesDown++;
        }

        // Update bombs
        for (int i = 0; i < bombs.size(); i++) {
            Bomb bomb = bombs.get(i);

            // Unarmed bombs either explode when expired or slide by their velocity. A move is kept
            // only when a 40 by 40 box at the new spot is clear, otherwise the bomb stays put. A
            // bomb with zero charges makes only a flame, with no blast.
            if (!bomb.isArmed()) {
                if (bomb.isExpired()) {
                    // Explode!
                    if (bomb.getCharges() != 0) {
                        queueBlast(bomb.getColumn(), bomb.getRow(), bomb.getCharges());
                    } else {
                        Flame flame = new Flame(this);
                        flame.setPosition(GameMap.cellToCoord(bomb.getColumn()),
                                                 GameMap.cellToCoord(bomb.getRow()));
                    }

                    bomb.removeFromScene(this);
                    // The owner's activeBombs drops only when the owner is a MovingActor;
                    // remove(i--) keeps the loop index on the next bomb.
                    if (bomb.getOwner() instanceof MovingActor)
                        ((MovingActor) bomb.getOwner()).activeBombs--;
                    bombs.remove(i--);
                } else {
                    float newX = bomb.getX() + bomb.velocityX * time;
                    float newY = bomb.getY() + bomb.velocityY * time;

                    if (level.isAreaClear(bomb, newX - 20, newY - 20, newX + 20, newY + 20)) {
                        bomb.setPosition(newX, newY);
                    }
                }

                continue;
            } else if (bomb.getCharges() == 0) continue;

            // Reached only for armed bombs with charges; one that expires loses the level.
            if (bomb.isExpired()) {  // We lost
                endLevel(2);
                return;
            }

            ((CodeBomb) bomb).tick(time);

            // Only bombs with remaining time under 30000 count for the alert; the win check below
            // recounts with no time limit.
            if (bomb.getRemainingTime() < 30000) armedBombs++;
        }

        // Set/Clear hazard alert
        if (armedBombs != 0) {
            // pulseSpeed 0 means no alert is running, so the alert music and pulse start once when
            // an alert begins.
            if (pulseSpeed == 0) {
                pulseSpeed = 0.5f;
                SoundPlayer.playMusic("alert.mp3");
            }
        } else {
            pulseLevel = 0;
            pulseSpeed = 0;
            stage.setTint(0, 0, 0, 0);
            SoundPlayer.playMusic(null);
        }

        // Update blast requests
        if (pendingBlasts.size() > 0) {
            try {
                BlastRequest blast;
                // Requests that igniteCell adds during this loop are polled in the same loop.
                while ((blast = pendingBlasts.poll()) != null)
                    blastCross(blast.cellX, blast.cellY, blast.radius);
            } catch (Exception err) {
            }

            // New objects might have been revealed
            checkTriggers();
        }

        // Once every 150 ms a tick
        if (System.currentTimeMillis() - lastCheckTime > 150) {
            // armedBombs is recounted here with no time limit. The level cannot be won while any
            // armed bomb with charges remains.
            armedBombs = 0;

            for (int i = 0; i < bombs.size(); i++) {
                Bomb bomb = bombs.get(i);
                if (bomb.getCharges() == 0) continue;
                if (bomb.isArmed()) armedBombs++;
            }

            // Check to see if done the level
            if (revealedBombs >= level.getCodeBombCount() && bossesDown == requiredCount
                && armedBombs == 0) {
                // Winning marks guide 0, so load no longer shows the opening tip.
                GameState.markGuideShown(0);

                // Achievements and score are sent only when game services are present and logged
                // in; otherwise the level still ends as won.
                if (UnifiedServices.getInstance().hasServices(2)
                        && UnifiedServices.getInstance().getLoginManager().isLoggedIn(2)) {
                    Resources res = stage.getResources();
                    int levelIdx = level.getLevelIndex();
                    GameServices services = UnifiedServices.getInstance().getGameServices();

                    // Achievements unlock on level indexes 5, 11, 17, 23, 29 and 35; the score
                    // goes to the leaderboard named at level_lbs[levelIdx].
                    if (levelIdx == 5)
                        services.unlockAchievement(res.getString(R.string.achievement_detonator_detonated));
                    else if (levelIdx == 11)
                        services.unlockAchievement(res.getString(R.string.achievement_not_over_yet));
                    else if (levelIdx == 17)
                        services.unlockAchievement(res.getString(R.string.achievement_mine_sweeper));
                    else if (levelIdx == 23)
                        services.unlockAchievement(res.getString(R.string.achievement_medical_issue));
                    else if (levelIdx == 29)
                        services.unlockAchievement(res.getString(R.string.achievement_bombs_away));
                    else if (levelIdx == 35)
                        services.unlockAchievement(res.getString(R.string.achievement_game_over));

                    services.submitScore(res.getStringArray(R.array.level_lbs)[levelIdx], player.getStats().score, null);
                }

                endLevel(0);
                return;
            }

            // Runs after the win check, so when the level is won on this tick, damage from blasts
            // still held in blastCounts is not applied.
            if (chainLength > 0) resolveExplosions();

            lastCheckTime = System.currentTimeMillis();
        }

        // Undo blur
        if (stage.getBlur() > 0) {
            // Blur added by markBlast falls by half the frame time each frame.
            stage.addBlur(-time / 2.0f);
        }

        // Update HUD
        hud.update(time);

        // Pulse the red tint while alert
        if (pulseSpeed != 0) {
            // Tint strength bounces between 0 and 0.4: 0.39 plus 0.5 times 0.04 gives 0.41, so the
            // speed flips to -0.5 and the level is clamped to 0.4.
            pulseLevel += pulseSpeed * time;
            if (pulseLevel > 0.40f || pulseLevel < 0) {
                pulseSpeed = -pulseSpeed;
                pulseLevel = Math.min(0.4f, Math.max(0, pulseLevel));
            }

            stage.setTint(pulseLevel, 0, 0, pulseLevel);
        }
    }

    @Override
    public final boolean onBackPressed() {
        // Returns true so the back press is consumed; only the sticky abort message is shown.
        showMessageSticky(
                GameState.getResources().getString(R.string.message_abort));
        return true;
    }

    /**
     * Each call raises chainLength. The centre cell is handled first, then four arms of up to
     * radius cells, each stopping at the first cell igniteCell returns true for, which is still
     * marked. With radius 2 at (5,5) and a kind-2 block at (6,5), that cell is marked and cleared
     * and (7,5) is untouched. If the centre itself stops, no arms are cast.
     */
    public final void blastCross(int col, int row, int radius) {
        chainLength++;

        // Blast from the point itself first
        markBlast(col, row);  // Mark tiles as visually blasted
        if (igniteCell(col, row)) return;  // A hard block would block the blast

        for (int i = 1; i <= radius; i++) {
            markBlast(col + i, row);  // Mark tiles as visually blasted
            if (igniteCell(col + i, row)) break;  // A hard block would block the blast
        }
        for (int i = 1; i <= radius; i++) {
            markBlast(col - i, row);  // Mark tiles as visually blasted
            if (igniteCell(col - i, row)) break;  // A hard block would block the blast
        }
        for (int i = 1; i <= radius; i++) {
            markBlast(col, row - i);  // Mark tiles as visually blasted
            if (igniteCell(col, row - i)) break;  // A hard block would block the blast
        }
        for (int i = 1; i <= radius; i++) {
            markBlast(col, row + i);  // Mark tiles as visually blasted
            if (igniteCell(col, row + i)) break;  // A hard block would block the blast
        }
    }

    @Override
    public final void onEvent(InputState event) {
        // Handle cheat sequence
        if (event.isPressed(32) && player.getStats().elapsedSeconds() < 5) {
            Point2D stick = event.getDirection();

            // A step counts only when the sign changes, so repeating a sign needs a pass through
            // 0, which neither advances nor resets. Up, neutral, down, neutral, down, neutral,
            // down, neutral, up completes the sequence.
            int direction = (int) Math.signum(stick.y);

            if (direction != lastDirection) {
                lastDirection = direction;

                if (Math.signum(direction) == cheatSequence[cheatIndex]) {
                    cheatIndex++;

                    if (cheatIndex == cheatSequence.length) {
                        cheatIndex = 0;

                        // Turns on god mode and reveals the whole map.
                        player.setGodMode(true);

                        level.revealAll();

                        showStripMessage(GameState.getResources().getString(R.string.message_godmode));
                    }
                } else if (direction != 0) {
                    cheatIndex = 0;
                }
            }
        }

        if (aimArrow != null) {
            Point2D stick = event.getDirection();
            // The arrow snaps to an axis: a mostly vertical stick gives atan2(y, 0), plus or minus
            // 90 degrees, and otherwise 0 or 180 degrees.
            boolean vertical = Math.abs(stick.y) >= Math.abs(stick.x);

            // The cast requires every event that reaches here to be a TouchInput.
            TouchInput touch = (TouchInput) event;

            if (stick.x == 0 && stick.y == 0) {
                aimed = false;
            } else {
                pointArrow(touch.getX(), touch.getY(),
                                 (float) Math.atan2(vertical ? stick.y : 0, vertical ? 0 : stick.x));
            }

            player.handleInput(event);
        }
    }

    /**
     * Only the start moment is kept; time is not used.
     */
    @Override
    protected final void onPause(float time) {
        // Mark when the pause began
        pauseStart = System.currentTimeMillis();
    }

    @Override
    protected final void onResume() {
        // Nothing to shift on the first show or a return from BombScene without a pause
        if (pauseStart == 0) return;

        // Shift the bomb timers by the paused time
        long pauseTime = System.currentTimeMillis() - pauseStart;
        // Each bomb's start and the level start time move forward by the paused span, so a 4000 ms
        // pause adds nothing to the bomb timers or to elapsed play.
        for (int i = 0; i < bombs.size(); i++) {
            bombs.get(i).shiftStart(pauseTime);
        }

        player.getStats().startTime += pauseTime;
        pauseStart = 0;
    }

    @Override
    public final LevelStats getStats() {
        return player.getStats();
    }

    /**
     * Returns the live list, so callers that change it change the scene's bombs.
     */
    @Override
    public final ArrayList<Bomb> getBombs() {
        return bombs;
    }

    @Override
    public final ArrayList<Item> getPickups() {
        return pickups;
    }

    @Override
    public final MovingActor getPlayer() {
        return player;
    }

    /**
     * One pending blast: its centre cell and the arm length that blastCross uses.
     */
    private static class BlastRequest {
        int cellX, cellY, radius;

        BlastRequest(int cellX, int cellY, int radius) {
            this.cellX = cellX;
            this.cellY = cellY;
            this.radius = radius;
        }
    }
}
