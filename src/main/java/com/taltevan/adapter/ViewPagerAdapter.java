/*
 * Backs a ViewPager with a list of item objects. A PageFactory creates one BaseView per item, and
 * the views are cached in a Hashtable keyed by the item. instantiateItem creates or reuses the
 * cached view and adds its View to the pager. destroyItem only removes the View, so the BaseView
 * stays cached for reuse. finishUpdate ties BaseView lifecycle calls to changes of the current
 * page. setData must be called before pages are built, and clearAll destroys every cached view.
 */
package com.taltevan.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.taltevan.view.BaseView;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ViewPagerAdapter extends PagerAdapter {
    /* items表示viewpager所展示的页面，辅以factory这个工厂方法来为viewpager create每个page的自定义 BaseView */
    private List<?> items = null;
    /* views表示所有自定义的 BaseView */
    private Hashtable<Object, BaseView> views = null;
    private PageFactory factory = null;
    /* 当前展示的页面对应的下标 */
    private int cIndex = -1;

    public ViewPagerAdapter() {
        views = new Hashtable<Object, BaseView>();
    }

    public void setData(List<?> items, PageFactory factory) {
        if (items == null || factory == null) {
            // Both the items and the factory are required. Null for either fails here, before any
            // page is built.
            throw new RuntimeException("ViewPagerAdapter, setData2, invalidData.");
        }

        this.items = items;
        this.factory = factory;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /*
     * 找到item所对应的BaseView
     */
    public BaseView findView(Object item) {
        // The lookup uses Hashtable equality, so items act as keys through equals and hashCode,
        // and a null item cannot be looked up.
        return views.get(item);
    }

    public BaseView viewAt(int position) {
        // Positions outside the list, or a list that has not been set, give null instead of an
        // exception.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }

        return findView(items.get(position));
    }

    /*
     * 判断 view 是否就是 instantiateItem 返回的那个对象
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's View itself, so the pager's object and view are the
        // same instance.
        return view == object;
    }

    /*
     * 以 CurrentItem 作为边界点，将自定义 BaseView 的生命周期与 viewpager 的切换联系在一起：
     * 新的当前页面依次调用 onShow() 和 onResume()，之前的页面调用 onHide()。
     * 
     * @see android.support.v4.view.PagerAdapter#finishUpdate(android.view.View)
     */
    @Override
    public void finishUpdate(View arg0) {
        int index = ((ViewPager) arg0).getCurrentItem();
        // Returns early when the current page has not changed. cIndex starts at -1, so the first
        // update shows the initial page without hiding any page.
        if (index == cIndex || items == null) {
            return;
        }

        // The new page is shown and resumed before the old one is hidden. For example, moving from
        // page 0 to page 1 calls onShow and onResume on page 1's view, then onHide on page 0's
        // view, and cIndex becomes 1.
        if (index >= 0 && index < items.size()) {
            Object obj = items.get(index);
            BaseView bv = views.get(obj);
            if (bv != null) {
                bv.onShow();
                bv.onResume();
            }
        }

        if (cIndex >= 0 && cIndex < items.size()) {
            Object obj = items.get(cIndex);
            BaseView bv = views.get(obj);
            if (bv != null) {
                bv.onHide();
            }
        }

        cIndex = index;
    }

    /*
     * 此方法用来显示 position 对应的view，必要时通过 factory 创建对应的 BaseView。
     */
    @Override
    public Object instantiateItem(View container, int position) {
        Object result = null;

        // Out-of-range positions return null. A page that the factory cannot create throws instead
        // of leaving an empty slot.
        if (position >= 0 && position < items.size()) {
            Object key = items.get(position);
            BaseView bv = views.get(key);
            if (bv == null) {
                if (factory != null) {
                    bv = factory.create(position, key);
                }
                if (bv != null) {
                    views.put(key, bv);
                }
            }

            if (bv != null) {
                ((ViewPager) container).addView(bv.getView(), 0);
                result = bv.getView();
            } else {
                throw new RuntimeException("ViewPagerAdapter, instantiateItem, fail to create bv, " + position + ", "
                        + key + ", " + factory);
            }
        }

        return result;
    }

    public void clearAll() {
        // Calls onDestroy on every cached view, then empties the cache and drops the item list, so
        // getCount returns 0 afterwards.
        Iterator<Map.Entry<Object, BaseView>> it = views.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Object, BaseView> entry = it.next();
            entry.getValue().onDestroy();
        }
        views.clear();
        items = null;
    }

    /*
     * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is normally the View returned by instantiateItem. In any other case, the view
        // is found again through the item at this position.
        if (object instanceof View) {
            // object 是 instantiateItem 返回的 View，直接从 container 中移除
            container.removeView((View) object);
        } else {
            container.removeView(views.get(this.items.get(position)).getView());
        }
    }

    public interface PageFactory {
        public BaseView create(int pos, Object obj);
    }
}
