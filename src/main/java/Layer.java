import javax.microedition.lcdui.Graphics;

/**
 * 图层类，表示一个可显示和移动的图层。
 * 
 * 图层具有位置、大小和可见性等属性。
 */
public abstract class Layer
{

	/** X坐标 */
	public int x = 0;

	/** Y坐标 */
	public int y = 0;

	/** 精灵宽度 */
	public int width;

	/** 精灵高度 */
	public int height;

	/** 可见性 */
	public boolean visible = true;

	/**
	 * 移动精灵。
	 * @param deltaX X偏移
	 * @param deltaY Y偏移
	 */
	public final void move(int deltaX, int deltaY)
	{
		x += deltaX;
		y += deltaY;
	}

	/**
	 * 构造精灵对象。
	 */
	public Layer()
	{
	}

	/**
	 * 绘制精灵。
	 * @param g 图形上下文
	 */
	public abstract void paint(Graphics g);

	/**
	 * 设置精灵位置。
	 * @param x X坐标
	 * @param y Y坐标
	 */
	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
