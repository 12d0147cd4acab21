/*
 * Builds a dialog from a DialogBuilder's settings. The constructor inflates widget_dialog, then
 * bindViews makes visible only the parts the builder holds and binds their handlers. The window is
 * sized to full width and placed at the bottom or the centre. The builder stays shared with the
 * dialog, so setImageUrl, refresh and release change its fields and rebind from them. Button,
 * item, choice and image handlers read the builder's listeners when a tap happens, not when they
 * were bound.
 */
package com.taltevan.widget.newDialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.viewData.BaseViewData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import im.taltevan.R;

/**
 * The app's dialog. A DialogBuilder collects the parts; its show() builds the dialog, shows it and
 * returns it. Style 2 sits at the bottom of the screen as a sheet, 0 and 1 are centred.
 * A ButtonClickListener returns true to close the dialog and false to keep it open; a button
 * without a listener just closes it. Items given as an IndexedMap report the clicked item's key to
 * the ItemClickListener; choices given as a String[] report the chosen indexes to the
 * ListCallback: a single choice (mode 0) at once, a multiple choice when the positive button is
 * pressed.
 */
public class Dialog extends android.app.Dialog {

    /**
     * Also used for the image tap, where true likewise dismisses.
     */
    public interface ButtonClickListener {
        boolean onClick(Dialog dialog);
    }

    public interface ItemClickListener {
        void onItemClick(int itemId);
    }

    public interface ListCallback {
        void onSelected(int[] selectedIndexes);
    }

    /**
     * Kept after construction because the click handlers and the public update methods read its
     * fields at call time.
     */
    private final DialogBuilder builder;
    /**
     * Set in bindViews. inputView stays null without setInput, which getInputText relies on.
     */
    private EditText inputView = null;
    private TextView errorView = null;
    private ImageView imageView = null;
    private ListView listView = null;

    private Dialog(DialogBuilder builder) {
        super(builder.context);
        this.builder = builder;
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_dialog);
        // Every part is bound here, before show(), from the builder's current values.
        bindViews();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Any style other than 2 centres the dialog.
            window.setGravity(builder.style == 2 ? Gravity.BOTTOM : Gravity.CENTER);
        }
    }

    /** The input's text, "" when the dialog has no input. */
    public String getInputText() {
        return inputView == null ? "" : inputView.getText().toString();
    }

    /** Shows the text under the input; an empty text hides it. */
    public void setErrorTip(CharSequence tip) {
        // errorView is looked up in bindViews for every dialog, so this works with or without an
        // input.
        errorView.setText(tip);
        errorView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
    }

    public void setErrorTip(int tipRes) {
        setErrorTip(getContext().getString(tipRes));
    }

    /** Replaces the image by the one at url, for example a refreshed image code. */
    public void setImageUrl(String url) {
        builder.imageUrl = url;
        // Loads only when the dialog's context is a BaseActivity. Otherwise the url is stored but
        // nothing changes on screen.
        loadImage();
    }

    /** Shows the items again after the caller changed the map it gave to setItems. */
    public void refresh() {
        // Rebinds whichever list the builder holds from its current contents, with a new adapter.
        bindList();
    }

    /** Closes the dialog; nothing calls back after this. */
    public void release() {
        // Only the three button listeners are cleared. A later button tap then only dismisses.
        builder.positive.listener = null;
        builder.negative.listener = null;
        builder.extra.listener = null;
        if (isShowing()) {
            dismiss();
        }
    }

    private void bindViews() {
        showText(R.id.dlg_title, builder.title);
        showText(R.id.dlg_message, builder.message);
        // showText returns the view even for empty text, so the colour and line limit are set
        // whether or not the text shows.
        TextView subView = showText(R.id.dlg_sub_message, builder.subMessage);
        if (builder.subMessageColor != 0) {
            // subMessageColor is a colour resource id, resolved here; 0 keeps the layout's colour.
            subView.setTextColor(ContextCompat.getColor(getContext(), builder.subMessageColor));
        }
        if (builder.subMessageLines > 0) {
            subView.setMaxLines(builder.subMessageLines);
            // Text beyond maxLines ends with an ellipsis.
            subView.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (builder.recipients != null) {
            // Joins each recipient's title with ", ", so two members titled A and B show "A, B".
            // An empty collection gives empty text, which leaves the row hidden.
            StringBuilder names = new StringBuilder();
            for (BaseViewData member : builder.recipients) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(member.getTitle());
            }
            showText(R.id.dlg_recipients, names);
        }

        imageView = (ImageView) findViewById(R.id.dlg_image);
        if (builder.image != null) {
            imageView.setImageBitmap(builder.image);
            imageView.setVisibility(View.VISIBLE);
        }
        // Runs after the bitmap is set, so when both are given the url's image is requested into
        // the same view.
        loadImage();
        if (builder.imageClick != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image tap follows the button rule: true dismisses.
                    if (builder.imageClick.onClick(Dialog.this)) {
                        dismiss();
                    }
                }
            });
        }

        // Looked up whether or not there is an input, so setErrorTip always has a view.
        errorView = (TextView) findViewById(R.id.dlg_error);
        if (builder.hasInput) {
            inputView = (EditText) findViewById(R.id.dlg_input);
            inputView.setVisibility(View.VISIBLE);
            // 0 means no hint resource was given.
            if (builder.inputHint != 0) {
                inputView.setHint(builder.inputHint);
            }
            if (builder.inputFilters != null) {
                inputView.setFilters(builder.inputFilters);
            }
            if (builder.inputText != null) {
                inputView.setText(builder.inputText);
                // Places the cursor after the preset text.
                inputView.setSelection(inputView.getText().length());
            }
            if (builder.inputWatcher != null) {
                // Added after setText, so the watcher is not called for the preset text.
                inputView.addTextChangedListener(builder.inputWatcher);
            }
        }

        if (builder.contentView != null) {
            FrameLayout content = (FrameLayout) findViewById(R.id.dlg_content);
            // A view that still has a parent can't be added again, so it is removed from its old
            // parent first. This also lets the same view be passed to a later dialog.
            if (builder.contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.contentView.getParent()).removeView(builder.contentView);
            }
            content.addView(builder.contentView);
            content.setVisibility(View.VISIBLE);
        }

        // bindList must run before bindButtons. A multiple choice list sets
        // builder.positive.shown, and bindButtons reads it.
        bindList();
        bindButtons();
    }

    /**
     * Makes the view visible only for non-empty text and returns it either way. It never hides a
     * view, so for empty text the layout's visibility stands.
     */
    private TextView showText(int id, CharSequence text) {
        TextView view = (TextView) findViewById(id);
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void loadImage() {
        // The image engine is reached through BaseActivity, so with any other context the url is
        // ignored.
        if (!TextUtils.isEmpty(builder.imageUrl) && builder.context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) builder.context;
            imageView.setVisibility(View.VISIBLE);
            activity.getMainApp().getImageEngine().displayUri(activity, imageView,
                    Uri.parse(builder.imageUrl), (android.graphics.drawable.Drawable) null);
        }
    }

    private void bindList() {
        // Looked up on every call because refresh() rebinds, and checkedIndexes reads this field.
        listView = (ListView) findViewById(R.id.dlg_list);
        // An IndexedMap takes precedence over choices: when both are set, the choices are not
        // shown.
        if (builder.items != null) {
            final List<Integer> keys = new ArrayList<>();
            final List<String> titles = new ArrayList<>();
            // Copies keys and titles by index into lists that the adapter and click handler share,
            // so row n always reports the nth key.
            for (int i = 0; i < builder.items.size(); i++) {
                keys.add(builder.items.keyAt(i));
                titles.add(builder.items.valueAt(i));
            }
            listView.setAdapter(new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_list_item_1, titles) {
                @Override
                public boolean isEnabled(int position) {
                    // The key is checked, not the row. With keys 5 and 9 and key 9 disabled, row 1
                    // gets no clicks.
                    return !builder.isDisabled(keys.get(position));
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    // The row is also drawn disabled. Setting the state on every call keeps a
                    // recycled view from carrying its previous row's state.
                    view.setEnabled(isEnabled(position));
                    return view;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // dismiss() is requested first, and then the listener gets the key.
                    dismiss();
                    if (builder.itemClickListener != null) {
                        builder.itemClickListener.onItemClick(keys.get(position));
                    }
                }
            });
            listView.setVisibility(View.VISIBLE);
        } else if (builder.choices != null) {
            // Mode 0 is a single choice; any other value gives a multiple choice list.
            final boolean single = builder.choiceMode == 0;
            listView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(new ArrayAdapter<String>(getContext(), single
                    ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_multiple_choice, builder.choices));
            if (builder.checked != null) {
                for (int index : builder.checked) {
                    // Indexes outside the list are skipped, so setItems(-1, choices) preselects
                    // nothing.
                    if (index >= 0 && index < builder.choices.length) {
                        listView.setItemChecked(index, true);
                    }
                }
            }
            if (single) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A single choice closes the dialog at once and reports just the tapped
                        // row.
                        dismiss();
                        if (builder.listCallback != null) {
                            builder.listCallback.onSelected(new int[]{position});
                        }
                    }
                });
            } else {
                // A multiple choice needs the positive button to report the checked rows. It is
                // shown even if no setter asked for it, and then uses the default text.
                builder.positive.shown = true;
            }
            listView.setVisibility(View.VISIBLE);
        }
    }

    /** The checked rows of a multiple choice list, in order. */
    private int[] checkedIndexes() {
        // Holds positions whose state was set, true or false, so the false ones are filtered out.
        // It is null when the list has no choice mode.
        SparseBooleanArray states = listView.getCheckedItemPositions();
        List<Integer> found = new ArrayList<>();
        // For example, states {0:true, 2:false, 3:true} give [0, 3].
        for (int i = 0; states != null && i < states.size(); i++) {
            if (states.valueAt(i)) {
                found.add(states.keyAt(i));
            }
        }
        int[] result = new int[found.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = found.get(i);
        }
        return result;
    }

    private void bindButtons() {
        LinearLayout bar = (LinearLayout) findViewById(R.id.dlg_buttons);
        Button positiveView = (Button) findViewById(R.id.dlg_positive);
        Button negativeView = (Button) findViewById(R.id.dlg_negative);
        Button extraView = (Button) findViewById(R.id.dlg_extra);
        // Any value other than VERTICAL, including null, lays the buttons out side by side.
        boolean vertical = builder.orientation == ButtonOrientation.VERTICAL;
        bar.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // Side by side the negative button comes first; stacked, the positive one is on top.
        bar.removeAllViews();
        Button[] order = vertical ? new Button[]{positiveView, extraView, negativeView}
                : new Button[]{negativeView, extraView, positiveView};
        for (Button button : order) {
            // Stacked buttons take the full width. Side by side, each gets width 0 and weight 1,
            // so the visible buttons share the bar equally and gone ones take no space.
            bar.addView(button, vertical
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Default texts when no resource is given: android's OK for the positive and extra
        // buttons, Cancel for the negative one.
        bindButton(positiveView, builder.positive, android.R.string.ok, true);
        bindButton(negativeView, builder.negative, android.R.string.cancel, false);
        bindButton(extraView, builder.extra, android.R.string.ok, false);
        // The bar is made visible only when at least one of the three buttons is shown.
        if (builder.positive.shown || builder.negative.shown || builder.extra.shown) {
            bar.setVisibility(View.VISIBLE);
        }
    }

    private void bindButton(Button view, final ButtonSpec spec, int defaultText, final boolean positive) {
        // A button that no setter touched is gone and takes no space in the bar.
        if (!spec.shown) {
            view.setVisibility(View.GONE);
            return;
        }
        // A text resource of 0 falls back to the default.
        view.setText(spec.text != 0 ? spec.text : defaultText);
        if (spec.color != 0) {
            view.setTextColor(ContextCompat.getColor(getContext(), spec.color));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button of a multiple choice list reports the checked rows. It
                // does so before the button's own listener runs, whatever that listener returns.
                if (positive && builder.choices != null && builder.choiceMode != 0
                        && builder.listCallback != null) {
                    builder.listCallback.onSelected(checkedIndexes());
                }
                // Reads spec.listener at tap time, so release() clearing it also affects a dialog
                // that is already shown.
                if (spec.listener == null || spec.listener.onClick(Dialog.this)) {
                    dismiss();
                }
            }
        });
    }

    /** One button: shown once any of its setters ran. */
    private static class ButtonSpec {
        /**
         * text and color are resource ids, where 0 means use the default.
         */
        boolean shown = false;
        int text = 0;
        int color = 0;
        ButtonClickListener listener = null;

        /**
         * Each call replaces all three values, so a later setter for the same button overrides an
         * earlier one, listener included.
         */
        void set(int text, int color, ButtonClickListener listener) {
            this.shown = true;
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }

    public static class DialogBuilder {
        private final Context context;
        /**
         * 1 centres the dialog.
         */
        private int style = 1;
        private CharSequence title = null;
        private CharSequence message = null;
        private CharSequence subMessage = null;
        private int subMessageColor = 0;
        private int subMessageLines = 0;
        private Collection<? extends BaseViewData> recipients = null;
        private Bitmap image = null;
        private String imageUrl = null;
        private ButtonClickListener imageClick = null;
        private boolean hasInput = false;
        private int inputHint = 0;
        private String inputText = null;
        private InputFilter[] inputFilters = null;
        private TextWatcher inputWatcher = null;
        private View contentView = null;
        private IndexedMap<Integer, String> items = null;
        /**
         * Only its keys are read; its values are never used.
         */
        private IndexedMap<Integer, Integer> disabledItems = null;
        private ItemClickListener itemClickListener = null;
        private String[] choices = null;
        private int[] checked = null;
        /**
         * 0 for a single choice, any other value for multiple.
         */
        private int choiceMode = 0;
        private ListCallback listCallback = null;
        private ButtonOrientation orientation = ButtonOrientation.HORIZONTAL;
        private final ButtonSpec positive = new ButtonSpec();
        private final ButtonSpec negative = new ButtonSpec();
        private final ButtonSpec extra = new ButtonSpec();

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setStyle(int style) {
            this.style = style;
            return this;
        }

        public DialogBuilder setTitle(int titleRes) {
            // Resolved at once with the builder's context and then passed through the font tag
            // check.
            return setTitle(context.getString(titleRes));
        }

        public DialogBuilder setTitle(CharSequence title) {
            this.title = fromHtml(title);
            return this;
        }

        /** Callers colour names with font tags: a String holding one is HTML, any other text is shown as it is. */
        private static CharSequence fromHtml(CharSequence text) {
            return text instanceof String && ((String) text).contains("</font>") ? Html.fromHtml((String) text) : text;
        }

        public DialogBuilder setMessage(int messageRes) {
            return setMessage(context.getString(messageRes));
        }

        public DialogBuilder setMessage(CharSequence message) {
            this.message = fromHtml(message);
            return this;
        }

        public DialogBuilder setHtmlMessage(String html) {
            // Already a Spanned, so setMessage's check, which applies only to Strings, passes it
            // through unchanged.
            return setMessage(Html.fromHtml(html));
        }

        /** A smaller second text under the title and message. */
        public DialogBuilder setSubMessage(int textRes) {
            return setSubMessage(context.getString(textRes));
        }

        public DialogBuilder setSubMessage(CharSequence text) {
            this.subMessage = text;
            return this;
        }

        /**
         * A colorRes of 0 keeps the layout's colour, and a maxLines of 0 sets no line limit.
         */
        public DialogBuilder setSubMessage(CharSequence text, int colorRes, int maxLines) {
            this.subMessageColor = colorRes;
            this.subMessageLines = maxLines;
            return setSubMessage(text);
        }

        public DialogBuilder setRecipients(Collection<? extends BaseViewData> recipients) {
            this.recipients = recipients;
            return this;
        }

        public DialogBuilder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public DialogBuilder setImage(Bitmap image) {
            this.image = image;
            return this;
        }

        public DialogBuilder setImageUrl(String url) {
            this.imageUrl = url;
            return this;
        }

        /** An image loaded from url; a tap on it calls the listener. */
        public DialogBuilder setImage(String url, ButtonClickListener onClick) {
            // The listener is stored even when url is empty. The tap handler is bound whenever it
            // is non-null, on whatever image is shown.
            this.imageClick = onClick;
            return setImageUrl(url);
        }

        public DialogBuilder setInput(int hintRes, TextWatcher watcher) {
            return setInput(hintRes, null, null, watcher);
        }

        public DialogBuilder setInput(int hintRes, InputFilter[] filters, TextWatcher watcher) {
            return setInput(hintRes, null, filters, watcher);
        }

        /**
         * Any call enables the input. text, filters and watcher may be null, and a hint of 0 means
         * no hint.
         */
        public DialogBuilder setInput(int hintRes, String text, InputFilter[] filters, TextWatcher watcher) {
            this.hasInput = true;
            this.inputHint = hintRes;
            this.inputText = text;
            this.inputFilters = filters;
            this.inputWatcher = watcher;
            return this;
        }

        /** Items keyed by the id that the ItemClickListener gets. */
        public DialogBuilder setItems(IndexedMap<Integer, String> items) {
            return setItems(items, null);
        }

        /** As setItems(items); the keys of disabledItems are shown but can't be chosen. */
        public DialogBuilder setItems(IndexedMap<Integer, String> items,
                                      IndexedMap<Integer, Integer> disabledItems) {
            this.items = items;
            this.disabledItems = disabledItems;
            return this;
        }

        /** A single choice list with row checkedIndex preselected. */
        public DialogBuilder setItems(int checkedIndex, String[] choices) {
            // Wraps the one index into the array form, in mode 0.
            return setItems(new int[]{checkedIndex}, choices, 0);
        }

        /** A choice list: mode 0 is a single choice, any other a multiple choice. */
        public DialogBuilder setItems(int[] checkedIndexes, String[] choices, int mode) {
            this.checked = checkedIndexes;
            this.choices = choices;
            this.choiceMode = mode;
            return this;
        }

        public DialogBuilder setOnItemClickListener(ItemClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public DialogBuilder setListCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public DialogBuilder setButtonOrientation(ButtonOrientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public DialogBuilder setPositiveButton(int textRes, ButtonClickListener listener) {
            return setPositiveButton(textRes, 0, listener);
        }

        public DialogBuilder setPositiveButton(int textRes, int colorRes, ButtonClickListener listener) {
            positive.set(textRes, colorRes, listener);
            return this;
        }

        /** A positive button with the default text. */
        public DialogBuilder setPositiveListener(ButtonClickListener listener) {
            // A text of 0 makes bindButton use the default.
            return setPositiveButton(0, 0, listener);
        }

        public DialogBuilder setNegativeButton(int textRes) {
            return setNegativeButton(textRes, 0, null);
        }

        public DialogBuilder setNegativeButton(int textRes, ButtonClickListener listener) {
            return setNegativeButton(textRes, 0, listener);
        }

        public DialogBuilder setNegativeButton(int textRes, int colorRes, ButtonClickListener listener) {
            negative.set(textRes, colorRes, listener);
            return this;
        }

        /** A negative button with the default text. */
        public DialogBuilder setNegativeListener(ButtonClickListener listener) {
            return setNegativeButton(0, 0, listener);
        }

        /** A third button, between or under the other two. */
        public DialogBuilder setExtraButton(int textRes, ButtonClickListener listener) {
            // No colour option; the extra button keeps the layout's text colour.
            extra.set(textRes, 0, listener);
            return this;
        }

        public Dialog show() {
            // Views are bound in the constructor. Later builder changes reach this dialog only
            // through what the handlers read at tap time, such as the listeners.
            Dialog dialog = new Dialog(this);
            dialog.show();
            return dialog;
        }

        private boolean isDisabled(int key) {
            // A linear scan of the keys; a null map disables nothing.
            for (int i = 0; disabledItems != null && i < disabledItems.size(); i++) {
                if (disabledItems.keyAt(i) == key) {
                    return true;
                }
            }
            return false;
        }
    }
}
