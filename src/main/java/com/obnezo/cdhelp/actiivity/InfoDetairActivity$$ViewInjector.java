/*
 * Binds the views of InfoDetairActivity's layout to its fields and attaches two click handlers,
 * using ButterKnife's Injector contract. inject finds each id in source with findRequiredView,
 * casts it to the field's declared type with castView, and stores it on the target. Two further
 * lookups are used only to attach DebouncingOnClickListener instances that call the target's
 * upClick and downClick. reset later nulls the same twenty fields. It does not detach the
 * listeners. inject therefore needs the layout to already exist in source.
 */
package com.obnezo.cdhelp.actiivity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obnezo.cdhelp.R;

/**
 * The bound T extends InfoDetairActivity so the field writes below compile against its
 * package-private fields; a subclass target is handled the same way.
 */
public class InfoDetairActivity$$ViewInjector<T extends com.obnezo.cdhelp.actiivity.InfoDetairActivity> implements ButterKnife.Injector<T> {
  /**
   * The steps run in declaration order, and the first id missing from the layout stops the
   * injection. ButterKnife's findRequiredView throws rather than returning null, and its message
   * includes the description string passed here.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // This single local is reused for every lookup; only the target fields keep the views.
    View view;
    view = finder.findRequiredView(source, R.id.tv_monty, "field 'tv_monty'");
    // castView checks the view against the field type, so a layout that uses a different widget
    // class for this id fails here with the same description.
    target.tv_monty = finder.castView(view, R.id.tv_monty, "field 'tv_monty'");
    view = finder.findRequiredView(source, R.id.tv_cur_title, "field 'tv_cur_title'");
    target.tv_cur_title = finder.castView(view, R.id.tv_cur_title, "field 'tv_cur_title'");
    view = finder.findRequiredView(source, R.id.tv_answer_01_progress, "field 'tv_answer_01_progress'");
    target.tv_answer_01_progress = finder.castView(view, R.id.tv_answer_01_progress, "field 'tv_answer_01_progress'");
    view = finder.findRequiredView(source, R.id.tv_answer_01_progress_percent, "field 'tv_answer_01_progress_percent'");
    target.tv_answer_01_progress_percent = finder.castView(view, R.id.tv_answer_01_progress_percent, "field 'tv_answer_01_progress_percent'");
    view = finder.findRequiredView(source, R.id.tv_answer_02_progress, "field 'tv_answer_02_progress'");
    target.tv_answer_02_progress = finder.castView(view, R.id.tv_answer_02_progress, "field 'tv_answer_02_progress'");
    view = finder.findRequiredView(source, R.id.tv_answer_02_progress_percent, "field 'tv_answer_02_progress_percent'");
    target.tv_answer_02_progress_percent = finder.castView(view, R.id.tv_answer_02_progress_percent, "field 'tv_answer_02_progress_percent'");
    view = finder.findRequiredView(source, R.id.tv_answer_03_progress, "field 'tv_answer_03_progress'");
    target.tv_answer_03_progress = finder.castView(view, R.id.tv_answer_03_progress, "field 'tv_answer_03_progress'");
    view = finder.findRequiredView(source, R.id.tv_answer_03_progress_percent, "field 'tv_answer_03_progress_percent'");
    target.tv_answer_03_progress_percent = finder.castView(view, R.id.tv_answer_03_progress_percent, "field 'tv_answer_03_progress_percent'");
    // These two containers are typed as LinearLayout, so the layout must declare them with that
    // class or a subclass.
    view = finder.findRequiredView(source, R.id.ll_ac_answering, "field 'll_ac_answering'");
    target.ll_ac_answering = finder.castView(view, R.id.ll_ac_answering, "field 'll_ac_answering'");
    view = finder.findRequiredView(source, R.id.ll_waitinganswer, "field 'll_waitinganswer'");
    target.ll_waitinganswer = finder.castView(view, R.id.ll_waitinganswer, "field 'll_waitinganswer'");
    view = finder.findRequiredView(source, R.id.tv_minite, "field 'tv_minite'");
    target.tv_minite = finder.castView(view, R.id.tv_minite, "field 'tv_minite'");
    view = finder.findRequiredView(source, R.id.tv_second, "field 'tv_second'");
    target.tv_second = finder.castView(view, R.id.tv_second, "field 'tv_second'");
    // The eight LinearLayout rows bound from here down are the ones InfoDetairActivity shows or
    // hides by its type value.
    view = finder.findRequiredView(source, R.id.ll_xiguashipin, "field 'll_xiguashipin'");
    target.ll_xiguashipin = finder.castView(view, R.id.ll_xiguashipin, "field 'll_xiguashipin'");
    view = finder.findRequiredView(source, R.id.ll_douyin, "field 'll_douyin'");
    target.ll_douyin = finder.castView(view, R.id.ll_douyin, "field 'll_douyin'");
    view = finder.findRequiredView(source, R.id.ll_jinritoutiao, "field 'll_jinritoutiao'");
    target.ll_jinritoutiao = finder.castView(view, R.id.ll_jinritoutiao, "field 'll_jinritoutiao'");
    view = finder.findRequiredView(source, R.id.ll_huajiao, "field 'll_huajiao'");
    target.ll_huajiao = finder.castView(view, R.id.ll_huajiao, "field 'll_huajiao'");
    view = finder.findRequiredView(source, R.id.ll_zhishichaoren, "field 'll_zhishichaoren'");
    target.ll_zhishichaoren = finder.castView(view, R.id.ll_zhishichaoren, "field 'll_zhishichaoren'");
    view = finder.findRequiredView(source, R.id.ll_kuaishipin, "field 'll_kuaishipin'");
    target.ll_kuaishipin = finder.castView(view, R.id.ll_kuaishipin, "field 'll_kuaishipin'");
    view = finder.findRequiredView(source, R.id.ll_chongdingdahui, "field 'll_chongdingdahui'");
    target.ll_chongdingdahui = finder.castView(view, R.id.ll_chongdingdahui, "field 'll_chongdingdahui'");
    view = finder.findRequiredView(source, R.id.ll_dabaifenqi, "field 'll_dabaifenqi'");
    target.ll_dabaifenqi = finder.castView(view, R.id.ll_dabaifenqi, "field 'll_dabaifenqi'");
    // This view is looked up only to attach a listener and is never stored on the target, so reset
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.tv_up_click, "method 'upClick'");
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so one quick double tap results in one upClick call.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            // target is final in inject, so the anonymous listener keeps a reference to the
            // activity for as long as the view holds the listener.
            target.upClick();
          }
        });
    // This lookup also fails the whole injection if the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.tv_down_click, "method 'downClick'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.downClick();
          }
        });
  }

  /**
   * Clears only the injected fields, in the same order as inject. Any code that reads them
   * afterwards sees null.
   */
  @Override public void reset(T target) {
    target.tv_monty = null;
    target.tv_cur_title = null;
    target.tv_answer_01_progress = null;
    target.tv_answer_01_progress_percent = null;
    target.tv_answer_02_progress = null;
    target.tv_answer_02_progress_percent = null;
    target.tv_answer_03_progress = null;
    target.tv_answer_03_progress_percent = null;
    target.ll_ac_answering = null;
    target.ll_waitinganswer = null;
    target.tv_minite = null;
    target.tv_second = null;
    target.ll_xiguashipin = null;
    target.ll_douyin = null;
    target.ll_jinritoutiao = null;
    target.ll_huajiao = null;
    target.ll_zhishichaoren = null;
    target.ll_kuaishipin = null;
    target.ll_chongdingdahui = null;
    target.ll_dabaifenqi = null;
  }
}
