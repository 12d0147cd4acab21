package zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the QR wrapper's scan view (package zxing, not served), under its obfuscated names:
 * a(listener), b() start scanning, c() stop, d()/e() show/hide the loading sign, f() hide the tip.
 * The camera is a device that isn't rebuilt here: nothing feeds preview frames by itself.
 * decode(frame) is the camera's entry point: while scanning, it reads a QR code from the frame
 * with zxing core and, when one is found, stops scanning and tells the listener its text.
 */
public class QRCodeScanView extends FrameLayout {

    private final TextView tip;
    private final ProgressBar loading;
    private zxing.c.b listener;
    private boolean scanning;

    public QRCodeScanView(Context context) {
        this(context, null);
    }

    public QRCodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tip = new TextView(context);
        tip.setText("Put the QR code inside the frame");
        tip.setGravity(Gravity.CENTER);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        loading = new ProgressBar(context);
        loading.setVisibility(GONE);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void a(zxing.c.b listener) {
        this.listener = listener;
    }

    public void b() {
        scanning = true;
    }

    public void c() {
        scanning = false;
    }

    public void d() {
        loading.setVisibility(VISIBLE);
    }

    public void e() {
        loading.setVisibility(GONE);
    }

    public void f() {
        tip.setVisibility(GONE);
    }

    /** Reads a preview frame; true when it held a QR code and the listener was told. */
    public boolean decode(Bitmap frame) {
        if (!scanning || frame == null) {
            return false;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        String text;
        try {
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException | ChecksumException | FormatException e) {
            return false;
        }
        scanning = false;
        if (listener != null) {
            listener.a(text);
        }
        return true;
    }
}
