/*
 * Runs one game as a small state machine kept in _state: Loading until the queued textures finish,
 * Ready until the first move, Playing with one board turn every TURN_INTERVAL, Paused, and
 * GameOver. render calls update first, then draws the board, scoreboard, floating texts, overlay,
 * progress bars, tap guides, stage buttons and any fade. update drives the clock and hands each
 * turn to Board.processTurn; turn folds the TurnResult into the score fields, and a null result
 * ends the game. Touches and keys come through an InputMultiplexer and become moves or special
 * activations. show must run load before update can finish loading, and assignResources must run
 * before newGame.
 */
package com.elritix.defragger;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.Arrays;

/**
 * The game: Ready until the first move, then the player moves one square every turn until it runs
 * into a red block. It can be paused, and at game over the results are saved, achievements and
 * themes unlocked, and the game can be replayed or left for the menu.
 */
public class GameScreen implements Screen, InputProcessor {

    /**
     * Transitions: update leaves Loading, newGame sets Ready, startPlaying or the resume button
     * sets Playing, pauseGame sets Paused and gameOver sets GameOver.
     */
    public enum State {
        Loading,
        Ready,
        Playing,
        Paused,
        GameOver
    }

    /**
     * Passed to generateGameBoard for each new game; the tests show that a non-zero argument
     * places corrupted blocks away from the player.
     */
    private static final int BOARD_RED = 10;
    /**
     * Seconds per turn. update subtracts it rather than resetting the timer, so leftover time
     * counts toward the next turn.
     */
    private static final float TURN_INTERVAL = 0.2f;
    /**
     * Seconds the special lasts once activated; turn tells processTurn whether any of it is left.
     */
    private static final float SPECIAL_DURATION = 5f;
    private static final float FLOATING_SCORE_DURATION = 1f;
    /**
     * In stage units. A pointer-0 gesture that ends or drags at least this far from its start is a
     * swipe; a shorter one is a tap.
     */
    private static final float SWIPE_DISTANCE = 40;
    /**
     * Swipe control only: a tap within this many milliseconds of the previous tap activates the
     * special.
     */
    private static final long DOUBLE_TAP_MILLIS = 300;
    /**
     * Stage y of the board's horizontal midline: the board top plus half its rows times the block
     * pitch. It splits the tap quadrants and places the guide line.
     */
    private static final float BOARD_MIDDLE_Y = Constants.OFFSET_BOARD_TOP + Board.BLOCK_TOTAL_WIDTH * Constants.BOARD_GAME_SIZE_Y / 2f;

    /**
     * Queued in load, read in assignResources and newButton, and unloaded in dispose. newButton
     * appends "_unpressed.png" and "_pressed.png" to a base name, so every button needs both
     * entries here.
     */
    private static final String[] TEXTURES = {
            "img/transparent_overlay.png",
            "img/button_resume_unpressed.png", "img/button_resume_pressed.png",
            "img/button_close_unpressed.png", "img/button_close_pressed.png",
            "img/button_replay_unpressed.png", "img/button_replay_pressed.png",
            "img/button_share_unpressed.png", "img/button_share_pressed.png",
            "img/button_rate_unpressed.png", "img/button_rate_pressed.png"
    };

    private Defragger _parent;
    private OrthographicCamera _camera;
    private Stage _stage;
    private ShapeRenderer _shapeRenderer;
    private Preferences _preferences;

    private BitmapFont _fontSquareLarge;
    private BitmapFont _fontSquareMedium;
    private BitmapFont _fontSquareSmall;
    private BitmapFont _fontSquareTiny;

    private TextureAtlas _atlas;
    private TextureRegion _imgBlue, _imgGreen, _imgRed, _imgYellow, _imgPink, _imgOrange;
    private TextureRegion _imgTransparentOverlay;

    private ImageButton _buttonResume;
    private ImageButton _buttonMenu;
    private ImageButton _buttonReplay;
    private ImageButton _buttonShare;
    private ImageButton _buttonRate;

    private State _state;
    private Constants.ControlType _control;
    private Board _board;
    /**
     * The move that the next turn applies. input changes it and turn reads it.
     */
    private Board.Move _direction;
    /**
     * The move the last turn actually made. The reversal check uses this rather than _direction,
     * so while moving Right a quick Up then Left in one turn still rejects the Left.
     */
    private Board.Move _lastMove;
    private float _turnTime;

    /**
     * _defragged counts turns that scored base points and _fixed counts turns that fixed a red
     * block. _highScore is the stored best, read only at game over.
     */
    private int _score, _multiplier, _defragged, _fixed, _highScore;
    private boolean _newHighScore;
    /**
     * Armed when a combo reaches the threshold and cleared on activation. _specialTime counts the
     * remaining seconds down and may go below zero.
     */
    private boolean _specialReady;
    private float _specialTime;
    /**
     * Bar fractions in 0..1, each multiplied by the screen width when drawn.
     */
    private float _multiplierProgress, _highscoreProgress;
    private Array<FloatingScore> _floatingScores;

    /**
     * Where pointer 0 went down, in stage coordinates; this is the origin for swipe distance and
     * direction.
     */
    private final Vector2 _touchStart = new Vector2();
    /**
     * Set once a pointer-0 gesture has produced a move, so that later drags and the touch-up do
     * not move again.
     */
    private boolean _swiped;
    private long _lastTapTime;
    private int[] _touchQuadrant;

    /**
     * _fadeIn and _fadeOutScreen share _transitionTime. _fadeOutScreenDone stops render drawing
     * after the handover to the menu screen.
     */
    private boolean _fadeIn;
    private boolean _fadeOutScreen;
    private boolean _fadeOutScreenDone;
    private float _transitionTime;

    /**
     * Builds only the camera, stage, renderer and saved control type; assets come later through
     * show and load.
     */
    public GameScreen(Defragger parent) {
        _parent = parent;
        // y grows downward, as on the other screens, so regions are flipped before drawing.
        _camera = new OrthographicCamera(Constants.VIRTUAL_WIDTH, Constants.VIRTUAL_HEIGHT);
        _camera.setToOrtho(true, Constants.VIRTUAL_WIDTH, Constants.VIRTUAL_HEIGHT);
        // The stage shares the parent's batch and uses this camera through a FitViewport, so stage
        // coordinates are the virtual coordinates that toStage and the drawing code use.
        _stage = new Stage(new FitViewport(Constants.VIRTUAL_WIDTH, Constants.VIRTUAL_HEIGHT, _camera), parent.batch);
        _shapeRenderer = new ShapeRenderer();
        _floatingScores = new Array<FloatingScore>();
        // One quadrant per pointer that is down, -1 for none.
        _touchQuadrant = new int[20];
        Arrays.fill(_touchQuadrant, -1);

        _preferences = Gdx.app.getPreferences(Strings.PREFERENCES_NAME);
        // The control type is stored as an enum ordinal; with nothing stored it is the first
        // value.
        _control = Constants.ControlType.values()[_preferences.getInteger(Strings.PREFS_CONTROL, 0)];
        _state = State.Loading;
    }

    /**
     * The textures are only queued on the shared asset manager and finish later in update, while
     * the atlas and four fonts load at once. The third font argument sets the size; the desktop
     * resolver halves it, for example 180 becomes 90.
     */
    public void load() {
        AssetManager assetManager = _parent.getAssetManager();
        for (String texture : TEXTURES) {
            assetManager.load(texture, Texture.class);
        }
        _atlas = new TextureAtlas("img/squares.atlas");

        PlatformResolver resolver = Defragger.getPlatformResolver();
        _fontSquareLarge = resolver.loadFont("font/squareFont.fnt", "font/square.ttf", 180);
        _fontSquareMedium = resolver.loadFont("font/squareFont.fnt", "font/square.ttf", 100);
        _fontSquareSmall = resolver.loadFont("font/squareFont.fnt", "font/square.ttf", 80);
        _fontSquareTiny = resolver.loadFont("font/squareFont.fnt", "font/square.ttf", 40);
    }

    /**
     * Called once from update when the asset manager reports that everything is loaded. It needs
     * the atlas from load and the stored theme and control preferences.
     */
    public void assignResources() {
        AssetManager assetManager = _parent.getAssetManager();
        _imgTransparentOverlay = new TextureRegion(assetManager.get("img/transparent_overlay.png", Texture.class));

        // The regions of the saved theme, named like the menu's: <theme>_<colour>.
        String theme = Constants.Themes.values()[_preferences.getInteger(Strings.PREFS_THEME, 0)].name().toLowerCase();
        _imgBlue = _atlas.findRegion(theme + "_blue");
        _imgGreen = _atlas.findRegion(theme + "_green");
        _imgRed = _atlas.findRegion(theme + "_red");
        _imgYellow = _atlas.findRegion(theme + "_yellow");
        _imgPink = _atlas.findRegion(theme + "_pink");
        _imgOrange = _atlas.findRegion(theme + "_orange");

        _buttonResume = newButton("img/button_resume");
        _buttonMenu = newButton("img/button_close");
        _buttonReplay = newButton("img/button_replay");
        _buttonShare = newButton("img/button_share");
        _buttonRate = newButton("img/button_rate");

        // Clearing the stage removes the pause buttons, and play continues with the turn timer
        // where it stood.
        _buttonResume.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                _stage.clear();
                _state = State.Playing;
            }
        });
        // Only starts the fade; update switches to the menu screen once TRANSITION_INTERVAL has
        // passed.
        _buttonMenu.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                transitionOut();
            }
        });
        // newGame clears the game-over buttons and returns to Ready, so play resumes only with the
        // next move.
        _buttonReplay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                newGame();
            }
        });
        _buttonShare.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                _parent.googleServices.shareGame(_score);
            }
        });
        _buttonRate.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                _parent.googleServices.rateGame();
            }
        });

        // The menu button gets no bounds here, because pauseGame and gameOver each place it
        // differently.
        _buttonResume.setBounds(150, 600, 180, 180);
        _buttonReplay.setBounds(260, 620, 200, 200);
        _buttonShare.setBounds(100, 900, 120, 120);
        _buttonRate.setBounds(500, 900, 120, 120);

        // The stage is first, so the buttons see touches before the game's controls.
        InputMultiplexer im = new InputMultiplexer();
        im.addProcessor(_stage);
        im.addProcessor(this);
        Gdx.input.setInputProcessor(im);
    }

    /**
     * Both images are flipped because the camera's y axis points down.
     */
    private ImageButton newButton(String name) {
        AssetManager assetManager = _parent.getAssetManager();
        TextureRegion up = new TextureRegion(assetManager.get(name + "_unpressed.png", Texture.class));
        TextureRegion down = new TextureRegion(assetManager.get(name + "_pressed.png", Texture.class));
        up.flip(false, true);
        down.flip(false, true);
        return new ImageButton(new TextureRegionDrawable(up), new TextureRegionDrawable(down));
    }

    /**
     * A new board, waiting in Ready for the first move.
     */
    private void newGame() {
        _stage.clear();
        _board = new Board(Constants.BOARD_GAME_SIZE_X, Constants.BOARD_GAME_SIZE_Y);
        // The board is built before any state is reset, so everything below describes a fresh
        // game; _highScore is not reset here because gameOver reloads it.
        _board.generateGameBoard(BOARD_RED);
        // The body lies to the left of the head, so the player starts moving right.
        _direction = Board.Move.Right;
        _lastMove = Board.Move.Right;
        _turnTime = 0;
        _score = 0;
        _multiplier = 1;
        _defragged = 0;
        _fixed = 0;
        _specialReady = false;
        _specialTime = 0;
        _multiplierProgress = 0;
        _highscoreProgress = 0;
        _newHighScore = false;
        _floatingScores.clear();
        _state = State.Ready;
    }

    /**
     * Called only from move while in Ready; it logs the play and passes false to showBannerAds.
     */
    private void startPlaying() {
        _state = State.Playing;
        _parent.googleServices.analyticsLogPlay();
        _parent.googleServices.showBannerAds(false);
    }

    /**
     * A move starts play from Ready; while playing it becomes the next turn's direction unless it
     * is opposite to the last move made.
     */
    private void move(Board.Move move) {
        // A move in Ready starts play and is then checked like any other. A first Left is
        // therefore rejected against the initial Right, and the player moves right anyway.
        if (_state == State.Ready) {
            startPlaying();
        } else if (_state != State.Playing) {
            return;
        }
        if (!isOpposite(move, _lastMove)) {
            _direction = move;
        }
    }

    /**
     * True for two moves on the same axis that differ: Left/Right gives true, while Up/Right and
     * Right/Right give false.
     */
    private static boolean isOpposite(Board.Move a, Board.Move b) {
        return a != b && isHorizontal(a) == isHorizontal(b);
    }

    private static boolean isHorizontal(Board.Move move) {
        return move == Board.Move.Left || move == Board.Move.Right;
    }

    /**
     * Ignored in Ready and in the other states. Activation sets the full duration again rather
     * than adding to the remaining time.
     */
    private void activateSpecial() {
        if (_state == State.Playing && _specialReady) {
            _specialReady = false;
            _specialTime = SPECIAL_DURATION;
        }
    }

    private void pauseGame() {
        _state = State.Paused;
        _stage.clear();
        _stage.addActor(_buttonResume);
        _stage.addActor(_buttonMenu);
        // Placed beside resume at the same height; gameOver moves it under the replay button.
        _buttonMenu.setBounds(390, 600, 180, 180);
    }

    private void turn() {
        // The score passed in is the score before this turn, and the flag is true while special
        // time remains.
        TurnResult result = _board.processTurn(_direction, _score, _specialTime > 0);
        // _lastMove is updated before the null check, so it holds the fatal move at game over.
        _lastMove = _direction;
        if (result == null) {
            gameOver();
            return;
        }

        // The base points are scaled by the multiplier returned with them; for example, 10 points
        // at multiplier 2 add 20 to the score.
        int points = result.points * result.multiplier;
        _score += points;
        _multiplier = result.multiplier;
        if (result.points > 0)
            _defragged++;
        if (result.isFixed)
            _fixed++;

        String text = null;
        // One text per turn at most, chosen in order: fixed before error before points.
        if (result.isFixed)
            text = Strings.FIXED;
        else if (result.isRed)
            text = Strings.ERROR;
        else if (points > 0)
            text = "+" + points;
        if (text != null) {
            // Position 0 is the head after the move, so the text appears on the square just
            // entered, at the same spot drawBoard uses.
            Coord head = _board.getCoordAtPlayerPosition(0);
            _floatingScores.add(new FloatingScore(_parent, FLOATING_SCORE_DURATION, _fontSquareSmall, text,
                    Board.BLOCK_TOTAL_WIDTH * head.x, Constants.OFFSET_BOARD_TOP + Board.BLOCK_TOTAL_WIDTH * head.y));
        }

        // Compares with ==, so it arms the special on the turn the combo count reaches the
        // threshold and not on later turns of the same combo; activation disarms it.
        if (result.comboCount == Board.COMBO_THRESHOLD)
            _specialReady = true;

        _multiplierProgress = progress(result.multiplierProgress);
        _highscoreProgress = progress(result.highscoreProgress);
    }

    /**
     * Keeps a bar within 0..1; with no stored high score the board gives NaN or Infinity.
     */
    private static float progress(float value) {
        // NaN fails every comparison, so clamp would return it unchanged; it becomes 0 first.
        // Infinity clamps to 1 and negative values clamp to 0.
        return Float.isNaN(value) ? 0 : MathUtils.clamp(value, 0, 1);
    }

    private void gameOver() {
        _state = State.GameOver;

        // The count includes this game.
        int gamesPlayed = _preferences.getInteger(Strings.PREFS_GAMES_PLAYED, 0) + 1;
        // Read before any write, so _highScore holds the best of earlier games; a score equal to
        // it is not a new high score.
        _highScore = _preferences.getInteger(Strings.PREFS_HIGH_SCORE, 0);
        _newHighScore = _score > _highScore;
        if (_newHighScore)
            _preferences.putInteger(Strings.PREFS_HIGH_SCORE, _score);
        _preferences.putInteger(Strings.PREFS_GAMES_PLAYED, gamesPlayed);
        // These keys keep the largest per-game count of any game, not running totals.
        _preferences.putInteger(Strings.PREFS_HIGH_TOTAL_DEFRAGGED, Math.max(_defragged, _preferences.getInteger(Strings.PREFS_HIGH_TOTAL_DEFRAGGED, 0)));
        _preferences.putInteger(Strings.PREFS_HIGH_ERROR_FIXED, Math.max(_fixed, _preferences.getInteger(Strings.PREFS_HIGH_ERROR_FIXED, 0)));

        GoogleServices services = _parent.googleServices;
        services.submitScore(Strings.LEADERBOARD_ID_0, _score);
        // With gamesPlayed counting this game, the interstitial shows on every
        // INTERSTITIAL_AD_THRESHOLD-th game.
        if (gamesPlayed % Constants.INTERSTITIAL_AD_THRESHOLD == 0)
            services.showInterstitialAd();

        services.incrementAchievement(Strings.ACHIEVEMENT_ID_1, 1);
        services.incrementAchievement(Strings.ACHIEVEMENT_ID_3, 1);
        // Achievement i unlocks theme i.
        String[] ids = {null, Strings.ACHIEVEMENT_ID_1, Strings.ACHIEVEMENT_ID_2, Strings.ACHIEVEMENT_ID_3, Strings.ACHIEVEMENT_ID_4,
                Strings.ACHIEVEMENT_ID_5, Strings.ACHIEVEMENT_ID_6, Strings.ACHIEVEMENT_ID_7, Strings.ACHIEVEMENT_ID_8};
        // Parallel to ids, with index 0 as a placeholder so that the loop from 1 matches theme
        // numbers; for example, index 2 compares _score with ACHIEVEMENT_THRESHOLD_2.
        int[] values = {0, gamesPlayed, _score, gamesPlayed, _defragged, _fixed, _defragged, _fixed, _score};
        int[] thresholds = {0, Constants.ACHIEVEMENT_THRESHOLD_1, Constants.ACHIEVEMENT_THRESHOLD_2, Constants.ACHIEVEMENT_THRESHOLD_3,
                Constants.ACHIEVEMENT_THRESHOLD_4, Constants.ACHIEVEMENT_THRESHOLD_5, Constants.ACHIEVEMENT_THRESHOLD_6,
                Constants.ACHIEVEMENT_THRESHOLD_7, Constants.ACHIEVEMENT_THRESHOLD_8};
        for (int i = 1; i < ids.length; i++) {
            if (values[i] >= thresholds[i]) {
                services.unlockAchievement(ids[i]);
                // unlockAchievement is called in every game that meets a threshold. The new-theme
                // flags are set only the first time, so a theme is not flagged as new again.
                if (!_preferences.getBoolean(Strings.PREFS_THEME_UNLOCKED[i], false)) {
                    _preferences.putBoolean(Strings.PREFS_THEME_UNLOCKED[i], true);
                    _preferences.putBoolean(Strings.PREFS_THEME_SHOW_NEW[i], true);
                    _preferences.putBoolean(Strings.PREFS_NEW_THEME_UNLOCKED, true);
                }
            }
        }
        // One flush after all the puts; with libGDX preferences they are only in memory until
        // then.
        _preferences.flush();

        _stage.clear();
        _stage.addActor(_buttonReplay);
        _stage.addActor(_buttonMenu);
        _stage.addActor(_buttonShare);
        _stage.addActor(_buttonRate);
        // Centred between share (x 100) and rate (x 500) on the same row.
        _buttonMenu.setBounds(300, 900, 120, 120);
    }

    private void transitionOut() {
        _fadeOutScreen = true;
        _transitionTime = 0;
    }

    public void update(float deltaT) {
        _stage.act();

        // The timer advances only while a fade runs, because the addition sits behind the flag in
        // a short-circuit test.
        if (_fadeIn && (_transitionTime += deltaT) >= Constants.TRANSITION_INTERVAL) {
            _fadeIn = false;
        }
        if (_fadeOutScreen && (_transitionTime += deltaT) >= Constants.TRANSITION_INTERVAL) {
            _fadeOutScreen = false;
            _fadeOutScreenDone = true;
            // Returning here keeps this screen from doing anything more in this update after the
            // handover.
            _parent.setScreen(new MenuScreen(_parent));
            return;
        }

        if (_state == State.Loading) {
            // Each update call loads a step and returns true once every queued asset is ready, so
            // loading is spread over frames.
            if (_parent.getAssetManager().update()) {
                assignResources();
                newGame();
                // The fade-in timer starts when loading ends, not when the screen is shown.
                _transitionTime = 0;
                _fadeIn = true;
            }
        } else if (_state == State.Playing) {
            if (_specialTime > 0)
                _specialTime -= deltaT;
            _turnTime += deltaT;
            // At most one turn per frame, with the surplus carried over: 0.19 + 0.03 = 0.22 runs a
            // turn and keeps 0.02.
            if (_turnTime >= TURN_INTERVAL) {
                _turnTime -= TURN_INTERVAL;
                turn();
            }
        }
    }

    @Override
    public void render(float deltaT) {
        // Updating first means that a state change made this frame, such as game over, is drawn in
        // the same frame.
        update(deltaT);
        Gdx.gl.glClearColor(ThemeNormal.BACKGROUND_RGB, ThemeNormal.BACKGROUND_RGB, ThemeNormal.BACKGROUND_RGB, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        _camera.update();
        _shapeRenderer.setProjectionMatrix(_camera.combined);

        // While loading there is no board and no regions yet, and after the fade-out hands over,
        // only the black clear is drawn.
        if (_state == State.Loading || _fadeOutScreenDone) {
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            return;
        }

        _parent.batch.setProjectionMatrix(_camera.combined);
        _parent.batch.begin();
        drawBoard();
        drawScoreboard();
        // Walking backwards lets removeIndex drop finished texts without skipping the one after.
        for (int i = _floatingScores.size - 1; i >= 0; i--) {
            _floatingScores.get(i).draw();
            if (_floatingScores.get(i).isFinished())
                _floatingScores.removeIndex(i);
        }
        // Drawn after the board and texts so that the transparent overlay dims them.
        drawOverlay();
        _parent.batch.end();

        _shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // The bars toward the next food and toward the high score.
        _shapeRenderer.setColor(ThemeNormal.YELLOW);
        // The bars sit 12 and 6 units above the board, each 4 units high; a progress of 0.5 fills
        // half the width.
        _shapeRenderer.rect(0, Constants.OFFSET_BOARD_TOP - 12, Constants.VIRTUAL_WIDTH * _multiplierProgress, 4);
        _shapeRenderer.setColor(ThemeNormal.GREEN);
        _shapeRenderer.rect(0, Constants.OFFSET_BOARD_TOP - 6, Constants.VIRTUAL_WIDTH * _highscoreProgress, 4);
        _shapeRenderer.end();

        _shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        // Shown only for tap control in the states where touchDown accepts taps.
        if (_control == Constants.ControlType.Tap && (_state == State.Ready || _state == State.Playing)) {
            // The quadrants that the taps turn toward.
            _shapeRenderer.setColor(ThemeNormal.TAP_LINE);
            _shapeRenderer.line(Constants.VIRTUAL_WIDTH / 2f, Constants.OFFSET_BOARD_TOP, Constants.VIRTUAL_WIDTH / 2f, Constants.VIRTUAL_HEIGHT);
            _shapeRenderer.line(0, BOARD_MIDDLE_Y, Constants.VIRTUAL_WIDTH, BOARD_MIDDLE_Y);
        }
        Coord losing = _board.getLosingBlock();
        if (_state == State.GameOver && losing != null) {
            _shapeRenderer.setColor(Color.WHITE);
            // Outlines the losing block 2 units outside its drawn square on every side.
            _shapeRenderer.rect(Board.BLOCK_TOTAL_WIDTH * losing.x - 2, Constants.OFFSET_BOARD_TOP + Board.BLOCK_TOTAL_WIDTH * losing.y - 2,
                    Board.getBlockWidth() + 4, Board.getBlockWidth() + 4);
        }
        _shapeRenderer.end();

        // The stage is drawn after the shapes so that the buttons appear on top.
        _stage.draw();

        if (_fadeIn || _fadeOutScreen) {
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            _shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            // A linear fade over TRANSITION_INTERVAL: fade-out runs from alpha 0 to 1 and fade-in
            // from 1 to 0, so halfway gives 0.5 either way.
            float alpha = _fadeOutScreen
                    ? Animation.easeLinear(_transitionTime, 0, 1, Constants.TRANSITION_INTERVAL)
                    : Animation.easeLinear(_transitionTime, 1, -1, Constants.TRANSITION_INTERVAL);
            _shapeRenderer.setColor(0, 0, 0, alpha);
            _shapeRenderer.rect(0, 0, Constants.VIRTUAL_WIDTH, Constants.VIRTUAL_HEIGHT);
            _shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
    }

    /**
     * Each square is drawn getBlockWidth wide at a pitch of BLOCK_TOTAL_WIDTH. The head takes
     * precedence over the body, and the body over the square's type.
     */
    private void drawBoard() {
        int blockWidth = Board.getBlockWidth();
        for (int i = 0; i < Constants.BOARD_GAME_SIZE_X; i++) {
            for (int j = 0; j < Constants.BOARD_GAME_SIZE_Y; j++) {
                Square s = _board.getSquare(i, j);
                TextureRegion block;
                if (s.isHead()) {
                    block = _imgPink;
                } else if (s.isTail()) {
                    block = _imgOrange;
                } else if (s.getType() == Square.Type.Fragmented) {
                    block = _imgBlue;
                } else if (s.getType() == Square.Type.Defragmented) {
                    block = _imgGreen;
                } else if (s.getType() == Square.Type.Corrupted) {
                    block = _imgRed;
                } else {
                    // Food is the only type left.
                    block = _imgYellow;
                }
                _parent.batch.draw(block, Board.BLOCK_TOTAL_WIDTH * i, Constants.OFFSET_BOARD_TOP + Board.BLOCK_TOTAL_WIDTH * j, blockWidth, blockWidth);
            }
        }
    }

    private void drawScoreboard() {
        float middleLeft = Constants.VIRTUAL_WIDTH / 2f - Constants.OFFSET_SCOREBOARD_MIDDLE_LEFT;
        float middleRight = Constants.VIRTUAL_WIDTH / 2f + Constants.OFFSET_SCOREBOARD_MIDDLE_RIGHT;
        _fontSquareTiny.setColor(Color.WHITE);
        _fontSquareTiny.draw(_parent.batch, Strings.SCORE, Constants.OFFSET_SCOREBOARD_LABEL_LEFT, Constants.OFFSET_SCOREBOARD_LABEL_TOP);
        _fontSquareTiny.draw(_parent.batch, Strings.MULTIPLIER, middleLeft, Constants.OFFSET_SCOREBOARD_LABEL_TOP);
        _fontSquareTiny.draw(_parent.batch, Strings.SPECIAL, middleRight, Constants.OFFSET_SCOREBOARD_LABEL_TOP);

        // Shows ACTIVE while time remains, the ready text while armed, and otherwise nothing.
        String special = _specialTime > 0 ? Strings.ACTIVE : _specialReady ? Strings.SPECIAL_READY : "";
        _fontSquareSmall.setColor(Color.WHITE);
        _fontSquareSmall.draw(_parent.batch, Integer.toString(_score), Constants.OFFSET_SCOREBOARD_LABEL_LEFT, Constants.OFFSET_SCOREBOARD_VALUE_TOP);
        _fontSquareSmall.draw(_parent.batch, "x" + _multiplier, middleLeft, Constants.OFFSET_SCOREBOARD_VALUE_TOP);
        _fontSquareSmall.draw(_parent.batch, special, middleRight, Constants.OFFSET_SCOREBOARD_VALUE_TOP);
    }

    private void drawOverlay() {
        // No overlay while Playing. Loading never gets here because render returns first.
        if (_state == State.Playing)
            return;
        _parent.batch.draw(_imgTransparentOverlay, 0, 0, Constants.VIRTUAL_WIDTH, Constants.VIRTUAL_HEIGHT);
        int width = Constants.VIRTUAL_WIDTH;
        _fontSquareLarge.setColor(Color.WHITE);
        _fontSquareMedium.setColor(Color.WHITE);
        _fontSquareSmall.setColor(Color.WHITE);
        if (_state == State.Ready) {
            boolean swipe = _control == Constants.ControlType.Swipe;
            _fontSquareLarge.draw(_parent.batch, Strings.READY, 0, 400, width, Align.center, false);
            _fontSquareMedium.draw(_parent.batch, swipe ? Strings.SWIPE_TO_START : Strings.TAP_TO_START, 0, 600, width, Align.center, false);
            _fontSquareSmall.draw(_parent.batch, swipe ? Strings.SWIPE_SPECIAL : Strings.TAP_SPECIAL, 0, 750, width, Align.center, false);
        } else if (_state == State.Paused) {
            _fontSquareLarge.draw(_parent.batch, Strings.PAUSED, 0, 400, width, Align.center, false);
        } else if (_state == State.GameOver) {
            _fontSquareLarge.draw(_parent.batch, Strings.GAME_OVER, 0, 250, width, Align.center, false);
            _fontSquareLarge.draw(_parent.batch, Integer.toString(_score), 0, 380, width, Align.center, false);
            if (_newHighScore) {
                _fontSquareMedium.setColor(ThemeNormal.YELLOW);
                _fontSquareMedium.draw(_parent.batch, Strings.NEW_HIGH_SCORE, 0, 530, width, Align.center, false);
            } else {
                // Shows the best of earlier games, which this score did not beat.
                _fontSquareMedium.draw(_parent.batch, Strings.HIGH_SCORE + " " + _highScore, 0, 530, width, Align.center, false);
            }
        }
    }

    private int quadrant(Vector2 position) {
        // Quadrants are 0 top-left, 1 top-right, 2 bottom-left and 3 bottom-right, with y growing
        // downward. A touch right of centre and below the midline gives 1 + 2 = 3.
        return (position.x < Constants.VIRTUAL_WIDTH / 2f ? 0 : 1) + (position.y < BOARD_MIDDLE_Y ? 0 : 2);
    }

    /**
     * Tap control: moving left or right turns toward the quadrant's up or down half, moving up or
     * down toward its left or right half.
     */
    private Board.Move tapMove(int quadrant) {
        // The result is always perpendicular to _lastMove. For example, while moving Right a tap
        // in quadrant 3 gives Down.
        if (isHorizontal(_lastMove))
            return quadrant < 2 ? Board.Move.Up : Board.Move.Down;
        return quadrant % 2 == 0 ? Board.Move.Left : Board.Move.Right;
    }

    private void swipe(Vector2 end) {
        float dx = end.x - _touchStart.x;
        float dy = end.y - _touchStart.y;
        _swiped = true;
        // The larger axis wins and a tie counts as vertical: dx 50, dy -30 gives Right.
        if (Math.abs(dx) > Math.abs(dy))
            move(dx > 0 ? Board.Move.Right : Board.Move.Left);
        else
            move(dy > 0 ? Board.Move.Down : Board.Move.Up);
    }

    private Vector2 toStage(int screenX, int screenY) {
        // Goes through the viewport, so window pixels become virtual coordinates with letterboxing
        // taken into account.
        return _stage.screenToStageCoordinates(new Vector2(screenX, screenY));
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Outside Ready and Playing, touches are left to the stage buttons. Pointers beyond the
        // quadrant array are ignored.
        if (_state != State.Ready && _state != State.Playing || pointer >= _touchQuadrant.length)
            return false;
        Vector2 position = toStage(screenX, screenY);
        if (_control == Constants.ControlType.Swipe) {
            // Only pointer 0 is tracked for swipes; other pointers are consumed without effect.
            if (pointer == 0) {
                _touchStart.set(position);
                _swiped = false;
            }
            return true;
        }
        int quadrant = quadrant(position);
        boolean special = false;
        // The check runs before this pointer's own entry is stored. It is true when another finger
        // is already down in a different quadrant: a finger held in 0 and a new one in 3 activate
        // the special.
        for (int q : _touchQuadrant) {
            special |= q >= 0 && q != quadrant;
        }
        _touchQuadrant[pointer] = quadrant;
        // In Ready a two-finger touch does not activate the special; it starts the game through
        // move instead.
        if (special && _state == State.Playing)
            activateSpecial();
        else
            move(tapMove(quadrant));
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (_control == Constants.ControlType.Swipe && pointer == 0 && !_swiped) {
            Vector2 position = toStage(screenX, screenY);
            // A swipe can fire during the drag; _swiped then stops touchUp from moving again.
            if (position.dst(_touchStart) >= SWIPE_DISTANCE)
                swipe(position);
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // The quadrant is cleared for every pointer before any other test, so a lifted finger
        // cannot count toward a later two-finger special.
        if (pointer < _touchQuadrant.length)
            _touchQuadrant[pointer] = -1;
        if (_control != Constants.ControlType.Swipe || pointer != 0 || _swiped
                || _state != State.Ready && _state != State.Playing)
            return false;
        Vector2 position = toStage(screenX, screenY);
        // Catches a flick that ended past the swipe distance without enough drag events to trigger
        // during the drag.
        if (position.dst(_touchStart) >= SWIPE_DISTANCE) {
            swipe(position);
        } else {
            // A tap: two within the double-tap time activate the special.
            long now = TimeUtils.millis();
            // _lastTapTime starts at 0, so the first tap cannot complete a pair; activateSpecial
            // also ignores a double tap in Ready.
            if (now - _lastTapTime <= DOUBLE_TAP_MILLIS)
                activateSpecial();
            _lastTapTime = now;
        }
        return true;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Keys.BACK) {
            // Back pauses a running game and leaves from Ready, Paused or GameOver; it is ignored
            // while loading.
            if (_state == State.Playing)
                pauseGame();
            else if (_state != State.Loading)
                transitionOut();
        }
        return false;
    }

    @Override
    public void show() {
        // Only queues and loads; the first update calls after this finish the setup.
        load();
    }

    @Override
    public void resize(int width, int height) {
        _stage.getViewport().update(width, height);
    }

    @Override
    public void pause() {
        // A system pause while playing opens the pause menu, and resume leaves it open, so play
        // continues only through the resume button.
        if (_state == State.Playing)
            pauseGame();
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        // Hiding releases everything, and the stage and shape renderer are created only in the
        // constructor.
        dispose();
    }

    @Override
    public void dispose() {
        AssetManager assetManager = _parent.getAssetManager();
        for (String texture : TEXTURES) {
            // Unloads exactly the textures that load queued on the shared manager.
            assetManager.unload(texture);
        }
        _atlas.dispose();
        _fontSquareLarge.dispose();
        _fontSquareMedium.dispose();
        _fontSquareSmall.dispose();
        _fontSquareTiny.dispose();
        _shapeRenderer.dispose();
        _stage.dispose();
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
