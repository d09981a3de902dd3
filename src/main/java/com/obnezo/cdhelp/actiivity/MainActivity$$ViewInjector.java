/*
 * Looks up the three views MainActivity marks with @InjectView and stores them in its fields.
 * inject finds each id in source, casts the view to the field's type and assigns it, and stops
 * with the quoted field description if a view is absent; reset sets the same three fields back to
 * null.
 */
package com.obnezo.cdhelp.actiivity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obnezo.cdhelp.R;
import com.zj.public_lib.view.ScrollGridView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
    @Override 
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws instead of returning null, so a layout lacking any of these ids
        // fails here rather than later.
        view = finder.findRequiredView(source, R.id.ptrclassicframelayout, "field 'ptrclassicframelayout'");
        target.ptrclassicframelayout = finder.castView(view, R.id.ptrclassicframelayout, "field 'ptrclassicframelayout'");
        view = finder.findRequiredView(source, R.id.scrollgridview, "field 'scrollgridview'");
        target.scrollgridview = finder.castView(view, R.id.scrollgridview, "field 'scrollgridview'");
        view = finder.findRequiredView(source, R.id.tv_level, "field 'tv_level'");
        target.tv_level = finder.castView(view, R.id.tv_level, "field 'tv_level'");
    }

    @Override public void reset(T target) {
        target.ptrclassicframelayout = null;
        target.scrollgridview = null;
        target.tv_level = null;
    }
}
