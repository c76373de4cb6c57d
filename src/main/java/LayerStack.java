import javax.microedition.lcdui.Graphics;

/**
 * 图层管理类
 */
public final class LayerStack {
    /** 图层数组 */
    private Layer[] layers;
    /** 图层数量 */
    private int layerCount;
    /** X轴偏移 */
    private int offsetX;
    /** Y轴偏移 */
    private int offsetY;
    /** 视口宽度 */
    private int viewWidth;
    /** 视口高度 */
    private int viewHeight;

    /**
     * 构造方法
     */
    public LayerStack() {
        // Starts with room for 5 layers and grows by 4 whenever it is full.
        layers = new Layer[5];
        // An Integer.MAX_VALUE size means no extra clipping until setViewport is called.
        setViewport(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * 在指定位置插入图层
     * @param lm 要插入的图层
     * @param i1 插入位置索引
     */
    private void insertLayer(Layer lm, int i1) {
	// The index must lie in 0..layerCount, or arraycopy throws.
	if (layerCount == layers.length) {
	    Layer[] alm = new Layer[layerCount + 4];
	    System.arraycopy(layers, 0, alm, 0, layerCount);
	    // The second copy shifts the tail up one slot. The stale entry left at i1 is overwritten
	    // below.
	    System.arraycopy(layers, i1, alm, i1 + 1, layerCount - i1);
	    layers = alm;
	} else {
            System.arraycopy(layers, i1, layers, i1 + 1, layerCount - i1);
	}

	layers[i1] = lm;
	layerCount++;
    }
    
    /**
     * 添加图层到栈顶
     * @param lm 要添加的图层
     */
    public final void addLayer(Layer lm) {
        insertLayer(lm, layerCount);
    }

    /**
     * 在指定索引位置添加图层
     * @param lm 要添加的图层
     * @param index 位置索引
     */
    public final void addLayerAt(Layer lm, int index) {
        insertLayer(lm, index);
    }
                        
    /**
     * 绘制所有图层
     * @param g 图形上下文
     */
    public final void paint(Graphics g) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        // Translating first makes the clip relative to the viewport origin. clipRect can only
        // narrow the caller's clip.
        g.translate(offsetX, offsetY);
        g.clipRect(0, 0, viewWidth, viewHeight);

        // Layers are painted from the highest index down, so index 0 is drawn last and ends up on
        // top. addLayer therefore puts new layers at the bottom.
        for (int i = layerCount; --i >= 0;) {
            Layer layer = layers[i];
            if (layer.visible) {
        	layer.paint(g);
            }
        }

        g.translate(-offsetX, -offsetY);
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /**
     * 移除指定位置的图层
     * @param i1 图层索引
     */
    private void removeAt(int i1) {
	System.arraycopy(layers, i1 + 1, layers, i1, layerCount - (i1 + 1));
	layerCount--;
	layers[layerCount] = null;
    }

    /**
     * 移除图层（所有匹配的实例）
     * @param lm 要移除的图层
     */
    public final void removeLayer(Layer lm) {
	removeAllInstances(lm);
    }

    /**
     * 移除所有匹配的图层实例
     * @param lm 要移除的图层
     */
    private void removeAllInstances(Layer lm) {
	if (lm == null) {
	    throw new NullPointerException();
	}

	// Walking downward keeps removeAt's shift from skipping the next match.
	for (int i = layerCount; --i >= 0;) {
	    if (layers[i] == lm) {
		removeAt(i);
	    }
	}
    }

    /**
     * 设置视口
     * @param x 视口X位置
     * @param y 视口Y位置
     * @param width 视口宽度
     * @param height 视口高度
     */
    public final void setViewport(int x, int y, int width, int height) {
	if (width < 0 || height < 0) {
	    throw new IllegalArgumentException();
	}
	offsetX = x;
	offsetY = y;
	viewWidth = width;
	viewHeight = height;
    }
}
