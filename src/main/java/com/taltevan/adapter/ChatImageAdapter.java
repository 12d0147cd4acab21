/*
 * Feeds a sticky-header grid with chat images, grouping them under headers by each item's header
 * id and header name. Each cell shows a thumbnail from the shared Universal Image Loader, a GIF
 * mark, and a checkbox that appears only in select mode. In select mode a tap toggles the image's
 * check flag and adjusts selectedCount, capped at ten. Outside select mode a tap gives image URLs
 * to the app's chat image loader and opens a preview at the image's index in this list. The owning
 * screen hears about taps, long presses and checkbox clicks through SelectionListener.
 */
package com.taltevan.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.objects.ChatImage;
import com.taltevan.widget.checkbox.PhotoSelectImageCheckBox;
import com.taltevan.widget.stickygridheaders.StickyHeaderAdapter;

import im.taltevan.R;

import java.util.ArrayList;

public class ChatImageAdapter extends BaseAdapter implements StickyHeaderAdapter {

    private BaseActivity activity;

    /**
     * The list may be null, and every public count or lookup then falls back to 0 or null; the row
     * binders instead test only for an empty list.
     */
    private ArrayList<ChatImage> images = null;
    /**
     * Decides how a tap outside select mode opens the preview: mode 1 and mode 6 open different
     * preview screens, and mode 6 always resends this adapter's URLs.
     */
    private int mode = 0;
    /**
     * Counts the check flags this adapter has set. Only the tap handlers change it and
     * setSelectMode(false) resets it; it is never recounted from the items.
     */
    private int selectedCount = 0;
    private SelectionListener selectionListener;

    /**
     * Read by every bind to show or hide checkboxes and by the tap handler to choose between
     * toggling and previewing.
     */
    private boolean selectMode = false;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public ChatImageAdapter(BaseActivity activity, ArrayList<ChatImage> images, int mode) {
        super();
        this.images = images;
        this.mode = mode;
        this.activity = activity;
        imageLoader = ImageLoader.getInstance();
        displayOptions = activity.getMainApp().getImageOptions();
        // Configures the process-wide ImageLoader singleton. Disk cache files are named by MD5
        // hash, memory keeps one decoded size per image, and LIFO ordering loads the most recently
        // requested thumbnails first.
        imageLoader.init(new ImageLoaderConfiguration.Builder(activity).threadPriority(3).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build());
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public long getHeaderId(int position) {
        // With no list, every position falls under header id 0.
        return images != null ? images.get(position).getHeader_id() : 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.chat_image_header, parent, false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.bind(position);

        return convertView;
    }

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return images != null ? images.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.photo_item, parent, false);
            holder = new PhotoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        if (holder != null)
            holder.bind(position);

        return convertView;
    }

    /**
     * Matches by identity (==), not equals, so it needs the same instance that the list holds.
     * With no match it returns 0, so the preview opens at the first image.
     */
    public int indexOfImage(ChatImage chatImage) {

        for (int i = 0; i < images.size(); i++)
            if (images.get(i) == chatImage)
                return i;

        return 0;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Leaving select mode resets the count to 0 and clears the items' own check flags.
     * Invalidating forces every row to rebind, so checkboxes show or hide to match.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!this.selectMode) {
            this.selectedCount = 0;
            if (images != null)
                for (ChatImage ci : images)
                    ci.setCheck(false);
        }
        notifyDataSetInvalidated();
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    private class PhotoViewHolder {

        ImageView coverView;
        ImageView gifMarkView;
        ImageView photoView;
        PhotoSelectImageCheckBox checkBox;

        PhotoViewHolder(View convertView) {
            coverView = (ImageView) convertView.findViewById(R.id.cover);
            gifMarkView = (ImageView) convertView.findViewById(R.id.gifMarkIv);
            photoView = (ImageView) convertView.findViewById(R.id.imageView_photo);
            checkBox = (PhotoSelectImageCheckBox) convertView.findViewById(R.id.checkbox_select_item);
        }

        void bindListeners() {
            coverView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // bind sets this tag, so the listener acts on the row's current item even
                    // after the view has been recycled.
                    ChatImage img = (ChatImage) coverView.getTag();
                    if (selectMode) {

                        boolean checked = img.isCheck();

                        if (!checked) {
                            // Ten is the most that can be checked: counts 0 through 9 still allow
                            // one more, while at 10 a new check only shows the max_image toast.
                            if (selectedCount > 9) {
                                activity.showToast(activity.getString(R.string.max_image));
                            } else {
                                img.setCheck(true);
                                checkBox.setChecked(true);
                                selectedCount++;
                            }
                        } else {
                            img.setCheck(false);
                            checkBox.setChecked(false);
                            selectedCount--;
                        }

                        // Fired after every toggle attempt, including one refused at the limit.
                        if (selectionListener != null)
                            selectionListener.onItemSelected();

                    } else {

                        // Hands the browse manager this adapter's URLs when it holds none yet,
                        // and always in mode 6, whose images the manager never loads. Otherwise it
                        // reuses the list it already has.
                        boolean showAll = (mode == 6 || activity.getMainApp().getChatImageLoader().getImageUrls().size() == 0) && images.size() > 0;

                        if (showAll) {
                            ArrayList<String> urls = new ArrayList<>();
                            for (ChatImage ci : images)
                                urls.add(ci.getUrl());
                            // The URL list is built in the same order as images, so the index from
                            // indexOfImage points at the same image in it.
                            activity.getMainApp().getChatImageLoader().updateImageUrls(false, urls);
                            if (mode == 1) {
                                ActivitySwitcher.openImagePreview(activity, indexOfImage(img), false);
                            } else if (mode == 6) {
                                ActivitySwitcher.openImagePreviewTypeSix(activity, indexOfImage(img), false);
                            }
                        } else {
                            activity.getMainApp().getChatImageLoader().updateImageUrls(true, null);
                            ActivitySwitcher.openImagePreview(activity, indexOfImage(img), true);
                        }

                    }

                }
            });

            // Reports onItemLongPressed only outside select mode. Returning true consumes the long
            // press either way, so Android does not also deliver a click.
            coverView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!selectMode)
                        if (selectionListener != null)
                            selectionListener.onItemLongPressed();
                    return true;
                }
            });

            // Uses the same toggle and ten-item cap as a cover tap in select mode, but reports
            // onCheckboxClicked instead of onItemSelected.
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ChatImage img = (ChatImage) checkBox.getTag();
                    boolean checked = img.isCheck();
                    if (!checked) {
                        if (selectedCount > 9) {
                            activity.showToast(activity.getString(R.string.max_image));
                        } else {
                            img.setCheck(true);
                            checkBox.setChecked(true);
                            selectedCount++;
                        }
                    } else {
                        img.setCheck(false);
                        checkBox.setChecked(false);
                        selectedCount--;
                    }

                    if (selectionListener != null)
                        selectionListener.onCheckboxClicked();

                }
            });
        }

        void setCheckVisible(boolean show) {
            // INVISIBLE, unlike the GONE used for the GIF mark, keeps the checkbox's space in the
            // layout.
            checkBox.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }

        void setGifMarkVisible(boolean isGif) {
            gifMarkView.setVisibility(isGif ? View.VISIBLE : View.GONE);
        }

        void bind(int position) {
            // An empty list leaves a recycled row as it was, with its old tags and listeners.
            if (images.size() > 0) {
                ChatImage chatImage = images.get(position);
                checkBox.setTag(chatImage);
                coverView.setTag(chatImage);
                // A recycled row already showing this same image skips a new load request.
                // Otherwise the tag is updated first, so later binds can compare against it.
                if (!chatImage.equals(photoView.getTag())) {
                    photoView.setTag(chatImage);
                    imageLoader.displayImage(chatImage.getNailUrl(), photoView, displayOptions);
                }
                checkBox.setChecked(chatImage.isCheck());
                setCheckVisible(selectMode);
                // Case-insensitive suffix test on the full URL: "x.GIF" shows the mark, while
                // "x.gif?v=1" does not.
                setGifMarkVisible(chatImage.getUrl().toLowerCase().endsWith(".gif"));
                // Listeners are created anew on each bind and replace the previous ones. They read
                // the item from the view tags at click time rather than capturing it.
                bindListeners();
            }
        }

    }

    private class HeaderViewHolder {

        TextView titleView;

        HeaderViewHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.tv_group_title);
        }

        void bind(int position) {
            // Takes the title from the item at the position that getHeaderView received.
            if (images.size() > 0)
                titleView.setText(images.get(position).getHeader_name());
        }

    }

    /**
     * Callbacks for the owning screen; nothing is called while no listener is set.
     */
    public interface SelectionListener {

        void onItemSelected();

        void onItemLongPressed();

        void onCheckboxClicked();

    }
}
