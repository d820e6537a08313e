/*
 * Runs a picture tile puzzle on a custom view. Before a game starts, the whole bitmap is drawn
 * through matrix, fitted by initImage on layout, and can be panned or pinch-zoomed. upsetImage
 * cuts the fitted area into a rows by cols grid, scatters the tiles over the grid rects and sets
 * isStart. After that, a touch drags a tile, and dropping it on another tile swaps their rects.
 * After each swap, isOK checks every tile.
 */
package com.jaltetix.finwod.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jaltetix.finwod.MoveImage;
import com.jaltetix.finwod.R;
import com.jaltetix.finwod.util.ToastUtil;
import com.jaltetix.finwod.util.Utils;

public class MoveView extends View {

	/**
	 * Index in moveImages of the tile under the finger, or -1 when no tile is being dragged.
	 */
	int drawId = -1;
	MoveImage[] moveImages;
	int randoms[];
	int imageWidth;
	int imageHeight;
	int rows = 3;
	int cols = 3;
	int x = 20;
	int y = 40;
	/**
	 * Offset from the touch point to the dragged tile's top-left corner, kept so the tile moves
	 * with the finger instead of jumping its corner to it.
	 */
	int dx = 0;
	int dy = 0;

	Bitmap image;
	Rect[] rects;
	boolean isStart = false;

	int viewWidth;
	int viewHeight;
	int offsetX;
	int offsetY;

	// 多时按下的点为两个时,代表两个手指
	float oldDist = 0;
	float newDist = 0;

	// 初始化一个空否模式
	static final int MODE_NONE = 0;
	// 按下移动模式
	static final int MODE_DRAG = 1;
	// 放大缩小模式
	static final int MODE_ZOOM = 2;

	int mode = MODE_NONE;

	PointF start = new PointF();
	PointF mid = new PointF();

	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	public MoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		image = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.a);
		moveImages = new MoveImage[rows * cols];
	}

	public Bitmap getImage() {
		return image;
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.viewWidth = right - left;
		this.viewHeight = bottom - top;
		initImage();
	}

	public void onDraw(Canvas canvas) {
		if (!isStart) {
			canvas.drawBitmap(image, matrix, null);
		} else {
			for (int k = 0; k < rows * cols; k++) {
				Bitmap tile = moveImages[k].getImage();
				Rect src = moveImages[k].getSrc();
				// The tile being dragged is skipped here and drawn last, so it appears above every
				// other tile.
				if (k != drawId || mode != MODE_DRAG)
					canvas.drawBitmap(tile, null, src, null);
			}

			if (mode == MODE_DRAG && drawId >= 0) {
				Rect src = moveImages[drawId].moveTo(x + dx, y + dy);
				canvas.drawBitmap(moveImages[drawId].getImage(), null, src,
						null);
			}
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (!isStart) {
			drawId = -1;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mode = MODE_DRAG;
				savedMatrix.set(matrix);
				// 设置初始点位置
				start.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// A pinch starts only when the fingers are more than 10 px apart, which keeps
				// newDist / oldDist from dividing by a near-zero distance.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = MODE_ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == MODE_DRAG) {
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY()
							- start.y);
				}
				// 放大缩小模式
				else if (mode == MODE_ZOOM) {
					// 把两点放大缩小的距离存入newDist中
					newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y);

					}
				}
				postInvalidate();
				break;
			}
			return true;
		}
		x = (int) event.getX();
		y = (int) event.getY();

		mode = MODE_NONE;
		if (action == MotionEvent.ACTION_DOWN) {
			drawId = -1;
			for (int k = 0; k < moveImages.length; k++) {
				if (moveImages[k].contains(x, y)) {
					// Example: a tile with left edge 100 touched at x = 130 gives dx = -30, so a
					// move to x = 200 draws it with its left edge at 170.
					dx = moveImages[k].getSrc().left - x;
					dy = moveImages[k].getSrc().top - y;

					drawId = k;
					break;
				}
			}
			if (drawId < 0) {
				return true;
			}
		}

		if (action == MotionEvent.ACTION_MOVE) {
			mode = MODE_DRAG;
			if (drawId >= 0)
				postInvalidate();
		}

		if (action == MotionEvent.ACTION_UP && drawId >= 0) {
			for (int k = 0; k < moveImages.length; k++) {
				// Swaps the screen rects of the dragged tile and the first tile whose rect
				// contains the release point.
				if (moveImages[k].contains(x, y)) {
					Rect temp = moveImages[drawId].getSrc();
					moveImages[drawId].setSrc(moveImages[k].getSrc());
					moveImages[k].setSrc(temp);

					postInvalidate();
					if (isOK()) {
						// 游戏过关
						ToastUtil.showMessage(getContext(), R.string.toast_ok);
					}
					return true;
				}
			}
			moveImages[drawId].setSrc(moveImages[drawId].getSrc());
			postInvalidate();

		}
		return true;
	}

	public boolean isOK() {
		boolean isok = true;
		for (MoveImage moveImage : moveImages) {
			if (moveImage == null || !moveImage.isOk()) {
				isok = false;
				break;
			}
		}

		// A null tile means initRects has not run; requiring isStart keeps the unshuffled grid
		// built by initRects from counting as solved.
		return isok && isStart;
	}

	/**
	 * 捏放时计算开始的两点距离与结束后的两点距离
	 */
	private float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0;
		}

		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);

		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 放大，缩放时获取开始触屏时的中点坐标
	 */
	private void midPoint(PointF point, MotionEvent event) {
		if (event.getPointerCount() >= 2) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
	}

	/**
	 * 初始化图片
	 */
	public void initImage() {
		offsetX = 5;
		offsetY = 5;

		// Compares aspect ratios by cross-multiplying, fitting inside a 5 px margin. Example: a
		// 400x300 image in a 500x800 view gives 400*790 > 300*490, so imageWidth = 490,
		// imageHeight = 367 and offsetY = 216.
		if (image.getWidth() * (viewHeight - offsetY * 2) > image.getHeight()
				* (viewWidth - offsetX * 2)) {
			// 如果横向在缩放的时候 更加宽，这缩放的时候view的宽度
			imageWidth = viewWidth - offsetX * 2;
			imageHeight = image.getHeight() * imageWidth / image.getWidth();
			offsetY = (viewHeight - imageHeight) / 2;
		} else {
			// 如果纵向有缩放的时候更宽
			imageHeight = viewHeight - offsetY * 2;
			imageWidth = image.getWidth() * imageHeight / image.getHeight();
			offsetX = (viewWidth - imageWidth) / 2;
		}
		float scale = (float) imageWidth / image.getWidth();

		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate(offsetX, offsetY);
	}

	public void initRects() {

		// Integer division drops the remainder, so the grid may fall a few pixels short of the
		// fitted image on the right and bottom.
		int width = imageWidth / cols;
		int height = imageHeight / rows;

		rects = new Rect[rows * cols];

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				int x = width * j;
				int y = height * i;
				int x1 = offsetX + x;
				int y1 = offsetY + y;
				int x2 = offsetX + width * (j + 1);
				int y2 = offsetY + height * (i + 1);

				Rect rect = new Rect(x1, y1, x2, y2);
				rects[i * cols + j] = rect;
			}
		}

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				// Tiles are cut from the unscaled bitmap, so each one is drawn scaled into its
				// rect; a tile and its rect share the row-major index k = i * cols + j.
				int offx = image.getWidth() / cols;
				int offy = image.getHeight() / rows;
				Bitmap tile = Bitmap.createBitmap(image, j * offx, i * offy,
						offx, offy);
				int k = i * cols + j;

				moveImages[k] = new MoveImage(tile, rects[k], rects[k]);
			}
		}
	}

	public void upsetImage() {
		// Tiles are rebuilt only before the first shuffle of an image; a later shuffle reuses them
		// and reassigns only their rects.
		if (!isStart)
			initRects();
		randoms = Utils.getRandoms(rows * cols);
		for (int i = 0; i < randoms.length; i++) {
			moveImages[i].setSrc(rects[randoms[i]]);
		}
		postInvalidate();
		isStart = true;
	}

	public void changeImage(Bitmap image) {
		// Clearing isStart returns the view to pan/zoom mode and makes the next upsetImage cut
		// tiles from the new image; initImage reuses the last laid-out view size.
		isStart = false;
		this.image = image;
		initImage();
		postInvalidate();
	}

}
