package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MaterialTabs' tab bar (it.neokree:MaterialTabs is not served): a row of equal tabs
 * on the primary colour, the selected one in the accent colour over an accent bar. A click on a
 * tab tells its listener that it was selected (and the one before it that it was unselected) or,
 * if it already was, reselected; setSelectedNavigationItem() only changes which tab shows as
 * selected.
 */
public class MaterialTabHost extends LinearLayout {

    private final List<MaterialTab> tabs = new ArrayList<MaterialTab>();
    private int textColor = Color.BLACK;
    private int accentColor = Color.BLUE;

    public MaterialTabHost(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTextColor(int color) {
        textColor = color;
        notifyDataSetChanged();
    }

    public void setPrimaryColor(int color) {
        setBackgroundColor(color);
    }

    public void setAccentColor(int color) {
        accentColor = color;
        notifyDataSetChanged();
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext(), this);
    }

    public void addTab(MaterialTab tab) {
        tab.setPosition(tabs.size());
        tabs.add(tab);
        addView(tab.getView(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        notifyDataSetChanged();
    }

    /** Removes the tabs too: they are this bar's only children. */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        tabs.clear();
    }

    public void setSelectedNavigationItem(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        for (MaterialTab tab : tabs) {
            tab.applyColors(textColor, accentColor);
        }
    }

    void onTabClicked(MaterialTab tab) {
        MaterialTabListener listener = tab.getListener();
        if (tab.isSelected()) {
            if (listener != null) {
                listener.onTabReselected(tab);
            }
            return;
        }
        for (MaterialTab other : tabs) {
            if (other.isSelected() && other.getListener() != null) {
                other.getListener().onTabUnselected(other);
            }
        }
        if (listener != null) {
            listener.onTabSelected(tab);
        }
    }
}
