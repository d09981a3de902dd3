// Stand-in for the pull-to-refresh layout of in.srain.cube ultra-ptr: the served 1.0.11 lacks Mode,
// setMode and PtrDefaultHandler2. A pull down on content that is at its top, released past the
// header's height, starts a refresh; autoRefresh starts one at once.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {

    public enum Mode {
        NONE, REFRESH, LOAD_MORE, BOTH
    }

    private Mode mode = Mode.BOTH;
    private PtrDefaultHandler2 ptrHandler;
    private View header;
    private View content;
    private int loadingMinTime;
    private long refreshStart;
    private boolean refreshing;
    private float downY;
    private final int touchSlop;
    /**
     * reset drops the content and header straight to zero; ultra-ptr scrolls them back with an
     * animation instead.
     */
    private final Runnable reset = new Runnable() {
        @Override
        public void run() {
            setOffset(0);
        }
    };

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setOffset(content == null ? 0 : content.getTranslationY());
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setLoadingMinTime(int time) {
        loadingMinTime = time;
    }

    public void setPtrHandler(PtrDefaultHandler2 handler) {
        ptrHandler = handler;
    }

    public void setHeaderView(View view) {
        if (header != null) {
            removeView(header);
        }
        header = view;
        header.setVisibility(INVISIBLE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void autoRefresh() {
        if (ptrHandler != null) {
            startRefresh();
        }
    }

    /**
     * Ends the refresh; the header stays up until the loading minimum time has passed.
     */
    public void refreshComplete() {
        refreshing = false;
        removeCallbacks(reset);
        postDelayed(reset, Math.max(0, loadingMinTime - (SystemClock.uptimeMillis() - refreshStart)));
    }

    private boolean canPull() {
        return ptrHandler != null && !refreshing && (mode == Mode.REFRESH || mode == Mode.BOTH);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return event.getY() - downY > touchSlop && ptrHandler.checkCanDoRefresh(this, content, header);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The pull is halved by a fixed factor, while ultra-ptr's resistance can be
                // changed with setResistance.
                setOffset(Math.max(0, (event.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content != null && content.getTranslationY() >= releaseDistance()) {
                    startRefresh();
                } else {
                    setOffset(0);
                }
                return true;
            default:
                return true;
        }
    }

    private int releaseDistance() {
        // The release distance is the header height, or 60dp while the header is unmeasured;
        // ultra-ptr scales the header height by setRatioOfHeaderHeightToRefresh.
        return header != null && header.getHeight() > 0 ? header.getHeight() : (int) (60 * getResources().getDisplayMetrics().density);
    }

    private void startRefresh() {
        refreshing = true;
        refreshStart = SystemClock.uptimeMillis();
        removeCallbacks(reset);
        setOffset(releaseDistance());
        ptrHandler.onRefreshBegin(this);
    }

    private void setOffset(float offset) {
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.setTranslationY(offset - header.getHeight());
            header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
    }
}
