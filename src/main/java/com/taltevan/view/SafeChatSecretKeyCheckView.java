/*
 * Shows a code that two chat peers can compare. showSecretKey records the peer, sends a
 * createTypeEightyOne request and a sub-command 87 request, and lays out the hint, a rounded
 * picture and the header texts. Replies come back through the message 49 handler. A matching 82
 * reply with getPubKeyBool true sends 87 again, and an 87 reply for the same peer yields the code.
 * The code is stored in secretKey, drawn into a two-row grid and set as a bitmap on qrCodeView.
 * The image click and the grid's copy and compare menu do nothing useful until that reply has
 * filled secretKey.
 */
package com.taltevan.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.DigestUtil;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.PmRequest;
import com.taltevan.serialization.QRScan.SecretCheckScanData;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.GridTextView;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import zxing.c.d;

/**
 * Instances come from create, so setActivity runs before the view is built and before any listener
 * reads baseActivity.
 */
@ViewLayoutId(value = R.layout.safe_chat_secret_key_enhanced)
public class SafeChatSecretKeyCheckView extends BaseView{

    private TextView keyCodeHintText = null;
    private SquareImageView qrCodeView = null;
    private ImageView keyCodeImage = null ;
    private GridTextView keyCodeText = null;
    /**
     * The header and bottom texts shrink together when the header does not fit its width.
     */
    private TextView safeSecretKeyText = null ,bottomDescText=null;

    /**
     * Stays empty until an 87 reply for peerId has been handled. The click and long-click handlers
     * test it to tell whether a code exists yet.
     */
    private String secretKey = "";
    /**
     * Working size in pixels while the header is being shrunk. It is read from the header once the
     * header has been laid out.
     */
    private float textSize ;

    /**
     * Set by showSecretKey. Replies whose hash key differs from it are ignored.
     */
    private String peerId ;

    /**
     * Factory used instead of the constructor so the activity is attached first.
     */
    public static SafeChatSecretKeyCheckView create(BaseActivity a)
    {
        SafeChatSecretKeyCheckView v = new SafeChatSecretKeyCheckView();
        v.setActivity(a);
        return v;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lookups below read rootView, so the base call must come first.
        super.onCreateView(inflater, container, savedInstanceState);
        keyCodeImage = (ImageView) rootView.findViewById(R.id.keyCodeImage);
        qrCodeView = (SquareImageView) rootView.findViewById(R.id.qrCodeIv);
        keyCodeHintText = (TextView) rootView.findViewById(R.id.keyCodeHintTv);
        keyCodeText = (GridTextView) rootView.findViewById(R.id.tvKeyCode);
        safeSecretKeyText = ((TextView) rootView.findViewById(R.id.tvSafeSecretKey));
        bottomDescText =((TextView) rootView.findViewById(R.id.tvSafeBottomDesc));

        qrCodeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Before a key reply has filled secretKey, only a toast is shown. Afterwards the
                // scan screen opens with a SecretCheckScanData carrying the key.
                if(android.text.TextUtils.isEmpty(secretKey))
                    baseActivity.showToastRes(R.string.is_getting_secret_key);
                else
                    ActivitySwitcher.openQRCodeScan(baseActivity, new SecretCheckScanData(secretKey, false));
            }
        });

        keyCodeText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Two options: copy, keyed 0, and compare with clipboard, keyed 1. These keys
                // match the index checks below.
                IndexedMap<Integer, String> options = new IndexedMap<>();
                options.put(Integer.valueOf(0), baseActivity.getString2(R.string.copy));
                options.put(Integer.valueOf(1), baseActivity.getString2(R.string.compare_with_clipboard));

                new Dialog.DialogBuilder(baseActivity)
                        .setStyle(2)
                        .setItems(options)
                        .setOnItemClickListener(new Dialog.ItemClickListener() {
                            @Override
                            public void onItemClick(int index) {
                                String copyContent = secretKey;

                                ClipboardManager clipboard = (ClipboardManager) baseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                // Both options need a computed key. Before the 87 reply, or when
                                // no clipboard service is returned, a tap does nothing.
                                if (TextUtils.isEmpty(copyContent) || clipboard == null)
                                    return;

                                if (index == 0) {
                                    ClipData clip = ClipData.newPlainText(null, copyContent);
                                    clipboard.setPrimaryClip(clip);
                                    baseActivity.showToast(baseActivity.getString2(R.string.safe_code_has_been_copied_to_clipboard));
                                } else if (index == 1) {
                                    ClipData clip = clipboard.getPrimaryClip();
                                    if (clip != null) {
                                        // the clip may hold no text (e.g. a URI or an intent)
                                        CharSequence clipText = clip.getItemCount() > 0 ? clip.getItemAt(0).getText() : null;
                                        String clipStr = clipText == null ? null : clipText.toString();
                                        // The match is exact, case-sensitive string equality
                                        // against the first clip item's text. Extra spaces or a
                                        // different letter case count as a mismatch.
                                        if (!TextUtils.isEmpty(clipStr) && clipStr.equals(copyContent))
                                            baseActivity.showToast(baseActivity.getString2(R.string.verify_safe_code_success));
                                        else
                                            baseActivity.showToast(baseActivity.getString2(R.string.verify_safe_code_fail));
                                    } else {
                                        // An empty clipboard reports failure rather than staying
                                        // silent.
                                        baseActivity.showToast(baseActivity.getString2(R.string.verify_safe_code_fail));
                                    }
                                }
                            }
                        })
                        .show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void setActivity(BaseActivity a) {
        // Only a different activity reaches the base call. Passing the same one again changes
        // nothing.
        if(baseActivity != a)
        {
            super.setActivity(a);
        }
    }

    /**
     * picData must not be null, since its length is read. The code itself is not set here but when
     * the 87 reply is handled.
     */
    public void showSecretKey(String hint, String peerId, byte[] picData) {
        this.peerId = peerId;
        // the peer's key number is asked for; the key is made again when it arrives (82)
        baseActivity.registerProcessMessage(PmRequest.createTypeEightyOne(peerId));
        // Sent straight away as well, not only after an 82 reply. It is keyed by peerId so the
        // handler can match the reply.
        PmRequest pm2 = PmRequest.createWithSubCmd(87);
        pm2.setHashKey(peerId);
        baseActivity.registerProcessMessage(pm2);
        // Posted until layout gives the view a width, then cut with an ellipsis if it is too wide.
        fitTextToWidth(keyCodeHintText, hint);
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(baseActivity.getResources(), BitmapFactory.decodeByteArray(picData, 0, picData.length));
        // The radius is given in pixels, not dp.
        roundedBitmapDrawable.setCornerRadius(15);
        keyCodeImage.setImageDrawable(roundedBitmapDrawable);

        // Posted so that getWidth returns the laid-out width rather than zero.
        safeSecretKeyText.post(new Runnable() {
            @Override
            public void run() {
                textSize = safeSecretKeyText.getTextSize();
                Paint paint = safeSecretKeyText.getPaint();
//                取得宽度
                if (paint.measureText(baseActivity.getString2(R.string.this_is_your_safe_secret_key)) > safeSecretKeyText.getWidth()) {
                    // Each pass applies the current size to the header, then lowers the counter by
                    // one pixel, so the bottom text ends one pixel smaller than the header. E.g.
                    // from 40 px, the first pass gives header 40 and bottom 39; the next gives
                    // header 39 and bottom 38. The paint belongs to the header, so each
                    // setTextSize changes the next measurement.
                    while (paint.measureText(baseActivity.getString2(R.string.this_is_your_safe_secret_key)) > safeSecretKeyText.getWidth()) { //实际长度，通过paint.measureText获得
                        safeSecretKeyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize--);
                        bottomDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                }
                // The texts are set after sizing, so they are shown at their final size.
                safeSecretKeyText.setText(baseActivity.getString2(R.string.this_is_your_safe_secret_key));
                bottomDescText.setText(baseActivity.getString2(R.string.if_this_photo_same_as_other_secret_is_safe));
            }
        });
    }

    /**
     * Sets text on tv, shortening it with a trailing ellipsis when it is wider than the view. It
     * runs in a posted task so the width is known.
     */
    private void fitTextToWidth(final TextView tv, final String text) {
        tv.post(new Runnable() {
            public void run() {
                Paint paint = tv.getPaint();
                int wid = tv.getWidth();
                int textWid = (int)paint.measureText(text);
                if(textWid <= wid)
                    tv.setText(text);
                else {
                    // Room left for the prefix once the ellipsis width is taken off. E.g. a width
                    // of 100 px and an ellipsis of 12 px leave 88 px.
                    int elLen = (int)(wid - paint.measureText("..."));
                    StringBuilder builder = new StringBuilder();
                    builder.append(text.charAt(0));
                    int index = 1;
                    // The prefix grows one character past the limit. Dropping that last character
                    // below leaves a prefix no wider than elLen, so prefix plus ellipsis fits the
                    // view.
                    while (paint.measureText(builder.toString()) <= elLen)
                        builder.append(text.charAt(index++));

                    String str = (builder.toString().substring(0, builder.toString().length()-1) + "...");
                    tv.setText(str);
                }
            }
        });
    }



    @Override
    protected void registerHandlers() {
        // Every reply arrives as message 49 and is told apart by sub-command.
        registerHandler(49, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                PmRequest pm = PmRequest.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 82: {
                        // Only a reply for the current peer with getPubKeyBool true triggers a new
                        // 87 request.
                        if (peerId != null && peerId.equals(pm.getHashKey()) && pm.getPubKeyBool(peerId)) {
                            PmRequest again = PmRequest.createWithSubCmd(87);
                            again.setHashKey(peerId);
                            baseActivity.registerProcessMessage(again);
                        }
                        break;
                    }
                    case 87: {
                        UserViewData vd = baseActivity.getMainApp().getUserViewData();
                        // The key needs both user ids. Without the own user data or a peer, the
                        // reply is ignored, as is a reply for another peer.
                        if(vd == null || TextUtils.isEmpty(peerId) || !peerId.equals(pm.getHashKey()))
                            break;

                        int selfId = vd.getUserId();
                        // The peer's numeric id is taken from its hash key via HashKeys.getId.
                        int peerIdHash = HashKeys.getId(peerId);

                        String fingerprint = pm.getFingerprint();
                        StringBuilder builder = new StringBuilder();
                        // The smaller id goes first so both peers build the same string. E.g. own
                        // id 42 and peer 17 give 1742 followed by the fingerprint on both sides.
                        if (selfId < peerIdHash)
                            builder.append(selfId).append(peerIdHash).append(fingerprint);
                        else
                            builder.append(peerIdHash).append(selfId).append(fingerprint);

                        // An MD5 hex digest has 32 characters, which splitKeyIntoPairs turns into
                        // 16 pairs.
                        final String secretHashMCode128 = DigestUtil.md5Hex(builder.toString());
                        showKeyCode(secretHashMCode128);

                        // The bitmap returned by d.a for the code and the listed arguments is set
                        // on qrCodeView from a posted task.
                        qrCodeView.post(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap originBmp = d.a(secretHashMCode128, null, 80, 2000, Color.WHITE, Color.TRANSPARENT);
                                qrCodeView.setImageBitmap(originBmp);
                            }});
                        break;
                    }
                }
            }
        });
    }

    /**
     * Stores the code first so the click and long-click handlers see it, then fills the grid.
     */
    private void showKeyCode(String secretHashMCode128) {
        this.secretKey = secretHashMCode128;
        // The 18 slots match the 9 by 2 grid, though only the first 16 are filled.
        String[] keyValues = new String[18];
        splitKeyIntoPairs(keyValues, secretHashMCode128);

        keyCodeText.setColumnWeights(9, new float[] {0.11f, 0.11f, 0.11f, 0.11f, 0.12f, 0.11f,0.11f,0.11f,0.11f});
        keyCodeText.setRowWeights(2, new float[] {0.5f ,0.5f});
        // Each row holds four pairs, an empty fifth cell, then four more pairs. Pairs 0 to 7 fill
        // the first row and 8 to 15 the second. The empty fifth column has the slightly larger
        // 0.12 weight.
        keyCodeText.setText( new String[] {keyValues[0],keyValues[1],keyValues[2],keyValues[3],"",
                                            keyValues[4],keyValues[5],keyValues[6],keyValues[7],keyValues[8],keyValues[9],
                                            keyValues[10],keyValues[11],"",
                                            keyValues[12],keyValues[13],keyValues[14],keyValues[15]});
        // From API 21 the grid draws its own rounded grey background. Older versions use a
        // drawable resource instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            keyCodeText.setRoundBackground(true);
            keyCodeText.setRoundRadius(15.0f,15.0f);
            keyCodeText.setRoundBackgroundColor(0xffebebeb);
        }else{
            keyCodeText.setBackgroundResource(R.drawable.cc_round_txt_bacjground_for_safe_key);
        }
    }

    /**
     * Writes the key into keyValues as two-character strings. A null key leaves the array
     * untouched.
     */
    private void splitKeyIntoPairs(String[] keyValues ,String secretHashMCode128){
        if(null != secretHashMCode128 ){
            // Anything beyond 32 characters is dropped.
            if(secretHashMCode128.length() > 32){
                secretHashMCode128 = secretHashMCode128.substring(0 ,32);
            }
            //to make sure the length of the secret string is 32
            StringBuilder builder = new StringBuilder(secretHashMCode128);
            while(builder.length() < 32){
                builder.append("0");
            }
            secretHashMCode128 = builder.toString();
            int index = 0;
            // With exactly 32 characters the loop writes 16 pairs and i + 1 stays in range. E.g.
            // abc is padded into ab, c0 and fourteen 00 pairs.
            for(int i =0; i<secretHashMCode128.length(); i+=2){
                keyValues[index++] = String.valueOf(secretHashMCode128.charAt(i))+String.valueOf(secretHashMCode128.charAt(i+1));
            }
        }
    }


}
