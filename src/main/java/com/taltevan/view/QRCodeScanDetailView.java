/*
 * Drives the QR scan screen. A scan callback parses the text with QRCodeData.analyze: text it
 * cannot parse is routed to a result screen before the activity finishes, and parsed data goes to
 * a QRCodeDataHandler whose callbacks toggle the scan view. A Handler re-posts a delayed runnable
 * after each handled or dismissed result. Other controls go back, open the photo album, or open
 * the user's own code. setQrScanBase must come before onCreateView to affect layout, and onResume,
 * pauseScan and onDestroyView follow the view's lifecycle.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.QRCodeScanActivity;
import com.taltevan.misc.AppLog;
import com.taltevan.objects.other.QRCode.QRCodeData;
import com.taltevan.objects.other.QRCode.QRCodeDataHandler;
import com.taltevan.objmgr.channel.PhotoSelectHolder;
import com.taltevan.viewData.imageOpt.PhotoPreviewOpt;
import com.taltevan.viewData.picker.ImageUiListener;

import im.taltevan.R;

import zxing.view.QRCodeScanView;

public class QRCodeScanDetailView extends BaseView {
    private RelativeLayout myCodeLayout;
    private QRCodeScanActivity scanActivity;

    private QRCodeScanView scanView;
    private ImageView backButton;
    private TextView albumText = null;

    private QRCodeDataHandler resultHandler;
    private Handler handler;
    private Runnable hideTipRunnable;
    /**
     * Optional scan configuration from setQrScanBase; when null, results use the static default
     * handling and the my-code row keeps its layout visibility.
     */
    private com.taltevan.serialization.QRScan.QRScanBase qrScanBase;

    public QRCodeScanDetailView() {
        super();
        setLayoutId(R.layout.activity_qrcode_scan);
    }

    @Override
    public void setActivity(BaseActivity activity) {
        super.setActivity(activity);
        this.scanActivity = (QRCodeScanActivity) activity;
    }

    public static QRCodeScanDetailView create(BaseActivity activity) {
        QRCodeScanDetailView view = new QRCodeScanDetailView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        scanView = (QRCodeScanView) rootView.findViewById(R.id.scanView);
        myCodeLayout = (RelativeLayout) rootView.findViewById(R.id.myCodeRl);
        backButton = (ImageView) rootView.findViewById(R.id.backIv);
        albumText = (TextView) rootView.findViewById(R.id.albumTv);
        // Only a QRScanBase set before this point controls the my-code row, through isShowMyScan.
        if (qrScanBase != null) {
            myCodeLayout.setVisibility(qrScanBase.isShowMyScan() ? View.VISIBLE : View.GONE);
        }
        bindListeners();
        return rootView;
    }

    public void setQrScanBase(com.taltevan.serialization.QRScan.QRScanBase qrScanBase) {
        this.qrScanBase = qrScanBase;
    }

    private void bindListeners() {
        handler = new Handler();
        // The runnable does nothing once onDestroyView has nulled scanView, or while another
        // activity is on top.
        hideTipRunnable = new Runnable() {
            @Override
            public void run() {
                if (scanView != null && baseActivity.isTopActivity()) {
                    scanView.f();
                }
            }
        };
        resultHandler = new QRCodeDataHandler(scanActivity, new QRCodeDataHandler.Callback() {
            @Override
            public void onLoading(boolean isLoading) {
                // The handler reports loading state here; true and false call different methods on
                // the scan view.
                if (isLoading) {
                    scanView.d();
                } else {
                    scanView.e();
                }
            }

            @Override
            public void onDismiss() {
                resetHideTimer();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanActivity.backWithRelease();
            }
        });
        albumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoSelectHolder holder = scanActivity.getMainApp().getPhotoSelectHolder();
                ImageUiListener photoPreviewOpt;
                photoPreviewOpt = new PhotoPreviewOpt();
                // The current QRScanBase, which may be null, is put on the app's shared
                // PhotoSelectHolder before the album opens with a new PhotoPreviewOpt.
                holder.setScanResult(qrScanBase);
                ActivitySwitcher.openPhotoAlbum((BaseActivity) scanActivity, photoPreviewOpt);
            }
        });

        scanView.a(new zxing.c.b() {
            @Override
            public void a(String result) {
                AppLog.info("qrcode", "QRCodeScanDetailView scanSuccess result=" + result);

                QRCodeData qrCodeData = QRCodeData.analyze(result);

                // A null result means analyze did not recognise the text; the camera is closed
                // first, the raw text goes to a result screen, and the scan activity finishes.
                if(qrCodeData == null) {
                    scanActivity.closeCamera();

                    if(qrScanBase != null) {
                        qrScanBase.switchToQRCodeResultActivity(scanActivity, result);
                    } else {
                        // With no QRScanBase the static default is used, passing false.
                        com.taltevan.serialization.QRScan.QRScanBase.defaultDealResultActivity(scanActivity, result, false);
                    }
                    scanActivity.finish();
                }
                else {
                    // A false return restarts the timer at once; on true the timer restarts only
                    // when the handler calls onDismiss.
                    if(! resultHandler.handle(qrCodeData)) {
                        resetHideTimer();
                    }
                }
            }
        });

        myCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openQRCodeMyInfo(scanActivity);
            }
        });
    }

    private void resetHideTimer() {
        // Removing first leaves at most one pending run, so each call moves it to 3000 ms from now
        // instead of queueing another.
        handler.removeCallbacks(hideTipRunnable);
        handler.postDelayed(hideTipRunnable, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs scanView from onCreateView; it is null again after onDestroyView.
        scanView.b();
    }

    public void pauseScan() {
        // After onDestroyView scanView is null, so the NullPointerException is a RuntimeException
        // caught here and only printed.
        try {
            scanView.c();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Clears pending runs before dropping the handler; both fields are rebuilt only when
            // onCreateView runs again.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        scanView = null;
    }
}
