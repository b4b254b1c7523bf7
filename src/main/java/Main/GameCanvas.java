/*
 * Runs the top-level screen of a MIDP mahjong game on a full-screen canvas that has its own loop
 * thread. The screens are a sound prompt, a logo animation, a step-by-step resource load with a
 * progress bar, the main menu, a two-button mode chooser, a four-page mode panel view and the game
 * screen. One integer state decides what run advances each tick, what paint draws and how
 * keyPressed reacts. Key handlers only change fields, and run and paint act on the change in the
 * next pass. Touches on the bottom 160 pixels are turned into key codes and sent through
 * keyPressed and keyReleased, so touch and keys share one path. Menu data is built by
 * advanceLoading and dropped by releaseMenuData when a game starts, so each return from a game
 * runs the whole load again.
 */
package Main;

import engine.graphics.sprite.Animation;
import engine.assets.core.DataLoader;

import app.game.GameScreen;

import com.nokia.mid.ui.FullCanvas;

import app.sprite.MenuCanvas;
import app.sprite.MusicPlayer;
import app.sprite.ScrollingText;
import sprite.Stats;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends the Nokia full-screen canvas and starts its own loop thread at the end of the
 * constructor. Apart from painting, the fields shared by that thread and the UI callbacks are
 * plain fields.
 */
public class GameCanvas extends FullCanvas implements Runnable {
	/**
	 * Virtual keypad picture, drawn at y 480 on top of every frame after the current state has
	 * drawn.
	 */
	Image keyImage;

    /**
     * True until loading step 101 first runs, so only the first load copies soundOn into
     * MenuCanvas.musicOn.
     */
    boolean firstRun = true;

    /* ========== 程序入口与屏幕参数 ========== */
    private MJ13MIDlet midlet;

    /* ========== 状态机常量 ========== */
    private int state;
    /**
     * State codes are arbitrary distinct values, and only equality matters because run, paint and
     * the key handlers switch on them. Startup goes from the sound prompt to the splash, then
     * loading, then the menu.
     */
    private final int stateSplash = 0;  // Logo 开屏动画
    private final int stateLoading = 1; // 资源分步加载
    private final int stateMenu = 2;   // 主菜单
    private final int stateSoundAsk = 5;    // 声音询问界面
    private final int stateModeButtons = 22;  // 模式选择菜单
    private final int stateModePanels = 222; // 模式选择滚动
    private final int stateGame = 3;  // 游戏主逻辑

    /* ========== 游戏数据 ========== */
    private MenuCanvas menu;   // 主菜单画布
    private Animation avatarSprite;       // 头像精灵
    /**
     * Set at loading step 60 from a frame rectangle of the avatar sprite: the screen centre plus
     * the rectangle's left edge. iconStep is that rectangle's width.
     */
    private int iconBaseX;       // 图标基准 X
    private int iconStep;      // 图标移动步长
    private Animation iconSprite; // 图标精灵
    /**
     * Counts from 0 to 100 and wraps while the panels show. It is handed to the icon sprite's
     * drawFrame and reset to 0 on each cursor move.
     */
    private int blinkTimer;         // 图标动画计时
    public static Animation menuSprite;          // 菜单精灵
    /**
     * Created once at loading step 90 and kept across reloads. Its mode and round seed a continued
     * game.
     */
    public static Stats settings;           // 游戏设置
    public static MusicPlayer soundPlayer;            // 音效管理器
    private GameScreen gameScreen;           // 游戏主逻辑画布

    /* ========== 资源数据 ========== */
    public static Image[] backImages;           // 背景图片数组
    public static int blockWidth;          // 图片宽度
    public static int blockCount;                 // 进度条块数
    /**
     * Takes the values 0, 10, 20, 30, 45, 60, 75, 90, 100 and 101. advanceLoading uses it both to
     * select the next step and to set how far the bar is filled.
     */
    public static int loadStep;               // 当前加载进度
    public static Image backImage;              // 背景图片
    public static Image frameImage;             // 框架图片
    public static Image dialogImage;            // Dialog 图片
    public static Image arrowImage;             // 箭头图片
    public static Image[] menuImages;           // 菜单图片数组
    public final int stateRules = 4;
    Image soundAskImage;
    private int[] buttonRects;          // 菜单按钮区域 {x1,x2,y,w,h}

    /* ========== 常量与资源路径 ========== */
    public static final String LOAD_PATH = "/DataLoad"; // 加载资源
    private static final String MENU_PATH = "/DataMenu"; // 菜单资源
    public static final String GAME_PATH = "/DataGame";   // 游戏资源

    /* ========== 资源对象 ========== */
    public static DataLoader dataLoader;        // 资源加载器

    /* ========== 声音名数组 ========== */
    public static String[] soundNames = {"dialog0", "majiang0", "momo0", "menu", "sound1"};

    /* ========== 开屏动画资源 ========== */
    private Image[] logoImages;          // Logo 图片数组
    private int frameLimit = 20;

    /* ========== 帮助文本数据 ========== */
    public static ScrollingText helpPanel;      // 帮助弹窗
    String[] menuTexts;                 // 菜单文本数组
    /**
     * Nine frames are read from /logo. Slots 7 and 8 are then overwritten from separate PNG files
     * when those load.
     */
    private int logoCount = 9;                 // 图片数量
    int touchX;                         // 触屏 X 坐标
    int touchY;                         // 触屏 Y 坐标
    /**
     * Key code chosen by the last touch. pointerReleased passes it to keyReleased and then sets it
     * back to 0.
     */
    int pressedKey = 0;                 // 当前按键值

    /* ========== 游戏模式常量 ========== */
    private final int modeNone = 0;
    private final int modeOne = 1;
    private final int modeTwo = 2;
    /**
     * 7 means the left mode button and 8 the right one. Direction keys toggle between the two.
     */
    private int selectedButton = 0;                 // 菜单选中项
    public int frameTick;                // 动画帧计数
    /**
     * Counts from 0 to 100 and wraps while the mode buttons show. It is reset only when that
     * screen opens.
     */
    private int waitCounter;                // 等待计数
    /**
     * Moves at once on a key press. lastCursor picks the page that is drawn and follows cursor
     * only after the panel has scrolled shut, so the text changes while it is hidden.
     */
    private int cursor = 0;                     // 模式选择游标
    private int lastCursor = 0;                 // 上次游标
    /**
     * Number of scrollMax-tall bands needed to cover each panel's limit rectangle, rounded up.
     */
    private int rowCounts[];               // 每个面板的滚动行数
    private String[] introTexts;           // 模式介绍文本

    /* ========== 帮助说明文本 ========== */
    ScrollingText[] textPanels;     // 文本滚动面板
    /**
     * False on the first load after the splash and true after a game returns. Loading step 101
     * uses it to choose between the main menu with music and the info screen.
     */
    private boolean resumeFlag;            // 恢复游戏标记

    /* ========== 布局参数 ========== */
    public static short[] layoutValues;          // 布局模式数值
    private int panelBaseX;                    // 面板基准 X
    private int panelBaseY;                    // 面板基准 Y
    private int limitRects[][];       // 面板限宽矩形
    private int visibleRects[][];      // 面板可见矩形
    /**
     * Height of one reveal band. scrollY runs between 0 and this value, and when it equals
     * scrollMax drawModePanels skips its covering pass.
     */
    private int scrollMax;                 // 滚动阈值
    private int scrollY = 0;                // 滚动值
    private int scrollStep;                // 滚动步长
    /**
     * 0 opens the panel by raising scrollY. 1 closes it by lowering scrollY and then switches the
     * page.
     */
    private int scrollDir=0;                // 滚动方向
    private final int pageStart = 0;
    private final int pageEnd = 1;
    /**
     * Volatile because paint sets it on the UI thread while run spins on it in the loop thread.
     */
    private volatile boolean painting;    // 是否正在绘制

    /**
     * Opens the load pack, fills only the missing background slots and recomputes the block count
     * for the bar. It is static, so it can be called without a canvas.
     */
    public static void loadBackImages() {
        dataLoader.open(LOAD_PATH);
		if (backImages == null) {
			backImages = new Image[2];
		}
		if (backImages[0] == null) {
            backImages[0] = dataLoader.getImage(0);
		}
		if (backImages[1] == null) {
            backImages[1] = dataLoader.getImage(1);
		}
        blockWidth = backImages[1].getWidth();
        // This is the ceiling of screenWidth over blockWidth, so a last partial block still fills
        // the bar. With a 50 px block, 360/50 = 7 remainder 10 gives 8 blocks.
        blockCount = screenWidth / blockWidth+ (screenWidth % blockWidth == 0 ? 0 : 1);
        dataLoader.close();
    }
    /**
     * True when the third screen parameter is nonzero. mapKeyCode reads it to remap the codes -5,
     * -6 and -2.
     */
    public static boolean wideLayout = false; // 布局标志

    /**
     * When true, mapKeyCode turns the digits 2, 4, 5, 6 and 8 into up, left, fire, right and down.
     */
    public static boolean swapKeys = false;   // 是否把数字键映射为方向键
    /**
     * The keypad image covers y 480 to 640 in two rows of 60-pixel cells, except the fire cell in
     * row two, which spans x 120 to 240. A touch at (150, 600), for example, selects keyFire.
     * Bounds are strict, so a touch exactly on a cell edge matches nothing and the previous
     * pressedKey, normally 0 after a release, is passed on.
     */
    protected void pointerPressed(int x,int y) {
    	
        super.pointerPressed(x, y);
        touchX = x;
        touchY = y;
     
      
        if (touchX > 0 && touchX < 60 &&touchY > 480&&touchY < 560) {
        	pressedKey = 	GameCanvas.keySoftLeft;
        }
        else if (touchX > 300&& touchX < 360&&touchY > 480&& touchY < 560) {
        	pressedKey = 	GameCanvas.keySoftRight;	
        }
        else if (touchX > 60&& touchX < 120&& touchY > 480&& touchY < 560) {
        	pressedKey = 	GameCanvas.keyUp;
        }
        else if (touchX > 120&& touchX < 180&& touchY > 480&& touchY < 560) {
        	pressedKey = 	GameCanvas.keyLeft;
        }
        else if (touchX > 180&& touchX < 240&& touchY > 480&& touchY < 560) 
        {
        	pressedKey =  GameCanvas.keyRight;
        }
        else if (touchX > 240&& touchX < 300&& touchY > 480&& touchY < 560) {
        	pressedKey = GameCanvas.keyDown;
        }
       else if (touchX > 0&& touchX < 60&& touchY > 560&& touchY < 640) {
    	   pressedKey = GameCanvas.key1Code;
       }
       else if (touchX > 60&& touchX < 120&& touchY > 560&& touchY < 640) {
        	pressedKey = GameCanvas.key3Code;
       }
       else if (touchX > 120&& touchX < 240&& touchY > 560&& touchY < 640) {
       	
        	pressedKey = GameCanvas.keyFire;
       }
       else if (touchX > 240&& touchX < 300&& touchY > 560&& touchY < 640) {
        	pressedKey = GameCanvas.key7Code;
       }
       else if (touchX > 300&& touchX < 360&&touchY > 560&& touchY < 640) {
        	pressedKey = GameCanvas.key9Code;
       }       
        // Touches go through the same handler as hardware keys, so every state applies its key
        // rules to them unchanged.
        keyPressed(pressedKey);
    }
    /**
     * Tests the stored touch point, not a passed point, against the open rectangle x to x+w by y
     * to y+h. After a release the point is (-1,-1), which fails any rectangle whose x and y are -1
     * or more.
     */
    boolean hitTest(int x,int y,int w,int h)
    {
    	    boolean hit=false;
    		if (touchX > x&& touchX < x+w&&touchY > y&& touchY < y+h) {
    			hit=true;
    		}
    	
    	return hit;
    }
    protected void pointerReleased(int x,int y) {
   	
        super.pointerReleased(x, y);
        
        // Clearing the point makes hitTest fail until the next press.
        touchX = -1;
        touchY = -1;
      
            // Releases the code chosen when the touch began, even if the finger has since moved
            // onto another cell.
            keyReleased(pressedKey);
      
        pressedKey = 0;

    }
  
    /**
     * Fills an ARGB buffer with black at alpha 0x99 and draws it at the origin with alpha
     * processing on, darkening the width by height pixels underneath. The buffer of width*height
     * ints is built again on every call.
     */
    private void drawDimmedRect(Graphics graphics, int width, int height) {
        int count = width * height;
        int[] pixels = new int[count];
        for (int i = 0; i < count; i++) {
            pixels[i] = 0x99000000; // 半透明黑色
        }
        graphics.drawRGB(pixels, 0, width, 0, 0, width, height, true);
    }
    /**
     * Same darkening, for a fixed 240 by 40 strip placed at (1,1).
     */
    private void drawDimmedHeader(Graphics graphics) {
        int[] pixels = new int[240 * 40]; // 宽 240，高 40
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0x99000000; // 半透明黑色
        }
        graphics.drawRGB(pixels, 0, 240, 1, 1, 240, 40, true);
    }

  
    /* ========== 按键常量 ========== */
    public static final int key0Code = 48;
    public static final int key1Code = 49;
    public static final int key2Code = 50;
    public static final int key3Code = 51;
    public static final int key4Code = 52;
    public static final int key5Code = 53;
    public static final int key6Code = 54;
    public static final int key7Code = 55;
    public static final int key8Code = 56;
    public static final int key9Code = 57;
    /**
     * These negative codes are the values that pointerPressed and mapKeyCode produce and that the
     * state handlers compare against.
     */
    public static final int keyUp      = -1;   // 上
    public static final int keyDown    = -2;   // 下
    public static final int keyLeft    = -3;   // 左
    public static final int keyRight   = -4;   // 右
    public static final int keyFire    = -5;   // 中心大按键
    public static final int keySoftLeft    = -6;   // 功能键ID-左
    public static final int keySoftRight   = -7;   // 功能键ID-右

    /* ========== #、* 键映射值 ========== */
    public static final int keyPound = 131072;
    public static final int keyStar = 262144;

    /* ========== 状态变量 ========== */
    public static boolean soundOn;      // 声音开启状态
    /**
     * Set to 1 for a continued game, 0 for a game from the left mode button and 3 for a game
     * started from the panels.
     */
    public static int lastMode;                         // 上次游戏模式
    Font font; // 默认字体
    /* ========== 屏幕参数 ========== */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Half of the fixed screen size, which makes it (180, 240).
     */
    public static int centerX;
    public static int centerY;

    /**
     * Order matters. applyLayout sets the screen size and font before the help panel is laid out
     * with them, and layoutValues must be read before its entries 3 and 4 are used. Image load
     * failures are only printed and leave those images null. The thread starts last, in the sound
     * prompt state.
     */
    public GameCanvas(MJ13MIDlet midlet) {
    	
        try {
        	keyImage = Image.createImage("/key2.png");  
        	 backImage = Image.createImage("/back.png");
        	 soundAskImage = Image.createImage("/soundAsk.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        soundPlayer = new MusicPlayer();

        dataLoader = new DataLoader();
        dataLoader.open("/menuA");
        // 设置屏幕参数
        this.setFullScreenMode(true);
        dataLoader.open("/ScreenWH");
        // Of these values only the third entry is read, by applyLayout.
        short[] screenValues = dataLoader.getShorts(0); // 加载屏幕参数（用于尺寸配置）

        dataLoader.close();
		applyLayout(screenValues);
        // 加载帮助文本数据
        dataLoader.open("/MenuHelp");
		menuTexts = dataLoader.getStrings(0); // 加载帮助文本
		layoutValues = dataLoader.getShorts(1); // 加载布局参数
        dataLoader.close();

        // 初始化帮助文本面板
        helpPanel = new ScrollingText(10);
        // Laid out once, with the size in layoutValues entries 3 and 4. At loading step 75 the
        // menu receives it as its root popup.
        helpPanel.layout(
				"帮助"+

                        "^^一、操作"+
                        "^^左右虚拟键控制光标移动选择要打出的牌。"+
                        "^确认键用于打牌确认等操作。"+
                        "^点击虚拟左软键可以在游戏过程^中呼出暂停菜单。"+
                        "^本游戏仅支持竖屏使用，^且仅支持虚拟键盘操作。"+

                        "^^^二、简介"+
                        "^^“二人麻将”是一种全新极具娱乐化的麻将游戏模式，游戏以2人对战、" +
						"高节奏的游戏速度，能给用户带来极强的刺激感、爽快感、成就感。"+

                        "^^^三、游戏道具"+
                        "^^1、天上人间："+
                        "^直接抓一手天胡牌。"+
                        "^触发条件：连续坐3次庄后第四次开牌可触发。"+
                        "^2、心想事成："+
                        "^听牌后抓的第一张牌为和牌。"+
                        "^触发条件：听牌后"+
                        "^3、时光倒转："+
                        "^在对手打出的牌中选出一张牌和牌。"+
                        "^触发条件：所要胡的牌在对方已打过的牌中。"+
                        "^4、瞒天过海："+
                        "^使对方要胡的牌变成其他任何一张牌，让对方不和牌。"+
                        "^触发条件：对方拿到和牌时。"+
                        "^5、焕然一新："+
                        "^开牌后让自己重新更换一套牌。"+
                        "^触发条件：每局开始。"+
                        "^6、偷天换日："+
                        "^禁止对方吃、碰牌你刚刚打出的牌。"+
                        "^触发条件：对方吃、碰牌时。"+
                        "^7、落井下石："+
                        "^自己和牌后使分值增加原分值的一半"+
                        "^触发条件：自己和牌后。"+
                        "^8、金光护体："+
                        "^对方和牌后，只减少一半的分值。"+
                        "^触发条件：对方和牌后。"+

                        "^^^四、游戏规则"+
                        "^^吃碰杠牌"+
                        "^可以任意吃碰杠牌，吃碰杠牌后必须亮明，暗杠除外。"+
                        "^庄家："+
                        "^第一局玩家为庄家;谁胡牌下盘当庄家，若流局则上盘的庄家下盘继续当庄家。"+
                        "^门清"+
                        "^没有任何吃碰杠行为，叫做门清。暗杠依然属于门清。"+
                        "^报听"+
                        "^任何情况下可以报听，此后不允许换张并由系统自动帮玩家摸牌打牌，直到胡牌或有人放炮时询问玩家是否胡牌，若胡则报听状态结束弹出结算界面，若不胡则继续保持报听状态帮玩家自动摸牌打牌。"+
                        "^花牌"+
                        "^每开始游戏后，显示在游戏UI上的城墙上亮明了的麻将牌，胡牌时花牌可以多算番。"+

                        "^^^五、牌型"+
                        "^^非役满牌型："+
                        "^以下牌型可重复计算，若多个牌型组合则按照加法算番。"+
                        "^^推倒胡"+
                        "^若玩家正常胡牌，且不符合下列任何牌型，则为推倒胡。1番"+
                        "^门清"+
                        "^没有任何吃碰杠行为，叫做门清。暗杠依然属于门清。1番"+
                        "^门清报听"+
                        "^在门清情况下报听，此后不允许换张并由系统自动帮玩家摸牌打牌，直到胡牌或有人放炮时询问玩家是否胡牌，若胡则报听状态结束弹出结算界面，若不胡则继续保持报听状态帮玩家自动摸牌打牌。1番"+
                        "^天听"+
                        "^系统自动分配完牌后，庄家打出1张牌时即报听、闲家摸到第一张牌时即报听且报听后必须打出第一张摸来的牌，为天听。2番"+
                        "^平和"+
                        "^由3组顺子和2面听的搭子形成的听牌形式，另外一对将牌不能为字牌。1番"+
                        "^断幺九"+
                        "^所胡牌中没有幺九牌和字牌。1番"+
                        "^门清自摸"+
                        "^在门清状态，自己摸到所胡的牌。1番"+
                        "^花牌"+
                        "^玩家胡的牌中每张花牌算1番，可以多张累加。"+
                        "^一杯口"+
                        "^即一色二顺，所胡牌中有同色同数的两副顺子。即两个4万两个5万两个6万，组成了456万、456万。2番"+
                        "^两杯口"+
                        "^即二色二顺，所胡牌中有2个同色同数的两副顺子。实际上牌面已经构成7对子了。4番"+
                        "^七对子"+
                        "^所胡牌型由7个对子组成。3番"+
                        "^龙七对"+
                        "^7对牌中有2对牌能组成一个杠，但胡的牌必须为此张牌。若已经把4张牌摸到手，再胡其他的牌则只计算为7对子。6番"+
                        "^碰碰胡"+
                        "^所胡牌由一对将牌及四副刻子（其中含有杠子的也行）组成。2番"+
                        "^三色同顺"+
                        "^所胡牌中存在同样的牌点顺次，有相连的条子、筒子、万字各一顺子。345万、345条、345筒。2番"+
                        "^三暗刻"+
                        "^所胡牌中有三组暗刻或暗杠，另一组不限。碰牌不算。2番"+
                        "^三连刻"+
                        "^所胡牌中有三组同花色且相连的刻或杠子，另一组不限。可以碰。3番"+
                        "^三色同刻"+
                        "^所胡牌中有三组同点数但不同花色的刻或杠子，另一组不限。555万、555条、555筒，可以碰。3番"+
                        "^混全带幺"+
                        "^所胡牌中每副的顺子、刻子、将牌、均含有幺九牌或字牌，且字牌必须存在。3番"+
                        "^纯全带幺"+
                        "^所胡牌中每副的顺子、刻子、将牌、均含有幺九牌，且不能存在字牌。4番"+
                        "^混老头"+
                        "^所胡牌面构成形式为“碰碰胡”且每组刻子或将牌均为“字牌”或“幺九牌”（二者必须同时存在，否则就会形成“字一色”和“清老头”的构牌模式）2番"+
                        "^混一色"+
                        "^所胡牌面由同一种花色的牌加上字牌组合而成。3番"+
                        "^清一色"+
                        "^所胡牌面由同一种花色的牌组合而成。5番"+
                        "^小三元"+
                        "^所胡牌中含“中、发、白”三元牌的刻子2组及三元牌的“将牌”一组，组合而成。4番"+
                        "^一气通贯"+
                        "^所胡牌面含有同花色从1到9的三个顺子，另一组不限。就是我们讲的“一条龙”。2番"+
                        "^杠上开花"+
                        "^杠牌后从牌墙上补进的1张牌，而该牌刚好形成自摸。2番"+
                        "^河底捞月"+
                        "^以流局前海底的最后一张被自摸。1番"+
                        "^河底捞鱼"+
                        "^以流局前对手打出的最后一张牌被自己吃胡。1番"+

                        "^^^役满牌型："+
                        "^役满牌型直接计算为封顶值。"+
                        "^役满牌型不再和任何非役满牌型累积计算，不论是得分还是牌型显示。但役满牌型和役满牌型之间可以在显示上累积显示。"+
                        "^^天和"+
                        "^游戏者是庄家，起手配牌后立即胡牌。"+
                        "^地和"+
                        "^游戏者不是庄家，起手配牌后庄家所打的第一张牌就被吃胡。"+
                        "^人和"+
                        "^游戏者不是庄家，起手配牌后自己抓到的第一张牌便形成自摸胡牌。"+
                        "^小四喜"+
                        "^所胡牌中含有，由“东、南、西、北”四风牌组成3组刻子或杠子及1组将牌的牌形。"+
                        "^大四喜"+
                        "^所胡牌中含有，由“东、南、西、北”四风牌组成4组刻子或杠子的牌形。"+
                        "^大三元"+
                        "^所胡牌中含有，由“中、发、白”三元牌组成3组刻子或杠子的牌形。"+
                        "^大车轮"+
                        "^ “清一色”的“断么九”的“七对子”。"+
                        "^四暗刻"+
                        "^所胡牌中含有，4组暗刻或暗杠的牌形。"+
                        "^四连刻"+
                        "^所胡牌中含有同花色且牌点数相连的4组刻子或杠子的牌形。"+
                        "^十八罗汉"+
                        "^所胡牌中含有4组杠子的牌形，因其胡牌后共有牌18张，故又称“十八罗汉”。"+
                        "^百万石"+
                        "^指清一色的万牌的数值之和达到或者超过100，最高可达130。"+
                        "^字一色"+
                        "^顾名思义，构成胡牌的全部牌均为“字牌”，形式必须为“碰碰胡”。"+
                        "^清老头"+
                        "^全部由“一万、九万、一筒、九筒、么鸡、九条”的刻子组成的“碰碰胡”形式。"+
                        "^绿一色"+
                        "^由“绿发、二条、三条、四条、六条、八条”组成的胡牌形式。（因为这几张牌的颜色为不掺杂其它颜色的纯绿色故名“绿一色”。）可以乱牌，无须组成顺子、刻子、对子。"+
                        "^红孔雀"+
                        "^与“绿一色”相反，由“红中、么鸡、五条、七条、九条”构成的“碰碰胡”胡牌形式。"+
                        "^九莲宝灯"+
                        "^ “清一色”中分别有  “一”“九”的刻子，点数“二、三、四、五、六、七、八”各1张。必须门清，必须构成此牌型，独听9门才算。"+
                        "^国士无双"+
                        "^也称“十三么”。构成方式为，由“东、南、西、北、中、发、白、一万、九万、一饼、九饼、么鸡、九条”组成。除了用作做将的一对外，其它各种牌只能有1个。"+
                        "^东北新干线"+
                        "^带有“东”的刻子或杠并以1对“北”作“将牌”的“一条龙”；或者以带有“北”的刻子或杠并以1对“东”作“将牌”的“一条龙”。",
                layoutValues[3], layoutValues[4], font); // 填充帮助内容
  
        this.midlet = midlet;
        logoImages = new Image[logoCount];
        dataLoader.open("/logo");
        // 加载开屏动画帧
        for (int i = 0; i < logoCount; i++) {
            logoImages[i] = dataLoader.getImage(i);
        }
        // If either PNG fails to load, the exception is swallowed and the frame read from the pack
        // stays in that slot.
        try {
            logoImages[8] = Image.createImage("/sp.png");
            logoImages[7] = Image.createImage("/cp.png");
		} catch (Exception e) {
		}
        dataLoader.close();
        frameTick = 0;
        // frameTick stays 0 during the prompt because run has no case for this state, so the
        // splash always counts its 45 ticks from zero.
        state = stateSoundAsk;
        new Thread(this).start();
    }
    /**
     * Needs menuImages and buttonRects from loading step 45. Each background frame image is
     * centred on its button: with a 120-pixel frame and 20-pixel cells it starts 50 pixels left of
     * the button's x and is centred the same way vertically.
     */
    public void drawModeButtons(Graphics graphics) {
        clearScreen(graphics, 0x000000); // 清屏
        graphics.drawImage(backImages[0],screenWidth>>1, screenHeight>>1,Graphics.HCENTER | Graphics.VCENTER);
        // 绘制菜单标题上
        graphics.drawImage(menuImages[2], screenWidth/2 - menuImages[2].getWidth()/2, screenHeight/10, 0);
        // 绘制菜单标题下
        graphics.drawImage(menuImages[3], screenWidth/2 - menuImages[3].getWidth()/2, screenHeight/5*4, 0);
        // 绘制背景框
        graphics.drawImage(menuImages[1], buttonRects[0] - (menuImages[1].getWidth() - buttonRects[3])/2, buttonRects[2] - (menuImages[1].getHeight() - buttonRects[4])/2, 0);
        graphics.drawImage(menuImages[1], buttonRects[1] - (menuImages[1].getWidth() - buttonRects[3])/2, buttonRects[2] - (menuImages[1].getHeight() - buttonRects[4])/2, 0);
        // 绘制选中框
        if (selectedButton == 7) {
            // 左侧按钮组
            graphics.setClip(buttonRects[0], buttonRects[2], buttonRects[3], buttonRects[4]);
            // With selectedButton 7 the strip is shifted so the left button shows cell 0 and the
            // right button shows cell 3. Otherwise the left shows cell 2 and the right shows cell
            // 1. The clip set just before each draw limits it to one cell.
            graphics.drawImage(menuImages[0], buttonRects[0], buttonRects[2], 0);
            // 右侧按钮组
            graphics.setClip(buttonRects[1], buttonRects[2], buttonRects[3], buttonRects[4]);
            graphics.drawImage(menuImages[0], buttonRects[1] - (buttonRects[3]*3), buttonRects[2], 0);
        } else {
            // 左侧按钮组
            graphics.setClip(buttonRects[0], buttonRects[2], buttonRects[3], buttonRects[4]);
            graphics.drawImage(menuImages[0], buttonRects[0] - (buttonRects[3] * 2), buttonRects[2], 0);
            // 右侧按钮组
            graphics.setClip(buttonRects[1], buttonRects[2], buttonRects[3], buttonRects[4]);
            graphics.drawImage(menuImages[0], buttonRects[1] - buttonRects[3], buttonRects[2], 0);    
        }
    }


    
    /**
     * Draws the text four times in the outline colour, shifted one pixel up, down, left and right,
     * then once in the text colour on top, giving the glyphs a one-pixel border.
     */
    public void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int textColor, int outlineColor) {
            // Reads menu.labelFont, so this works only while menu data is loaded; releaseMenuData
            // clears menu.
            graphics.setFont(menu.labelFont);        
        // 绘制描边（上下左右4个方向）
        graphics.setColor(outlineColor);
        graphics.drawString(text, x, y - 1, anchor); // 上
        graphics.drawString(text, x, y + 1, anchor); // 下
        graphics.drawString(text, x - 1, y, anchor); // 左
        graphics.drawString(text, x + 1, y, anchor); // 右
        
        // 绘制主文本
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
    }
     


   	
   	/**
   	 * Paints by lastCursor, not cursor, so the old page stays in view while it scrolls shut. Its
   	 * position comes from that page's visible rectangle, and the colour argument is yellow.
   	 */
   	private void drawCurrentPanel(Graphics g) {//绘制当前帮助面板
    	textPanels[lastCursor].paint(g, visibleRects[lastCursor][0], visibleRects[lastCursor][1], 0, 0xffff00);
    }

    // === 核心方法 ===
    protected void drawModePanels(Graphics graphics) {
        clearScreen(graphics, 0x000000); // 清空画布          
           
           
           graphics.drawImage(backImages[0],centerX, centerY,Graphics.HCENTER | Graphics.VCENTER);
            // ===== 绘制当前面板 =====
            graphics.translate(0, 60); // 应用Y轴偏移         
            drawCurrentPanel(graphics); // 绘制当前帮助面板
            // ===== 滚动过渡 =====
            graphics.translate(0, -60); // 恢复Y轴原点
            // With scrollMax 20 and scrollY 5, the first clip ends 15 pixels below the top of the
            // limit rectangle and the strips start 20, 40 and so on pixels lower, each 15 tall.
            // The background therefore covers all but 5-pixel bands, which widen as scrollY grows.
            if(scrollY!=scrollMax)
            {
                graphics.setClip(0, 0, GameCanvas.screenWidth,limitRects[lastCursor][1]+scrollMax-scrollY);
                int cy=limitRects[lastCursor][1]+scrollMax-scrollY;
                cy+=scrollY;
                // Each draw in this loop uses the clip set in the step before it, so n draws cover
                // the top region and then n-1 strips.
                for (int i = 0, n = rowCounts[lastCursor]; i < n; i++)
	            {
	                graphics.drawImage(backImages[0],centerX, centerY,Graphics.HCENTER | Graphics.VCENTER);
                	graphics.setClip(0, cy, GameCanvas.screenWidth,scrollMax-scrollY);
	                cy+=scrollMax;	      
	            } 
	       
            }
            // ===== 绘制精灵 =====
            Animation.setClip(0, 0, screenWidth, screenHeight);
            avatarSprite.drawFrame(panelBaseX, panelBaseY, 10, 0, graphics); // 绘制头像精灵
            // The icon moves one iconStep per cursor position, from iconBaseX at cursor 0 to
            // iconBaseX + 3*iconStep at cursor 3.
            iconSprite.drawFrame(iconBaseX + cursor * iconStep, panelBaseY, 0, blinkTimer, 0, graphics); // 绘制选中图标
    
        resetClip(graphics); // 重置裁剪区
        // ===== 绘制自定义标题 =====
        drawOutlinedText(graphics, menu.texts[3], menu.leftLabelX, menu.leftLabelY, Graphics.BOTTOM | Graphics.LEFT, 0xffff00, 0x330000);
        // ===== 绘制自定义子项 =====
        drawOutlinedText(graphics, menu.texts[5], menu.rightLabelX, menu.rightLabelY, Graphics.BOTTOM | Graphics.RIGHT, 0xffff00, 0x330000);
    }
    /**
     * Blocks sit left to right on a baseline at five sixths of the screen height. With 8 blocks,
     * loadStep 45 gives 360/100 = 3 blocks, and step 101 gives 808/100 = 8.
     */
    public void drawLoadingScreen(Graphics graphics) {
        clearScreen(graphics, 0x000000);
        graphics.drawImage(backImages[0],screenWidth >> 1, screenHeight >> 1,Graphics.HCENTER | Graphics.VCENTER);
        int count= (loadStep*blockCount/100);
        for (int i = 0; i < count;i++)
        {
            graphics.drawImage(backImages[1],blockWidth*i, screenHeight/6*5,Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    // ========== 游戏流程控制 ==========
    public void startLoading() {
        loadBackImages();
        loadStep = 0;
        state = stateLoading;
    }


    /**
     * Drops the menu objects before a game so their memory can be reclaimed. buttonRects,
     * menuImages, menuSprite and the layout numbers are kept.
     */
    private void releaseMenuData() {
        menu = null;
        avatarSprite= null;
        iconSprite = null;
        introTexts = null;
        textPanels= null;
        limitRects= null;
        visibleRects= null;
        rowCounts= null;
     }

    // ========== 数据加载 ==========
    private void advanceLoading() {
        // Each call runs one step and returns, so the loop repaints the progress bar between
        // steps. Steps depend on earlier ones: 20 and 30 need menuSprite from 10, 45 needs menu
        // from 30, and 60 needs avatarSprite, menu and the layout values.
        switch (loadStep) {
            // Step 0 does no work, so the first loading frame shows an empty bar.
            case 0:
                loadStep = 10;
                break;
            case 10:
                dataLoader.open(MENU_PATH);
                // Cleared before the constructor runs so the old sprite can be reclaimed while the
                // new one loads.
                menuSprite = null;
                menuSprite = new Animation(dataLoader, 0);
               dataLoader.close();
                loadStep = 20;
                break;
            case 20:
                dataLoader.open(MENU_PATH);
                menuSprite.setImage(dataLoader.getImage(6));
                dataLoader.close();
                loadStep = 30;
                break;
            case 30:
                dataLoader.open(MENU_PATH);
                // The menu is built from pack entries 7 and 8 and the help texts read in the
                // constructor.
                menu = new MenuCanvas(menuSprite, menuTexts, dataLoader.getData(7), dataLoader.getData(8), midlet);
                dataLoader.close();
                loadStep = 45;
                break;
            case 45:
                // The frame, dialog and arrow images are entries 2 to 4 of /menuA, and the four
                // menu images are entries 5 to 8.
                dataLoader.open("/menuA");
              	frameImage = dataLoader.getImage(2);
                dialogImage = dataLoader.getImage(3);
                arrowImage = dataLoader.getImage(4);
                menuImages = new Image[4];
                for (int i = 0; i <menuImages.length; i++)
                {
                    menuImages[i] = dataLoader.getImage(i+5);
                }
                dataLoader.close();
                dataLoader.open(MENU_PATH);
                // 设置菜单按钮区域
                buttonRects = new int[5];
                // A strip 80 pixels wide gives 20-pixel cells. On the 360-pixel screen the left
                // button then starts at 180-60 = 120 and the right one at 180+40 = 220, both at y
                // 160.
                buttonRects[3] = menuImages[0].getWidth()/4;     //自定义按钮单块宽度
                buttonRects[4] = menuImages[0].getHeight();      //自定义按钮高度
                buttonRects[0] = screenWidth/2 - buttonRects[3]*3;  //按钮1-起始X
                buttonRects[1] = screenWidth/2 + buttonRects[3]*2;  //按钮2-起始X
                buttonRects[2] = screenHeight/3;      	           //按钮起始Y
                // menu must already exist from step 30.
                menu.setBackground(backImage, screenWidth, screenHeight);
                avatarSprite = new Animation(dataLoader, 16);
                // If the avatar PNG fails to load, the exception is ignored and no image is set
                // here.
                try {
                    avatarSprite.setImage(Image.createImage("/touxiang.png"));
                } catch (Exception e) {          
                }
                // 加载图标精灵
                iconSprite = new Animation(dataLoader,23);
                iconSprite.setImage(dataLoader.getImage(29));
                dataLoader.close();
                loadStep = 60;
                break;
            case 60:
            	// limitRects is null on the first load and after releaseMenuData, so the panel
            	// rectangles are rebuilt every time the menu is reloaded.
            	if (limitRects== null)
            	{
                	int[] frameRect = new int[4]; // 头像精灵帧区域
        			avatarSprite.getFrameRect(frameRect, 10, 1, 0);
        			iconBaseX = centerX + frameRect[0];
        			iconStep = frameRect[2] - frameRect[0];
        			panelBaseX = centerX;
        			// layoutValues entry 5 is an offset from the bottom edge of the 480-pixel
        			// screen.
        			panelBaseY =  screenHeight+layoutValues[5];   
               // 加载帮助文本面板区域布局
                     scrollMax = layoutValues[6];                 // 滚动范围
                     scrollStep = layoutValues[7];                // 滚动步长
           	      
                    // 初始化面板矩形数组
                    limitRects= new int[4][4];
                    visibleRects = new int[4][4];
                    rowCounts = new int[4];
                    int[] rectA = new int[4]; // 第一块区域
                    int[] rectB = new int[4]; // 第二块区域
           	       
                    // Frame rectangles come as corner pairs {x1,y1,x2,y2} relative to the panel
                    // base and are stored as screen-space {x,y,w,h}. For example, rectA
                    // {-100,20,100,120} with base (180,300) gives the limit {80,320,200,100}, and
                    // with scrollMax 30 the row count is 100/30 = 3 remainder 10, so 4.
                    for (int i = 0; i < 4; i++) {
                    	menu.animData.getFrameRect(rectA,3+i,0,0);		//限宽矩形区					
        		        menu.animData.getFrameRect(rectB,3+i,1,0);		//可见矩形区					
                    	
                    	

                            limitRects[i][0] = panelBaseX + rectA[0];
                            visibleRects[i][0] = panelBaseX + rectB[0];
                            limitRects[i][1] = panelBaseY + rectA[1];
                            visibleRects[i][1] = panelBaseY + rectB[1];
                            limitRects[i][2] = rectA[2] - rectA[0];
                            visibleRects[i][2] = rectB[2] - rectB[0];
                            limitRects[i][3] = rectA[3] - rectA[1];
                            visibleRects[i][3] = rectB[3] - rectB[1];
                            rowCounts[i] = (limitRects[i][3] / scrollMax) + (limitRects[i][3] % scrollMax == 0 ? 0 : 1);                    	
                    }
            	}
            	   // 初始化帮助文本
                    dataLoader.open("/TextIntro");
                    introTexts = dataLoader.getStrings(0);
                    dataLoader.close();
                    textPanels = new ScrollingText[]{        
                            new ScrollingText(10),
                            new ScrollingText(10),
                            new ScrollingText(10),
                            new ScrollingText(10)
                    };//四个帮助页面板
               	for (int i = 0; i < 4 ; i++)
                {
                       textPanels[i].layout(introTexts[i],visibleRects[i][2],visibleRects[i][3], font);
                }      	 
                loadStep = 75;
                break;
               case 75:
        		// The soft labels are inset by layoutValues entry 0 from both bottom corners of
        		// the game area, and the popup uses entries 1 to 4.
        		menu.setSoftLabels(layoutValues[0], screenHeight - layoutValues[0], screenWidth - layoutValues[0], screenHeight - layoutValues[0], 0xFFFFFFFF, font);
			  
        	    menu.setPopupLayout(layoutValues[1], layoutValues[2], layoutValues[3], layoutValues[4], 0xFFFFFFFF, font);
        	    menu.rootPopup=helpPanel;
        	    
        	    loadStep = 90;
                break;
            case 90:
                if (settings == null) {
                    settings = new Stats();
                }
                loadStep = 100;
                break;
            case 100:
                gameScreen = new GameScreen();
                // 游戏主界面初始化
                loadStep = 101;
                if(firstRun) {
                    MenuCanvas.musicOn=soundOn;// 同步声音设置
                }
                break;
            case 101:
                firstRun = false;
                if (GameScreen.returnToPanels) {
                    // When GameScreen.returnToPanels is set, loading returns to the mode panels
                    // instead of the main menu.
                    state = stateModePanels;
                    break;
                }
                // resumeFlag is true only after a game has returned. The first load after the
                // splash opens the info screen instead and starts no music here.
                if (resumeFlag) {
                    menu.selectItem(MenuCanvas.STATE_MAIN);
                    soundPlayer.play(soundNames[3], -1);
                } else {
                    menu.selectItem(MenuCanvas.STATE_INFO);
                }
                state = stateMenu;
                break;
        }
    }

    // ========== 游戏主循环 ==========
    public void run() {
        // Each pass advances the current state, asks for a repaint, waits while painting is true,
        // then sleeps out the rest of a 100 ms frame. The loop never ends.
        while (true) {
            long startTime = System.currentTimeMillis();
            switch (state) {
                case stateSplash:
                    // 45 ticks last about 4.5 seconds at one tick per 100 ms. The logo frames are
                    // then released, because only the prompt and the splash draw them.
                    if (++frameTick >= 45) {
                    	logoImages=null;
                        resumeFlag = false;
                        startLoading();
                    }
                    break;
                case stateLoading:
                    advanceLoading();
                    break;
                case stateGame:
                    try {
                        // A return of 1 stops the music and restarts loading with resumeFlag set,
                        // which ends at the main menu. Exceptions are printed and the loop keeps
                        // running.
                        switch (gameScreen.update()) {
                            case 1:
                                soundPlayer.stopMusic(true);
                                resumeFlag = true;
                                startLoading();
                                break;
                        }
                    } catch (Exception e) {
                        System.out.println("MJ");
                        e.printStackTrace();
                    }
                    break;
                case stateModeButtons:
                    if (waitCounter < 100) waitCounter++;
                	else waitCounter = 0;
                    break;
                case stateModePanels:       
              	if(blinkTimer<100)
              		blinkTimer++;
              	else
              		blinkTimer=0;
                // Opening adds scrollStep per tick while scrollY is below scrollMax. Closing
                // subtracts it until scrollY is no longer above 0, then switches the page and
                // opens again.
                switch(scrollDir)           //0展开 1收起后切换面板
           		{
                   case 0:
           			if(scrollY<scrollMax)
           				scrollY+=scrollStep;
           			break;
           		   case 1:
           			if(scrollY>0)
           				scrollY-=scrollStep;
           			else
           			{
                           lastCursor = cursor; //更新当前选择项       
           			   scrollDir=0;
           			}
           			break;
           		}	
                	break;
            }
            repaint();
            while (painting) {
            	// 等待绘制完成
            }
            // elapsed is minus the time this pass took. A 30 ms pass gives -30 and a 70 ms sleep,
            // and a pass of 100 ms or more skips the sleep.
            long elapsed = startTime-System.currentTimeMillis();
            if (elapsed > -100) {
                try {
                    Thread.sleep(100 + elapsed); // 控制帧率
                } catch (Exception e) {}
            }
        }
    }

    // ========== 渲染方法 ==========
    protected void paint(Graphics g) {
        // painting stays true while the state draws, so run can wait for it. It is cleared before
        // the keypad image is drawn on top.
        painting = true;
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenWidth);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (state) {
            case stateSplash: drawSplashLogo(g); break;
            case stateLoading: drawLoadingScreen(g);break;
            case stateMenu: g.setColor(0x000000); g.fillRect(0, 0, screenWidth, screenHeight); menu.paintScreen(g); break;
            case stateGame: try { gameScreen.paintScreen(g); } catch (Exception e) { e.printStackTrace(); } break;
            // logoImages is still loaded at this point because the prompt comes before the splash
            // releases it. Logo frame 6 sits 80 pixels above the prompt image at the bottom of the
            // game area.
            case stateSoundAsk: clearScreen(g,0x000000);
            g.setColor(0xffffff);
            g.drawImage(backImage,	screenWidth / 2, 0,Graphics.HCENTER | Graphics.TOP);
            g.drawImage(logoImages[6],screenWidth >> 1, screenHeight -(soundAskImage.getHeight())-80,Graphics.HCENTER | Graphics.TOP);
            g.drawImage(soundAskImage,0,screenHeight -(soundAskImage.getHeight()),0);
            break;
            case stateModeButtons: drawModeButtons(g); break;
            case stateModePanels: drawModePanels(g);break;
        }
        painting = false;
        // The clip is widened to the whole 360 by 640 surface so the keypad below the 480-pixel
        // game area is not cut off.
        g.setClip(0, 0, 360, 640);
        g.drawImage(keyImage, 0, 480, 0);
    }

    // ========== 开屏动画渲染 ==========
    public void drawSplashLogo(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.clipRect(0, 0, screenWidth + 1, screenHeight + 1);
        graphics.drawImage(logoImages[0], screenWidth >> 1, screenHeight >> 1,Graphics.HCENTER | Graphics.VCENTER);
        
        int rightFrame = 2;
        int middleFrame = 1;
        int leftFrame = 6;
           
        // The three logo slots cycle through frames 3 to 5 from tick 11 and settle on frames 8, 6
        // and 7 after tick 28. At tick 16, for example, rightFrame is 16%3+3 = 4, middleFrame is 5
        // and leftFrame is 3. All indexes stay within the nine frames.
        if (frameTick > 10) rightFrame = frameTick % 3 + 3;
        if (frameTick > 13) middleFrame = (rightFrame == 5) ? 3 : rightFrame + 1;
        if (frameTick > 15) leftFrame = (middleFrame == 5) ? 3 : middleFrame + 1;
        if (frameTick > 22) middleFrame = 6;
        if (frameTick > 25) rightFrame = 7;
        if (frameTick > 28) leftFrame = 8;
        
        graphics.drawImage(logoImages[leftFrame], (screenWidth >> 1) - 53, screenHeight >> 1,Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(logoImages[middleFrame], (screenWidth >> 1) - 1, screenHeight >> 1,Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(logoImages[rightFrame], (screenWidth >> 1) + 51, screenHeight >> 1,Graphics.HCENTER| Graphics.VCENTER);
        
    }

    // ========== 按键响应处理 ==========
	protected void keyPressed(int keyCode) {
		// Code 84 only changes pressedKey; the switch below still sees 84.
		if(keyCode == 84) pressedKey = key5Code;	
        switch (state) {
            case stateMenu:
                menu.handleKey(keyCode);
                // menu.state is read right after handleKey. STATE_NEW_GAME opens the mode buttons
                // with the left one selected, STATE_CONTINUE starts a game with the saved
                // settings, and STATE_QUIT quits.
                switch (menu.state) {
                    case MenuCanvas.STATE_NEW_GAME:
                        selectedButton = 7;
                        waitCounter = 0;
                        state = stateModeButtons;
                        break;
                    case MenuCanvas.STATE_CONTINUE:
                        // Menu data is dropped before a game starts, and startLoading rebuilds it
                        // when the game returns 1. gameScreen itself is kept.
                        releaseMenuData();
                        gameScreen.gameMode = settings.mode;
                        gameScreen.roundCount = settings.round;
                        gameScreen.setPanelMode(0);
                        lastMode = 1;
                        soundPlayer.stopMusic(true);
                        state = stateGame;
                        break;
                    case MenuCanvas.STATE_QUIT:
					    soundPlayer.stopMusic(true);
			          midlet.quit();// 退出游戏
                        break;
                }
                break;
            case stateGame:
                try {
                    switch (gameScreen.handleKey(keyCode)) {
                        case 1:
							soundPlayer.stopMusic(true);
                            resumeFlag = true;
                            startLoading();
                            break;
                        case 2:
							soundPlayer.stopMusic(true);
                            midlet.quit();// 退出
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case stateSoundAsk:
            	switch(keyCode)
            	{
                // The left soft key turns sound on and sets the sound at index 4, and the right
                // one turns sound off; both go to the splash. Any other key is ignored.
                case keySoftLeft:
					soundOn = true;
					state=stateSplash;
					soundPlayer.setMusic(soundNames[4],1,true);
               	break;            	
                case keySoftRight:
					soundOn = false;
					state=stateSplash;
               	break;            	
            	}
                break;
            case stateModeButtons:
                switch (keyCode) {
                    // The right soft key returns to the main menu page.
                    case keySoftRight:
                        menu.selectItem(MenuCanvas.STATE_MAIN);
                        state = stateMenu;
                        break;
                    case key5Code:
                    case keyFire:
                    case keySoftLeft:                   	
                        switch (selectedButton) {
                            // The left button starts a game at once in mode 0 with round 0. The
                            // right button opens the panels with page 0 shut and starting to open.
                            case 7:
                                releaseMenuData();
                                gameScreen.gameMode = 0;
                                gameScreen.roundCount = 0;
                                gameScreen.setPanelMode(0);
                                lastMode = 0;
        					   soundPlayer.stopMusic(true);
                               state = stateGame;
                                break;
                            case 8:
                                state = stateModePanels;
                                cursor = 0;
                                lastCursor = 0;
                                scrollDir=0;
                                scrollY=0;
                                break;
                        }
                        break;
                    case key4Code:
                    case key6Code:
                    case keyLeft:
                    case keyRight:
                    	
                        // Any left or right key flips between the two buttons, since there are
                        // only two.
                        selectedButton = (selectedButton == 7) ? 8 : 7;
                        break;
                }
                break;
            //帮助页
            case stateModePanels:
                switch (keyCode) {           
                    case keySoftRight:           	
                        state = stateModeButtons;
                        break;
                    case keyFire:
                    case key5Code:          	
                    case keySoftLeft:        
                        // A game started from a panel uses the cursor, 0 to 3, as its mode.
                        // Setting lastCursor to the cursor and scrollY to scrollMax means that a
                        // return to the panels through GameScreen.returnToPanels shows that page
                        // already open.
                        releaseMenuData();
                        gameScreen.gameMode = cursor;
                        gameScreen.roundCount = 0;
                        gameScreen.setPanelMode(0);
                        lastMode = 3;
					    soundPlayer.stopMusic(true);
                        state = stateGame;
                        lastCursor = cursor; //更新当前选择项       
                        scrollDir=0;
                        scrollY=scrollMax;
                        break;
                    case key6Code:
                    case keyRight:
                    	// Moves the cursor, wrapping from 3 to 0. A panel that is open or opening
                    	// starts closing; if it is already closing and the cursor is back on the
                    	// shown page, it opens again instead.
                    	blinkTimer=0; cursor = (cursor==3?0:cursor+1);
                        if(scrollDir==0)
                        	scrollDir=1;
                        else
                    	if (cursor == lastCursor)
                    		scrollDir=0;                            
                        break;
                    case key4Code:
                    case keyLeft:
                    	// Same rule as the right key, wrapping from 0 to 3.
                    	blinkTimer=0; cursor = (cursor==0?3:cursor-1);  
                        if(scrollDir==0)
                        	scrollDir=1;
                        else
                    	if (cursor == lastCursor)
                    		scrollDir=0;                               
                        break;
                }
                break;
        }
    }

    // ========== 按键释放处理 ==========
    protected void keyReleased(int keyCode) {
        switch (state) {
            case stateMenu: try { menu.clearKeys(keyCode); } catch (Exception e) { e.printStackTrace(); } break;
            case stateGame: try { gameScreen.handleKeyUp(keyCode); } catch (Exception e) { e.printStackTrace(); } break;
        }
    }

    // ========== 生命周期处理 ==========
    protected void hideNotify() {
        if (soundPlayer != null) soundPlayer.stopMusic(true);
        switch (state) {
            case stateGame:
                switch (GameScreen.state) {
                    case 0: case 21: break;
                    default: if (!gameScreen.dialogOpen) gameScreen.resetDialog();
                        break;
                }
                break;
        }
    }

    /**
     * Only the menu restarts its looped music when the canvas is shown again; other states restart
     * nothing here.
     */
    protected void showNotify() {
        switch (state) { case stateMenu: soundPlayer.play(soundNames[3], -1); break; }
    }

    // ========== 屏幕布局初始化 ==========
	private void applyLayout(short[] screenParams) {
		screenWidth= 360;
		screenHeight= 480;
		wideLayout = (screenParams[2] != 0);

		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}
	/**
	 * Turns raw key codes into this class's constants and returns 0 for any code not listed. Codes
	 * -21 and 21, and -6 when wideLayout is off, break out of the switch and get keySoftLeft, so
	 * mapKeyCode(-6) is -6 with wideLayout off and keyDown with it on. -5 gives keyRight on a wide
	 * layout and falls through to keyFire otherwise; -2 gives keyLeft on a wide layout and keyDown
	 * otherwise.
	 */
	public static final int mapKeyCode(int keycode) {

		switch (keycode) {

		case -22:
		case -11:
		case -7:
		case 22:
			return keySoftRight;

		case -21:
		case 21:
			break;

		case -5:
			if (wideLayout) {
				return keyRight;
			}
			// ---------------------------- fall through
		case -20:
		case 20:
			return keyFire;

		case -6:
			if (wideLayout) {
				return keyDown;
			}
			break;

		case -4:
		case 5:
			return keyRight;

		case -3:
		case 2:
			return keyLeft;

		case -2:
			if (wideLayout) {
				return keyLeft;
			}
			// ---------------------------- fall through
		case 6:
			return keyDown;

		case -1:
		case 1:
			return keyUp;

		// 35 and 42 are the character codes of # and *.
		case 35:
			return keyPound;
		case 42:
			return keyStar;

		case 48:
			return key0Code;

		case 49:
			return key1Code;

		case 50:
			return GameCanvas.swapKeys ? keyUp : key2Code;

		case 51:
			return key3Code;

		case 52:
			return GameCanvas.swapKeys ? keyLeft : key4Code;

		case 53:
			return GameCanvas.swapKeys ? keyFire : key5Code;

		case 54:
			return GameCanvas.swapKeys ? keyRight : key6Code;

		case 55:
			return key7Code;

		case 56:
			return GameCanvas.swapKeys ? keyDown : key8Code;

		case 57:
			return key9Code;

		default:
			return 0;
		}
		return keySoftLeft;
	}
    /**
     * Restores the clip to the 360 by 480 game area, which leaves out the keypad strip.
     */
    public static void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Resets the clip first so the fill covers the whole game area even after a narrower clip was
     * set.
     */
    public static void clearScreen(Graphics graphics, int color) {
        resetClip(graphics);
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }
}
