/*
 * Keeps one overlay panel added through WindowManager, which the user can drag and which snaps to
 * the nearer side of the screen when released. getInstance creates the single instance from the
 * first Context it receives. The constructor inflates the panel, looks up each child view once,
 * and attaches the drag listener to the root and its three state layouts. Callers use the getters
 * to fill in questions and answers. showFloatWindow builds the layout params and adds the panel,
 * and the touch listener moves the panel by changing those same params, so showFloatWindow must
 * run before any touch.
 */
package com.obnezo.cdhelp.view.MyFloat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnezo.cdhelp.MyApplication;
import com.obnezo.cdhelp.R;

public  class FloatManager {
	/**
	 * The single shared instance. Once it is set, later getInstance calls return it and ignore
	 * their Context argument.
	 */
	private static FloatManager sFloatManager;

	/**
	 * The Context from the first getInstance call. It is kept for the life of the instance and
	 * used to read the screen width when the panel is released.
	 */
	private Context mContext;
	private WindowManager mWinMgr;
	/**
	 * The root of the panel: the only view added to mWinMgr, and the one moved on every drag.
	 */
	private View windowView;
	private View ballView;
	/**
	 * Holds the panel's position and size. It is null until showFloatWindow creates it, and it
	 * must exist before any touch event reaches mOnTouchListener.
	 */
	private WindowManager.LayoutParams mParams;

	//没有开启调试界面
	private LinearLayout ll_unselect;
	//调试+没有答案界面
	private LinearLayout ll_answer_unstart;
	//标题
	private TextView tv_title_unstart;
	//时间
	private TextView tv_unstart_time;
	//问题
	private TextView tv_answering_title;


	//调试+抢答界面
	private LinearLayout ll_answering;
	//关闭按钮
	private ImageView iv_close;
	private ImageView iv_close1;
	//活动匹配到的名称
	private TextView tv_actity_name;
	//第一只答案的答案布局
	private FrameLayout fl_answer1;
	//第二只答案的答案布局
	private FrameLayout fl_answer2;
	//第三只答案的答案布局
	private FrameLayout fl_answer3;
	//第一只答案的背景进度条
	private ImageView iv_answer_01;
	//第二只答案的背景进度条
	private ImageView iv_answer_02;
	//第三只答案的背景进度条
	private ImageView iv_answer_03;
	//第一只答案的统计数据
	private TextView tv_answer_01_progress;
	//第一只答案对应的百分比
	private TextView tv_answer_01_progress_percent;
	//第二只答案的统计数据
	private TextView tv_answer_02_progress;
	//第二只答案对应的百分比
	private TextView tv_answer_02_progress_percent;
	//第三只答案的统计数据
	private TextView tv_answer_03_progress;
	//第三只答案对应的百分比
	private TextView tv_answer_03_progress_percent;
	//上一题按钮
	private TextView tv_up_click;
	//下一题按钮
	private TextView tv_down_click;




	/**
	 * The pointer position at the previous event of the drag. It is reset on each move so the next
	 * distance is measured from there.
	 */
	private float mStartRawX;
	private float mStartRawY;
	/** Raw pointer position at ACTION_DOWN, to tell a drag from a tap on release. */
	private float mDownRawX;
	private float mDownRawY;
	/**
	 * Handles a press, moves the panel while the finger drags, and snaps it to a side on release.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mStartRawX = mDownRawX = event.getRawX();
					mStartRawY = mDownRawY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Moves the panel by the distance since the last event. Pressed at x=100 and
					// moved to 130, mParams.x grows by 30; the compound assignment narrows the
					// float sum back to int.
					float rawX = event.getRawX();
					float rawY = event.getRawY();
					float deltaX = rawX - mStartRawX;
					float deltaY = rawY - mStartRawY;
					mParams.x += deltaX;
					mParams.y += deltaY;
					mWinMgr.updateViewLayout(windowView, mParams);
					// The reference point is updated after moving; without this, each move would
					// add the whole distance from the press again and the panel would overshoot.
					mStartRawX = rawX;
					mStartRawY = rawY;
					break;
				case MotionEvent.ACTION_UP:
					float rawX2 = event.getRawX();
					float rawY2 = event.getRawY();
					// On release the panel snaps to the side of the screen the finger is in; y is
					// left unchanged. x is measured from the centre, so with a width of 1080, a view
					// 600 wide and a release at x=600, x becomes (1080 - 600) / 2 = 240.
					if (rawX2 >= Utils.getScreenWidth(mContext) / 2) {
						mParams.x = (Utils.getScreenWidth(mContext) - windowView.getWidth()) / 2;
					} else {
						mParams.x = -(Utils.getScreenWidth(mContext) - windowView.getWidth()) / 2;
					}
					mWinMgr.updateViewLayout(windowView, mParams);
					// a move of more than 5 px from the press counts as a drag and consumes the event
					if (Math.abs(rawX2 - mDownRawX) > 5
							|| Math.abs(rawY2 - mDownRawY) > 5) {
						result = true;
					}
					break;
				default:
					break;
			}
			// Returning false lets the event continue to the view's own handling, so a tap that
			// moves 5 px or less is not consumed here.
			return result;
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * Looks up every child view once, so the getters return the same view objects for the life of
	 * the singleton.
	 */
	private FloatManager(Context context) {
		mContext = context;
		mWinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowView = LayoutInflater.from(context).inflate(R.layout.layout_float_menu, null);
		ballView = LayoutInflater.from(context).inflate(R.layout.layout_float_ball, null);
		ll_unselect = windowView.findViewById(R.id.ll_unselect);
		ll_answer_unstart = windowView.findViewById(R.id.ll_answer_unstart);
		tv_title_unstart = windowView.findViewById(R.id.tv_title_unstart);
		tv_unstart_time = windowView.findViewById(R.id.tv_unstart_time);
		tv_answering_title = windowView.findViewById(R.id.tv_answering_title);
		ll_answering = windowView.findViewById(R.id.ll_answering);
		iv_close = windowView.findViewById(R.id.iv_close);
		iv_close1 = windowView.findViewById(R.id.iv_close1);
		tv_actity_name = windowView.findViewById(R.id.tv_actity_name);
		fl_answer1 = windowView.findViewById(R.id.fl_answer1);
		fl_answer2 = windowView.findViewById(R.id.fl_answer2);
		fl_answer3 = windowView.findViewById(R.id.fl_answer3);
		iv_answer_01 = windowView.findViewById(R.id.iv_answer_01);
		iv_answer_02 = windowView.findViewById(R.id.iv_answer_02);
		iv_answer_03 = windowView.findViewById(R.id.iv_answer_03);
		tv_answer_01_progress = windowView.findViewById(R.id.tv_answer_01_progress);
		tv_answer_01_progress_percent = windowView.findViewById(R.id.tv_answer_01_progress_percent);
		tv_answer_02_progress = windowView.findViewById(R.id.tv_answer_02_progress);
		tv_answer_02_progress_percent = windowView.findViewById(R.id.tv_answer_02_progress_percent);
		tv_answer_03_progress = windowView.findViewById(R.id.tv_answer_03_progress);
		tv_answer_03_progress_percent = windowView.findViewById(R.id.tv_answer_03_progress_percent);
		tv_up_click = windowView.findViewById(R.id.tv_up_click);
		tv_down_click = windowView.findViewById(R.id.tv_down_click);


		// The same listener goes on the root and on each state layout, so a drag works whichever
		// layout is showing.
		ll_unselect.setOnTouchListener(mOnTouchListener);
		ll_answer_unstart.setOnTouchListener(mOnTouchListener);
		ll_answering.setOnTouchListener(mOnTouchListener);
		windowView.setOnTouchListener(mOnTouchListener);


	}

	/**
	 * Creates the singleton on the first call; the context passed in that call is the one kept.
	 */
	public static FloatManager getInstance(Context context) {
		if (sFloatManager == null) {
			sFloatManager = new FloatManager(context);
		}
		return sFloatManager;
	}


	/**
	 * These getters and setters give callers the views looked up in the constructor so they can
	 * fill or hide them. A setter only replaces the reference held here; it does not add the given
	 * view to the floating layout.
	 */
	public ImageView getIv_close1() {
		return iv_close1;
	}

	public void setIv_close1(ImageView iv_close1) {
		this.iv_close1 = iv_close1;
	}


	public ImageView getIv_answer_01() {
		return iv_answer_01;
	}

	public void setIv_answer_01(ImageView iv_answer_01) {
		this.iv_answer_01 = iv_answer_01;
	}

	public ImageView getIv_answer_02() {
		return iv_answer_02;
	}

	public void setIv_answer_02(ImageView iv_answer_02) {
		this.iv_answer_02 = iv_answer_02;
	}

	public ImageView getIv_answer_03() {
		return iv_answer_03;
	}

	public void setIv_answer_03(ImageView iv_answer_03) {
		this.iv_answer_03 = iv_answer_03;
	}

	public FrameLayout getFl_answer1() {
		return fl_answer1;
	}

	public void setFl_answer1(FrameLayout fl_answer1) {
		this.fl_answer1 = fl_answer1;
	}

	public FrameLayout getFl_answer2() {
		return fl_answer2;
	}

	public void setFl_answer2(FrameLayout fl_answer2) {
		this.fl_answer2 = fl_answer2;
	}

	public FrameLayout getFl_answer3() {
		return fl_answer3;
	}

	public void setFl_answer3(FrameLayout fl_answer3) {
		this.fl_answer3 = fl_answer3;
	}

	public LinearLayout getLl_unselect() {
		return ll_unselect;
	}

	public void setLl_unselect(LinearLayout ll_unselect) {
		this.ll_unselect = ll_unselect;
	}

	public LinearLayout getLl_answer_unstart() {
		return ll_answer_unstart;
	}

	public void setLl_answer_unstart(LinearLayout ll_answer_unstart) {
		this.ll_answer_unstart = ll_answer_unstart;
	}

	public TextView getTv_actity_name() {
		return tv_actity_name;
	}

	public void setTv_actity_name(TextView tv_actity_name) {
		this.tv_actity_name = tv_actity_name;
	}

	public TextView getTv_title_unstart() {
		return tv_title_unstart;
	}

	public void setTv_title_unstart(TextView tv_title_unstart) {
		this.tv_title_unstart = tv_title_unstart;
	}

	public TextView getTv_unstart_time() {
		return tv_unstart_time;
	}

	public void setTv_unstart_time(TextView tv_unstart_time) {
		this.tv_unstart_time = tv_unstart_time;
	}

	public ImageView getIv_close() {
		return iv_close;
	}

	public void setIv_close(ImageView iv_close) {
		this.iv_close = iv_close;
	}

	public TextView getTv_answering_title() {
		return tv_answering_title;
	}

	public void setTv_answering_title(TextView tv_answering_title) {
		this.tv_answering_title = tv_answering_title;
	}


	public TextView getTv_answer_01_progress() {
		return tv_answer_01_progress;
	}

	public void setTv_answer_01_progress(TextView tv_answer_01_progress) {
		this.tv_answer_01_progress = tv_answer_01_progress;
	}

	public TextView getTv_answer_01_progress_percent() {
		return tv_answer_01_progress_percent;
	}

	public void setTv_answer_01_progress_percent(TextView tv_answer_01_progress_percent) {
		this.tv_answer_01_progress_percent = tv_answer_01_progress_percent;
	}

	public TextView getTv_answer_02_progress() {
		return tv_answer_02_progress;
	}

	public void setTv_answer_02_progress(TextView tv_answer_02_progress) {
		this.tv_answer_02_progress = tv_answer_02_progress;
	}

	public TextView getTv_answer_02_progress_percent() {
		return tv_answer_02_progress_percent;
	}

	public void setTv_answer_02_progress_percent(TextView tv_answer_02_progress_percent) {
		this.tv_answer_02_progress_percent = tv_answer_02_progress_percent;
	}

	public TextView getTv_answer_03_progress() {
		return tv_answer_03_progress;
	}

	public void setTv_answer_03_progress(TextView tv_answer_03_progress) {
		this.tv_answer_03_progress = tv_answer_03_progress;
	}

	public TextView getTv_answer_03_progress_percent() {
		return tv_answer_03_progress_percent;
	}

	public void setTv_answer_03_progress_percent(TextView tv_answer_03_progress_percent) {
		this.tv_answer_03_progress_percent = tv_answer_03_progress_percent;
	}

	public TextView getTv_up_click() {
		return tv_up_click;
	}

	public void setTv_up_click(TextView tv_up_click) {
		this.tv_up_click = tv_up_click;
	}

	public TextView getTv_down_click() {
		return tv_down_click;
	}

	public void setTv_down_click(TextView tv_down_click) {
		this.tv_down_click = tv_down_click;
	}

	public LinearLayout getLl_answering() {
		return ll_answering;
	}

	public void setLl_answering(LinearLayout ll_answering) {
		this.ll_answering = ll_answering;
	}

	public View getWindowView() {
		return windowView;
	}

	public void setWindowView(View windowView) {
		this.windowView = windowView;
	}



	/**
	 * Creates new layout params on each call, then adds the panel. It is the full screen width
	 * (sWidthPix) and 190 scaled units high, e.g. 570 px when sScale is 3. It is centred, so x and
	 * y are offsets from the screen centre, which the release snapping relies on.
	 */
	public void showFloatWindow() {
		mParams = new WindowManager.LayoutParams();
		mParams.width = MyApplication.sWidthPix;
		mParams.height = (int) (190f * MyApplication.sScale);
		mParams.x = 0;
		mParams.y = 0;
		mParams.gravity = Gravity.CENTER;
		// TYPE_PHONE draws the panel over other apps. FLAG_NOT_FOCUSABLE leaves key input with the
		// app below, and FLAG_NOT_TOUCH_MODAL passes touches outside the panel to the windows
		// behind it.
		mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mParams.format = PixelFormat.RGBA_8888;
		// WindowManager throws if a view that is already attached is added again, so a second call
		// without removing the panel throws.
		mWinMgr.addView(windowView, mParams);
	}
}
