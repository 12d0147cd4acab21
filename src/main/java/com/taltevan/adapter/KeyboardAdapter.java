/*
 * Builds the cells of an on-screen keypad grid from a list of KeyBoardLayout.KeyItem. getView
 * reuses a KeyHolder cached on each cell view, and its bind picks one of three looks from the key
 * text: "delete", an empty blank, or an ordinary key. The mode, fixed at construction, switches
 * each look between two styles. Mode 0 shows a key with its letter line and selector backgrounds
 * on the whole cell. Mode 1 shows a single digit text, or a delete text with its own background.
 */
package com.taltevan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.widget.KeyBoardLayout;

import im.taltevan.R;

import java.util.ArrayList;

public class KeyboardAdapter extends BaseAdapter {


    private LayoutInflater inflater = null;
    private ArrayList<KeyBoardLayout.KeyItem> items = null;
    private Context context = null;
    /**
     * Style switch read on every bind. Only values 0 and 1 are handled; any other value leaves a
     * cell partly in the state of the key it showed before.
     */
    private int mode;

    @Override
    public Object getItem(int position) {
        // Returns the KeyItem, or null when no list was given.
        return getItemAt(position);
    }

    public KeyboardAdapter(Context context, LayoutInflater layoutInflater, ArrayList<KeyBoardLayout.KeyItem> items, int mode) {
        this.mode = mode;
        this.items = items;
        this.context = context;
        this.inflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public KeyBoardLayout.KeyItem getItemAt(int pos) {
        // Returns null when there is no list; an index out of range still throws from the list.
        return items == null ? null : items.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the position, not the key, when the list
        // changes.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        KeyHolder holder = null;

        // Guards a null list; getCount reports 0 in that case.
        if (items == null) {
            return null;
        }

        // A new cell view stores its holder as its tag and a recycled view returns it, so the
        // findViewById lookups run once per cell view.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_gridview_keyboard, parent, false);
            holder = new KeyHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (KeyHolder) view.getTag();
        }

        holder.bind(items.get(position));
        return view;
    }

    class KeyHolder {

        private TextView keyText = null;
        private TextView engKeyText = null;
        private LinearLayout letterLayout = null;
        private ImageView deleteIcon = null;
        private RelativeLayout itemLayout = null;
        private TextView digitalText = null;
        private TextView deleteText = null;

        private KeyHolder(View view) {
            keyText = (TextView) view.findViewById(R.id.keyTv);
            engKeyText = (TextView) view.findViewById(R.id.engKeyTv);
            letterLayout = (LinearLayout) view.findViewById(R.id.letterLl);
            deleteIcon = (ImageView) view.findViewById(R.id.deleteIv);
            itemLayout = (RelativeLayout) view.findViewById(R.id.itemRl);
            digitalText = (TextView) view.findViewById(R.id.digitalTv);
            deleteText = (TextView) view.findViewById(R.id.deleteTv);
        }

        /**
         * The grid recycles cell views, so in modes 0 and 1 each branch sets the visibility of all
         * four content views (letter layout, digit text, delete icon, delete text), not just the
         * ones it shows. The key text must not be null, because equals is called on it before the
         * empty check.
         */
        void bind(KeyBoardLayout.KeyItem item) {
            //显示
            if (item.getKeyText().equals("delete")) {
                if (mode == 1) {
                    letterLayout.setVisibility(View.GONE);
                    digitalText.setVisibility(View.GONE);
                    deleteIcon.setVisibility(View.GONE);
                    deleteText.setVisibility(View.VISIBLE);
                    deleteText.setBackgroundResource(R.drawable.input_code_selector);
                } else if (mode == 0) {
                    // INVISIBLE keeps the letter and digit views taking up their space in mode 0,
                    // while mode 1 removes them with GONE.
                    letterLayout.setVisibility(View.INVISIBLE);
                    digitalText.setVisibility(View.INVISIBLE);
                    deleteText.setVisibility(View.GONE);
                    deleteIcon.setVisibility(View.VISIBLE);
                    itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.set_code_selector_gray));
                }
            } else if (TextUtils.isEmpty(item.getKeyText())) {
                // A key with empty text is drawn as a blank cell: every content view is removed
                // and only the background depends on the mode.
                deleteIcon.setVisibility(View.GONE);
                deleteText.setVisibility(View.GONE);
                letterLayout.setVisibility(View.GONE);
                digitalText.setVisibility(View.GONE);

                if (mode == 1) {
                    itemLayout.setBackgroundColor(context.getResources().getColor(R.color.transpant));
                } else if (mode == 0) {
                    itemLayout.setBackgroundColor(context.getResources().getColor(R.color.input_bg_color));
                }
            } else {
                deleteIcon.setVisibility(View.GONE);
                deleteText.setVisibility(View.GONE);
                // For a key "2" with letter text "ABC", mode 0 fills both lines of the letter
                // layout, while mode 1 shows only "2" in the digit text.
                switch (mode) {
                    case 0:
                        digitalText.setVisibility(View.GONE);
                        letterLayout.setVisibility(View.VISIBLE);
                        keyText.setText(item.getKeyText());
                        engKeyText.setText(item.getLetterText());
                        itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.set_code_selector));
                        break;
                    case 1:
                        letterLayout.setVisibility(View.GONE);
                        digitalText.setVisibility(View.VISIBLE);
                        digitalText.setText(item.getKeyText());
                        digitalText.setBackgroundResource(R.drawable.input_code_selector);
                        break;
                }
            }
        }
    }
}
