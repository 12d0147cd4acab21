package zxing.c;

/**
 * Stand-in for the QR wrapper's scan listener (see zxing.view.QRCodeScanView), under its
 * obfuscated name: a(text) is told the text of a QR code that was read.
 */
public interface b {
    void a(String result);
}
