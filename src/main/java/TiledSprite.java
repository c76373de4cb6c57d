/*
 * Draws one tile-sized frame cut from an image laid out as a grid of equal tiles, with frames
 * numbered row by row. The constructor checks that the image divides evenly into tiles, sets the
 * layer's width and height to the tile size, builds an identity frame order and caches the column
 * count. paint moves to the layer position, clips to a single tile, and offsets the whole image so
 * the chosen frame's cell lands in the clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 平铺精灵类，支持基于平铺源(瓦片)的动画。
 * 
 * 每个瓦片的宽度和高度必须相同，适合实现动画。
 */
public class TiledSprite extends Layer
{

	/** 图片 */
	private Image image;

	/** 瓦片宽度 */
	private int tileWidth;

	/** 瓦片高度 */
	private int tileHeight;

	/** 瓦片中列的数量 */
	private int columns;

	/** 帧顺序数组 */
	private int[] frameOrder;

	/** 当前帧 */
	private int frame;

	/**
	 * 构造平铺精灵。
	 * @param image 图片
	 */
	public TiledSprite(Image image)
	{
		// With no tile size given, the whole image is one tile, so there is a single frame.
		this(image, image.getWidth(), image.getHeight());
	}

	/**
	 * 构造平铺精灵。
	 * @param image 图片
	 * @param width 瓦片宽度
	 * @param height 瓦片高度
	 */
	public TiledSprite(Image image, int width, int height)
	{
		setTileImage(image, width, height);
	}

	/**
	 * 设置瓦片图片。
	 * @param image 瓦片图片
	 * @param tileWidth 瓦片宽度
	 * @param tileHeight 瓦片高度
	 */
	private final synchronized void setTileImage(Image image, int tileWidth, int tileHeight)
	{
		if (image == null) throw new NullPointerException();
		if (image.getHeight() % tileHeight != 0) throw new IllegalArgumentException("图片高度不是砖块图高度的倍数");
		if (image.getWidth() % tileWidth != 0) throw new IllegalArgumentException("图片宽度不是砖块图宽度的倍数");
		int frameCount = 0;
		// During construction image is still null, so frameCount stays 0 and the frame is kept at
		// 0.
		if (this.image != null) frameCount = getFrameCount();
		this.image = image;
		if (this.tileWidth != tileWidth || this.tileHeight != tileHeight)
		{
			this.tileWidth = tileWidth;
			this.tileHeight = tileHeight;
			this.width = tileWidth;
			this.height = tileHeight;
		}
		// The current frame is reset only when the new image has fewer frames than the old one;
		// otherwise it is kept.
		if (frameCount <= getFrameCount())
		{
			initFrameOrder();
		}
		else
		{
			initFrameOrder();
			frame = 0;
		}
		// Columns must be computed after the image and tile width are assigned, because paint
		// divides by it.
		columns = this.image.getWidth() / this.tileWidth;
	}

	/**
	 * 获取总帧数。
	 * @return 帧数
	 */
	public final int getFrameCount()
	{
		// For example, a 96x64 image with 32x32 tiles gives 3 columns times 2 rows, which is 6
		// frames.
		return image.getWidth() / tileWidth * (image.getHeight() / tileHeight);
	}

	/**
	 * 初始化帧顺序。
	 */
	private void initFrameOrder()
	{
		int numFrames = getFrameCount();
		frameOrder = new int[numFrames];
		for (int i = 0; i < numFrames; i++)
		{
			frameOrder[i] = i;
		}
	}

	/**
	 * 获取当前帧。
	 * @return 帧号
	 */
	public final int getFrame()
	{
		return frame;
	}

	/**
	 * 设置当前帧。
	 * @param frame 帧号
	 */
	public final void setFrame(int frame)
	{
		// The value is stored as given; paint maps values from 0 to getFrameCount()-1 onto tiles.
		this.frame = frame;
	}

	/**
	 * 绘制平铺精灵。
	 * @param g 图形上下文
	 */
	public final void paint(Graphics g)
	{
		// The caller's clip is saved because clipRect below narrows it, and it is restored at the
		// end.
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();
		int translateX = this.x;
		int translateY = this.y;
		g.translate(translateX, translateY);
		g.clipRect(0, 0, tileWidth, tileHeight);
		// With 3 columns and 32x32 tiles, frame 4 gives col -32 and row -32. Drawing the image at
		// (-32,-32) places the tile whose top-left is at (32,32) in the clipped area.
		int col = 0 - frame % columns;
		col *= tileWidth;
		int row = 0 - frame / columns;
		row *= tileHeight;
		g.drawImage(image, col, row, Graphics.TOP | Graphics.LEFT);
		// Translation is undone before the clip is restored, because the saved clip is in
		// untranslated coordinates.
		g.translate(-translateX, -translateY);
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}
}
