/*
 * Runs the game's main menu as a screen. It shows loading text while textures load in the asset
 * manager, then fades to an animated board of coloured squares with pulsing buttons, and it can
 * switch to a theme picker or a first-run tutorial prompt. The State field chooses what update and
 * render do each frame, while goToMenu, goToThemes and showTutorialDialog swap the stage's actors
 * to match. Boolean fade flags share one _transitionTime counter. When a fade-out to another
 * screen ends, update builds a GameScreen or SettingsScreen and hands it to the parent. The chosen
 * theme and the unlock flags live in Preferences, so choices persist between runs.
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
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;

/**
 * Acts as both the screen and the last input processor. goToMenu puts the stage ahead of it in a
 * multiplexer, so it only sees input the stage passes on, and the only input it acts on is the
 * BACK key.
 */
public class MenuScreen implements Screen, InputProcessor {
    /**
     * Top-left origin of the square grid in camera units; render adds BLOCK_TOTAL_WIDTH per column
     * and per row to it.
     */
    private static final Vector2 SQUARES_INITIAL = new Vector2(0, 0);

    /**
     * Loading lasts until the asset manager finishes, Active is the main menu, Themes is the theme
     * picker and TutorialPrompt is the first-run yes/no question. Every state but Loading animates
     * the board.
     */
    public enum State {
        Loading,
        Active,
        Themes,
        TutorialPrompt,
    }

    private Defragger _parent;
    /**
     * A y-down camera shared by the stage, the batch and the shape renderer, so all coordinates in
     * this screen count from the top-left corner.
     */
    private OrthographicCamera _camera;
    private Stage _stage;
    private ShapeRenderer _shapeRenderer;

    private BitmapFont _fontLoading;
    private BitmapFont _fontSquareLarge;
    private BitmapFont _fontSquareSmall;
    private BitmapFont _fontSquareMedium;
    private BitmapFont _fontSquareTiny;

    /**
     * Holds the square regions looked up by theme and colour name; the six colour fields below
     * point into it for the current selection.
     */
    private TextureAtlas _atlas;
    private TextureAtlas.AtlasRegion _imgBlue;
    private TextureAtlas.AtlasRegion _imgGreen;
    private TextureAtlas.AtlasRegion _imgRed;
    private TextureAtlas.AtlasRegion _imgYellow;
    private TextureAtlas.AtlasRegion _imgPink;
    private TextureAtlas.AtlasRegion _imgOrange;
    private TextureRegion _imgBlockCurrency;

    private TextureRegion _imgTransparentOverlay;
    private TextureRegion _imgPlayButtonUnpressed;
    private TextureRegion _imgPlayButtonPressed;
    private TextureRegion _imgNoButtonUnpressed;
    private TextureRegion _imgNoButtonPressed;
    private TextureRegion _imgYesButtonUnpressed;
    private TextureRegion _imgYesButtonPressed;
    private TextureRegion _imgAchievementsButtonUnpressed;
    private TextureRegion _imgAchievementsButtonPressed;
    private TextureRegion _imgSettingsButtonUnpressed;
    private TextureRegion _imgSettingsButtonPressed;
    private TextureRegion _imgThemesButtonUnpressed;
    private TextureRegion _imgThemesButtonPressed;
    private TextureRegion _imgThemesButtonNew;
    private TextureRegion _imgLeaderboardButtonUnpressed;
    private TextureRegion _imgLeaderboardButtonPressed;

    private TextureRegion _imgThemeNormalUnpressed;
    private TextureRegion _imgThemeNormalPressed;
    private TextureRegion _imgThemeNormalChecked;
    private TextureRegion _imgThemeNeonUnpressed;
    private TextureRegion _imgThemeNeonPressed;
    private TextureRegion _imgThemeNeonChecked;
    private TextureRegion _imgThemeBoldUnpressed;
    private TextureRegion _imgThemeBoldPressed;
    private TextureRegion _imgThemeBoldChecked;
    private TextureRegion _imgThemeRgbUnpressed;
    private TextureRegion _imgThemeRgbPressed;
    private TextureRegion _imgThemeRgbChecked;
    private TextureRegion _imgThemeOfficeUnpressed;
    private TextureRegion _imgThemeOfficePressed;
    private TextureRegion _imgThemeOfficeChecked;
    private TextureRegion _imgThemeBeachUnpressed;
    private TextureRegion _imgThemeBeachPressed;
    private TextureRegion _imgThemeBeachChecked;
    private TextureRegion _imgThemeForestUnpressed;
    private TextureRegion _imgThemeForestPressed;
    private TextureRegion _imgThemeForestChecked;
    private TextureRegion _imgThemeTennisUnpressed;
    private TextureRegion _imgThemeTennisPressed;
    private TextureRegion _imgThemeTennisChecked;
    private TextureRegion _imgThemeBrightUnpressed;
    private TextureRegion _imgThemeBrightPressed;
    private TextureRegion _imgThemeBrightChecked;

    private TextureRegion _imgCloseButtonUnpressed;
    private TextureRegion _imgCloseButtonPressed;

    private Skin _uiSkin;

    /**
     * Holds the saved theme, the per-theme unlock flags and one-shot flags such as first run and
     * the new-theme highlight; each write made here is flushed right after it.
     */
    private Preferences _preferences;

    /**
     * _animTime counts seconds within the current pulse interval and resets at each
     * ANIM_BUTTON_PULSE_INTERVAL; _animIntervals counts finished intervals, and its parity picks
     * the growing or shrinking branch in render.
     */
    private float _animTime;
    private int _animIntervals;

    /**
     * Chooses which branches update and render take; it is changed by update's loading check,
     * goToMenu, goToThemes and showTutorialDialog.
     */
    private State _state;

    /**
     * _currentTheme is the theme in use and saved in preferences; _selectedTheme is the last one
     * clicked, which may still be locked, and is the one applyThemeToTextures reads.
     */
    private Constants.Themes _currentTheme;
    private Constants.Themes _selectedTheme;

    /**
     * Screen class to build once the fade-out ends; goToNextScreen acts on GameScreen and
     * SettingsScreen only.
     */
    private Class _nextScreen;

    /**
     * Menu-sized board whose squares render draws and update animates in every state after
     * loading.
     */
    private Board _board;

    private ImageButton _buttonPlay;
    private ImageButton _buttonClose;
    private ImageButton _buttonYes;
    private ImageButton _buttonNo;
    private ImageButton _buttonThemes;
    private ImageButton _buttonSettings;
    private ImageButton _buttonAchievements;
    private ImageButton _buttonLeaderboard;
    /**
     * Nine theme buttons kept in the order of Constants.Themes, since click handlers map index j
     * to values()[j] and setThemeButtonChecked indexes by ordinal.
     */
    private ImageButton[] _buttonTheme;

    /**
     * Lives on the stage only in the Themes view; its value feeds Board.setBorderWidth through the
     * change listener.
     */
    private Slider _sliderBorder;

    /**
     * _fadeOut and _fadeIn cover the handoff from loading to the menu; _fadeOutScreen covers
     * leaving for another screen and _fadeInScreen is raised while loading; _fadeOutScreenDone
     * stays set after a screen fade so render draws solid black from then on.
     */
    private boolean _fadeOut;
    private boolean _fadeIn;
    private boolean _fadeOutScreen;
    private boolean _fadeOutScreenDone;
    private boolean _fadeInScreen;
    /**
     * True while a locked theme is selected, so the Themes view prints the unlock text under the
     * grid.
     */
    private boolean _showCost;

    /**
     * Seconds into the running fade, shared by every fade flag; each set flag adds the frame time
     * to it in update.
     */
    private float _transitionTime;

    /**
     * The loaded effect is the template the pool copies; the array holds bursts currently playing,
     * which removeEndedParticles returns to the pool once complete.
     */
    private ParticleEffect _effectThemePurchase;
    private Array<ParticleEffectPool.PooledEffect> _effectThemePurchaseArray;
    private ParticleEffectPool _effectThemePurchasePool;

    /**
     * Builds what the loading view needs: camera, stage, slider, board, the loading font and the
     * saved theme. Textures and the other fonts come later from load and assignResources.
     */
    public MenuScreen(Defragger parent) {
        _parent = parent;
        _camera = new OrthographicCamera(Constants.VIRTUAL_WIDTH, Constants.VIRTUAL_HEIGHT);
        // Passing true for y-down puts the origin at the top-left, so y values such as 155 count
        // from the top and the texture regions are flipped to draw upright.
        _camera.setToOrtho(true, Constants.VIRTUAL_WIDTH, Constants.VIRTUAL_HEIGHT);
        // The stage shares the parent's batch, so render must end its own drawing on that batch
        // before calling _stage.draw.
        _stage = new Stage(new FitViewport(Constants.VIRTUAL_WIDTH, Constants.VIRTUAL_HEIGHT, _camera), parent.batch);
        _shapeRenderer = new ShapeRenderer();
        // Sized for the nine entries assignResources builds and the nine grid cells render lays
        // out.
        _buttonTheme = new ImageButton[9];
        _fadeOut = false;
        _fadeIn = false;
        _fadeOutScreen = false;
        _fadeOutScreenDone = false;
        _fadeInScreen = false;
        _showCost = false;

        // This skin is used only to style the border slider.
        _uiSkin = new Skin(Gdx.files.internal("skin/clean-crispy-ui.json"), new TextureAtlas(Gdx.files.internal("skin/clean-crispy-ui.atlas")));

        _transitionTime = 0.0f;

        _state = State.Loading;

        // Font for the loading text; the other sizes of the same font files are made in load.
        _fontLoading = Defragger.getPlatformResolver().loadFont("font/squareFont.fnt", "font/square.ttf", 140);

        // Min 0, max 10, step 2, horizontal, so the value is one of 0, 2, 4, 6, 8 or 10; setValue
        // snaps the current border width to that step and clamps it into the range.
        _sliderBorder = new Slider(0, 10, 2, false, _uiSkin);
        _sliderBorder.setValue(Board.getBorderWidth());

        _board = new Board(Constants.BOARD_MENU_SIZE_X, Constants.BOARD_MENU_SIZE_Y);
        _preferences = Gdx.app.getPreferences(Strings.PREFERENCES_NAME);
        // The stored integer is used as an ordinal, so it must lie between 0 and the theme count
        // minus one or values() throws; 0 is used when nothing is stored.
        _currentTheme = Constants.Themes.values()[_preferences.getInteger(Strings.PREFS_THEME, 0)];
        // Starts with nothing pending, the selection equal to the theme in use.
        _selectedTheme = _currentTheme;
    }

    /**
     * Called from show. It creates the square atlas, queues every menu texture in the asset
     * manager, builds the fonts and sets up the particle pool. The queued textures are fetched
     * later in assignResources, once update sees the asset manager finish.
     */
    public void load() {
        // Loaded directly rather than through the asset manager, so applyThemeToTextures can use
        // it as soon as assignResources runs; dispose releases it by hand.
        _atlas = new TextureAtlas("img/squares.atlas");

        AssetManager assetManager = _parent.getAssetManager();
        // Each load call only queues a path; nothing is ready until getAssetManager().update()
        // returns true in update.
        assetManager.load("img/transparent_overlay.png", Texture.class);
        assetManager.load("img/button_resume_unpressed.png", Texture.class);
        assetManager.load("img/button_resume_pressed.png", Texture.class);
        assetManager.load("img/button_close_unpressed.png", Texture.class);
        assetManager.load("img/button_close_pressed.png", Texture.class);
        assetManager.load("img/button_achievements_pressed_square.png", Texture.class);
        assetManager.load("img/button_achievements_unpressed_square.png", Texture.class);
        assetManager.load("img/button_settings_pressed_square.png", Texture.class);
        assetManager.load("img/button_settings_unpressed_square.png", Texture.class);
        assetManager.load("img/button_themes_pressed_square.png", Texture.class);
        assetManager.load("img/button_themes_unpressed_square.png", Texture.class);
        assetManager.load("img/button_themes_unpressed_new.png", Texture.class);
        assetManager.load("img/button_leaderboard_pressed.png", Texture.class);
        assetManager.load("img/button_leaderboard_unpressed.png", Texture.class);
        assetManager.load("img/button_buy_unpressed.png", Texture.class);
        assetManager.load("img/button_buy_pressed.png", Texture.class);
        assetManager.load("img/button_set_unpressed.png", Texture.class);
        assetManager.load("img/button_set_pressed.png", Texture.class);
        assetManager.load("img/button_yes_unpressed.png", Texture.class);
        assetManager.load("img/button_yes_pressed.png", Texture.class);
        assetManager.load("img/button_no_unpressed.png", Texture.class);
        assetManager.load("img/button_no_pressed.png", Texture.class);
        assetManager.load("img/button_theme_normal_unpressed.png", Texture.class);
        assetManager.load("img/button_theme_normal_pressed.png", Texture.class);
        assetManager.load("img/button_theme_normal_checked.png", Texture.class);
        assetManager.load("img/button_theme_neon_unpressed.png", Texture.class);
        assetManager.load("img/button_theme_neon_pressed.png", Texture.class);
        assetManager.load("img/button_theme_neon_checked.png", Texture.class);
        assetManager.load("img/button_theme_bold_unpressed.png", Texture.class);
        assetManager.load("img/button_theme_bold_pressed.png", Texture.class);
        assetManager.load("img/button_theme_bold_checked.png", Texture.class);
        assetManager.load("img/button_theme_rgb_unpressed.png", Texture.class);
        assetManager.load("img/button_theme_rgb_pressed.png", Texture.class);
        assetManager.load("img/button_theme_rgb_checked.png", Texture.class);
        assetManager.load("img/button_theme_office_unpressed.png", Texture.class);
        assetManager.load("img/button_theme_office_pressed.png", Texture.class);
        assetManager.load("img/button_theme_office_checked.png", Texture.class);
        assetManager.load("img/button_theme_beach_unpressed.png", Texture.class);
        assetManager.load("img/button_theme_beach_pressed.png", Texture.class);
        assetManager.load("img/button_theme_beach_checked.png", Texture.class);
        assetManager.load("img/button_theme_forest_unpressed.png", Texture.class);
        assetManager.load("img/button_theme_forest_pressed.png", Texture.class);
        assetManager.load("img/button_theme_forest_checked.png", Texture.class);
        assetManager.load("img/button_theme_tennis_unpressed.png", Texture.class);
        assetManager.load("img/button_theme_tennis_pressed.png", Texture.class);
        assetManager.load("img/button_theme_tennis_checked.png", Texture.class);
        assetManager.load("img/button_theme_bright_unpressed.png", Texture.class);
        assetManager.load("img/button_theme_bright_pressed.png", Texture.class);
        assetManager.load("img/button_theme_bright_checked.png", Texture.class);
        assetManager.load("img/button_theme_locked_unpressed.png", Texture.class);
        assetManager.load("img/button_theme_locked_pressed.png", Texture.class);
        assetManager.load("img/button_theme_locked_checked.png", Texture.class);

        assetManager.load("img/block_currency.png", Texture.class);

        // The same two font files at four more sizes for titles, labels and small text; dispose
        // releases these and the loading font.
        _fontSquareLarge = Defragger.getPlatformResolver().loadFont("font/squareFont.fnt", "font/square.ttf", 180);
        _fontSquareMedium = Defragger.getPlatformResolver().loadFont("font/squareFont.fnt", "font/square.ttf", 100);
        _fontSquareSmall = Defragger.getPlatformResolver().loadFont("font/squareFont.fnt", "font/square.ttf", 80);
        _fontSquareTiny = Defragger.getPlatformResolver().loadFont("font/squareFont.fnt", "font/square.ttf", 60);

        _effectThemePurchase = new ParticleEffect();
        // The second argument is the folder where the effect's images are looked up.
        _effectThemePurchase.load(Gdx.files.internal("img/particleThemePurchase"), Gdx.files.internal("img"));
        // Starts with room for 50 pooled effects and keeps at most 100 freed ones; obtain makes a
        // new copy of the template when the pool is empty.
        _effectThemePurchasePool = new ParticleEffectPool(_effectThemePurchase, 50, 100);
        _effectThemePurchaseArray = new Array<ParticleEffectPool.PooledEffect>();

        // A fresh board and a zero interval count, so the first pulse starts on the even, growing
        // branch.
        resetBoard();
    }

    /**
     * Runs from update when loading finishes: it wraps loaded textures in regions, builds every
     * button and attaches listeners. The !_fadeOut guard in update keeps this to a single call, so
     * each button gets one listener.
     */
    public void assignResources() {
        AssetManager assetManager = _parent.getAssetManager();
        _imgTransparentOverlay = new TextureRegion(assetManager.get("img/transparent_overlay.png", Texture.class));
        _imgBlockCurrency = new TextureRegion(assetManager.get("img/block_currency.png", Texture.class));
        // Flipped vertically because the y-down camera would otherwise draw it upside down; the
        // same reason holds for each flip below.
        _imgBlockCurrency.flip(false, true);

        // Needs _atlas from load and reads _selectedTheme, which the constructor set to the saved
        // theme.
        applyThemeToTextures();

        _imgPlayButtonUnpressed = new TextureRegion(assetManager.get("img/button_resume_unpressed.png", Texture.class));
        _imgPlayButtonPressed = new TextureRegion(assetManager.get("img/button_resume_pressed.png", Texture.class));
        _imgAchievementsButtonPressed = new TextureRegion(assetManager.get("img/button_achievements_pressed_square.png", Texture.class));
        _imgAchievementsButtonUnpressed = new TextureRegion(assetManager.get("img/button_achievements_unpressed_square.png", Texture.class));
        _imgAchievementsButtonPressed.flip(false, true);
        _imgAchievementsButtonUnpressed.flip(false, true);

        _imgSettingsButtonPressed = new TextureRegion(assetManager.get("img/button_settings_pressed_square.png", Texture.class));
        _imgSettingsButtonUnpressed = new TextureRegion(assetManager.get("img/button_settings_unpressed_square.png", Texture.class));

        _imgThemesButtonPressed = new TextureRegion(assetManager.get("img/button_themes_pressed_square.png", Texture.class));
        _imgThemesButtonUnpressed = new TextureRegion(assetManager.get("img/button_themes_unpressed_square.png", Texture.class));
        _imgThemesButtonNew = new TextureRegion(assetManager.get("img/button_themes_unpressed_new.png", Texture.class));
        _imgThemesButtonPressed.flip(false, true);
        _imgThemesButtonUnpressed.flip(false, true);
        _imgThemesButtonNew.flip(false, true);

        _imgLeaderboardButtonPressed = new TextureRegion(assetManager.get("img/button_leaderboard_pressed.png", Texture.class));
        _imgLeaderboardButtonUnpressed = new TextureRegion(assetManager.get("img/button_leaderboard_unpressed.png", Texture.class));
        _imgLeaderboardButtonPressed.flip(false, true);
        _imgLeaderboardButtonUnpressed.flip(false, true);

        _imgNoButtonPressed = new TextureRegion(assetManager.get("img/button_no_pressed.png", Texture.class));
        _imgNoButtonUnpressed = new TextureRegion(assetManager.get("img/button_no_unpressed.png", Texture.class));
        _imgNoButtonPressed.flip(false, true);
        _imgNoButtonUnpressed.flip(false, true);
        _imgYesButtonPressed = new TextureRegion(assetManager.get("img/button_yes_pressed.png", Texture.class));
        _imgYesButtonUnpressed = new TextureRegion(assetManager.get("img/button_yes_unpressed.png", Texture.class));
        _imgYesButtonPressed.flip(false, true);
        _imgYesButtonUnpressed.flip(false, true);

        _imgCloseButtonUnpressed = new TextureRegion(assetManager.get("img/button_close_unpressed.png", Texture.class));
        _imgCloseButtonPressed = new TextureRegion(assetManager.get("img/button_close_pressed.png", Texture.class));

        _imgThemeNormalUnpressed = new TextureRegion(assetManager.get("img/button_theme_normal_unpressed.png", Texture.class));
        _imgThemeNormalPressed = new TextureRegion(assetManager.get("img/button_theme_normal_pressed.png", Texture.class));
        _imgThemeNormalChecked = new TextureRegion(assetManager.get("img/button_theme_normal_checked.png", Texture.class));
        _imgThemeNormalUnpressed.flip(false, true);
        _imgThemeNormalPressed.flip(false, true);
        _imgThemeNormalChecked.flip(false, true);

        // Must run before the theme buttons below are built, since they read the neon-to-bright
        // fields it fills.
        assignThemeButtons();

        _buttonClose = new ImageButton(new TextureRegionDrawable(_imgCloseButtonUnpressed), new TextureRegionDrawable(_imgCloseButtonPressed));
        _buttonPlay = new ImageButton(new TextureRegionDrawable(_imgPlayButtonUnpressed), new TextureRegionDrawable(_imgPlayButtonPressed));
        _buttonAchievements = new ImageButton(new TextureRegionDrawable(_imgAchievementsButtonUnpressed), new TextureRegionDrawable(_imgAchievementsButtonPressed));
        _buttonSettings = new ImageButton(new TextureRegionDrawable(_imgSettingsButtonUnpressed), new TextureRegionDrawable(_imgSettingsButtonPressed));
        // The third drawable is the checked image; goToMenu checks this button to show it when a
        // new theme has been unlocked.
        _buttonThemes = new ImageButton(new TextureRegionDrawable(_imgThemesButtonUnpressed), new TextureRegionDrawable(_imgThemesButtonPressed), new TextureRegionDrawable(_imgThemesButtonNew));
        _buttonLeaderboard = new ImageButton(new TextureRegionDrawable(_imgLeaderboardButtonUnpressed), new TextureRegionDrawable(_imgLeaderboardButtonPressed));

        // Index i here must match Constants.Themes.values()[i], which the click listeners below
        // rely on.
        _buttonTheme[0] = new ImageButton(new TextureRegionDrawable(_imgThemeNormalUnpressed), new TextureRegionDrawable(_imgThemeNormalPressed), new TextureRegionDrawable(_imgThemeNormalChecked));
        _buttonTheme[1] = new ImageButton(new TextureRegionDrawable(_imgThemeNeonUnpressed), new TextureRegionDrawable(_imgThemeNeonPressed), new TextureRegionDrawable(_imgThemeNeonChecked));
        _buttonTheme[2] = new ImageButton(new TextureRegionDrawable(_imgThemeBoldUnpressed), new TextureRegionDrawable(_imgThemeBoldPressed), new TextureRegionDrawable(_imgThemeBoldChecked));
        _buttonTheme[3] = new ImageButton(new TextureRegionDrawable(_imgThemeRgbUnpressed), new TextureRegionDrawable(_imgThemeRgbPressed), new TextureRegionDrawable(_imgThemeRgbChecked));
        _buttonTheme[4] = new ImageButton(new TextureRegionDrawable(_imgThemeOfficeUnpressed), new TextureRegionDrawable(_imgThemeOfficePressed), new TextureRegionDrawable(_imgThemeOfficeChecked));
        _buttonTheme[5] = new ImageButton(new TextureRegionDrawable(_imgThemeBeachUnpressed), new TextureRegionDrawable(_imgThemeBeachPressed), new TextureRegionDrawable(_imgThemeBeachChecked));
        _buttonTheme[6] = new ImageButton(new TextureRegionDrawable(_imgThemeForestUnpressed), new TextureRegionDrawable(_imgThemeForestPressed), new TextureRegionDrawable(_imgThemeForestChecked));
        _buttonTheme[7] = new ImageButton(new TextureRegionDrawable(_imgThemeTennisUnpressed), new TextureRegionDrawable(_imgThemeTennisPressed), new TextureRegionDrawable(_imgThemeTennisChecked));
        _buttonTheme[8] = new ImageButton(new TextureRegionDrawable(_imgThemeBrightUnpressed), new TextureRegionDrawable(_imgThemeBrightPressed), new TextureRegionDrawable(_imgThemeBrightChecked));

        _buttonYes = new ImageButton(new TextureRegionDrawable(_imgYesButtonUnpressed), new TextureRegionDrawable(_imgYesButtonPressed));
        _buttonNo = new ImageButton(new TextureRegionDrawable(_imgNoButtonUnpressed), new TextureRegionDrawable(_imgNoButtonPressed));

        // No skips the tutorial; either answer leaves for GameScreen with the usual fade.
        _buttonNo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                transitionOut(GameScreen.class);
            }
        });
        _buttonYes.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The tutorial call comes first, then the same fade to the game as No.
                _parent.googleServices.showVideoTutorial();
                transitionOut(GameScreen.class);
            }
        });
        _sliderBorder.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Slider values are whole steps of 2, so the cast to int drops only a zero
                // fraction.
                Board.setBorderWidth((int) _sliderBorder.getValue());
            }
        });
        _buttonClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Acts only in the picker, the one state whose stage holds the close button.
                if (_state == State.Themes) {
                    // Drops bursts still playing so they are no longer drawn over the menu after
                    // the return.
                    _effectThemePurchaseArray.clear();
                    goToMenu();
                }
            }
        });
        _buttonPlay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The flag defaults to true, so the first press ever shows the prompt and clears
                // the flag, and later presses go straight to the fade.
                if (_preferences.getBoolean(Strings.PREFS_FIRST_RUN, true)) {
                    showTutorialDialog();
                    _preferences.putBoolean(Strings.PREFS_FIRST_RUN, false);
                    // flush writes the cleared flag at once, so the prompt does not come back if
                    // the app stops before another save.
                    _preferences.flush();
                } else {
                    transitionOut(GameScreen.class);
                }
            }
        });
        _buttonAchievements.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                _parent.googleServices.getAchievements();
            }
        });
        _buttonSettings.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Settings goes through the same fade-out as the game before its screen is built.
                transitionOut(SettingsScreen.class);
            }
        });
        _buttonThemes.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Button's own click handling toggles the checked state before this listener runs;
                // unchecking here keeps the button on its unpressed image and drops the new-theme
                // highlight.
                _buttonThemes.setChecked(false);
                goToThemes();
            }
        });
        _buttonLeaderboard.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                _parent.googleServices.getLeaderboard();
            }
        });

        // j is copied to a final local because the anonymous listener captures it; clicking button
        // j selects theme values()[j].
        for(int i= 0; i < _buttonTheme.length; i++) {
            final int j = i;
            _buttonTheme[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    themeButtonOnClick(_buttonTheme[j], Constants.Themes.values()[j]);
                }
            });
        }
    }

    /**
     * For themes 1 to 8, picks the real or the locked images from each PREFS_THEME_UNLOCKED flag,
     * treating an unset flag as locked; theme 0 has no locked look and is set in assignResources.
     * Each region is flipped for the y-down camera.
     */
    private void assignThemeButtons() {
        AssetManager assetManager = _parent.getAssetManager();
        // With PREFS_THEME_UNLOCKED[1] false, the three neon fields hold the shared locked images
        // instead of the neon ones; each block below follows the same rule for its index.
        if (_preferences.getBoolean(Strings.PREFS_THEME_UNLOCKED[1], false)) {
            _imgThemeNeonUnpressed = new TextureRegion(assetManager.get("img/button_theme_neon_unpressed.png", Texture.class));
            _imgThemeNeonPressed = new TextureRegion(assetManager.get("img/button_theme_neon_pressed.png", Texture.class));
            _imgThemeNeonChecked = new TextureRegion(assetManager.get("img/button_theme_neon_checked.png", Texture.class));
        } else {
            _imgThemeNeonUnpressed = new TextureRegion(assetManager.get("img/button_theme_locked_unpressed.png", Texture.class));
            _imgThemeNeonPressed = new TextureRegion(assetManager.get("img/button_theme_locked_pressed.png", Texture.class));
            _imgThemeNeonChecked = new TextureRegion(assetManager.get("img/button_theme_locked_checked.png", Texture.class));
        }
        _imgThemeNeonUnpressed.flip(false, true);
        _imgThemeNeonPressed.flip(false, true);
        _imgThemeNeonChecked.flip(false, true);

        if (_preferences.getBoolean(Strings.PREFS_THEME_UNLOCKED[2], false)) {
            _imgThemeBoldUnpressed = new TextureRegion(assetManager.get("img/button_theme_bold_unpressed.png", Texture.class));
            _imgThemeBoldPressed = new TextureRegion(assetManager.get("img/button_theme_bold_pressed.png", Texture.class));
            _imgThemeBoldChecked = new TextureRegion(assetManager.get("img/button_theme_bold_checked.png", Texture.class));
        } else {
            _imgThemeBoldUnpressed = new TextureRegion(assetManager.get("img/button_theme_locked_unpressed.png", Texture.class));
            _imgThemeBoldPressed = new TextureRegion(assetManager.get("img/button_theme_locked_pressed.png", Texture.class));
            _imgThemeBoldChecked = new TextureRegion(assetManager.get("img/button_theme_locked_checked.png", Texture.class));
        }
        _imgThemeBoldUnpressed.flip(false, true);
        _imgThemeBoldPressed.flip(false, true);
        _imgThemeBoldChecked.flip(false, true);

        if (_preferences.getBoolean(Strings.PREFS_THEME_UNLOCKED[3], false)) {
            _imgThemeRgbUnpressed = new TextureRegion(assetManager.get("img/button_theme_rgb_unpressed.png", Texture.class));
            _imgThemeRgbPressed = new TextureRegion(assetManager.get("img/button_theme_rgb_pressed.png", Texture.class));
            _imgThemeRgbChecked = new TextureRegion(assetManager.get("img/button_theme_rgb_checked.png", Texture.class));
        } else {
            _imgThemeRgbUnpressed = new TextureRegion(assetManager.get("img/button_theme_locked_unpressed.png", Texture.class));
            _imgThemeRgbPressed = new TextureRegion(assetManager.get("img/button_theme_locked_pressed.png", Texture.class));
            _imgThemeRgbChecked = new TextureRegion(assetManager.get("img/button_theme_locked_checked.png", Texture.class));
        }
        _imgThemeRgbUnpressed.flip(false, true);
        _imgThemeRgbPressed.flip(false, true);
        _imgThemeRgbChecked.flip(false, true);

        if (_preferences.getBoolean(Strings.PREFS_THEME_UNLOCKED[4], false)) {
            _imgThemeOfficeUnpressed = new TextureRegion(assetManager.get("img/button_theme_office_unpressed.png", Texture.class));
            _imgThemeOfficePressed = new TextureRegion(assetManager.get("img/button_theme_office_pressed.png", Texture.class));
            _imgThemeOfficeChecked = new TextureRegion(assetManager.get("img/button_theme_office_checked.png", Texture.class));
        } else {
            _imgThemeOfficeUnpressed = new TextureRegion(assetManager.get("img/button_theme_locked_unpressed.png", Texture.class));
            _imgThemeOfficePressed = new TextureRegion(assetManager.get("img/button_theme_locked_pressed.png", Texture.class));
            _imgThemeOfficeChecked = new TextureRegion(assetManager.get("img/button_theme_locked_checked.png", Texture.class));
        }
        _imgThemeOfficeUnpressed.flip(false, true);
        _imgThemeOfficePressed.flip(false, true);
        _imgThemeOfficeChecked.flip(false, true);

        if (_preferences.getBoolean(Strings.PREFS_THEME_UNLOCKED[5], false)) {
            _imgThemeBeachUnpressed = new TextureRegion(assetManager.get("img/button_theme_beach_unpressed.png", Texture.class));
            _imgThemeBeachPressed = new TextureRegion(assetManager.get("img/button_theme_beach_pressed.png", Texture.class));
            _imgThemeBeachChecked = new TextureRegion(assetManager.get("img/button_theme_beach_checked.png", Texture.class));
        } else {
            _imgThemeBeachUnpressed = new TextureRegion(assetManager.get("img/button_theme_locked_unpressed.png", Texture.class));
            _imgThemeBeachPressed = new TextureRegion(assetManager.get("img/button_theme_locked_pressed.png", Texture.class));
            _imgThemeBeachChecked = new TextureRegion(assetManager.get("img/button_theme_locked_checked.png", Texture.class));
        }
        _imgThemeBeachUnpressed.flip(false, true);
        _imgThemeBeachPressed.flip(false, true);
        _imgThemeBeachChecked.flip(false, true);

        if (_preferences.getBoolean(Strings.PREFS_THEME_UNLOCKED[6], false)) {
            _imgThemeForestUnpressed = new TextureRegion(assetManager.get("img/button_theme_forest_unpressed.png", Texture.class));
            _imgThemeForestPressed = new TextureRegion(assetManager.get("img/button_theme_forest_pressed.png", Texture.class));
            _imgThemeForestChecked = new TextureRegion(assetManager.get("img/button_theme_forest_checked.png", Texture.class));
        } else {
            _imgThemeForestUnpressed = new TextureRegion(assetManager.get("img/button_theme_locked_unpressed.png", Texture.class));
            _imgThemeForestPressed = new TextureRegion(assetManager.get("img/button_theme_locked_pressed.png", Texture.class));
            _imgThemeForestChecked = new TextureRegion(assetManager.get("img/button_theme_locked_checked.png", Texture.class));
        }
        _imgThemeForestUnpressed.flip(false, true);
        _imgThemeForestPressed.flip(false, true);
        _imgThemeForestChecked.flip(false, true);

        if (_preferences.getBoolean(Strings.PREFS_THEME_UNLOCKED[7], false)) {
            _imgThemeTennisUnpressed = new TextureRegion(assetManager.get("img/button_theme_tennis_unpressed.png", Texture.class));
            _imgThemeTennisPressed = new TextureRegion(assetManager.get("img/button_theme_tennis_pressed.png", Texture.class));
            _imgThemeTennisChecked = new TextureRegion(assetManager.get("img/button_theme_tennis_checked.png", Texture.class));
        } else {
            _imgThemeTennisUnpressed = new TextureRegion(assetManager.get("img/button_theme_locked_unpressed.png", Texture.class));
            _imgThemeTennisPressed = new TextureRegion(assetManager.get("img/button_theme_locked_pressed.png", Texture.class));
            _imgThemeTennisChecked = new TextureRegion(assetManager.get("img/button_theme_locked_checked.png", Texture.class));
        }
        _imgThemeTennisUnpressed.flip(false, true);
        _imgThemeTennisPressed.flip(false, true);
        _imgThemeTennisChecked.flip(false, true);

        if (_preferences.getBoolean(Strings.PREFS_THEME_UNLOCKED[8], false)) {
            _imgThemeBrightUnpressed = new TextureRegion(assetManager.get("img/button_theme_bright_unpressed.png", Texture.class));
            _imgThemeBrightPressed = new TextureRegion(assetManager.get("img/button_theme_bright_pressed.png", Texture.class));
            _imgThemeBrightChecked = new TextureRegion(assetManager.get("img/button_theme_bright_checked.png", Texture.class));
        } else {
            _imgThemeBrightUnpressed = new TextureRegion(assetManager.get("img/button_theme_locked_unpressed.png", Texture.class));
            _imgThemeBrightPressed = new TextureRegion(assetManager.get("img/button_theme_locked_pressed.png", Texture.class));
            _imgThemeBrightChecked = new TextureRegion(assetManager.get("img/button_theme_locked_checked.png", Texture.class));
        }
        _imgThemeBrightUnpressed.flip(false, true);
        _imgThemeBrightPressed.flip(false, true);
        _imgThemeBrightChecked.flip(false, true);
    }

    /**
     * Swaps the menu buttons for yes and no. The multiplexer from goToMenu stays installed, so the
     * stage still gets their touches, and render positions them each frame.
     */
    private void showTutorialDialog() {
        _state = State.TutorialPrompt;
        _stage.clear();
        _stage.addActor(_buttonYes);
        _stage.addActor(_buttonNo);
    }

    /**
     * Theme 0 counts as unlocked; other themes check PREFS_THEME_UNLOCKED at their ordinal. An
     * unlocked theme becomes current, is saved and retextures the board; a locked one only becomes
     * the selection and turns on the cost text.
     */
    private void themeButtonOnClick(ImageButton button, Constants.Themes clickedTheme) {
        boolean unlocked;
        if (clickedTheme.ordinal() == 0) {
            unlocked = true;
        } else {
            unlocked = _preferences.getBoolean(Strings.PREFS_THEME_UNLOCKED[clickedTheme.ordinal()], false);
        }

        // Set before applyThemeToTextures, which reads _selectedTheme rather than _currentTheme.
        _selectedTheme = clickedTheme;
        if (unlocked) {
            _currentTheme = clickedTheme;
            _showCost = false;
            _preferences.putInteger(Strings.PREFS_THEME, _currentTheme.ordinal());
            _preferences.flush();
            applyThemeToTextures();
        } else {
            // The board keeps its previous textures here; goToMenu later sets the selection back
            // to _currentTheme.
            _showCost = true;
        }
        // Unchecks all buttons and checks the current theme, then checks the clicked one too. For
        // a locked click on index 3 while theme 0 is in use, buttons 0 and 3 both end up checked.
        setThemeButtonChecked();
        button.setChecked(true);
    }

    /**
     * Points the six colour fields at the atlas regions named after _selectedTheme; if no branch
     * matches, the fields keep their previous regions. findRegion returns null for a name the
     * atlas lacks.
     */
    private void applyThemeToTextures() {
        if (_selectedTheme == Constants.Themes.Normal) {
            _imgBlue = _atlas.findRegion("normal_blue");
            _imgGreen = _atlas.findRegion("normal_green");
            _imgRed = _atlas.findRegion("normal_red");
            _imgYellow = _atlas.findRegion("normal_yellow");
            _imgPink = _atlas.findRegion("normal_pink");
            _imgOrange = _atlas.findRegion("normal_orange");
        } else if (_selectedTheme == Constants.Themes.Neon) {
            _imgBlue = _atlas.findRegion("neon_blue");
            _imgGreen = _atlas.findRegion("neon_green");
            _imgRed = _atlas.findRegion("neon_red");
            _imgYellow = _atlas.findRegion("neon_yellow");
            _imgPink = _atlas.findRegion("neon_pink");
            _imgOrange = _atlas.findRegion("neon_orange");
        } else if (_selectedTheme == Constants.Themes.Bold) {
            _imgBlue = _atlas.findRegion("bold_blue");
            _imgGreen = _atlas.findRegion("bold_green");
            _imgRed = _atlas.findRegion("bold_red");
            _imgYellow = _atlas.findRegion("bold_yellow");
            _imgPink = _atlas.findRegion("bold_pink");
            _imgOrange = _atlas.findRegion("bold_orange");
        } else if (_selectedTheme == Constants.Themes.Rgb) {
            _imgBlue = _atlas.findRegion("rgb_blue");
            _imgGreen = _atlas.findRegion("rgb_green");
            _imgRed = _atlas.findRegion("rgb_red");
            _imgYellow = _atlas.findRegion("rgb_yellow");
            _imgPink = _atlas.findRegion("rgb_pink");
            _imgOrange = _atlas.findRegion("rgb_orange");
        } else if (_selectedTheme == Constants.Themes.Office) {
            _imgBlue = _atlas.findRegion("office_blue");
            _imgGreen = _atlas.findRegion("office_green");
            _imgRed = _atlas.findRegion("office_red");
            _imgYellow = _atlas.findRegion("office_yellow");
            _imgPink = _atlas.findRegion("office_pink");
            _imgOrange = _atlas.findRegion("office_orange");
        } else if (_selectedTheme == Constants.Themes.Beach) {
            _imgBlue = _atlas.findRegion("beach_blue");
            _imgGreen = _atlas.findRegion("beach_green");
            _imgRed = _atlas.findRegion("beach_red");
            _imgYellow = _atlas.findRegion("beach_yellow");
            _imgPink = _atlas.findRegion("beach_pink");
            _imgOrange = _atlas.findRegion("beach_orange");
        } else if (_selectedTheme == Constants.Themes.Forest) {
            _imgBlue = _atlas.findRegion("forest_blue");
            _imgGreen = _atlas.findRegion("forest_green");
            _imgRed = _atlas.findRegion("forest_red");
            _imgYellow = _atlas.findRegion("forest_yellow");
            _imgPink = _atlas.findRegion("forest_pink");
            _imgOrange = _atlas.findRegion("forest_orange");
        } else if (_selectedTheme == Constants.Themes.Tennis) {
            _imgBlue = _atlas.findRegion("tennis_blue");
            _imgGreen = _atlas.findRegion("tennis_green");
            _imgRed = _atlas.findRegion("tennis_red");
            _imgYellow = _atlas.findRegion("tennis_yellow");
            _imgPink = _atlas.findRegion("tennis_pink");
            _imgOrange = _atlas.findRegion("tennis_orange");
        } else if (_selectedTheme == Constants.Themes.Bright) {
            _imgBlue = _atlas.findRegion("bright_blue");
            _imgGreen = _atlas.findRegion("bright_green");
            _imgRed = _atlas.findRegion("bright_red");
            _imgYellow = _atlas.findRegion("bright_yellow");
            _imgPink = _atlas.findRegion("bright_pink");
            _imgOrange = _atlas.findRegion("bright_orange");
        }
    }

    /**
     * Starts the fade to another screen; the switch happens in update once _transitionTime reaches
     * TRANSITION_INTERVAL, and zeroing the time starts the fade from its beginning.
     */
    private void transitionOut(Class screenClass) {
        _nextScreen = screenClass;
        _fadeOutScreen = true;
        _transitionTime = 0.0f;
    }

    /**
     * Builds a new instance of the chosen screen and hands it to the parent; any other class, or
     * null, changes nothing.
     */
    private void goToNextScreen() {
        if (_nextScreen != null) {
            if (_nextScreen.equals(GameScreen.class)) {
                _parent.setScreen(new GameScreen(_parent));
            } else if (_nextScreen.equals(SettingsScreen.class)) {
                _parent.setScreen(new SettingsScreen(_parent));
            }
        }
    }

    /**
     * Called after the loading fade and from the close button. It shows the five menu buttons,
     * installs the input multiplexer, drops any pending locked selection and starts a fade-in.
     */
    private void goToMenu() {
        _stage.clear();
        _stage.addActor(_buttonPlay);
        _stage.addActor(_buttonSettings);
        _stage.addActor(_buttonAchievements);
        _stage.addActor(_buttonThemes);
        _stage.addActor(_buttonLeaderboard);

        // Stage first, so its buttons get touches before this screen; this screen then sees keys
        // such as BACK.
        InputMultiplexer im = new InputMultiplexer();
        im.addProcessor(_stage);
        im.addProcessor(this);
        Gdx.input.setInputProcessor(im);

        // Drops a locked theme left selected in the picker, so the board shows the theme in use
        // again.
        _selectedTheme = _currentTheme;
        applyThemeToTextures();
        // The highlight stays on while the flag is set; goToThemes clears the flag.
        if (_preferences.getBoolean(Strings.PREFS_NEW_THEME_UNLOCKED, false)) {
            _buttonThemes.setChecked(true);
        }
        _parent.googleServices.showBannerAds(true);
        _state = State.Active;
        // The loading path in update zeroes _transitionTime before calling here, so that fade-in
        // starts from its beginning.
        _fadeIn = true;
    }

    /**
     * Shows the close button, nine theme buttons and the slider, clears the new-theme flag and its
     * highlight, and refreshes the theme images and the checked state.
     */
    private void goToThemes() {
        _stage.clear();
        _stage.addActor(_buttonClose);
        for (ImageButton ib : _buttonTheme) {
            _stage.addActor(ib);
        }
        _stage.addActor(_sliderBorder);

        // Clearing and flushing here means the highlight shows only until the picker is opened
        // once.
        if (_preferences.getBoolean(Strings.PREFS_NEW_THEME_UNLOCKED, false)) {
            _buttonThemes.setChecked(false);
            _preferences.putBoolean(Strings.PREFS_NEW_THEME_UNLOCKED, false);
            _preferences.flush();
        }
        assignThemeButtons();
        setThemeButtonChecked();
        _state = State.Themes;
    }

    /**
     * Leaves exactly one button checked, the one at the current theme's ordinal; callers may check
     * another afterwards.
     */
    private void setThemeButtonChecked() {
        for (ImageButton ib : _buttonTheme) {
            ib.setChecked(false);
        }
        _buttonTheme[_currentTheme.ordinal()].setChecked(true);
    }

    /**
     * Zeroing _animIntervals makes the next pulse start on the even branch with the new board.
     */
    private void resetBoard() {
        _animIntervals = 0;
        _board.generateMenuBoard();
    }

    /**
     * Advances the stage, particles, fades and board once per frame before render draws. Each fade
     * check adds deltaT to the shared _transitionTime only when its flag is set, because &&
     * short-circuits, so two flags set together advance it twice in one frame.
     */
    public void update(float deltaT) {
        // With no argument, act uses the frame's delta time from Gdx.graphics, capped at 1/30 of a
        // second.
        _stage.act();
        removeEndedParticles();
        // Handoff from loading to the menu. After one TRANSITION_INTERVAL it zeroes both timers
        // and goToMenu starts the fade-in; with an interval of 0.5 s at 60 frames a second, it
        // fires on about the thirtieth frame.
        if (_fadeOut && (_transitionTime += deltaT) >= Constants.TRANSITION_INTERVAL) {
            _animTime = 0.0f;
            _transitionTime = 0.0f;
            _fadeOut = false;
            goToMenu();
        }
        if (_fadeIn && (_transitionTime += deltaT) >= Constants.TRANSITION_INTERVAL) {
            _fadeIn = false;
        }
        // After the fade to black, _fadeOutScreenDone keeps render drawing solid black, and the
        // next screen is built here, partway through this frame.
        if (_fadeOutScreen && (_transitionTime += deltaT) >= Constants.TRANSITION_INTERVAL) {
            _fadeOutScreen = false;
            _fadeOutScreenDone = true;
            if (_nextScreen != null) {
                goToNextScreen();
            }
        }
        if (_fadeInScreen && (_transitionTime += deltaT) >= Constants.TRANSITION_INTERVAL) {
            _fadeInScreen = false;
        }
        // The !_fadeOut guard stops this running again during the handoff fade, when the asset
        // manager would keep reporting done and assignResources would rebuild everything each
        // frame.
        if (_state == State.Loading && !_fadeOut) {
            // Each call loads a little more and returns true once the queue is empty.
            if (_parent.getAssetManager().update()) {
                assignResources();
                _transitionTime = 0.0f;
                // Only the handoff fade-out runs from here on, timed from zero.
                _fadeInScreen = false;
                _fadeOut = true;
                resetBoard();
            } else {
                // Keeps the fade-in flag raised while loading continues; render draws only the
                // loading text in this state.
                _fadeInScreen = true;
            }
        } else if (_state == State.Active || _state == State.Themes || _state == State.TutorialPrompt) {
            _board.animateMenuBoard();
            // For example, with a pulse interval of 1 s and 0.016 s frames, _animTime passes 1 on
            // about the 63rd frame, resets, and _animIntervals moves from 0 to 1, switching to the
            // shrinking branch.
            if ((_animTime += deltaT) >= Constants.ANIM_BUTTON_PULSE_INTERVAL) {
                _animTime = 0.0f;
                _animIntervals++;
            }
        }

        // Bursts advance only in the picker, using the graphics delta rather than deltaT.
        if (_state == State.Themes) {
            for (ParticleEffectPool.PooledEffect pe : _effectThemePurchaseArray) {
                pe.update(Gdx.graphics.getDeltaTime());
            }
        }
    }

    /**
     * Calls update, then draws one of three things: solid black after a finished screen fade, the
     * loading text, or the board with the state's overlay. That last case adds the stage, a fade
     * rectangle and the particle bursts, in that order, so each layer covers the one before.
     */
    @Override
    public void render(float deltaT) {
        update(deltaT);
        // Cleared every frame to the normal theme's background, the same value for red, green and
        // blue, whichever theme is picked.
        Gdx.gl.glClearColor(
                ThemeNormal.BACKGROUND_RGB, ThemeNormal.BACKGROUND_RGB,
                ThemeNormal.BACKGROUND_RGB, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        _camera.update();

        // This branch uses the shape renderer alone and touches no batch, font or stage, which
        // dispose may already have released.
        if (_fadeOutScreenDone) {
            Gdx.gl.glEnable(GL20.GL_BLEND);
            // Standard alpha blending; at alpha 1 the rectangle is plain black.
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            _shapeRenderer.setProjectionMatrix(_camera.combined);
            _shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            _shapeRenderer.setColor(0, 0, 0, 1);
            _shapeRenderer.rect(0, 0, Constants.VIRTUAL_WIDTH, Constants.VIRTUAL_HEIGHT);
            _shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
        } else {
            _parent.batch.setProjectionMatrix(_camera.combined);
            _parent.batch.begin();

            // One layout reused to measure each string drawn this frame.
            GlyphLayout glyphLayout = new GlyphLayout();

            if (_state == State.Loading) {
                // Overrides the background clear with black for the loading view.
                Gdx.gl.glClearColor(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, Color.BLACK.a);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                glyphLayout.setText(_fontLoading, Strings.LOADING);
                // Centred by subtracting the measured text size from the virtual size and halving
                // the rest.
                _fontLoading.draw(_parent.batch, Strings.LOADING, (Constants.VIRTUAL_WIDTH - glyphLayout.width) / 2, (Constants.VIRTUAL_HEIGHT - glyphLayout.height) / 2);
                // The batch ends inside this branch because the end call further down belongs to
                // the non-loading path.
                _parent.batch.end();
            } else {
                // Columns run over i and rows over j, covering the whole menu board each frame.
                for (int i = 0; i < Constants.BOARD_MENU_SIZE_X; i++) {
                    for (int j = 0; j < Constants.BOARD_MENU_SIZE_Y; j++) {
                        Square s = _board.getSquare(i, j);
                        TextureAtlas.AtlasRegion block;
                        // Any type other than the three named here is drawn yellow.
                        if (s.getType() == Square.Type.Corrupted) {
                            block = _imgRed;
                        } else if (s.getType() == Square.Type.Defragmented) {
                            block = _imgGreen;
                        } else if (s.getType() == Square.Type.Fragmented) {
                            block = _imgBlue;
                        } else {
                            block = _imgYellow;
                        }
                        // Squares sit BLOCK_TOTAL_WIDTH apart but are drawn getBlockWidth() wide,
                        // so any difference shows as a gap of background; square (2, 3) has its
                        // corner at 2 and 3 times that spacing.
                        float imgX = SQUARES_INITIAL.x + Board.BLOCK_TOTAL_WIDTH * i;
                        float imgY = SQUARES_INITIAL.y + Board.BLOCK_TOTAL_WIDTH * j;
                        _parent.batch.draw(block, imgX, imgY, Board.getBlockWidth(), Board.getBlockWidth());
                    }
                }

                if (_state == State.Active) {
                    glyphLayout.setText(_fontSquareLarge, Strings.DEFRAGGER);
                    // The overlay is drawn before the title so the text sits on it, padded by 15
                    // units in width and height.
                    _parent.batch.draw(_imgTransparentOverlay, (Constants.VIRTUAL_WIDTH - glyphLayout.width) / 2, 155, 15 + glyphLayout.width, 15 + glyphLayout.height);
                    _fontSquareLarge.setColor(Color.WHITE);
                    _fontSquareLarge.draw(_parent.batch, Strings.DEFRAGGER, (Constants.VIRTUAL_WIDTH - glyphLayout.width) / 2, 155);

                    // Buttons pulse: grow on even intervals, shrink back on odd ones
                    float width;
                    float x;
                    float y;
                    // The odd branch mirrors the even one: width 200 with 30 becomes 230 with -30,
                    // and x 260 with -15 becomes 245 with 15. Moving x and y by half the width
                    // change keeps the play button centred, since 260 + 200/2 and 245 + 230/2 are
                    // both 360.
                    if (_animIntervals % 2 == 0) {
                        width = Animation.easeOutCubic(_animTime, 200, 30, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        x = Animation.easeOutCubic(_animTime, 260, -15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        y = Animation.easeOutCubic(_animTime, 450, -15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    } else {
                        width = Animation.easeInOutCubic(_animTime, 230, -30, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        x = Animation.easeInOutCubic(_animTime, 245, 15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        y = Animation.easeInOutCubic(_animTime, 435, 15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    }
                    // The backing overlay keeps a fixed corner and only its size follows the
                    // pulse.
                    _parent.batch.draw(_imgTransparentOverlay, 260, 450, width + 15, width + 15);
                    // The bounds set here are used by _stage.draw later this frame and define the
                    // button's touch area.
                    _buttonPlay.setBounds(x, y, width, width);

                    // The small buttons shift by the full 15 they grow, so their bottom-right
                    // corner stays put: for settings, 565 + 100 and 550 + 115 are both 665.
                    if (_animIntervals % 2 == 0) {
                        width = Animation.easeOutCubic(_animTime, 100, 15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        x = Animation.easeOutCubic(_animTime, 565, -15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        y = Animation.easeOutCubic(_animTime, 900, -15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    } else {
                        width = Animation.easeInOutCubic(_animTime, 115, -15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        x = Animation.easeInOutCubic(_animTime, 550, 15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        y = Animation.easeInOutCubic(_animTime, 885, 15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    }
                    _parent.batch.draw(_imgTransparentOverlay, 565, 900, width + 5, width + 5);
                    _buttonSettings.setBounds(x, y, width, width);

                    // Same pattern as settings, with the themes button's right edge fixed at 495,
                    // from 395 + 100 and 380 + 115.
                    if (_animIntervals % 2 == 0) {
                        width = Animation.easeOutCubic(_animTime, 100, 15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        x = Animation.easeOutCubic(_animTime, 395, -15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        y = Animation.easeOutCubic(_animTime, 900, -15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    } else {
                        width = Animation.easeInOutCubic(_animTime, 115, -15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        x = Animation.easeInOutCubic(_animTime, 380, 15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        y = Animation.easeInOutCubic(_animTime, 885, 15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    }
                    _parent.batch.draw(_imgTransparentOverlay, 395, 900, width + 5, width + 5);
                    _buttonThemes.setBounds(x, y, width, width);

                    // Same pattern again, with the right edge fixed at 325, from 225 + 100 and 210
                    // + 115.
                    if (_animIntervals % 2 == 0) {
                        width = Animation.easeOutCubic(_animTime, 100, 15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        x = Animation.easeOutCubic(_animTime, 225, -15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        y = Animation.easeOutCubic(_animTime, 900, -15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    } else {
                        width = Animation.easeInOutCubic(_animTime, 115, -15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        x = Animation.easeInOutCubic(_animTime, 210, 15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        y = Animation.easeInOutCubic(_animTime, 885, 15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    }
                    _parent.batch.draw(_imgTransparentOverlay, 225, 900, width + 5, width + 5);
                    _buttonAchievements.setBounds(x, y, width, width);

                    // Same pattern, with the leaderboard's right edge fixed at 155, from 55 + 100
                    // and 40 + 115.
                    if (_animIntervals % 2 == 0) {
                        width = Animation.easeOutCubic(_animTime, 100, 15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        x = Animation.easeOutCubic(_animTime, 55, -15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        y = Animation.easeOutCubic(_animTime, 900, -15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    } else {
                        width = Animation.easeInOutCubic(_animTime, 115, -15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        x = Animation.easeInOutCubic(_animTime, 40, 15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        y = Animation.easeInOutCubic(_animTime, 885, 15, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    }
                    _parent.batch.draw(_imgTransparentOverlay, 55, 900, width + 5, width + 5);
                    _buttonLeaderboard.setBounds(x, y, width, width);
                } else if (_state == State.Themes) {
                    float width;
                    float x;
                    float y;
                    // The close button grows by 10 and moves by 5, half of that, so it stays
                    // centred at 665: 630 + 70/2 and 625 + 80/2.
                    if (_animIntervals % 2 == 0) {
                        width = Animation.easeOutCubic(_animTime, 70, 10, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        x = Animation.easeOutCubic(_animTime, 630, -5, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        y = Animation.easeOutCubic(_animTime, 25, -5, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    } else {
                        width = Animation.easeInOutCubic(_animTime, 80, -10, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        x = Animation.easeInOutCubic(_animTime, 625, 5, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                        y = Animation.easeInOutCubic(_animTime, 20, 5, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    }
                    _buttonClose.setBounds(x, y, width, width);

                    // A full-screen overlay dims the board behind the picker.
                    _parent.batch.draw(_imgTransparentOverlay, 0, 0, Constants.VIRTUAL_WIDTH, Constants.VIRTUAL_HEIGHT);

                    // A new layout measures the title and stands in for the shared one for the
                    // rest of this branch.
                    glyphLayout = new GlyphLayout(_fontSquareLarge, Strings.THEMES);
                    _fontSquareLarge.setColor(Color.WHITE);
                    _fontSquareLarge.draw(_parent.batch, Strings.THEMES, (Constants.VIRTUAL_WIDTH - glyphLayout.width) / 2, 155);

                    // Nine buttons on a 3 by 3 grid. Index i goes to column i % 3, at 2.5, 7.5 or
                    // 12.5 block widths, and row i / 3, at 7.5, 11.5 or 15.5, so index 4 lands at
                    // (7.5, 11.5). These bounds must be set before the burst loop below reads
                    // them.
                    _buttonTheme[0].setBounds(Board.BLOCK_TOTAL_WIDTH * 2.5f, Board.BLOCK_TOTAL_WIDTH * 7.5f, Constants.BUTTON_THEME_WIDTH, Constants.BUTTON_THEME_WIDTH);
                    _buttonTheme[1].setBounds(Board.BLOCK_TOTAL_WIDTH * 7.5f, Board.BLOCK_TOTAL_WIDTH * 7.5f, Constants.BUTTON_THEME_WIDTH, Constants.BUTTON_THEME_WIDTH);
                    _buttonTheme[2].setBounds(Board.BLOCK_TOTAL_WIDTH * 12.5f, Board.BLOCK_TOTAL_WIDTH * 7.5f, Constants.BUTTON_THEME_WIDTH, Constants.BUTTON_THEME_WIDTH);
                    _buttonTheme[3].setBounds(Board.BLOCK_TOTAL_WIDTH * 2.5f, Board.BLOCK_TOTAL_WIDTH * 11.5f, Constants.BUTTON_THEME_WIDTH, Constants.BUTTON_THEME_WIDTH);
                    _buttonTheme[4].setBounds(Board.BLOCK_TOTAL_WIDTH * 7.5f, Board.BLOCK_TOTAL_WIDTH * 11.5f, Constants.BUTTON_THEME_WIDTH, Constants.BUTTON_THEME_WIDTH);
                    _buttonTheme[5].setBounds(Board.BLOCK_TOTAL_WIDTH * 12.5f, Board.BLOCK_TOTAL_WIDTH * 11.5f, Constants.BUTTON_THEME_WIDTH, Constants.BUTTON_THEME_WIDTH);
                    _buttonTheme[6].setBounds(Board.BLOCK_TOTAL_WIDTH * 2.5f, Board.BLOCK_TOTAL_WIDTH * 15.5f, Constants.BUTTON_THEME_WIDTH, Constants.BUTTON_THEME_WIDTH);
                    _buttonTheme[7].setBounds(Board.BLOCK_TOTAL_WIDTH * 7.5f, Board.BLOCK_TOTAL_WIDTH * 15.5f, Constants.BUTTON_THEME_WIDTH, Constants.BUTTON_THEME_WIDTH);
                    _buttonTheme[8].setBounds(Board.BLOCK_TOTAL_WIDTH * 12.5f, Board.BLOCK_TOTAL_WIDTH * 15.5f, Constants.BUTTON_THEME_WIDTH, Constants.BUTTON_THEME_WIDTH);

                    if (_showCost) {
                        // The selected theme's ordinal is appended to the unlock text, so for the
                        // theme at index 5 the text ends in 5.
                        String cost = Strings.UNLOCK_ACHIEVEMENT + _selectedTheme.ordinal();
                        glyphLayout.setText(_fontSquareTiny, cost);
                        _fontSquareTiny.setColor(ThemeNormal.RED);
                        _fontSquareTiny.draw(_parent.batch, cost, (Constants.VIRTUAL_WIDTH - glyphLayout.width) / 2 + 36.666668f - 25, Board.BLOCK_TOTAL_WIDTH * 20.5f);
                    }

                    _fontSquareMedium.setColor(Color.WHITE);
                    String borderString = Strings.BLOCK_SIZE;
                    glyphLayout.setText(_fontSquareMedium, borderString);
                    _fontSquareMedium.draw(_parent.batch, borderString, (Constants.VIRTUAL_WIDTH - glyphLayout.width) / 2, Board.BLOCK_TOTAL_WIDTH * 24);
                    // Set every frame like the buttons: 14 block widths wide, starting 2 block
                    // widths in.
                    _sliderBorder.setBounds(Board.BLOCK_TOTAL_WIDTH * 2, Board.BLOCK_TOTAL_WIDTH * 26, Board.BLOCK_TOTAL_WIDTH * 14, Board.BLOCK_TOTAL_WIDTH * 1);
                    _fontSquareTiny.setColor(Color.WHITE);
                    // Shows half the slider value, so raw values 0 to 10 read as 0 to 5; a value
                    // of 6 prints 3.
                    String valueString = Integer.toString((int) (_sliderBorder.getValue() / 2));
                    glyphLayout.setText(_fontSquareTiny, valueString);
                    _fontSquareTiny.draw(_parent.batch, valueString, (Constants.VIRTUAL_WIDTH - glyphLayout.width) / 2, Board.BLOCK_TOTAL_WIDTH * 27.5f);

                    // Play a particle burst once on each newly unlocked theme button
                    for (int i = 1; i < Strings.PREFS_THEME_SHOW_NEW.length; i++) {
                        if (_preferences.getBoolean(Strings.PREFS_THEME_SHOW_NEW[i], false)) {
                            ImageButton button = _buttonTheme[i];
                            ParticleEffectPool.PooledEffect newEffect = _effectThemePurchasePool.obtain();
                            // Uses the bounds set above in this frame, so the burst starts at the
                            // button's centre.
                            newEffect.setPosition(button.getX() + Constants.BUTTON_THEME_WIDTH / 2, button.getY() + Constants.BUTTON_THEME_WIDTH / 2);
                            newEffect.start();
                            // Kept in the array so update advances it and the pass below draws it
                            // each frame until removeEndedParticles frees it.
                            _effectThemePurchaseArray.add(newEffect);
                            // Clearing and flushing the flag at once stops the next frame from
                            // starting another burst.
                            _preferences.putBoolean(Strings.PREFS_THEME_SHOW_NEW[i], false);
                            _preferences.flush();
                        }
                    }
                } else if (_state == State.TutorialPrompt) {
                    // Dims the board under the prompt.
                    _parent.batch.draw(_imgTransparentOverlay, 0, 0, Constants.VIRTUAL_WIDTH, Constants.VIRTUAL_HEIGHT);
                    glyphLayout.setText(_fontSquareLarge, "tutorial");
                    _fontSquareLarge.draw(_parent.batch, "tutorial", (Constants.VIRTUAL_WIDTH - glyphLayout.width) / 2, 350);
                    // A new label is built each frame to wrap the prompt inside a 500 by 400 box.
                    Label label = new Label(Strings.TUTORIAL_PROMPT, new Label.LabelStyle(_fontSquareTiny, Color.WHITE));
                    label.setWrap(true);
                    label.setBounds(150, 450, 500, 400);
                    label.draw(_parent.batch, 1);
                    // Both buttons share one size, centred and then shifted 100 units right for
                    // yes and 100 left for no.
                    _buttonYes.setBounds((Constants.VIRTUAL_WIDTH - Board.BLOCK_TOTAL_WIDTH * 3.5f) / 2 + 100, 850, Board.BLOCK_TOTAL_WIDTH * 3.5f, Board.BLOCK_TOTAL_WIDTH * 2.5f);
                    _buttonNo.setBounds((Constants.VIRTUAL_WIDTH - Board.BLOCK_TOTAL_WIDTH * 3.5f) / 2 - 100, 850, Board.BLOCK_TOTAL_WIDTH * 3.5f, Board.BLOCK_TOTAL_WIDTH * 2.5f);
                }
                // Ends the batch before _stage.draw, which begins the same batch itself and would
                // throw if it were still drawing.
                _parent.batch.end();

                _stage.draw();

                // Drawn after the stage, so the buttons fade along with the board.
                if (_fadeOut || _fadeIn || _fadeOutScreen || _fadeInScreen) {
                    Gdx.gl.glEnable(GL20.GL_BLEND);
                    Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

                    _shapeRenderer.setProjectionMatrix(_camera.combined);
                    _shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                    float alpha = 0.0f;
                    // Fade-outs pass (0, 1) and fade-ins (1, -1) with the time, over the same
                    // TRANSITION_INTERVAL that update uses to end each fade; when both kinds are
                    // set, the fade-out wins.
                    if (_fadeOut || _fadeOutScreen) {
                        alpha = Animation.easeLinear(_transitionTime, 0, 1, Constants.TRANSITION_INTERVAL);
                    } else if (_fadeIn || _fadeInScreen) {
                        alpha = Animation.easeLinear(_transitionTime, 1, -1, Constants.TRANSITION_INTERVAL);
                    }
                    _shapeRenderer.setColor(0, 0, 0, alpha);
                    _shapeRenderer.rect(0, 0, Constants.VIRTUAL_WIDTH, Constants.VIRTUAL_HEIGHT);
                    _shapeRenderer.end();
                    Gdx.gl.glDisable(GL20.GL_BLEND);
                }

                // Bursts are drawn in a separate batch pass after the stage and the fade, so they
                // show above both.
                if (_effectThemePurchaseArray.size > 0) {
                    _parent.batch.begin();
                    for (ParticleEffectPool.PooledEffect pe : _effectThemePurchaseArray) {
                        pe.draw(_parent.batch);
                    }
                    _parent.batch.end();
                }
            }
        }
    }

    /**
     * Frees completed bursts to the pool and removes them from the array in one pass.
     */
    private void removeEndedParticles() {
        int numParticles = _effectThemePurchaseArray.size;

        for (int i = 0; i < numParticles; i++) {
            ParticleEffectPool.PooledEffect effect = _effectThemePurchaseArray.get(i);

            if (effect.isComplete()) {
                _effectThemePurchasePool.free(effect);
                // removeIndex shifts later entries down, so i steps back to check the entry that
                // moved in, and the bound shrinks with the size. With three bursts and the middle
                // one done, the third moves to index 1 and is checked next.
                _effectThemePurchaseArray.removeIndex(i);
                i--;
                numParticles--;
            }
        }
    }

    @Override
    public void show() {
        // Starts loading only; a new instance is already in the Loading state from the
        // constructor.
        load();
    }

    @Override
    public void resize(int width, int height) {
        // The parent letterboxes the drawing; the stage's viewport follows it so touches land on
        // the buttons drawn.
        _stage.getViewport().update(width, height);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Hiding disposes this screen's resources; goToNextScreen builds new screen instances
        // rather than reusing old ones.
        dispose();
    }

    /**
     * Releases the atlas, the listed textures, the fonts, the stage, the skin and the particle
     * template. unload lowers each asset's reference count and frees the texture when it reaches
     * zero.
     */
    @Override
    public void dispose() {
        _atlas.dispose();

        AssetManager assetManager = _parent.getAssetManager();
        assetManager.unload("img/button_settings_pressed_square.png");
        assetManager.unload("img/button_settings_unpressed_square.png");
        assetManager.unload("img/button_themes_pressed_square.png");
        assetManager.unload("img/button_themes_unpressed_square.png");
        assetManager.unload("img/button_themes_unpressed_new.png");
        assetManager.unload("img/button_buy_unpressed.png");
        assetManager.unload("img/button_buy_pressed.png");
        assetManager.unload("img/button_set_unpressed.png");
        assetManager.unload("img/button_set_pressed.png");
        assetManager.unload("img/button_theme_normal_unpressed.png");
        assetManager.unload("img/button_theme_normal_pressed.png");
        assetManager.unload("img/button_theme_normal_checked.png");
        assetManager.unload("img/button_theme_neon_unpressed.png");
        assetManager.unload("img/button_theme_neon_pressed.png");
        assetManager.unload("img/button_theme_neon_checked.png");
        assetManager.unload("img/button_theme_bold_unpressed.png");
        assetManager.unload("img/button_theme_bold_pressed.png");
        assetManager.unload("img/button_theme_bold_checked.png");
        assetManager.unload("img/button_theme_rgb_unpressed.png");
        assetManager.unload("img/button_theme_rgb_pressed.png");
        assetManager.unload("img/button_theme_rgb_checked.png");
        assetManager.unload("img/button_theme_office_unpressed.png");
        assetManager.unload("img/button_theme_office_pressed.png");
        assetManager.unload("img/button_theme_office_checked.png");
        assetManager.unload("img/button_theme_beach_unpressed.png");
        assetManager.unload("img/button_theme_beach_pressed.png");
        assetManager.unload("img/button_theme_beach_checked.png");
        assetManager.unload("img/button_theme_forest_unpressed.png");
        assetManager.unload("img/button_theme_forest_pressed.png");
        assetManager.unload("img/button_theme_forest_checked.png");
        assetManager.unload("img/button_theme_tennis_unpressed.png");
        assetManager.unload("img/button_theme_tennis_pressed.png");
        assetManager.unload("img/button_theme_tennis_checked.png");
        assetManager.unload("img/button_theme_bright_unpressed.png");
        assetManager.unload("img/button_theme_bright_pressed.png");
        assetManager.unload("img/button_theme_bright_checked.png");

        _fontSquareLarge.dispose();
        _fontSquareMedium.dispose();
        _fontSquareSmall.dispose();
        _fontSquareTiny.dispose();
        _fontLoading.dispose();

        _stage.dispose();
        _uiSkin.dispose();
        _effectThemePurchase.dispose();
        // render still draws the black fill with the shape renderer after setScreen hides this
        // screen, so it is released on the next frame.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                _shapeRenderer.dispose();
            }
        });
    }

    @Override
    public boolean keyDown(int keycode) {
        // BACK exits the app from any state, including the picker and the tutorial prompt;
        // returning false leaves the event unhandled.
        if(keycode == Keys.BACK){
            Gdx.app.exit();
        }
        return false;
    }

    /**
     * The remaining input callbacks do nothing and return false, leaving touches to the stage
     * ahead of this screen in the multiplexer.
     */
    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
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
