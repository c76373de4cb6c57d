/**
 * 敌方实体管理器（Entity 实体）。
 * 
 * 负责敌人的生成、移除、图片加载和效果初始化。
 */
public final class EntityManager
{

	/** 敌人数组 */
	public static Enemy[] entities;

	/** 敌人数量 */
	public static int count;

	/**
	 * 初始化实体管理器。
	 */
	public static final void init()
	{
		// Count marks the used prefix of the array, which holds at most 20 enemies.
		count = 0;
		entities = new Enemy[20];
		// These four images are loaded into ImageCache ahead of time, so later spawns that use
		// them get the cached instance.
		ImageCache.loadCachedImage("/res/tw.png");
		ImageCache.loadCachedImage("/res/pk.png");
		ImageCache.loadCachedImage("/res/fb.png");
		ImageCache.loadCachedImage("/res/ic.png");
	}

	/**
	 * 加载指定敌人类型的图片资源。
	 * @param type 敌人类型
	 */
	public static final void loadTypeImages(int type)
	{
		// Only types 1 to 5 load an image; any other value does nothing.
		switch (type)
		{
			case 1:
				ImageCache.loadCachedImage("/res/gh.png");
				break;
			case 2:
				ImageCache.loadCachedImage("/res/yw.png");
				break;
			case 3:
				ImageCache.loadCachedImage("/res/sb.png");
				break;
			case 4:
				ImageCache.loadCachedImage("/res/fg.png");
				break;
			case 5:
				ImageCache.loadCachedImage("/res/pp.png");
				break;
		}
	}

	/**
	 * 根据索引移除敌人实体。
	 * @param index 敌人索引
	 */
	public static final void removeEntity(int index)
	{
		// The effect is a separate layer on the stack, so it has to be removed along with the
		// enemy itself.
		if (entities[index].effect != null)
		{
			GameCanvas.layerStack.removeLayer(entities[index].effect);
		}
		GameCanvas.layerStack.removeLayer(entities[index]);
		// Later entries shift left one slot, so order is kept and there are no gaps. For count 5
		// and index 1, three entries move from slots 2–4 to 1–3, then slot 4 is cleared and count
		// becomes 4.
		System.arraycopy(entities, index + 1, entities, index,
				count - index - 1);
		entities[--count] = null;
	}

	/**
	 * 根据类型生成敌人实体。
	 * @param type 敌人类型
	 * @param x x坐标
	 * @param y y坐标
	 * @param viewX 视图X坐标
	 * @param viewY 视图Y坐标
	 * @return 敌人生成数据
	 */
	public static final byte spawnEntity(byte type, int x, int y, int viewX,
			int viewY)
	{
		// The method returns 0 for every type except '}' and '~', which return 52.
		byte result = 0;
		Enemy enemy = null;
		// Type codes are the characters 'x' through '\177' (120 to 127). Any other value leaves
		// enemy null, so nothing is added and 0 is returned.
		switch (type)
		{
			case ('x'):
			{
				enemy = new Enemy(
						ImageCache.loadCachedImage("/res/gh.png"),
						32, 32, 2, 30, 80, 1, 50);
				enemy.setEffect(ImageCache.loadCachedImage("/res/ic.png"),
						32, 16, 5);
				enemy.setFrameParams(0, 4, 4, 8, 12, 4, 8, 12, 4, 16, 20, 4,
						10, 14, 10, 14);
				break;
			}
			case ('y'):
			{
				enemy = new Enemy(
						ImageCache.loadCachedImage("/res/yw.png"),
						32, 32, 2, 30, 80, 1, 10);
				enemy.setEffect(ImageCache.loadCachedImage("/res/fb.png"), 16,
						9, 5);
				enemy.setFrameParams(0, 4, 4, 8, 12, 4, 16, 20, 4, 24, 26, 2,
						10, 14, 18, 22);
				break;
			}
			case ('z'):
			{
				enemy = new Enemy(
						ImageCache.loadCachedImage("/res/pk.png"),
						32, 32, 0, 24, 0, 1, 0);
				enemy.setFrameParams(0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1,
						0, 0);
				break;
			}
			case ('{'):
			{
				enemy = new Enemy(
						ImageCache.loadCachedImage("/res/sb.png"),
						32, 32, 2, 25, 0, 3, 10);
				enemy.setFrameParams(0, 4, 4, 8, 12, 4, 0, 0, 0, 16, 18, 2,
						10, 14, 0, 0);
				break;
			}
			case ('|'):
			{
				enemy = new Enemy(
						ImageCache.loadCachedImage("/res/fg.png"),
						32, 32, 2, 25, 0, 3, 5);
				enemy.setFrameParams(0, 4, 4, 8, 12, 4, 0, 0, 0, 16, 18, 2,
						10, 14, 0, 0);
				break;
			}
			case ('}'):
			{
				enemy = new Enemy(
						ImageCache.loadCachedImage("/res/tw.png"),
						32, 32, 0, 150, 0, 1, 0);
				enemy.setEffect(ImageCache.loadCachedImage("/res/fb.png"), 16,
						9, 5);
				// '}' and '~' use the same image, stats and effect, and differ only in their frame
				// parameters: all 0 here, all 1 below.
				enemy.setFrameParams(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
						0, 0, 0);
				result = 52;
				break;
			}
			case ('~'):
			{
				enemy = new Enemy(
						ImageCache.loadCachedImage("/res/tw.png"), 32, 32,
						0, 150, 0, 1, 0);
				enemy.setEffect(ImageCache.loadCachedImage("/res/fb.png"), 16,
						9, 5);
				enemy.setFrameParams(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
						1, 1, 1);
				result = 52;
				break;
			}
			case ('\177'):
			{
				enemy = new Enemy(
						ImageCache.loadCachedImage("/res/pp.png"),
						32, 32, 2, 30, 80, 3, 50);
				enemy.setEffect(ImageCache.loadCachedImage("/res/fb.png"), 16,
						9, 5);
				enemy.setFrameParams(0, 4, 4, 8, 12, 4, 16, 20, 4, 24, 26, 2,
						10, 14, 18, 22);
				break;
			}
		}
		// An enemy is stored and layered only when one of the cases matched.
		if (enemy != null)
		{
			// The raw type code is kept as the enemy's state.
			enemy.setState(type);
			enemy.setPosition(x, y, viewX, viewY);
			entities[count++] = enemy;
			// The enemy joins the layer stack at index 3; its effect is not added here.
			GameCanvas.layerStack.addLayerAt(enemy, 3);
		}
		return result;
	}
}
