/*
 * Binds the view with id web_wv to WebActivity's web_wv field in inject, failing if the layout
 * lacks it, and clears that field in reset.
 */
package com.obnezo.cdhelp.actiivity;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.obnezo.cdhelp.R;

public class WebActivity$$ViewInjector<T extends WebActivity> implements ButterKnife.Injector<T> {
    @Override 
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.web_wv, "field 'web_wv'");
        target.web_wv = finder.castView(view, R.id.web_wv, "field 'web_wv'");
    }

    @Override public void reset(T target) {
        target.web_wv = null;
    }
}
