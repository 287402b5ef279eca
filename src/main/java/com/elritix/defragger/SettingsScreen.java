/*
 * Runs the settings screen. It queues its textures in the shared asset manager and polls that
 * manager each frame until loading ends, then builds the buttons, puts them on the stage and
 * starts a fade-in. Sound and control choices are written to preferences and flushed at once, and
 * each toggle pair's checked state is rebuilt from those stored values. A State field switches
 * between the settings page and a controls help page, which share one stage, camera and batch.
 * render calls update first, draws text and images with the parent's batch, draws the stage, and
 * then overlays a fade.
 */
package com.elritix.defragger;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.FitViewport;

public class SettingsScreen implements Screen, InputProcessor {
    /**
     * Owner of the sprite batch, asset manager, Google services object and setScreen used
     * throughout; this screen never creates or disposes any of them.
     */
    private Defragger _parent;

    /**
     * Shared by the batch, the stage and the shape renderer, so text, images, buttons and fade
     * overlays all use the same virtual coordinates.
     */
    private OrthographicCamera _camera;
    /**
     * Holds the buttons of whichever page is showing; it is cleared and refilled on each page
     * change rather than keeping both pages' actors.
     */
    private Stage _stage;
    /**
     * Draws the full-screen fade overlays and the solid black frame shown once the fade-out has
     * finished.
     */
    private ShapeRenderer _shapeRenderer;

    /**
     * Fonts come straight from the platform resolver at sizes 180, 80 and 40, not from the asset
     * manager, so they are ready as soon as load returns and are disposed directly in dispose.
     */
    private BitmapFont _fontSquareLarge;
    private BitmapFont _fontSquareMedium;
    private BitmapFont _fontSquareSmall;

    /**
     * Regions over the textures queued in load; they are null until assignResources runs, which
     * happens only once loading completes.
     */
    private TextureRegion _imgCloseButtonUnpressed;
    private TextureRegion _imgCloseButtonPressed;
    private TextureRegion _imgOnButton;
    private TextureRegion _imgOnButtonActive;
    private TextureRegion _imgOffButton;
    private TextureRegion _imgOffButtonActive;
    private TextureRegion _imgTapButton;
    private TextureRegion _imgTapButtonActive;
    private TextureRegion _imgSwipeButton;
    private TextureRegion _imgSwipeButtonActive;
    private TextureRegion _imgControlsHelpButtonUnpressed;
    private TextureRegion _imgControlsHelpButtonPressed;
    private TextureRegion _imgControlsHelpSwipe;
    private TextureRegion _imgControlsHelpTap;
    private TextureRegion _imgGoogleSignoutButton;
    private TextureRegion _imgGoogleSignoutButtonPressed;
    private TextureRegion _imgGoogleSigninButton;
    private TextureRegion _imgGoogleSigninButtonPressed;
    private TextureRegion _imgShowTutorialButton;
    private TextureRegion _imgShowTutorialButtonPressed;

    //Buttons
    private ImageButton _buttonClose;
    /**
     * The toggle pairs (sound on/off, swipe/tap) get a third, checked drawable so the active image
     * marks the stored preference; the other buttons only have up and down images.
     */
    private ImageButton _buttonSoundOn;
    private ImageButton _buttonSoundOff;
    private ImageButton _buttonControlsSwipe;
    private ImageButton _buttonControlsTap;
    private ImageButton _buttonControlsHelp;
    private ImageButton _buttonGoogleSignout;
    private ImageButton _buttonGoogleSignin;
    private ImageButton _buttonShowTutorial;

    //Transition controls
    private boolean _fadeOutScreen;
    /**
     * Set once the fade-out ends and never cleared, after which render paints nothing but a black
     * rectangle.
     */
    private boolean _fadeOutScreenDone;
    /**
     * _fadeIn and _fadeOutScreen both add to _transitionTime, which counts seconds since the fade
     * began; each flag clears once the time reaches TRANSITION_INTERVAL.
     */
    private boolean _fadeIn;
    private double _transitionTime;
    /**
     * Target of the pending transition, as a raw class; goToNextScreen acts only when it is
     * MenuScreen.
     */
    private Class _nextScreen;

    /**
     * Store whose sound and control entries decide which button of each toggle pair is checked.
     */
    private Preferences _preferences;

    /**
     * Loading lasts until the asset manager reports done. After that, the close button and BACK
     * key leave Active for the menu, and leave ControlsHelp for Active.
     */
    public enum State {
        Loading,
        Active,
        ControlsHelp
    }

    private State _state;
    /**
     * _animTime counts seconds within the current pulse and wraps to 0 at
     * ANIM_BUTTON_PULSE_INTERVAL; each wrap adds one to _animIntervals, whose parity picks expand
     * or contract in render.
     */
    private double _animTime;
    private int _animIntervals;

    //Constructor
    public SettingsScreen(Defragger parent) {
        //Initialize fields
        this._parent = parent;

        _camera = new OrthographicCamera(Constants.VIRTUAL_WIDTH, Constants.VIRTUAL_HEIGHT);
        // Passing true makes y grow downward, so (0, 0) is the top-left corner; this is why layout
        // y values increase down the page and most texture regions are flipped vertically.
        _camera.setToOrtho(true, Constants.VIRTUAL_WIDTH, Constants.VIRTUAL_HEIGHT);

        // FitViewport keeps the virtual aspect ratio when the window size changes, and the stage
        // draws through the parent's batch instead of creating its own.
        _stage = new Stage(new FitViewport(Constants.VIRTUAL_WIDTH, Constants.VIRTUAL_HEIGHT, _camera), _parent.batch);
        _shapeRenderer = new ShapeRenderer();

        _fadeOutScreen = false;
        _fadeOutScreenDone = false;
        _fadeIn = false;
        // Opened once here; every listener and both update methods read and write this same
        // handle.
        _preferences = Gdx.app.getPreferences(Strings.PREFERENCES_NAME);
        // Starting in Loading makes update poll the asset manager before any region or button is
        // touched.
        _state = State.Loading;
    }

    //Load assets
    public void load() {
        // Only queues the textures; none can be fetched until AssetManager.update returns true,
        // which update checks each frame. show calls this method.
        AssetManager assetManager = _parent.getAssetManager();

        //Load assets
        assetManager.load("img/button_close_unpressed.png", Texture.class);
        assetManager.load("img/button_close_pressed.png", Texture.class);
        assetManager.load("img/button_on.png", Texture.class);
        assetManager.load("img/button_on_active.png", Texture.class);
        assetManager.load("img/button_off.png", Texture.class);
        assetManager.load("img/button_off_active.png", Texture.class);
        assetManager.load("img/button_tap.png", Texture.class);
        assetManager.load("img/button_tap_active.png", Texture.class);
        assetManager.load("img/button_swipe.png", Texture.class);
        assetManager.load("img/button_swipe_active.png", Texture.class);
        assetManager.load("img/button_help_unpressed.png", Texture.class);
        assetManager.load("img/button_help_pressed.png", Texture.class);
        assetManager.load("img/controls_help_swipe.png", Texture.class);
        assetManager.load("img/controls_help_tap.png", Texture.class);
        assetManager.load("img/button_sign_out.png", Texture.class);
        assetManager.load("img/button_sign_out_active.png", Texture.class);
        assetManager.load("img/button_sign_in.png", Texture.class);
        assetManager.load("img/button_sign_in_active.png", Texture.class);
        assetManager.load("img/button_view_tutorial.png", Texture.class);
        assetManager.load("img/button_view_tutorial_active.png", Texture.class);

        // These load synchronously, unlike the queued textures, so they exist before the Loading
        // state ends.
        _fontSquareLarge = Defragger.getPlatformResolver().loadFont("font/squareFont.fnt", "font/square.ttf", 180);
        _fontSquareMedium = Defragger.getPlatformResolver().loadFont("font/squareFont.fnt", "font/square.ttf", 80);
        _fontSquareSmall = Defragger.getPlatformResolver().loadFont("font/squareFont.fnt", "font/square.ttf", 40);
    }

    //Dispose
    @Override
    public void dispose() {
        // Fonts are released here, then textures are unloaded by the same paths queued in load;
        // the two lists must stay in step, because the asset manager throws when asked to unload a
        // path it never loaded.
        _fontSquareLarge.dispose();
        _fontSquareMedium.dispose();
        _fontSquareSmall.dispose();

        AssetManager assetManager = _parent.getAssetManager();
        assetManager.unload("img/button_close_unpressed.png");
        assetManager.unload("img/button_close_pressed.png");
        assetManager.unload("img/button_on.png");
        assetManager.unload("img/button_on_active.png");
        assetManager.unload("img/button_off.png");
        assetManager.unload("img/button_off_active.png");
        assetManager.unload("img/button_tap.png");
        assetManager.unload("img/button_tap_active.png");
        assetManager.unload("img/button_swipe.png");
        assetManager.unload("img/button_swipe_active.png");
        assetManager.unload("img/button_help_unpressed.png");
        assetManager.unload("img/button_help_pressed.png");
        assetManager.unload("img/controls_help_swipe.png");
        assetManager.unload("img/controls_help_tap.png");
        assetManager.unload("img/button_sign_out.png");
        assetManager.unload("img/button_sign_out_active.png");
        assetManager.unload("img/button_sign_in.png");
        assetManager.unload("img/button_sign_in_active.png");
        assetManager.unload("img/button_view_tutorial.png");
        assetManager.unload("img/button_view_tutorial_active.png");

        // The stage was handed the parent's batch, so disposing it here leaves that batch for the
        // parent.
        _stage.dispose();
        _shapeRenderer.dispose();
    }

    //Assign resources
    public void assignResources() {
        // Must run only after loading has finished, because AssetManager.get throws for a texture
        // that is not loaded yet; update calls this exactly once, right when AssetManager.update
        // first returns true.
        AssetManager assetManager = _parent.getAssetManager();

        //Assign images
        _imgCloseButtonUnpressed = new TextureRegion(assetManager.get("img/button_close_unpressed.png", Texture.class));
        _imgCloseButtonPressed = new TextureRegion(assetManager.get("img/button_close_pressed.png", Texture.class));
        _imgOnButton = new TextureRegion(assetManager.get("img/button_on.png", Texture.class));
        _imgOnButtonActive = new TextureRegion(assetManager.get("img/button_on_active.png", Texture.class));
        // Regions are flipped vertically to suit the y-down camera; the two close-button regions
        // are the only ones left unflipped.
        _imgOnButton.flip(false, true);
        _imgOnButtonActive.flip(false, true);
        _imgOffButton = new TextureRegion(assetManager.get("img/button_off.png", Texture.class));
        _imgOffButtonActive = new TextureRegion(assetManager.get("img/button_off_active.png", Texture.class));
        _imgOffButton.flip(false, true);
        _imgOffButtonActive.flip(false, true);
        _imgTapButton = new TextureRegion(assetManager.get("img/button_tap.png", Texture.class));
        _imgTapButtonActive = new TextureRegion(assetManager.get("img/button_tap_active.png", Texture.class));
        _imgTapButton.flip(false, true);
        _imgTapButtonActive.flip(false, true);
        _imgSwipeButton = new TextureRegion(assetManager.get("img/button_swipe.png", Texture.class));
        _imgSwipeButtonActive = new TextureRegion(assetManager.get("img/button_swipe_active.png", Texture.class));
        _imgSwipeButton.flip(false, true);
        _imgSwipeButtonActive.flip(false, true);
        _imgControlsHelpButtonUnpressed = new TextureRegion(assetManager.get("img/button_help_unpressed.png", Texture.class));
        _imgControlsHelpButtonPressed = new TextureRegion(assetManager.get("img/button_help_pressed.png", Texture.class));
        _imgControlsHelpButtonUnpressed.flip(false, true);
        _imgControlsHelpButtonPressed.flip(false, true);
        _imgControlsHelpSwipe = new TextureRegion(assetManager.get("img/controls_help_swipe.png", Texture.class));
        _imgControlsHelpTap = new TextureRegion(assetManager.get("img/controls_help_tap.png", Texture.class));
        _imgControlsHelpSwipe.flip(false, true);
        _imgControlsHelpTap.flip(false, true);
        _imgGoogleSignoutButton = new TextureRegion(assetManager.get("img/button_sign_out.png", Texture.class));
        _imgGoogleSignoutButtonPressed = new TextureRegion(assetManager.get("img/button_sign_out_active.png", Texture.class));
        _imgGoogleSignoutButton.flip(false, true);
        _imgGoogleSignoutButtonPressed.flip(false, true);
        _imgGoogleSigninButton = new TextureRegion(assetManager.get("img/button_sign_in.png", Texture.class));
        _imgGoogleSigninButtonPressed = new TextureRegion(assetManager.get("img/button_sign_in_active.png", Texture.class));
        _imgGoogleSigninButton.flip(false, true);
        _imgGoogleSigninButtonPressed.flip(false, true);
        _imgShowTutorialButton = new TextureRegion(assetManager.get("img/button_view_tutorial.png", Texture.class));
        _imgShowTutorialButtonPressed = new TextureRegion(assetManager.get("img/button_view_tutorial_active.png", Texture.class));
        _imgShowTutorialButton.flip(false, true);
        _imgShowTutorialButtonPressed.flip(false, true);

        //Assign buttons
        _buttonClose = new ImageButton(new TextureRegionDrawable(_imgCloseButtonUnpressed),
                new TextureRegionDrawable(_imgCloseButtonPressed));

        // The three-argument form supplies up, down and checked drawables; up and down are the
        // same image, so only the checked state changes how the toggle looks.
        _buttonSoundOn = new ImageButton(new TextureRegionDrawable(_imgOnButton),
                new TextureRegionDrawable(_imgOnButton),
                new TextureRegionDrawable(_imgOnButtonActive));
        _buttonSoundOff = new ImageButton(new TextureRegionDrawable(_imgOffButton),
                new TextureRegionDrawable(_imgOffButton),
                new TextureRegionDrawable(_imgOffButtonActive));

        _buttonControlsSwipe = new ImageButton(new TextureRegionDrawable(_imgSwipeButton),
                new TextureRegionDrawable(_imgSwipeButton),
                new TextureRegionDrawable(_imgSwipeButtonActive));
        _buttonControlsTap = new ImageButton(new TextureRegionDrawable(_imgTapButton),
                new TextureRegionDrawable(_imgTapButton),
                new TextureRegionDrawable(_imgTapButtonActive));
        _buttonControlsHelp = new ImageButton(new TextureRegionDrawable(_imgControlsHelpButtonUnpressed),
                new TextureRegionDrawable(_imgControlsHelpButtonPressed));

        _buttonGoogleSignout = new ImageButton(new TextureRegionDrawable(_imgGoogleSignoutButton),
                new TextureRegionDrawable(_imgGoogleSignoutButtonPressed));

        _buttonGoogleSignin = new ImageButton(new TextureRegionDrawable(_imgGoogleSigninButton),
                new TextureRegionDrawable(_imgGoogleSigninButtonPressed));

        _buttonShowTutorial = new ImageButton(new TextureRegionDrawable(_imgShowTutorialButton),
                new TextureRegionDrawable(_imgShowTutorialButtonPressed));

        //Assign button listeners
        _buttonClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Mirrors the BACK handling in keyDown: on the settings page it fades out to the
                // menu, and from any other state it returns to settings.
                if (_state == State.Active)
                    transitionOut(MenuScreen.class);
                else
                    goToSettings();
            }
        });

        // A click toggles the button's own checked flag first, then this listener rebuilds both
        // flags from preferences, so clicking an already-checked button leaves it checked.
        _buttonSoundOn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Flushing right after each put writes the choice to storage immediately, before
                // the checked flags are re-read.
                _preferences.putBoolean(Strings.PREFS_SOUND, true);
                _preferences.flush();
                updateSoundChecked();
            }
        });

        _buttonSoundOff.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                _preferences.putBoolean(Strings.PREFS_SOUND, false);
                _preferences.flush();
                updateSoundChecked();
            }
        });

        _buttonControlsSwipe.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The control type is stored as the enum ordinal; updateControlsChecked reads it
                // back as 0 for swipe and any other number for tap.
                _preferences.putInteger(Strings.PREFS_CONTROL, Constants.ControlType.Swipe.ordinal());
                _preferences.flush();
                updateControlsChecked();
            }
        });

        _buttonControlsTap.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                _preferences.putInteger(Strings.PREFS_CONTROL, Constants.ControlType.Tap.ordinal());
                _preferences.flush();
                updateControlsChecked();
            }
        });

        _buttonControlsHelp.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only swaps the page; the input multiplexer installed by goToSettings stays in
                // place, so BACK still reaches keyDown.
                goToControlsHelp();
            }
        });

        _buttonGoogleSignout.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Sign-in state is not tracked here; render asks isSignedIn each frame to choose
                // which of the two account buttons to show.
                _parent.googleServices.signOut();
            }
        });

        _buttonGoogleSignin.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                _parent.googleServices.signIn();
            }
        });

        _buttonShowTutorial.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Handled entirely by the parent's services object; the screen's state and stage
                // do not change.
                _parent.googleServices.showVideoTutorial();
            }
        });

        // Initial checked flags come from stored preferences, so the toggles show the saved
        // choices before the first click.
        updateSoundChecked();
        updateControlsChecked();
    }

    private void updateSoundChecked() {
        // With nothing stored, sound counts as on.
        boolean soundCheck = _preferences.getBoolean(Strings.PREFS_SOUND, true);

        if (soundCheck) {
            _buttonSoundOn.setChecked(true);
            _buttonSoundOff.setChecked(false);
        } else {
            _buttonSoundOn.setChecked(false);
            _buttonSoundOff.setChecked(true);
        }
    }

    private void updateControlsChecked() {
        // A missing value reads as 0; any non-zero value, not only the tap ordinal, checks the tap
        // button.
        int controlCheck = _preferences.getInteger(Strings.PREFS_CONTROL, 0);

        if (controlCheck == 0) {
            _buttonControlsSwipe.setChecked(true);
            _buttonControlsTap.setChecked(false);
        } else {
            _buttonControlsSwipe.setChecked(false);
            _buttonControlsTap.setChecked(true);
        }
    }

    //Transition to next screen
    private void transitionOut(Class nextScreen) {
        // Restarts the shared transition clock from 0; update switches screens when it reaches
        // TRANSITION_INTERVAL.
        _nextScreen = nextScreen;
        _fadeOutScreen = true;
        _transitionTime = 0;
    }

    //Screen transition
    private void goToNextScreen() {
        // Only MenuScreen is handled; for any other class nothing happens here.
        if (_nextScreen != null) {
            // A new MenuScreen is built on each switch.
            if (_nextScreen.equals(MenuScreen.class))
                _parent.setScreen(new MenuScreen(_parent));
        }
    }

    //To controls help screen
    private void goToControlsHelp() {
        // Clears the settings buttons so only close remains clickable; the help images and text
        // are drawn by render, not by the stage. _animTime is not advanced in this state, so the
        // close button's pulse stops where it was.
        _state = State.ControlsHelp;
        _stage.clear();

        _stage.addActor(_buttonClose);
    }

    //To settings screen
    private void goToSettings() {
        // Resets the pulse clock but not _animIntervals, so the pulse resumes in whichever
        // direction, expand or contract, it was going.
        _animTime = 0;
        _state = State.Active;
        _stage.clear();

        // The help page removed these actors, so each return to settings adds every one of them
        // back.
        _stage.addActor(_buttonClose);
        _stage.addActor(_buttonSoundOff);
        _stage.addActor(_buttonSoundOn);
        _stage.addActor(_buttonControlsSwipe);
        _stage.addActor(_buttonControlsTap);
        _stage.addActor(_buttonControlsHelp);

        // Both account buttons are always added; render decides each frame which one is visible.
        _stage.addActor(_buttonGoogleSignout);
        _stage.addActor(_buttonGoogleSignin);
        _stage.addActor(_buttonShowTutorial);

        //Initialize input processors
        InputMultiplexer im = new InputMultiplexer();
        // This screen comes first so keyDown sees BACK, and because it returns false the stage
        // still receives every event. A fresh multiplexer replaces the input processor each time
        // the settings page opens.
        im.addProcessor(this);
        im.addProcessor(_stage);
        Gdx.input.setInputProcessor(im);

        //Fade in screen
        _fadeIn = true;
        // The fade-in runs on every entry to the settings page, including the return from the help
        // page.
        _transitionTime = 0;
    }

    //Update
    public void update(float dt) {
        // act() with no argument takes its delta from Gdx.graphics rather than dt, and it runs
        // first so button listeners fire before this frame's state checks.
        _stage.act();

        //Transition in
        if (_fadeIn) {
            // Both fades share _transitionTime, so every place that starts a fade resets it to 0,
            // as transitionOut and goToSettings do.
            _transitionTime += dt;
            if (_transitionTime >= Constants.TRANSITION_INTERVAL)
                _fadeIn = false;
        }

        //Transition out
        if (_fadeOutScreen) {
            _transitionTime += dt;
            // On completion the black frame takes over in render and the next screen is set during
            // this same update, so the render call that invoked update still finishes drawing on
            // this screen.
            if (_transitionTime >= Constants.TRANSITION_INTERVAL) {
                _fadeOutScreen = false;
                _fadeOutScreenDone = true;

                if (_nextScreen != null)
                    goToNextScreen();
            }
        }

        //Loading states
        if (_state == State.Loading) {
            // AssetManager.update loads a little more on each call and returns true once the queue
            // is empty; assignResources and goToSettings then run once, because the state leaves
            // Loading.
            if (_parent.getAssetManager().update()) {
                assignResources();
                goToSettings();
            }
        } else if (_state == State.Active) {
            // The pulse clock only advances on the settings page, and time past the interval is
            // dropped rather than carried over. Example: with the 800 ms interval and frames at 60
            // per second, about 48 frames pass before _animIntervals changes parity.
            _animTime += dt;
            if (_animTime >= Constants.ANIM_BUTTON_PULSE_INTERVAL) { // 800 ms
                _animTime = 0;
                _animIntervals++;
            }
        }
    }

    //Render
    @Override
    public void render(float dt) {
        //Update
        update(dt);

        //Clear screen
        Gdx.gl.glClearColor(ThemeNormal.BACKGROUND_RGB, ThemeNormal.BACKGROUND_RGB, ThemeNormal.BACKGROUND_RGB, 1);
        // Clears to the theme background, the same color the fade-in overlay starts from, so the
        // fade-in begins as a solid background.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        //Update camera
        _camera.update();

        // After the fade-out completes, only an opaque black rectangle is drawn, so nothing of
        // this screen shows while the next screen takes over.
        if (_fadeOutScreenDone) {
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            _shapeRenderer.setProjectionMatrix(_camera.combined);
            _shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            _shapeRenderer.setColor(0, 0, 0, 1);
            _shapeRenderer.rect(0, 0, Constants.VIRTUAL_WIDTH, Constants.VIRTUAL_HEIGHT);
            _shapeRenderer.end();

            Gdx.gl.glDisable(GL20.GL_BLEND);
        } else {
            // The batch uses the stage's camera, so text and images line up with the buttons.
            _parent.batch.setProjectionMatrix(_camera.combined);

            //START draw
            _parent.batch.begin();
            // One layout measures each string in turn; its width centers the text with
            // (VIRTUAL_WIDTH - width) / 2.
            GlyphLayout layout = new GlyphLayout();

            //SETTINGS
            if (_state == State.Active) {
                // Each pulse moves size and position together so the button grows around a fixed
                // center. Example for close on even intervals: width starts at 70 with change 10
                // while x starts at 630 with change -5, and the center x stays 630 + 35 = 625 + 40
                // = 665. Odd intervals start from those end values and run back.
                float widthStart, widthChange, prevWidth,
                        xStart, xChange, prevX,
                        yStart, yChange, prevY;
                //CLOSE
                if (_animIntervals % 2 == 0) {
                    //Expand
                    widthStart = 70;
                    widthChange = 10;

                    xStart = 630;
                    xChange = -5;

                    yStart = 25;
                    yChange = -5;
                } else {
                    //Contract
                    widthStart = 80;
                    widthChange = -10;

                    xStart = 625;
                    xChange = 5;

                    yStart = 20;
                    yChange = 5;
                }

                // Expansion uses easeOutCubic and contraction easeInOutCubic, each called with
                // elapsed time, start, change and the pulse interval.
                if (_animIntervals % 2 == 0) {
                    prevWidth = Animation.easeOutCubic(_animTime, widthStart, widthChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    prevX = Animation.easeOutCubic(_animTime, xStart, xChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    prevY = Animation.easeOutCubic(_animTime, yStart, yChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                } else {
                    prevWidth = Animation.easeInOutCubic(_animTime, widthStart, widthChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    prevX = Animation.easeInOutCubic(_animTime, xStart, xChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    prevY = Animation.easeInOutCubic(_animTime, yStart, yChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                }

                // Bounds are set every frame before _stage.draw, so this method, not the stage,
                // owns the whole layout.
                _buttonClose.setBounds(prevX, prevY, prevWidth, prevWidth);

                //TITLE
                layout.setText(_fontSquareLarge, Strings.SETTINGS);
                _fontSquareLarge.setColor(Color.WHITE);
                // With the y-down camera, larger y values place text lower; the page runs from the
                // title at 150 down to the account section near 1000.
                _fontSquareLarge.draw(_parent.batch, Strings.SETTINGS, (Constants.VIRTUAL_WIDTH - layout.width) / 2, 150);

                //SOUND
                layout.setText(_fontSquareMedium, Strings.SOUND);
                _fontSquareMedium.setColor(Color.WHITE);
                _fontSquareMedium.draw(_parent.batch, Strings.SOUND, (Constants.VIRTUAL_WIDTH - layout.width) / 2, 350);

                // The on and off buttons sit side by side, each 100 square, starting at x 260.
                _buttonSoundOn.setBounds(260, 400, 100, 100);
                _buttonSoundOff.setBounds(360, 400, 100, 100);

                //CONTROLS
                layout.setText(_fontSquareMedium, Strings.CONTROLS);
                _fontSquareMedium.setColor(Color.WHITE);
                _fontSquareMedium.draw(_parent.batch, Strings.CONTROLS, (Constants.VIRTUAL_WIDTH - layout.width) / 2, 550);

                //CONTROLS - HELP
                if (_animIntervals % 2 == 0) {
                    //Expand
                    widthStart = 50;
                    widthChange = 4;

                    // (VIRTUAL_WIDTH + layout.width) / 2 is the right edge of the centered
                    // CONTROLS text, which layout still holds here, so the help button sits 20
                    // units past the end of that word.
                    xStart = ((Constants.VIRTUAL_WIDTH + layout.width) / 2) + 20;
                    xChange = -2;

                    yStart = 545;
                    yChange = -2;
                } else {
                    //Contract
                    widthStart = 54;
                    widthChange = -4;

                    // Contract starts where expand ends: width 50 + 4 = 54, x shifted by -2, y 545
                    // - 2 = 543. The center stays at xStart + 25 and y 570 throughout.
                    xStart = ((Constants.VIRTUAL_WIDTH + layout.width) / 2) + 20 - 2;
                    xChange = 2;

                    yStart = 543;
                    yChange = 2;
                }

                if (_animIntervals % 2 == 0) {
                    prevWidth = Animation.easeOutCubic(_animTime, widthStart, widthChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    prevX = Animation.easeOutCubic(_animTime, xStart, xChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    prevY = Animation.easeOutCubic(_animTime, yStart, yChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                } else {
                    prevWidth = Animation.easeInOutCubic(_animTime, widthStart, widthChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    prevX = Animation.easeInOutCubic(_animTime, xStart, xChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    prevY = Animation.easeInOutCubic(_animTime, yStart, yChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                }

                _buttonControlsHelp.setBounds(prevX, prevY, prevWidth, prevWidth);

                //CONTROLS - BUTTONS
                _buttonControlsSwipe.setBounds(210, 595, 175, 100);
                // The swipe button is 175 wide and tap 100; tap's y of 600 puts it 5 units below
                // swipe's 595.
                _buttonControlsTap.setBounds(390, 600, 100, 100);

                //HOW TO PLAY
                layout.setText(_fontSquareMedium, Strings.HOW_TO_PLAY);
                _fontSquareMedium.setColor(Color.WHITE);
                _fontSquareMedium.draw(_parent.batch, Strings.HOW_TO_PLAY, (Constants.VIRTUAL_WIDTH - layout.width) / 2, 750);

                // Spans x 180 to 530, under the HOW_TO_PLAY heading at y 750.
                _buttonShowTutorial.setBounds(180, 800, 350, 100);

                //Google Services
                layout.setText(_fontSquareMedium, Strings.GOOGLE_GAME_SERVICES);
                _fontSquareMedium.setColor(Color.WHITE);
                _fontSquareMedium.draw(_parent.batch, Strings.GOOGLE_GAME_SERVICES, (Constants.VIRTUAL_WIDTH - layout.width) / 2, 950);

                // Both account buttons share one rectangle; the check below makes exactly one of
                // them visible, and an invisible actor is not drawn.
                _buttonGoogleSignout.setBounds(240, 1000, 250, 100);
                _buttonGoogleSignin.setBounds(240, 1000, 250, 100);

                // isSignedIn is queried every frame, so the shown button follows sign-in changes
                // without any refresh call.
                if (_parent.googleServices.isSignedIn()) {
                    _buttonGoogleSignout.setVisible(true);
                    _buttonGoogleSignin.setVisible(false);
                } else {
                    _buttonGoogleSignout.setVisible(false);
                    _buttonGoogleSignin.setVisible(true);
                }
            }
            //CONTROLS HELP
            else if (_state == State.ControlsHelp) {
                // The help page repeats the close button's pulse, but _animTime only advances in
                // Active, so here the button keeps the size and position it had when the page
                // opened.
                float widthStart, widthChange, prevWidth,
                        xStart, xChange, prevX,
                        yStart, yChange, prevY;
                //CLOSE
                if (_animIntervals % 2 == 0) {
                    //Expand
                    widthStart = 70;
                    widthChange = 10;

                    xStart = 630;
                    xChange = -5;

                    yStart = 25;
                    yChange = -5;
                } else {
                    //Contract
                    widthStart = 80;
                    widthChange = -10;

                    xStart = 625;
                    xChange = 5;

                    yStart = 20;
                    yChange = 5;
                }

                if (_animIntervals % 2 == 0) {
                    prevWidth = Animation.easeOutCubic(_animTime, widthStart, widthChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    prevX = Animation.easeOutCubic(_animTime, xStart, xChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    prevY = Animation.easeOutCubic(_animTime, yStart, yChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                } else {
                    prevWidth = Animation.easeInOutCubic(_animTime, widthStart, widthChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    prevX = Animation.easeInOutCubic(_animTime, xStart, xChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                    prevY = Animation.easeInOutCubic(_animTime, yStart, yChange, Constants.ANIM_BUTTON_PULSE_INTERVAL);
                }

                _buttonClose.setBounds(prevX, prevY, prevWidth, prevWidth);

                //TITLE
                layout.setText(_fontSquareLarge, Strings.CONTROLS);
                _fontSquareLarge.setColor(Color.WHITE);
                _fontSquareLarge.draw(_parent.batch, Strings.CONTROLS, (Constants.VIRTUAL_WIDTH - layout.width) / 2, 150);

                //SWIPE
                layout.setText(_fontSquareMedium, Strings.SWIPE);
                _fontSquareMedium.draw(_parent.batch, Strings.SWIPE, (Constants.VIRTUAL_WIDTH - layout.width) / 2, 300);

                //Image of swipe help
                _parent.batch.draw(_imgControlsHelpSwipe, 50, 375, 200, 300);

                // A new Label is built every frame and drawn straight onto the open batch instead
                // of being added to the stage; setWrap breaks the text within the 400-wide bounds.
                Label labelSwipe = new Label(Strings.SWIPE_DESC, new Label.LabelStyle(_fontSquareSmall, Color.WHITE));
                labelSwipe.setWrap(true);
                labelSwipe.setBounds(300, 300, 400, 400);
                labelSwipe.draw(_parent.batch, 1.0f);

                //TAP
                layout.setText(_fontSquareMedium, Strings.TAP);
                _fontSquareMedium.draw(_parent.batch, Strings.TAP, (Constants.VIRTUAL_WIDTH - layout.width) / 2, 725);

                //Image of tap help
                _parent.batch.draw(_imgControlsHelpTap, 50, 800, 200, 300);

                Label labelTap = new Label(Strings.TAP_DESC, new Label.LabelStyle(_fontSquareSmall, Color.WHITE));
                labelTap.setWrap(true);
                // Placed to the right of the tap image, which covers x 50 to 250 and y 800 to
                // 1100.
                labelTap.setBounds(300, 775, 400, 400);
                labelTap.draw(_parent.batch, 1.0f);

            }

            //END draw
            _parent.batch.end();

            //Render UX
            _stage.draw();

            //Transition in/out
            if (_fadeOutScreen || _fadeIn) {
                // The overlay is drawn after the batch has ended and the stage has drawn, so it
                // covers both; blending lets its alpha show what lies beneath.
                Gdx.gl.glEnable(GL20.GL_BLEND);
                Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

                _shapeRenderer.setProjectionMatrix(_camera.combined);
                _shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

                if (_fadeOutScreen) {
                    // Fade-out is black, with start 0 and change 1, so it begins fully
                    // transparent.
                    float opacity = Animation.easeLinear(_transitionTime, 0, 1, Constants.TRANSITION_INTERVAL);
                    _shapeRenderer.setColor(0, 0, 0, opacity);
                } else if (_fadeIn) {
                    // Fade-in uses the background color, with start 1 and change -1. Because this
                    // is an else-if, the fade-out color wins if both flags are set.
                    float opacity = Animation.easeLinear(_transitionTime, 1, -1, Constants.TRANSITION_INTERVAL);
                    _shapeRenderer.setColor(ThemeNormal.BACKGROUND_RGB, ThemeNormal.BACKGROUND_RGB, ThemeNormal.BACKGROUND_RGB, opacity);
                }

                _shapeRenderer.rect(0, 0, Constants.VIRTUAL_WIDTH, Constants.VIRTUAL_HEIGHT);
                _shapeRenderer.end();

                Gdx.gl.glDisable(GL20.GL_BLEND);
            }
        }
    }

    //Others
    @Override
    public void show() { load(); }
    /**
     * Only the viewport's screen area is recomputed; the camera's virtual size stays fixed, so
     * layout values are unaffected.
     */
    @Override
    public void resize(int width, int height) { _stage.getViewport().update(width, height); }
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Nothing is released on hide; textures, fonts, the stage and the shape renderer are freed
     * only in dispose.
     */
    @Override
    public void hide() {
    }

    //Button press
    @Override
    public boolean keyDown(int keycode) {
        //Back Android
        if (keycode == Input.Keys.BACK) {
            // The back key follows the same rule as the close button, so both exits stay
            // consistent.
            if (_state == State.Active)
                transitionOut(MenuScreen.class);
            else
                goToSettings();
        }

        // Returning false lets the multiplexer pass the key on to the stage as well.
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // This and the callbacks below return false, so every event continues to the stage after
        // this processor.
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
