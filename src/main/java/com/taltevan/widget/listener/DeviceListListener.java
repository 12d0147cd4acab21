package com.taltevan.widget.listener;

/**
 * What a manager tells the view that listens under a key (see ObservableManager): its data
 * changed as a whole (onChanged), or one item changed or failed (onItemChanged, with two numbers
 * and a text whose meaning each key defines).
 */
public interface DeviceListListener {
    void onChanged(boolean state);

    void onItemChanged(int first, int second, String text);
}
