// Stand-in for in.srain.cube ultra-ptr's PtrDefaultHandler2 (see PtrFrameLayout): a refresh may
// start while the content is scrolled to its top.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler2 {

    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content == null || !content.canScrollVertically(-1);
    }

    public abstract void onRefreshBegin(PtrFrameLayout frame);

    public abstract void onLoadMoreBegin(PtrFrameLayout frame);
}
