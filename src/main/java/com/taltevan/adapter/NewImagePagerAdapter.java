package com.taltevan.adapter;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.FileUtils;
import com.taltevan.objects.other.QRCode.QRCodeData;
import com.taltevan.objects.other.QRCode.QRCodeDataHandler;
import com.taltevan.processPM.QrCodeResultPM;
import com.taltevan.serialization.QRScan.QRScanBase;
import com.taltevan.viewData.NameInfo;
import com.taltevan.widget.menu.optionmenu.PhotoPreviewMenu;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Pages of full-screen images. Each page shows its local file when there is one (display name,
 * then full name), else its url (primary name); the alias is the original-size image, loaded on
 * request. A tap on a page reports onCancel, which the preview screens use to close; a long press
 * on a chat picture opens its menu (PhotoPreviewMenu), and the picture's QR code, once read, adds
 * the menu's QR item.
 * action: 0 local photo preview, 1 chat images, 3 web images, 5 burn-after-read chat images.
 */
public class NewImagePagerAdapter extends PagerAdapter {

    public interface EndLoadingOriginalCallback {
        void endLoadingOriginalCallback(int position);
    }

    private BaseActivity activity;
    private final NameInfo[] infos;
    private final int action;
    private final HashMap<Integer, ImageView> pages = new HashMap<>();
    private final HashSet<Integer> originalShown = new HashSet<>();
    private final HashMap<String, String> qrResults = new HashMap<>();
    private DownloadCallback downloadCallback = null;
    private EndLoadingOriginalCallback originalCallback = null;
    private PhotoPreviewMenu menu = null;
    private QRCodeDataHandler qrHandler = null;
    private String messageId = null;
    private String sessionId = null;
    private int screenWidth = 0;
    private int screenHeight = 0;

    public NewImagePagerAdapter(BaseActivity activity, NameInfo[] infos, int action) {
        this.activity = activity;
        this.infos = infos == null ? new NameInfo[0] : infos;
        this.action = action;
    }

    public void setDownloadCallback(DownloadCallback callback) {
        downloadCallback = callback;
    }

    public void setEndLoadingOriginalCallback(EndLoadingOriginalCallback callback) {
        originalCallback = callback;
    }

    public void setMessageId(String id) {
        messageId = id;
    }

    public void setSessionId(String id) {
        sessionId = id;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** The key of a page in the preview's media list: its path (or url). */
    public String getItemKey(int position) {
        return position >= 0 && position < infos.length ? infos[position].getPrimaryName() : null;
    }

    public boolean hasOriginal(int position) {
        return position >= 0 && position < infos.length && !TextUtils.isEmpty(infos[position].getAlias())
                && !originalShown.contains(position);
    }

    /** Shows the original-size image of a page; manual is true when the user asked for it. */
    public void loadOriginal(int position, boolean manual) {
        if (!hasOriginal(position)) {
            return;
        }
        if (downloadCallback != null && manual) {
            downloadCallback.onStart();
        }
        originalShown.add(position);
        String url = infos[position].getAlias();
        ImageView view = pages.get(position);
        if (view != null) {
            ImageLoader.getInstance().displayImage(toUri(url), view);
        }
        if (downloadCallback != null && manual) {
            downloadCallback.onComplete(position, url, null);
        }
        if (originalCallback != null) {
            originalCallback.endLoadingOriginalCallback(position);
        }
    }

    /** A QR code found in the image with this path (or url); the page keeps it as its description. */
    public void setQrResult(String path, String result) {
        qrResults.put(path, result);
        for (int i = 0; i < infos.length; i++) {
            if (path != null && (path.equals(infos[i].getPrimaryName()) || path.equals(infos[i].getDisplayName()))) {
                ImageView view = pages.get(i);
                if (view != null) {
                    view.setContentDescription(result);
                }
            }
        }
        showQrItem(path, result);
    }

    public void setQrCodeResult(String path, String result) {
        setQrResult(path, result);
    }

    /** The open menu of the picture at path offers its QR code, handled then as a scanned one. */
    private void showQrItem(String path, String result) {
        if (menu == null || TextUtils.isEmpty(result)) {
            return;
        }
        menu.showQrCodeItem(path, result, new PhotoPreviewMenu.QrCodeCallback() {
            @Override
            public void onResult(String text) {
                QRCodeData data = QRCodeData.analyze(text);
                if (data != null) {
                    qrHandler.handle(data);
                } else {
                    QRScanBase.defaultDealResultActivity(activity, text, false);
                }
            }
        });
    }

    /** A page's image was saved locally: url becomes the file at path. */
    public void updateImage(String url, String path) {
        for (int i = 0; i < infos.length; i++) {
            if (url != null && url.equals(infos[i].getPrimaryName())) {
                infos[i].setDisplayName(path);
                ImageView view = pages.get(i);
                if (view != null) {
                    ImageLoader.getInstance().displayImage(toUri(path), view);
                }
            }
        }
    }

    private static String toUri(String pathOrUrl) {
        if (pathOrUrl == null) {
            return null;
        }
        return pathOrUrl.contains("://") ? pathOrUrl : "file://" + pathOrUrl;
    }

    private String sourceOf(NameInfo info) {
        if (!TextUtils.isEmpty(info.getDisplayName()) && new File(info.getDisplayName()).exists()) {
            return info.getDisplayName();
        }
        if (!TextUtils.isEmpty(info.getFullName()) && FileUtils.fileExists(info.getFullName())) {
            return info.getFullName();
        }
        return info.getPrimaryName();
    }

    @Override
    public int getCount() {
        return infos.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadCallback != null) {
                    downloadCallback.onCancel();
                }
            }
        });
        if (action == 1 || action == 6) {
            // a long press on a chat picture offers forward, save and the chat's pictures
            final NameInfo info = infos[position];
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String file = sourceOf(info);
                    menu = PhotoPreviewMenu.create(activity, 1, messageId, sessionId, info.getPrimaryName(), file, action == 1 ? 1 : 6);
                    if (qrHandler == null) {
                        qrHandler = new QRCodeDataHandler(activity);
                    }
                    if (qrResults.containsKey(file)) {
                        showQrItem(file, qrResults.get(file));
                    } else {
                        activity.registerProcessMessage(QrCodeResultPM.createWithFirst(file));
                    }
                    return true;
                }
            });
        }
        String source = originalShown.contains(position) ? infos[position].getAlias() : sourceOf(infos[position]);
        if (!TextUtils.isEmpty(source)) {
            ImageLoader.getInstance().displayImage(toUri(source), view);
        } else if (downloadCallback != null) {
            downloadCallback.onFailed();
        }
        container.addView(view);
        pages.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pages.remove(position);
    }

    public void release() {
        pages.clear();
        downloadCallback = null;
        originalCallback = null;
        activity = null;
    }
}
