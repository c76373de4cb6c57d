import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 瓦片地图类
 */
public final class TileMap extends Layer {
    /** 地图单元格数据 */
    private byte cells[][];
    /** 地图列数 */
    private int columns;
    /** 地图行数 */
    private int rows;
    /** 瓦片高度 */
    public int tileHeight;
    /** 瓦片宽度 */
    public int tileWidth;
    /** 地形图片 */
    private Image tileImage;
    /** Tile 图片每行包含的 Tile 数量 */
    private int tilesPerRow;
    /** Tile 图片包含的 Tile 数量 */
    private int tileCount;
    /** Tile 图片中每列 Tile 的像素偏移 */
    private int[] srcXOffsets;
    /** Tile 图片中每行 Tile 的像素偏移 */
    private int[] srcYOffsets;
    /** 负值单元格对应的真实 index 的索引表 */
    private byte[] indexTable;

    /**
     * 构造方法
     * @param cols 列数
     * @param rows 行数
     * @param image 地形图像
     * @param tileW Tile 宽度
     * @param tileH Tile 高度
     */
    public TileMap(int cols, int rows, Image image, int tileW, int tileH) {
        // Cells are indexed [column][row], and the byte type limits each cell to -128..127.
        this.cells = new byte[cols][rows];
        this.columns = cols;
        this.rows = rows;
        this.width = cols * tileW;
        this.height = rows * tileH;
        setTileImage(image, tileW, tileH);
    }

    /**
     * 设置 Tile 图像并计算相关参数
     * @param image 瓦片图像
     * @param tileW Tile 宽度
     * @param tileH Tile 高度
     */
    private final void setTileImage(Image image, int tileW, int tileH) {
        this.tileWidth = tileW;
        this.tileHeight = tileH;

        // Partial tiles at the image's right or bottom edge are ignored. A 100-pixel-wide image
        // with 16-pixel tiles gives 6 columns.
        int cols = image.getWidth() / tileW;
        int rows = image.getHeight() / tileH;

        this.tileImage = image;

        srcXOffsets = new int[cols];
        int off = 0;
        for (int i = 0; i < cols; i++) {
            srcXOffsets[i] = off;
            off += tileW;
        }

        srcYOffsets = new int[rows];
        off = 0;
        for (int i = 0; i < rows; i++) {
            srcYOffsets[i] = off;
            off += tileH;
        }

        // 如果新图像的 tile 数量少于之前的数量，清空所有单元格
        if ((cols * rows) < tileCount) {
            for (int c = 0; c < this.cells.length; c++) {
                for (int r = 0; r < this.cells[c].length; r++) {
                    cells[c][r] = 0;
                }
            }
        }

        tileCount = cols * rows;
        tilesPerRow = cols;
    }

    /**
     * 绘制地图图块
     * @param g 图形上下文
     */
    public final void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        int startCol = 0;
        int endCol;
        int startRow = 0;
        int endRow;

        int drawXStart, drawYStart, drawX, drawY;

        // 计算需要绘制的列范围
        if (this.x < clipX) {
            // Tiles left of the clip are skipped. endCol holds a pixel extent until it is divided
            // below.
            startCol = (clipX - this.x) / this.tileWidth;
            endCol = clipX - this.x + clipW;
        } else {
            endCol = clipW;
        }
        // The +1 covers a partially visible tile. With x -40, a clip of 0..240 and 16-pixel tiles,
        // startCol is 2 and endCol is 280/16 + 1 = 18.
        endCol = endCol / this.tileWidth + 1;
        if (endCol > this.columns) {
            endCol = this.columns;
        }

        // 计算需要绘制的行范围
        if (this.y < clipY) {
            startRow = (clipY - this.y) / this.tileHeight;
            endRow = clipY - this.y + clipH;
        } else {
            endRow = clipH;
        }
        endRow = endRow / this.tileHeight + 1;
        if (endRow > this.rows) {
            endRow = this.rows;
        }

        drawXStart = this.x + (startCol * this.tileWidth);
        drawYStart = this.y + (startRow * this.tileHeight);
        drawX = drawXStart;
        drawY = drawYStart;

        // 绘制循环 (外层循环 c (x)，内层 r (y))
        for (int c = startCol; c < endCol; c++) {
            for (int r = startRow; r < endRow; r++) {
                byte tileIndex = cells[c][r];

                if (tileIndex != 0) { // 0 表示空
                    // 负值通过索引表取得真实 index，再减 1 得到图块序号
                    int index = (tileIndex < 0 ? indexTable[(-1 * tileIndex) - 1] : tileIndex) - 1;
                    // Clips to this one tile, intersected with the caller's clip, then draws the
                    // whole sheet offset so only that tile shows. Index 5 with 4 tiles per row is
                    // column 1, row 1.
                    g.setClip(drawX, drawY, this.tileWidth, this.tileHeight);
                    g.clipRect(clipX, clipY, clipW, clipH);
                    g.drawImage(tileImage,
                            drawX - srcXOffsets[index % tilesPerRow],
                            drawY - srcYOffsets[index / tilesPerRow],
                            Graphics.TOP | Graphics.LEFT);
                }
                drawY += this.tileHeight;
            }
            drawY = drawYStart;
            drawX += this.tileWidth;
        }
        // Restores the caller's clip, which the per-tile clipping replaced.
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * 设置单元格值
     * @param col 列
     * @param row 行
     * @param value 值
     */
    public final void setCell(int col, int row, int value) {
        // Values are narrowed to a byte, so 200 becomes -56 and is then read through indexTable.
        this.cells[col][row] = (byte) value;
    }
}
