/*
 * Generic PagerAdapter over a list, with each page view built by the subclass's getView and tagged
 * with its adapter position. In fake-loop mode it reports 1000 times the real size and maps
 * positions back by modulo, so the pager can scroll far in either direction. VerticalGalley relies
 * on the tag and on isFakeLoop to remap and identify pages.
 */
package com.torronex.charge.fly.widget.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.service.apis.bean.AdBean;

import java.util.List;

public abstract class ViewPagerAdapter<T> extends PagerAdapter {

    private List<T> mData;
    private boolean fakeLoop;
    private int countRatio = 1000;
    private Context context;

    public ViewPagerAdapter(Context context, List<T> data, boolean fakeLoop) {
        this.context = context;
        mData = data;
        this.fakeLoop = fakeLoop;
    }

    public Context getContext() {
        return context;
    }

    public ViewPagerAdapter(Context context, List<T> data) {
        this(context, data, false);
    }

    @Override
    public int getCount() {
        // With 5 items, fake loop reports 5000 pages; an empty list gives 0 in both modes.
        return fakeLoop ? mData.size() * countRatio : getRealCount();
    }

    public int getRealCount() {
        return mData.size();
    }

    public boolean isFakeLoop() {
        return fakeLoop;
    }

    /**
     * Maps any adapter position to a real index: with 5 items, position 2503 gives item 3. The
     * list must be non-empty, or the modulo divides by zero.
     */
    public T getItem(int position) {
        return mData.get(position % getRealCount());
    }

    /**
     * Takes an AdBean whatever T is; returns the real index or -1.
     */
    public int indexOf(AdBean adBean) {
        return mData.indexOf(adBean);
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The key object returned by instantiateItem is the page view itself.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(getItem(position));
        // The adapter position as tag is what VerticalGalley reads back for clicks and play-icon
        // updates.
        view.setTag(position);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * The returned view is attached here by instantiateItem, so it must not already have a parent.
     */
    public abstract View getView(T entity);

}
