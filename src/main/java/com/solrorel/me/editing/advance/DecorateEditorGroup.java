/*
 * Lets a user move, scale and rotate one decoration inside a frame, with a delete handle at the
 * top-left corner and a scale/rotate handle at the bottom-right. Position, scale and rotation live
 * in a single Matrix. Touch listeners build a candidate in tempMatrix and keep it only if
 * fitsInBounds passes. updateBounds then maps the untransformed content rect to boundsRect, and
 * requestLayout places the content and handles from it. onFinishInflate must run before
 * addChildView or any layout, because it finds the child views and creates the corner points.
 * Selection switches the border and handles on and off. Listeners are told about deletion,
 * deselection, double taps and finished gestures.
 */
package com.solrorel.me.editing.advance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import androidx.core.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrorel.me.R;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;

@SuppressLint("NewApi")
public class DecorateEditorGroup extends ViewGroup {
	public interface OnControlListener {
		void onDelete(DecorateEditorGroup group);

		void onDeselected(DecorateEditorGroup group);
	}

	public interface OnDecorateDoubleClickListener {
		void onDoubleClick(DecorateEditorGroup group);
	}

	/**
	 * Set by addChildView and read only on the first layout: 0 centres, 1 places the content
	 * topOffset below the top, 2 places it topOffset above the bottom, 3 places it at the
	 * bottom-left, and any other value centres it.
	 */
	private int alignMode = 0;
	private ImageView deleteButton;
	private FrameLayout contentLayout;
	private View borderView;

	private View childView;
	private LayoutParams childLayoutParams;

	// 缩放旋转按钮
	private ImageView scaleButton;

	/**
	 * Rotation in degrees applied to contentLayout. Handle gestures add to it, and setTransform
	 * replaces it with the angle taken from the matrix.
	 */
	private float angle;
	private int contentWidth;
	private int touchTolerance;
	private int contentHeight;
	/**
	 * Measured width of the first handle laid out, cached on that layout and used as the square
	 * size of both handles.
	 */
	private int childWidth;

	public View getChildView() {
		return childView;
	}

	// Content bounds before all transforms (x0, y0, x1, y1)
	private RectF contentRect;

	// Content bounds after all transforms (x0, y0, x1, y1)
	private RectF boundsRect;

	// Matrix transforms
	protected Matrix matrix;

	// Scratch matrix holding a candidate transform before it is applied
	protected Matrix tempMatrix;
	private MatrixTransform matrixHelper;

	private boolean destroy;

	// Bounding area corners
	private PointF topLeft, topRight, bottomLeft, bottomRight;

	// Initial content offset
	private int topOffset;

	// Distance which must remain visible after applying translations
	private int edgeInset;

	private int maxSize;

	// Translation will be disabled along the x axis when calling lock selection
	private boolean lockTranslation;

	// listener,通知View发生变化
	private OnChangeListener changeListener;

	private OnControlListener controlListener;

	private OnDecorateDoubleClickListener doubleClickListener;
	// 如果选择了，显示控制点和边框
	// 初始状态的时候，这个值为true
	private boolean selected;
	private int handleSize;
	private boolean showBorder;

	// 有2个标志位，控制这3个的显示
	private boolean controlsHidden;
	/**
	 * Only consulted once controls are hidden; it then decides whether a selected group still
	 * shows its border.
	 */
	private boolean borderHidden;
	// 是否可以触摸
	private boolean touchable;

	/**
	 * True until the first layoutContent applies the alignment translation, so that translation is
	 * added only once.
	 */
	private boolean needsInit;

	private final String tag = "DecorateEditorGroup";

	public DecorateEditorGroup(Context context) {
		this(context, null);
	}

	public DecorateEditorGroup(Context context, AttributeSet sets) {
		this(context, sets, 0);
	}

	/**
	 * Lets a child implementing RequestSizeSource narrow the content. Requests at or above the
	 * group's width are ignored. The requested pixel width is divided by the current scale: size
	 * 300 at scale 1.5 gives contentWidth 200. The matrix is then rebuilt around the same centre,
	 * scale and rotation. If the result no longer fits, the old width and content rect are
	 * restored.
	 */
	private RequestSizeSource.SizeListener requestSizeListener = new RequestSizeSource.SizeListener() {

		@Override
		public void onSizeRequested(int size) {
			if (size < getWidth()) {
				int oldContentWidth = contentWidth;
				contentWidth = (int) (size / matrixHelper.scaleX);
				contentRect = new RectF(0, 0, getContentWidth(), getContentHeight());
				Matrix newMatrix = new Matrix();
				float scale = matrixHelper.scaleX;
				float centerX = boundsRect.centerX();
				float centerY = boundsRect.centerY();
				// The content centre is moved to the origin first, so scale and rotation pivot
				// about it before it is translated back to the old bounds centre.
				newMatrix.preTranslate(-contentRect.centerX(), -contentRect.centerY());
				newMatrix.postScale(scale, scale);
				newMatrix.postRotate((float) Math.toDegrees(matrixHelper.rotation));
				newMatrix.postTranslate(centerX, centerY);

				if (fitsInBounds(newMatrix)) {
					matrix.set(newMatrix);
					updateBounds();
					requestLayout();
				} else {
					contentWidth = oldContentWidth;
					contentRect = new RectF(0, 0, getContentWidth(), getContentHeight());
				}

			}
		}
	};

	/**
	 * Content defaults to 400x400 px until setContentSize is called, and a new group starts
	 * selected.
	 */
	public DecorateEditorGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		matrixHelper = new MatrixTransform();
		matrix = new Matrix();
		tempMatrix = new Matrix();
		controlsHidden = false;
		borderHidden = false;
		lockTranslation = false;
		touchable = true;
		contentWidth = 400;
		contentHeight = 400;
		selected = true;
		needsInit = true;
		childWidth = 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The matrix is decomposed first so that scaleX reflects it. Height is scaled by scaleX
		// too, because gestures apply equal scale on both axes.
		matrixHelper.decompose(matrix);

		// Vars
		int contentWidth = (int) (getContentWidth() * matrixHelper.scaleX);
		int contentHeight = (int) (getContentHeight() * matrixHelper.scaleX);
		int widthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);

		// 设置各自的矩形
		((ExactilyFrameLayout) contentLayout).setmWidth(contentWidth);
		((ExactilyFrameLayout) contentLayout).setmHeight(contentHeight);

		// Measure children
		contentLayout.measure(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child that is not gone, handles included, is then measured at the exact scaled
		// content size.
		this.measureChildren(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutContent();
		updateCorners();
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view != contentLayout) {
				PointF corner = null;

				// 确定控制点位置
				if (view == deleteButton) corner = topLeft;
				else if (view == scaleButton) corner = bottomRight;

				// 布局设置,Layout该layout的子View
				if (childWidth == 0) {
					childWidth = view.getMeasuredWidth();
				}
				// Both halves come from the cached width, so each handle is a square centred on
				// its corner: a 60 px handle spans the corner plus or minus 30.
				int cornerWidth = childWidth / 2;
				int cornerHeight = childWidth / 2;
				int cornerLeft = (int) (corner.x - cornerWidth);
				int cornerTop = (int) (corner.y - cornerHeight);
				int cornerRight = (int) (corner.x + cornerWidth);
				int cornerBottom = (int) (corner.y + cornerHeight);
				view.layout(cornerLeft, cornerTop, cornerRight, cornerBottom);
			}
		}
	}

	private void layoutContent() {
		// 根据对齐方式确定位置
		if (needsInit) {
			// The view's size is known by now, so the first placement can use it. Example for case
			// 0: width 1080 and content 400 give an x offset of 540 - 200 = 340.
			switch (alignMode) {
				case 0:
					matrix.postTranslate(getWidth() / 2 - getContentWidth() / 2.0f, getHeight() / 2
							- getContentHeight() / 2.0f);
					break;
				case 1:
					matrix.postTranslate(getWidth() / 2 - getContentWidth() / 2.0f, topOffset);
					break;
				case 2:
					matrix.postTranslate(getWidth() / 2 - getContentWidth() / 2.0f, getHeight() - getContentHeight()
							- topOffset);
					break;
				case 3:
					matrix.postTranslate(0, getHeight() - getContentHeight());
					break;
				default:
					matrix.postTranslate(getWidth() / 2 - getContentWidth() / 2.0f, getHeight() / 2
							- getContentHeight() / 2.0f);
					break;
			}

			updateBounds();
			needsInit = false;
		}

		// Decompose matrix
		matrixHelper.decompose(matrix);
		// The content is laid out unrotated, at scaled size, around the bounds centre, and
		// rotation comes from setRotation. boundsRect is the axis-aligned box of the rotated
		// content, so its centre equals the content's centre.
		float scalew = matrixHelper.scaleX * getContentWidth() / 2;
		float scaleh = matrixHelper.scaleX * getContentHeight() / 2;
		float centerX = boundsRect.centerX();
		float centerY = boundsRect.centerY();
		contentLayout.setRotation(angle);
		int contentLeft = (int) (centerX - scalew);
		int contentTop = (int) (centerY - scaleh);
		int contentRight = (int) (scalew + centerX);
		int contentBottom = (int) (scaleh + centerY);
		contentLayout.layout(contentLeft, contentTop, contentRight, contentBottom);
	}

	public int getContentWidth() {
		return contentWidth;
	}

	public int getContentHeight() {
		return contentHeight;
	}

	public void setContentSize(int width, int height) {
		Logger.log(tag, "setContentSize " + width + "  " + height);
		// dp become px at the current density. contentRect is rebuilt only by initCorners or by
		// the size listener, so this must be called before addChildView to take effect.
		contentWidth = DensityUtils.dp2px(getContext(), width);
		contentHeight = DensityUtils.dp2px(getContext(), height);
	}

	private void notifyChange() {
		if (changeListener != null) {
			changeListener.onChanged(this);
		}
	}

	private void updateCorners() {
		// The eight floats are read as x,y pairs for the top-left, top-right, bottom-left and
		// bottom-right corners of the transformed content.
		float[] points = matrixHelper.getCornerPoints(matrix, getContentWidth(), getContentHeight());
		topLeft.x = points[0];
		topLeft.y = points[1];
		topRight.x = points[2];
		topRight.y = points[3];
		bottomLeft.x = points[4];
		bottomLeft.y = points[5];
		bottomRight.x = points[6];
		bottomRight.y = points[7];
	}

	// 测试矩形是否可以完全适应区域的方法
	private boolean fitsInBounds(Matrix matrix) {
		// The corner quad is traced top-left, top-right, bottom-right, bottom-left so the path
		// does not cross itself. It is clipped to the view, and accepted when any part of it
		// overlaps the rectangle inset by edgeInset on every side. Content may therefore slide
		// partly off screen but cannot leave the inset area entirely.
		float[] points = matrixHelper.getCornerPoints(matrix, getContentWidth(), getContentHeight());
		Region viewport = new Region(0, 0, getWidth(), getHeight());

		Rect inset = new Rect(edgeInset, edgeInset, getWidth() - edgeInset, getHeight() - edgeInset);

		Region bounds = new Region(inset);

		Path path = new Path();
		path.moveTo(points[0], points[1]);
		path.lineTo(points[2], points[3]);
		path.lineTo(points[6], points[7]);
		path.lineTo(points[4], points[5]);
		path.close();

		Region shape = new Region();
		shape.setPath(path, viewport);

		// quickReject is true when there is clearly no overlap. Otherwise op intersects in place
		// and returns whether anything remains.
		return !bounds.quickReject(shape) && bounds.op(shape, Region.Op.INTERSECT);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// edgeInset feeds fitsInBounds and topOffset feeds the aligned first placement.
		edgeInset = DensityUtils.dp2px(getContext(), 50);
		handleSize = DensityUtils.dp2px(getContext(), 93);
		maxSize = DensityUtils.dp2px(getContext(), 120);
		topOffset = DensityUtils.dp2px(getContext(), 45);

		// 显示在中间的内容区域是一个布局
		contentLayout = (FrameLayout) findViewById(R.id.decorate_content_layout);
		// 有个边框
		borderView = findViewById(R.id.decorate_border_view);

		// 控制点：删除，缩放/旋转
		deleteButton = (ImageView) findViewById(R.id.decorate_delete_btn);
		scaleButton = (ImageView) findViewById(R.id.decorate_scale_btn);

		// 为缩放(scale)旋转(rotate)添加触摸监听
		// 缩放(scale)旋转(rotate)作为同一个点
		new DecorateTouchListener(this, scaleButton, 2);
		new DecorateTouchListener(this, contentLayout, 1);

		// 设置外布局的单击监听器，主要是处理控制点和边框的隐藏
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch that reaches the group itself deselects it. Returning false lets the
				// event continue.
				setEditSelected(false);
				return false;
			}
		});

		// Hook up delete button click handler
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (controlListener != null) {
					controlListener.onDelete(DecorateEditorGroup.this);
				}
			}
		});

		// Init points
		initCorners();
	}

	public void hideControls(boolean hideBorder) {
		// The flags are set even before inflation, when borderView is still null, and
		// setEditSelected honours them later. Handles are hidden each time, the border only when
		// hideBorder is true.
		controlsHidden = true;
		borderHidden = hideBorder;
		if (borderView != null) {
			if (borderHidden) {
				borderView.setVisibility(View.GONE);
			}
			scaleButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}
	}

	public boolean areControlsHidden() {
		return controlsHidden;
	}

	public void lockSelection() {
		lockTranslation = true;
	}

	// 设置选择
	public void setEditSelected(boolean selected) {
		// Selected with controls shown makes border and handles visible. Selected with controls
		// hidden but border kept shows only the border and leaves the handles as they were. Every
		// other combination hides all three.
		this.selected = selected;

		if (selected && !controlsHidden) {
			// 显示所有点
			borderView.setVisibility(View.VISIBLE);
			scaleButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			if (showBorder) {
			}
		} else if (selected && controlsHidden && !borderHidden) {
			// 只显示border
			borderView.setVisibility(View.VISIBLE);
		} else {
			borderView.setVisibility(View.GONE);
			scaleButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}
	}

	private void initCorners() {
		topLeft = new PointF();
		topRight = new PointF();
		bottomLeft = new PointF();
		bottomRight = new PointF();
		boundsRect = new RectF();
		contentRect = new RectF(0, 0, getContentWidth(), getContentHeight());
	}

	// 缩放的比例，最大值，那个大选哪个
	public float getScale() {
		// Uses the scale from the last decompose. Example: 400 px content at scale 1.5 in a
		// 1200x800 view gives 0.5 across and 0.75 down, so 0.75 is returned.
		return Math.max(matrixHelper.scaleX * getContentWidth() / getWidth(), matrixHelper.scaleY * getContentHeight()
				/ getHeight());
	}

	public float getAngle() {
		return angle;
	}

	@Override
	public float getX() {
		// Returns the content centre as a fraction of the width, rather than the view's pixel x: a
		// centre of 540 in a 1080-wide view gives 0.5. getY does the same with the height.
		return boundsRect.centerX() / getWidth();
	}

	@Override
	public float getY() {
		return boundsRect.centerY() / getHeight();
	}

	public void addChildView(View child, int align) {
		// A null child is ignored. The child is inserted at index 0 of contentLayout so it fills
		// it beneath its other children. initCorners then resets contentRect to the current
		// content size before the bounds are mapped.
		if (child != null) {
			alignMode = align;
			childView = child;
			if (childLayoutParams == null) {
				childLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			contentLayout.addView(childView, 0, childLayoutParams);
			initCorners();
			updateBounds();

			// This must happen here for layout to pick up the correctly sized
			// content.
			requestLayout();

			// Children able to request a width get the listener that may narrow the content.
			if (child instanceof RequestSizeSource) {
				((RequestSizeSource) child).setRequestSizeListener(requestSizeListener);
			}
		}
	}

	public void addDecorateView(View child, int align) {
		addChildView(child, align);
	}

	public void setDecorateSelected(boolean selected) {
		setEditSelected(selected);
	}

	/** Size in dp, as setContentSize. */
	public void setSize(int width, int height) {
		setContentSize(width, height);
	}

	public void setOnlyMoveVertical() {
		lockSelection();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		changeListener = listener;
	}

	public void setTransform(Matrix matrix) {
		// Bounds and angle are synced to the new matrix before the next layout.
		this.matrix.set(matrix);
		matrixHelper.decompose(this.matrix);
		// The decomposed rotation is in radians. Converting it to degrees keeps contentLayout's
		// rotation in step with the new matrix, so later gestures add to the right angle.
		angle = (float) Math.toDegrees(matrixHelper.rotation);
		updateBounds();
		requestLayout();
	}

	/**
	 * boundsRect is the axis-aligned box of the transformed content. Its centre serves as the
	 * gesture pivot and as the content's layout centre.
	 */
	public void updateBounds() {
		// Sync state
		matrix.mapRect(boundsRect, contentRect);
	}

	public void setOnControllListener(OnControlListener listener) {
		controlListener = listener;
	}

	public void notifySelected() {
		// Sent on a drag-mode down: the owner hears onDeselected only when the group is currently
		// unselected.
		if (!selected && controlListener != null) {
			this.controlListener.onDeselected(this);
		}
	}

	public void setDecorateDoubleClickListener(OnDecorateDoubleClickListener doubleClickListener) {
		this.doubleClickListener = doubleClickListener;
	}

	private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// The listener fires once, on the up of the second tap, and only while touchable. The
			// event is consumed either way.
			if (touchable) {
				switch (e.getActionMasked()) {
				case MotionEvent.ACTION_UP:
					if (doubleClickListener != null) {
						doubleClickListener.onDoubleClick(DecorateEditorGroup.this);
					}
					break;
				}
			}
			return true;
		}

	}

	public interface OnChangeListener {
		void onChanged(DecorateEditorGroup group);
	}

	/**
	 * One instance per mode. It follows a single pointer from down to up and commits each move
	 * only when the candidate matrix still fits.
	 */
	public class DecorateTouchListener implements OnTouchListener {
		private float lastRawX;
		private float lastRawY;
		private float lastX;
		private float lastY;
		private float downCenterX;
		private float downCenterY;
		private PointF startCenter;
		private View target;
		private int pointerId = -1;
		private int mode;
		private GestureDetector gestureDetector;
		private DecorateEditorGroup group;

		public DecorateTouchListener(DecorateEditorGroup group, View view, int mode) {
			this.gestureDetector = new GestureDetector(getContext(), new DoubleTapListener());
			this.group = group;
			target = view;
			this.mode = mode;
			view.setOnTouchListener(this);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 触摸事件全部交给这个监听器处理
			if (!touchable) {
				return false;
			}
			boolean handle = true;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates are kept for dragging, and parent-relative coordinates
				// (local plus the view's left/top) for the handle. The bounds centre on down
				// becomes the fixed pivot for the whole gesture.
				if (mode == 1) {
					group.notifySelected();
				}

				int pointerIndex = MotionEventCompat.getActionIndex(event);
				lastRawX = event.getRawX();
				lastRawY = event.getRawY();
				lastX = MotionEventCompat.getX(event, pointerIndex) + v.getLeft();
				lastY = MotionEventCompat.getY(event, pointerIndex) + v.getTop();
				pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
				downCenterX = group.boundsRect.centerX();
				downCenterY = group.boundsRect.centerY();
				startCenter = new PointF(downCenterX, downCenterY);

				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Clearing the id stops further moves until the next down. The change listener is
				// told once at the end of each gesture.
				pointerId = -1;
				notifyChange();
				break;
			case MotionEvent.ACTION_MOVE:
				// On a move the action index is 0, so this checks the first pointer against the
				// one recorded on down.
				pointerIndex = MotionEventCompat.getActionIndex(event);
				int currentPointerId = MotionEventCompat.getPointerId(event, pointerIndex);
				// Only the pointer that started the gesture moves the content
				if (currentPointerId != -1 && currentPointerId == pointerId) {
					if (mode == 2) {
						// Rotate
						tempMatrix.set(matrix);
						group.matrix.set(group.tempMatrix);

						// Scale
						PointF p0 = new PointF(lastX, lastY);
						PointF p3 = new PointF(MotionEventCompat.getX(event, pointerIndex) + v.getLeft(),
								MotionEventCompat.getY(event, pointerIndex) + v.getTop());
						// The ratio and the angle are computed by the matrix helper from the
						// pivot, the previous handle point and the current one, and both are
						// applied about the pivot recorded on down.
						float s = group.matrixHelper.scaleRatio(startCenter, p0, p3);

						group.tempMatrix.postScale(s, s, downCenterX, downCenterY);

						// Angle
						float degrees = group.matrixHelper.angleBetween(startCenter, p0, p3);
						group.tempMatrix.postRotate(degrees, downCenterX, downCenterY);
						// A rejected candidate leaves the matrix, angle and bounds untouched.
						// Because the last points still advance below, the rejected motion is
						// dropped rather than carried over.
						if (group.fitsInBounds(group.tempMatrix)) {
							group.matrix.set(group.tempMatrix);
							addAngle(degrees);
							group.updateBounds();
							group.requestLayout();
						}
					} else if (mode == 1) {
						tempMatrix.set(matrix);
						// Translate
						float dx = lockTranslation ? 0 : event.getRawX() - lastRawX;
						float dy = event.getRawY() - lastRawY;
						group.tempMatrix.postTranslate(dx, dy);
						if (group.fitsInBounds(group.tempMatrix)) {
							group.matrix.set(group.tempMatrix);
							group.updateBounds();
							group.requestLayout();
						}
					}

					if (pointerIndex >= 0) {
						lastRawX = event.getRawX();
						lastRawY = event.getRawY();
						lastX = MotionEventCompat.getX(event, pointerIndex) + v.getLeft();
						lastY = MotionEventCompat.getY(event, pointerIndex) + v.getTop();
					}
				}
				break;
			}

			if (mode == 1) {
				// Only the content listener feeds the double-tap detector.
				gestureDetector.onTouchEvent(event);
			}

			// While touchable, every event is consumed, so this view keeps receiving the rest of
			// the gesture.
			return handle;
		}
	}

	private float addAngle(float value) {
		angle += value;
		return angle;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 设置当前View是否可以触摸编辑
	 */
	public void setTouchable(boolean touchable) {
		// While false, both touch listeners return false at once and double taps are ignored.
		this.touchable = touchable;
	}

}
