/*
 * Builds each screen as a vertical LinearLayout with the shared top bar first and the subclass
 * layout filling the rest. Views are injected and the screen is registered with EventBus before
 * initView and initData run, so both may use injected views and subscribe-driven state. The bar
 * helpers and showProgressBar use views found once in onCreate. Registration is undone in
 * onDestroy, and permission results go to PermissionUtils with this screen as receiver.
 */
package com.zj.public_lib.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.zj.public_lib.R;
import com.zj.public_lib.permission.PermissionUtils;
import com.zj.public_lib.utils.NullEvent;

import de.greenrobot.event.EventBus;

/**
 * Base of every screen: a top bar above the screen's own layout, view injection, EventBus
 * registration and permission results.
 */
public abstract class BaseActivity extends Activity {

    private View topBar;
    private TextView topTitle;
    private View topBack;
    private View topProgress;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.layout_top_bar, root, true);
        // Inflated against root for its layout params but not attached, so the weighted params
        // below set its size.
        View content = inflater.inflate(getLayoutId(), root, false);
        // Height 0 with weight 1 gives the content all the space left under the bar.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // These ids belong to layout_top_bar, so every subclass layout sits under the same bar.
        topBar = root.findViewById(R.id.top_bar);
        topTitle = root.findViewById(R.id.top_title);
        topBack = root.findViewById(R.id.top_back);
        topProgress = root.findViewById(R.id.top_progress);
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Must follow setContentView, since injection looks up views in the content just set.
        ButterKnife.inject(this);
        // Registered before initView and initData, so events posted from them reach this screen.
        EventBus.getDefault().register(this);
        initView();
        initData(savedInstanceState);
    }

    /**
     * Lets screens with no event handler of their own register with EventBus.
     */
    public void onEventMainThread(NullEvent event) {
    }

    /**
     * Top bar with the title only.
     */
    protected void initTopBarForOnlyTitle(String title) {
        topBar.setVisibility(View.VISIBLE);
        topBack.setVisibility(View.GONE);
        topTitle.setText(title);
    }

    /**
     * Top bar with the title and a back button that calls back().
     */
    protected void initTitleLeft(String title) {
        topBar.setVisibility(View.VISIBLE);
        topBack.setVisibility(View.VISIBLE);
        topTitle.setText(title);
    }

    /**
     * The bar's back button calls this, so a subclass override changes both.
     */
    public void back() {
        finish();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showProgressBar(boolean show) {
        // INVISIBLE keeps the progress view's space, so nothing in the bar moves when it toggles.
        topProgress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // May invoke an AfterPermissionGranted method of this screen or one of its parents.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // EventBus keeps a reference to each subscriber, so without this the finished screen would
        // still receive events.
        EventBus.getDefault().unregister(this);
    }
}
