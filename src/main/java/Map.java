/*
 * Loads a map's tile grid from a text resource, fills a 10x10 window of 32-pixel tiles into a
 * TileMap, and turns tile codes of 119 and above into spawned objects as the window passes over
 * them. Each method first compares a static key with an entry of SplashCanvas.keyTable and returns
 * early (0 or null where a value is due) when they differ. handleAction action 0 must fill tiles
 * and action 1 must create tileMap before updateView runs, since it reads both.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * 游戏地图类
 * 负责地图瓦片数据加载和对象生成
 */
public final class Map {
    /** 瓦片数据 */
    public byte[][] tiles;
    /** 地图尺寸（文件头中的第一个数） */
    public int width;
    /** 地图尺寸（文件头中的第二个数） */
    public int height;

    /** 上次可视区域的列索引 */
    private int viewCol = -1;
    /** 上次可视区域的行索引 */
    private int viewRow = -1;
    /** 地形类型 */
    private byte terrainType;
    /** 地图编号 */
    private byte mapNumber;
    /** 瓦片地图渲染对象 */
    public TileMap tileMap;

    /** 地图中生成的对象 */
    public Sprite[] objects;
    /** 对象数量 */
    public int objectCount;

    /** 地形图片 */
    private Image terrainImage;

    /** 地形名称 */
    public static final String[] terrainNames = {
        "森林", "沼泽", "山顶"
    };

    // 防篡改校验常量
    public static int validKey18 = 10245;
    public static int validKey19 = 55350;

    /**
     * 构造方法
     * @param number 地图编号
     */
    public Map(byte number) {
        // The terrain type comes from the map number; for example number 15 gives type 2, so
        // /res/pf2.png is loaded.
        this.mapNumber = number;
        this.objectCount = 0;
        this.terrainImage = null;
        this.objects = null;

        // 创建物体数组（最大5个）
        objects = new Sprite[5];
        // 根据地图编号确定地形类型
        terrainType = terrainTypeOf(mapNumber);
        // 加载地形图片
        terrainImage = ImageCache.loadImage("/res/pf" + terrainType + ".png");
    }

    /**
     * 处理地图控制指令（加载数据、创建地图视图、视图复位）
     * @param key 控制指令
     */
    public final void handleAction(int key) {
        // 验证 Key
        if (Map.validKey18 != SplashCanvas.keyTable[18]) {
            return;
        }
        switch (key) {
            // 加载地图数据
            case 0:
                loadMap();
                break;
            // 创建地图视图
            case 1:
                // The 10 and 32 here match the 10x10 window and 32-pixel tile size that updateView
                // hard-codes.
                this.tileMap = new TileMap(10, 10,
                        ImageCache.loadImage("/res/bc" + terrainType + ".png"),
                        32, 32);
                break;
            // 视图移到原点
            case 2:
                updateView(0, 0);
                break;
        }
    }

    /**
     * 更新地图视图位置
     * @param x 视图X坐标
     * @param y 视图Y坐标
     */
    public final void updateView(int x, int y) {
        // 验证 Key
        if (Map.validKey19 != SplashCanvas.keyTable[19]) return;
        // 计算视图左上角所在的瓦片索引
        int col = x / 32;
        int row = y / 32;

        // 根据位置更新地图可视范围的瓦片数据
        if ((viewCol != col) || (viewRow != row)) {
            // viewCol and viewRow start at -1, so the first call always refills; later calls
            // refill only when the window crosses a tile boundary, e.g. x moving from 63 to 64
            // changes col from 1 to 2.
            viewCol = col;
            viewRow = row;
            for (int r = 0; r < 10; r++) {
        	for (int c = 0; c < 10; c++) {
        	    try {
        		// An index past the array edge throws a RuntimeException that the catch below
        		// prints, so that cell keeps whatever the TileMap showed before.
        		byte type = tiles[viewRow + r][viewCol + c];

        		// 类型大于等于119需要额外处理
        		if (type >= 119) {
        		    byte newType = 0;
        		    // Both spawn paths receive the cell's pixel offset inside the window and the
        		    // window origin in pixels.
        		    if (type >= 120) {
        			// 生成实体对象
        			newType = EntityManager.spawnEntity(type,
        				c * 32, r * 32,
        				(viewCol) * 32, (viewRow) * 32);
        		    } else {
        			// 生成其他对象
        			spawnObject(type, c * 32, r * 32,
        				viewCol * 32, viewRow * 32);
        		    }
        		    // Writing the result back means a 119 cell becomes 0, so scrolling back over
        		    // it later does not spawn a second object.
        		    tiles[viewRow + r][viewCol + c] = newType;
        		    // 更新瓦片地图中的显示
        		    tileMap.setCell(c, r, newType);
        		} else {
        		    // 直接更新显示
        		    tileMap.setCell(c, r, type);
        		}
        	    } catch (RuntimeException e) {
        		e.printStackTrace();
        	    }
        	}
            }
        }

        // 调整视图偏移位置
        x %= 32;
        y %= 32;
        // The remainder is the offset within one tile; e.g. x=70 gives col 2 and offset 6, so the
        // map is drawn at -6 for smooth scrolling between refills.
        tileMap.setPosition(-x, -y);
    }

    /**
     * 获取地图地形类型
     * @param mapNumber 地图编号
     * @return 地形类型ID
     */
    public static final byte terrainTypeOf(byte mapNumber) {
        // 验证 Key
        if (Map.validKey19 != SplashCanvas.keyTable[19]) return 0;
        // Numbers outside 1 to 30, including 0 and negatives, keep type 0.
        byte type = 0;

        // 每种地形有10个地图
         if (mapNumber >= 1 && mapNumber <= 10) { 
            type = 1;  // 森林
         } else if (mapNumber >= 11 && mapNumber <= 20) {
             type = 2; //沼泽地
         } else if (mapNumber >= 21 && mapNumber <= 30) {
             type = 3; //山顶
         }        

        return type;
    }

    /**
     * 加载地图数据
     * 文件格式：先是 "[w,h]"，之后是以 '(' 开始、',' 分隔列、';' 分隔行、')' 结束的数据
     */
    private void loadMap() {
        // 验证 Key
        if (Map.validKey18 != SplashCanvas.keyTable[18]) {
             return;
        }
	tiles = null;
	int w = 0, h = 0; 

	// 加载地图文件
	byte[] data = readResource("/m" + mapNumber + ".bin");

	// 解析地图尺寸
	int i = 0;
	for (boolean loop = true; loop; ) {
	    if (data[i] == 91) { // '['
		int a = 0;
		for (boolean loop2 = true; loop2; ) {
		    byte n = data[++i];
		    if (n != 44) {
			// Each digit is added to ten times the previous value (48 is the character '0'), so
			// "[12," yields w=1, then w=12.
			w = n - 48 + a;
		    } else {
			loop2 = false;
		    }
		    a = w * 10;
		}
		a = 0;
		for (boolean loop2 = true; loop2; ) {
		    byte n = data[++i];
		    if (n != 93) { // ']'
			h = n - 48 + a;
		    } else {
			loop2 = false;
		    }
		    a = h * 10;
		}
		loop = false;
	    } else {
		++i;
	    }
	}

	// 初始化瓦片数组
	tiles = new byte[w][h];
	width = w;
	height = h;

	// 解析瓦片数据（连续两个 ',' 表示空格子）
	int x = 0, y = 0;
	// Bytes other than the four delimiters are skipped; each of '(', ',' and ';' reads the number
	// after it into one cell.
	for (boolean loop = true; loop; ) {
	    switch (data[i]) {
		case 40: { // '('
		    int a = 0, n = 0;
		    for (boolean loop2 = true; loop2; ) {
			byte prev = data[i];
			byte cur = data[++i];
			// Two commas in a row mark an empty cell, n=-1, stored as 0; any other value v is
			// stored as v+1, e.g. "(5," stores 6.
			if (prev == 44 && cur == 44) {
			    n = -1;
			} else if (cur != 44) {
			    a = (n = cur - 48 + a) * 10;
			    continue;
			}
			// The digit loop stops with i on the delimiter, so the next switch pass dispatches on
			// that byte instead of skipping it.
			loop2 = false;
		    }
		    tiles[y][x] = (byte) (n + 1);
		    break;
		}

		case 44: { // ','
		    x++;
		    int a = 0, n = 0;
		    for (boolean loop2 = true; loop2; ) {
			byte prev = data[i];
			byte cur = data[++i];
			if (prev == 44 && cur == 44) {
			    n = -1;
			} else if (cur != 44 && cur != 59 && cur != 41) {
			    a = (n = cur - 48 + a) * 10;
			    continue;
			}
			loop2 = false;
		    }
		    tiles[y][x] = (byte) (n + 1);
		    break;
		}

		case 59: { // ';'
		    // A ';' starts a new row, so y advances, x resets, and the number after it fills
		    // column 0.
		    y++;
		    x = 0;
		    int a = 0, n = 0;
		    for (boolean loop2 = true; loop2; ) {
			byte prev = data[i];
			byte cur = data[++i];
			if (prev == 44 && cur == 44) {
			    n = -1;
			} else if (cur != 44) {
			    a = (n = cur - 48 + a) * 10;
			    continue;
			}
			loop2 = false;
		    }
		    tiles[y][0] = (byte) (n + 1);
		    break;
		}

		case 41: // ')'
		    loop = false;
		    break;

		default:
		    ++i;
	    }
	}
    }

    /**
     * 读取资源文件
     * @param file 文件路径
     * @return 文件字节数据
     */
    private byte[] readResource(String file) {
        // 验证 Key
        if (Map.validKey19 != SplashCanvas.keyTable[19]) return null;
	// Map 3 reads /res/map/m3.bin in 512-byte chunks until read returns 0 or -1; on IOException
	// the bytes read so far are returned.
	InputStream is = getClass().getResourceAsStream("/res/map" + file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        byte[] temp = new byte[512];
        int length = 0;
        try {
            while ((length = is.read(temp)) > 0) {
                baos.write(temp, 0, length);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * 在地图中生成对象
     * @param type 对象类型
     * @param mapX 对象在地图中的X位置
     * @param mapY 对象在地图中的Y位置
     * @param viewX 视图X坐标
     * @param viewY 视图Y坐标
     */
    private void spawnObject(byte type, int mapX, int mapY, int viewX, int viewY) {
        // 验证 Key
        if (Map.validKey18 != SplashCanvas.keyTable[18]) return;
	Sprite obj = null;

	// Only code 119 creates an object, a Sprite cut from the terrain image; any other code leaves
	// obj null and nothing is added.
	switch (type) {
	    case 119:
		obj = new Sprite(terrainImage, 32, 32, 2);
		break;
	    default:
		break;
	}

	// 如果创建了对象，则设置位置并添加到管理器
	if (obj != null) {
	    obj.setTarget(mapX, mapY, viewX, viewY);
	    // objects has five slots and objectCount only grows here, so a sixth spawn throws before
	    // addLayerAt runs and updateView's catch absorbs it.
	    objects[objectCount++] = obj;
	    GameCanvas.layerStack.addLayerAt(obj, 2);
	}
    }
}
