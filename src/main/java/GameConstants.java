/*
 * Holds the constants that game classes share by implementing this interface, so they can use the
 * names unqualified: screen size and points derived from it, colors, alignment flags, fonts,
 * sprites cut from resource images, and sound players with game events mapped onto them. All
 * fields are implicitly public, static and final. The non-constant ones, including every image
 * load, Sprite and SoundPlayer, are built once, in textual order, the first time one of them is
 * read.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public interface GameConstants 
{    
    static final int scoreLimit = 15000;
    
    /**
     * A throwaway BlankCanvas is created only to read its size, and the next line builds a second
     * one for the height; because FullCanvas covers the whole display, these are the full screen
     * dimensions.
     */
    static final int screenWidth = new BlankCanvas().getWidth();
    static final int screenHeight = new BlankCanvas().getHeight();
    // center and highest x/y
    static final int centerX = screenWidth / 2;
    static final int centerY = screenHeight / 2;
    /**
     * These are the last pixel column and row, not sizes: on a 128x160 screen centerX is 64,
     * centerY is 80, rightX is 127 and bottomY is 159.
     */
    static final int rightX = screenWidth - 1;
    static final int bottomY = screenHeight - 1;
    
    /**
     * Rect excludes its right and bottom edges, so with x2 = rightX and y2 = screenHeight this
     * rectangle is screenWidth - 1 wide and screenHeight high.
     */
    static final Rect screenRect = new Rect( 0, 0, rightX, screenHeight );

    // Colors
    static final int colorHighlight = 0x00b0b0ff;   // light blue
    /**
     * Colors are 0x00RRGGBB ints, the form Graphics.setColor takes; colorHighlight is the color
     * that Util.drawCenterTitle and drawCenterLabel use.
     */
    static final int colorYellow = 0x00ffff00;
    static final int colorMenu = 0x000090a0;
    static final int alphaHalf = 128;
    static final int colorGray = 0x00404060;

    // Alignments
    static final int ALIGN_CENTER = 1;  // horizontal center
    /**
     * Util.alignOffset tests ALIGN_CENTER before ALIGN_END, so an anchor with both bits set is
     * centered.
     */
    static final int ALIGN_END = 2;     // horizontal end
    /**
     * Vertical flags are read after anchor >> 2, so ALIGN_VCENTER >> 2 == ALIGN_CENTER and
     * ALIGN_BOTTOM >> 2 == ALIGN_END.
     */
    static final int ALIGN_VCENTER = 4;  // vertical center (bits shifted right by 2)
    /**
     * Example: ALIGN_END | ALIGN_BOTTOM is 10; its low bits give the horizontal end and 10 >> 2 =
     * 2 gives the vertical end, which is how Util.drawHeaderRight anchors text at the
     * bottom-right. Left unshifted, the vertical flags have no horizontal effect, since 4 and 8
     * share no bits with 1 or 2.
     */
    static final int ALIGN_BOTTOM = 8;  // vertical end (bits shifted right by 2)

    // Fonts
    static final Font fontSmall = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    /**
     * Fonts are requested once here; Font.getFont returns the closest font the device has, so some
     * of these may look alike on a given handset.
     */
    static final Font fontSmallBold = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
    static final Font fontMedium = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
    static final Font fontMediumBold = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
    static final Font fontLarge = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE );
    static final Font fontLargeBold = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE );

    // images & sprites
    static final Image bonusesImage = Util.loadImage( "/bonuses.png" );
    static final Sprite[] bonusFrames =
    {
        new Sprite( bonusesImage, 0, 0, 12, 12 ), 
        new Sprite( bonusesImage, 12, 0, 12, 12 ), 
        new Sprite( bonusesImage, 24, 0, 12, 12 ), 
        new Sprite( bonusesImage, 36, 0, 12, 12 ), 
        new Sprite( bonusesImage, 48, 0, 12, 12 ), 
    };

    /**
     * The logo is a single 128x128 frame at the image origin.
     */
    static final Sprite logoSprite = new Sprite( Util.loadImage( "/logo.png" ), 0, 0, 128, 128 ); 

    static final Sprite heartSprite = new Sprite( Util.loadImage( "/heart.png" ), 0, 0, 15, 13 ); 

    static final Image checkboxesImage = Util.loadImage( "/checkboxes.png" ); 

    /**
     * Three 15x14 frames at x = 0, 15 and 30 of one shared image.
     */
    static final Sprite[] checkboxSprites =
    {
        new Sprite( checkboxesImage, 0, 0, 15, 14 ), 
        new Sprite( checkboxesImage, 15, 0, 15, 14 ), 
        new Sprite( checkboxesImage, 30, 0, 15, 14 ), 
    };

    // sharks
    static final Sprite[] sharkSprites =
    {
        new Sprite( Util.loadImage( "/shark1.png" ), 0, 0, 20, 10 ),
        new Sprite( Util.loadImage( "/shark2.png" ), 0, 0, 25, 13 ),
        new Sprite( Util.loadImage( "/shark3.png" ), 0, 0, 30, 15 ),
        new Sprite( Util.loadImage( "/shark4.png" ), 0, 0, 35, 17 ),
        new Sprite( Util.loadImage( "/shark5.png" ), 0, 0, 40, 19 ),
        new Sprite( Util.loadImage( "/shark6.png" ), 0, 0, 45, 21 ),
        new Sprite( Util.loadImage( "/shark7.png" ), 0, 0, 50, 23 ),
    };
    
    // Sounds
    static final SoundPlayer silentSound = new SoundPlayer();
    /**
     * Each byte array is handed to SoundPlayer(byte[]), which builds a tone-format Sound from it
     * at gain 0xff; if the data is rejected, the player has no Sound and play does nothing.
     */
    static final byte[] clickSoundData =
    {
        0x2,0x4a,0x3a,0x40,0x4,0x0,0x15,0x16,-0x7e,0x2d,0x49,0x66,0x10,-0x5e,0x8,-0x4f,0x25,-0x68,0x0
    };
    static final SoundPlayer clickSound = new SoundPlayer( clickSoundData );

    static final byte[] hitSoundData =
    {
        0x2,0x4a,0x3a,0x40,0x4,0x0,0xd,0x18,0x46,-0x7c,-0x18,0x5a,-0x78,0x22,-0x40,0x0
    };
    static final SoundPlayer hitSound = new SoundPlayer( hitSoundData );

    static final byte[] splashSoundData =
    {
        0x2,0x4a,0x3a,0x40,0x4,0x0,0x2f,0x16,-0x7d,-0x6c,0x49,0x1a,0x11,-0x5e,0xe,0x51,
        0x24,0x68,-0x7d,-0x6c,0x49,0x1a,0x20,-0x1b,0xe,0x50,-0x1b,0xe,0x54,-0x1b,0x4e,0x51,0x44,0x68,0x0
    };
    static final SoundPlayer splashSound = new SoundPlayer( splashSoundData );

    static final byte[] coinSoundData =
    {
        0x2,0x4a,0x3a,0x40,0x4,0x0,0x51,0x16,-0x7d,0x54,0x37,0x43,-0x6c,0x49,0x16,0x28,
        -0x73,0x52,0x62,-0x7b,-0x28,0x42,-0x7c,0x58,0x42,-0x7c,0x28,0x61,-0x7c,0x20,-0x7d,0x54,0x39,0x44,-0x6f,0x61,
        -0x76,0x10,0x61,0xa,0x28,-0x74,0x52,0x45,-0x5c,0x28,-0x5d,0x10,0x21,0x2,0x30,0x49,
        0x7a,-0x6f,-0x76,0x8,-0x5c,0x0
    };
    static final SoundPlayer coinSound = new SoundPlayer( coinSoundData );

    static final byte[] bubbleSoundData =
    {
        0x2,0x4a,0x3a,0x40,0x4,0x0,0x19,0x16,-0x7e,0x30,0x25,0x2,0x75,0x2b,0x42,0x14,
        0x2f,0x53,0x34,0x37,0x44,-0x6f,0x40,0x0
    };
    static final SoundPlayer bubbleSound = new SoundPlayer( bubbleSoundData );

    static final byte[] jumpSoundData =
    {
        0x2,0x4a,0x3a,0x40,0x4,0x0,0x15,0x22,-0x5e,0x2d,0x21,0x4,-0x6f,-0x7f,0xa,0x10,
        -0x5e,0x8,-0x60,0x0
    };
    static final SoundPlayer jumpSound = new SoundPlayer( jumpSoundData );

    static final byte[] musicSoundData =
    {
        0x2,0x4a,0x3a,0x40,0x4,0x1,0x61,0x1e,-0x7d,0x74,0x21,0x42,0x14,0x49,0x2a,-0x70,
        -0x5f,0x6a,0x10,-0x5f,0xa,0x17,-0x5f,0xa,0x12,-0x57,0xa,0x16,-0x5f,0xa,0x10,-0x5e,
        0xd,-0x30,-0x7b,0x8,0x51,0x24,-0x56,0x42,-0x7b,-0x58,0x42,-0x7c,0x28,0x5e,-0x7c,0x28,
        0x4a,-0x5c,0x28,0x5a,-0x7c,0x28,0x5e,-0x7a,-0x20,0x41,-0x7c,0x20,0x6e,0x4,0x18,0x42,
        0x6,-0x20,0x41,-0x7c,0x20,0x6e,0x4,0x18,0x42,0x8,0x37,0x42,0x14,0x21,0x44,-0x6e,-0x57,
        0xa,0x16,-0x5f,0xa,0x10,-0x5f,0x7a,0x10,-0x5f,0x2a,-0x70,-0x5f,0x6a,0x10,-0x5f,0xa,
        0x17,-0x5f,0xa,0x12,-0x57,0xa,0x16,-0x5f,0xa,0x10,-0x5f,0x7a,0x10,-0x5f,0x2a,-0x70,
        -0x5f,0x6a,0x10,-0x5f,0x7a,0x10,0x61,0x8,0x28,-0x74,0x8,0x30,-0x7c,0x8,-0x40,-0x7b,
        0x8,0x40,-0x74,0x8,0x30,-0x7c,0x10,0x6e,-0x7c,0x28,0x42,-0x77,0x25,0x52,0x14,0x2d,
        0x42,0x14,0x21,0x42,-0xc,0x21,0x42,0x55,0x21,0x42,-0x2c,0x21,0x42,0x14,0x2f,0x42,
        0x14,0x25,0x52,0x14,0x2d,0x42,0x14,0x21,0x42,-0xc,0x21,0x42,0x55,0x21,0x42,-0x2c,
        0x21,0x42,-0xc,0x51,0x68,-0x70,0x61,0xa,0x16,-0x7f,0x6,0x10,-0x7f,0x68,-0x70,0x61,
        0xa,0x16,-0x7f,0x6,0x10,-0x7e,0xd,-0x30,-0x7b,0x8,0x51,0x24,-0x56,0x42,-0x7b,-0x58,
        0x42,-0x7c,0x28,0x5e,-0x7c,0x28,0x4a,-0x5c,0x28,0x5a,-0x7c,0x28,0x42,-0x7b,-0x18,0x42,
        -0x7c,-0x56,0x42,-0x7b,-0x58,0x42,-0x7c,0x28,0x5e,-0x7c,0x28,0x4a,-0x5c,0x28,0x5a,
        -0x7c,0x28,0x5e,-0x76,0x23,0x2,0xc,0x21,0x42,0x30,0x20,-0x3e,0x10,0x23,0x2,0xc,
        0x21,0x2,0x30,0x0
    };
    static final SoundPlayer musicSound = new SoundPlayer(musicSoundData);

    static final byte[] deathSoundData =
    {
        0x2,0x4a,0x3a,0x40,0x4,0x0,0x21,0x22,-0x7e,0x2c,0x21,0x2,0x14,0x31,0x14,-0x6f,
        -0x76,-0x78,-0x3f,0x26,0x22,-0x5e,0x2c,0x59,0x16,0x0,0x0
    };
    static final SoundPlayer deathSound = new SoundPlayer(deathSoundData);
    
    /**
     * From here on, game events are mapped onto the tone players above or onto silentSound, and
     * many events share one object. SoundPlayer.play first stops the current sound, so even an
     * event mapped to silentSound cuts off whatever is playing.
     */
    static final SoundPlayer levelMusic = musicSound;

    static final SoundPlayer stageStartSound = silentSound;
    static final SoundPlayer bossStartSound = hitSound;
    static final SoundPlayer levelStartSound = silentSound;
    static final SoundPlayer levelWonSound = deathSound;
    static final SoundPlayer levelOverSound = silentSound;

    static final SoundPlayer menuMoveSound = silentSound;
    static final SoundPlayer menuSelectSound = splashSound;
    static final SoundPlayer soundToggleSound = coinSound;
    static final SoundPlayer touchScreenSound = silentSound;
    static final SoundPlayer touchSound = clickSound;
    static final SoundPlayer touchInStageSound = silentSound;
    static final SoundPlayer touchKeySound = jumpSound;

    static final SoundPlayer enemyHitSound = hitSound;
    static final SoundPlayer enemyDestroyedSound = silentSound;
    static final SoundPlayer playerDeadSound = silentSound;
    static final SoundPlayer eggHitSound = hitSound;
    static final SoundPlayer cameraSound = hitSound;

    static final SoundPlayer throwBombSound = silentSound;
    static final SoundPlayer landEggSound = hitSound;

    /**
     * These alias other aliases: levelCompleteSound resolves to deathSound and gameOverSound to
     * silentSound. An alias must stay below the field it names, because a static initializer may
     * not read a field declared later by its simple name.
     */
    static final SoundPlayer levelCompleteSound = levelWonSound;
    static final SoundPlayer gameOverSound = levelOverSound;
    static final SoundPlayer playSound = silentSound;
    static final SoundPlayer ouchSound = hitSound;
    static final SoundPlayer growSound = jumpSound;
    static final SoundPlayer bonusShowSound = bubbleSound;
    static final SoundPlayer bonusCatchSound = coinSound;
    static final SoundPlayer eatSound = clickSound;
}
