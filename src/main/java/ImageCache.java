import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片缓存管理类。
 * 
 * 提供图片的加载和缓存结构，可避免重复加载相同图片。
 */
public final class ImageCache
{

	/** 图片缓存表 */
	public static Hashtable cache = new Hashtable();

	/**
	 * 加载缓存图片，如果已存在则直接返回。
	 * @param src 图片路径
	 * @return Image对象
	 */
	public static Image loadCachedImage(String src)
	{
		Image image;
		if ((image = (Image) cache.get(src)) == null)
		{
			Image image1;
			try
			{
				image1 = Image.createImage(src);
				cache.put(src, image1);
				return image1;
			}
			catch (OutOfMemoryError e)
			{
				try
				{
					if ((image1 = Image.createImage(src)) != null) return image1;
				}
				catch (IOException ex)
				{
				}
				return null;
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				return null;
			}
		}
		else
		{
			return image;
		}
	}

	/**
	 * 加载图片。
	 * @param src 图片路径
	 * @return Image对象
	 */
	public static Image loadImage(String src)
	{
		Image image = null;
		try
		{
			if ((image = Image.createImage(src)) != null) return image;
		}
		catch (OutOfMemoryError e)
		{
			try
			{
				if ((image = Image.createImage(src)) != null) return image;
			}
			catch (IOException ex)
			{
			}
			return null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		return image;
	}

	/**
	 * 从缓存中移除图片。
	 * @param src 图片路径
	 */
	public static void removeFromCache(String src)
	{
		cache.remove(src);
	}

	/**
	 * 绘制图片精灵（带锚点）。
	 * @param g 图形上下文
	 * @param img 图片
	 * @param positionX x坐标
	 * @param positionY y坐标
	 * @param srcX 源X偏移
	 * @param srcY 源Y偏移
	 * @param width 宽度
	 * @param height 高度
	 * @param anchor 锚点
	 */
	public static final void drawAnchored(Graphics g, Image img, int positionX,
			int positionY, int srcX, int srcY, int width, int height, int anchor)
	{
		if (positionX >= 240 || positionY >= 320) return;
		int dstX, dstY;
		dstX = dstY = 0;
		if ((anchor & Graphics.HCENTER) != 0) dstX = -width / 2;
		if ((anchor & Graphics.BOTTOM) != 0) dstY = -height;
		g.setClip(positionX + dstX, positionY + dstY, width, height);
		g.drawImage(img, positionX - srcX + dstX, positionY - srcY + dstY,
				0);
		g.setClip(0, 0, 240, 320);
	}
}
