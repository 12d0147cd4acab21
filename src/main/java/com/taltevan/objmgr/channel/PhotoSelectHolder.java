/*
 * Keeps the state of one photo-picking flow for screens to share: an image handler of type T, a QR
 * scan result, a page title and subtitle, the chosen image, index and tag, and lists of taken
 * photos, picked paths and videos. reset releases the handler and clears it along with the titles,
 * chosen image and index. The scan result, the tag and the three lists survive reset.
 */
package com.taltevan.objmgr.channel;

import com.taltevan.misc.TaltevanLog;
import com.taltevan.serialization.QRScan.QRScanBase;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.imageOpt.BaseImageOpt;
import com.taltevan.viewData.mediadata.ImageItem;

public class PhotoSelectHolder <T extends BaseImageOpt> extends ObservableManager {
    private T handler;
    private QRScanBase scanResult;
    /**
     * This value is static, so it is shared by every holder. reset on any instance restores it
     * to 9 for all of them.
     */
    public static int maxSelectCount = 9;
    private String title = null;
    private String subtitle = null;
    private ImageItem selectedImage = null;
    private String tag = null;
    private int selectedIndex = 0;
    
    /**
     * @param object - 一个实现了BaseImageOpt或者子类的对象；
     * @return 返回对象是否是合法的，如果object为BaseImageOpt或子类，则返回true；如果object为null，则仅在已有handler时返回true；否则，返回false 
     */
    public boolean setHandler(Object object) {
        boolean isValid = true;
        // Null never clears the handler, so reset is the way to drop one.
        if (object == null) {
            TaltevanLog.info("mirror_zh", "PhotoSelectListFG:setImageHandleUIOpt:129:object = " + object);
            isValid = (handler != null);
        } else if (object instanceof BaseImageOpt) {
            TaltevanLog.info("mirror_zh", "PhotoSelectListFG:setImageHandleUIOpt:132:");
            // release on a handler is called only from reset.
            this.handler = (T)object;
        } else {
            TaltevanLog.info("mirror_zh", "PhotoSelectListFG:setImageHandleUIOpt:136:");
            isValid = false;
        }
        
        return isValid;
    }
    
    public T getHandler() {
        return this.handler;
    }
    
    
    @Override
    public void reset() {
        // Base state resets first. The handler is released before its reference is dropped, so
        // release runs on the live object.
        super.reset();
        if (handler != null)
            handler.release();
        selectedIndex = 0;
        this.handler = null;
        this.title = null;
        this.subtitle = null;
        this.selectedImage = null;
        maxSelectCount = 9;
    }
    
    public QRScanBase getScanResult() {
        return scanResult;
    }
    public void setScanResult(QRScanBase scanResult) {
        this.scanResult = scanResult;
    }
    
    public void setTitleAndSubtitle(String title, String subtitle) {
    	this.title = title;
    	this.subtitle = subtitle;
    }
    
    public String[] getTitleAndSubtitle() {
    	// A new array on each call, with the title at 0 and the subtitle at 1; either may be null.
    	return new String[]{title, subtitle};
    }
    
    public String getTitle() {
    	return this.title;
    }

	public BaseViewData buildPageData() {
		// The title goes into the constructor and the subtitle becomes the text.
		BaseViewData header = new BaseViewData(this.title);
		header.setText(subtitle);
		return header;
	}

    public void setSelectedImage(ImageItem imageItem){
        selectedImage = imageItem;
    }
    public ImageItem getSelectedImage(){
        return selectedImage;
    }

	public String getTag() {
		return this.tag;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    // Photos taken and picked on this device, and the videos offered for picking.
    private final java.util.ArrayList<String> takenPhotos = new java.util.ArrayList<>();
    private final java.util.ArrayList<String> savedPaths = new java.util.ArrayList<>();
    private final java.util.ArrayList<com.taltevan.viewData.mediadata.VideoItem> videoList = new java.util.ArrayList<>();

    public void addTakenPhoto(String path) {
        // Appends, keeping order and duplicates.
        takenPhotos.add(path);
    }

    /** The paths the user picked in the activity. */
    public void save(com.taltevan.activity.BaseActivity activity, java.util.List<String> paths) {
        // Replaces the previous pick with the given paths, in order. paths must not be null.
        savedPaths.clear();
        savedPaths.addAll(paths);
    }

    public java.util.ArrayList<com.taltevan.viewData.mediadata.VideoItem> getVideoList() {
        // The live list, not a copy, so changes made by callers show here.
        return videoList;
    }
}
