package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for MaterialTabs' tab (see MaterialTabHost): a title over an indicator bar that shows
 * while the tab is selected.
 */
public class MaterialTab implements View.OnClickListener {

    private final MaterialTabHost host;
    private final LinearLayout view;
    private final TextView text;
    private final View indicator;
    private MaterialTabListener listener;
    private int position;
    private boolean selected;

    MaterialTab(Context context, MaterialTabHost host) {
        this.host = host;
        float density = context.getResources().getDisplayMetrics().density;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine(true);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) (12 * density);
        text.setPadding(pad, pad, pad, pad);
        view.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        indicator = new View(context);
        view.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (3 * density)));
        view.setOnClickListener(this);
    }

    public MaterialTab setText(CharSequence title) {
        text.setText(title);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void onClick(View v) {
        host.onTabClicked(this);
    }

    View getView() {
        return view;
    }

    MaterialTabListener getListener() {
        return listener;
    }

    void setPosition(int position) {
        this.position = position;
    }

    boolean isSelected() {
        return selected;
    }

    void applyColors(int textColor, int accentColor) {
        text.setTextColor(selected ? accentColor : textColor);
        text.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        indicator.setBackgroundColor(accentColor);
        indicator.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }
}
