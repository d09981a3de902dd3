// Stand-in for in.srain.cube ultra-ptr's PtrClassicFrameLayout (see PtrFrameLayout): the same
// layout, its header given by the app.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
