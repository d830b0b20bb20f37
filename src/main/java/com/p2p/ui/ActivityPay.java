/*
 * Checkout screen: it reads an item type and a parameter string from the launching intent, asks
 * the server for an order of that type, and fills the trade title, number, price and balance text
 * once the order reply arrives. The order JSON then wires three payment paths: paying from the
 * account balance through HTTPPPan, paying with the Alipay SDK on a worker thread whose result
 * comes back through mHandler, or showing a QR code that carries the encoded trade number. Server
 * replies arrive as HSEventHttp events on the main thread. m_strItemType, set in onCreate, decides
 * both which order request is sent and which balance-payment call a click makes. A successful
 * Alipay payment is posted as an HSEventPay carrying that item type before the screen closes.
 */
package com.p2p.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hs.encrypt.HSDes;
import com.hs.event.HSEventHttp;
import com.hs.event.HSEventPay;
import com.hs.util.file.CustomLog;
import com.hs.util.file.PayResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.p2p.httpapi.HTTPPPan;
import com.psou.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPay extends SACActivitySingleTask {
    /**
     * Intent extra names and their accepted values: PAY_ITEM_TYPE must hold one of the item-type
     * strings here or either certification string, and PAY_PARAM holds the string handed unchanged
     * to the matching order request.
     */
    public static String PAY_PARAM = "pay_param";
    public static String PAY_ITEM_TYPE = "item_type";
    public static String PAY_PSOU_CERTIFICATION = "psou_certification";
    public static String PAY_PSOU_CERTIFICATION_BYTRADENO = "psou_certification_by_tradeno";
    public static String PAY_ITEM_TYPE_RECHARGE = "recharge";

    /**
     * PAY_MONEYPAY and PAY_OTHERPAY double as boolean extra keys that show or hide the balance
     * button and the QR button.
     */
    public static String PAY_ALIPAY = "alipay";
    public static String PAY_WEIXINPAY = "weixinpay";
    public static String PAY_MONEYPAY = "moneypay";   // usermoney
    public static String PAY_OTHERPAY = "otherpay";

    protected HTTPPPan m_httpPPan;
    /**
     * View references filled in onCreate; the payment buttons get their click listeners only
     * later, in ParseOrder.
     */
    protected UI m_ui = new UI();
    protected String m_strPayParam;


    public static String PAY_CALCULATE_TYPE = "calculate_type";
    public static String PAY_CALCULATE_PLAY = "play";
    public static String PAY_CALCULATE_DOWNLOAD = "download";
    public static String PAY_CALCULATE_TRANSCODE = "transcode";

    public static String PAY_ITEM_TYPE_CALCULATE = "calculate";
    public static String PAY_ITEM_TYPE_ASSIGN_TAX = "assign_tax";
    public static String PAY_ITEM_TYPE_ASSIGN_PAYMENT = "assign_payment";
    public static String PAY_ITEM_TYPE_RENEWAL = "renewal";
    /**
     * Copied from the PAY_ITEM_TYPE extra in onCreate and read again by the Alipay result handler
     * and the balance-pay click. The extra is required, since onCreate calls equals on this value.
     */
    protected String m_strItemType;


    @Override    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        m_ui.m_tvTradeTitle = (TextView) findViewById(R.id.tv_tradetitle);
        m_ui.m_tvTradeNo = (TextView) findViewById(R.id.tv_tradeno);
        m_ui.m_tvPrice = (TextView) findViewById(R.id.tv_price);
        m_ui.m_tvMoneyPay = (TextView) findViewById(R.id.tv_moneypay);
        m_ui.m_tvAliPay = (TextView) findViewById(R.id.tv_alipay);

        m_ui.m_rlQR = (RelativeLayout) findViewById(R.id.rl_qr);
        m_ui.m_ivQR = (ImageView) findViewById(R.id.iv_qr);
        m_ui.m_tvQRPay = (TextView) findViewById(R.id.tv_alipay_qr);

        ShowMenu(false);

        SetTitle("支付");
        m_httpPPan = m_app.GetHttpPPan();

        Intent i = getIntent();
        m_strItemType = i.getStringExtra(PAY_ITEM_TYPE);
        // Defaults: the balance button shows unless the caller passes false, and the QR button
        // stays hidden unless the caller passes true.
        boolean bMoneyPay = i.getBooleanExtra(PAY_MONEYPAY, true);
        boolean bOtherPay = i.getBooleanExtra(PAY_OTHERPAY, false);

        if (bMoneyPay) {
            m_ui.m_tvMoneyPay.setVisibility(View.VISIBLE);
        } else {
            m_ui.m_tvMoneyPay.setVisibility(View.GONE);
        }
        if (bOtherPay) {
            m_ui.m_tvQRPay.setVisibility(View.VISIBLE);
        } else {
            m_ui.m_tvQRPay.setVisibility(View.GONE);
        }

        String strParam = i.getStringExtra(PAY_PARAM);
        CustomLog.i(strParam);
        AttachEvent();

        // 向服务器发送一个订单请求
        if (m_strItemType.equals(PAY_ITEM_TYPE_CALCULATE)) {
            // Exactly one order request is sent per item type. A type matching no branch sends
            // none, so ParseOrder never runs and the payment buttons keep no listeners.
            m_httpPPan.GetOrderFileCalculate(strParam);
        } else if (m_strItemType.equals(PAY_ITEM_TYPE_ASSIGN_PAYMENT)) {
            m_httpPPan.GetOrderAssignPayment(strParam);
        } else if (m_strItemType.equals(PAY_ITEM_TYPE_ASSIGN_TAX)) {
            m_httpPPan.GetOrderAssignTax(strParam);
        } else if (m_strItemType.equals(PAY_ITEM_TYPE_RENEWAL)) {
            m_httpPPan.GetOrderRenewal(strParam);
        } else if (m_strItemType.equals(PAY_ITEM_TYPE_RECHARGE)) {
            m_httpPPan.GetOrderRecharge(strParam);
        } else if (m_strItemType.equals(PAY_PSOU_CERTIFICATION)) {
            // Both certification types go through m_httpApp rather than HTTPPPan, and their
            // replies come back under app_7_7.py commands, not ppan_ ones.
            m_httpApp.GetOrderCertificate(strParam);
        } else if (m_strItemType.equals(PAY_PSOU_CERTIFICATION_BYTRADENO)) {
            m_httpApp.GetOrderByTradeNO(strParam);
        }
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs there and may touch
     * views and call finish. Its only sender is the Alipay worker thread, whose msg.obj is the
     * result map from payV2.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // msg.what is not checked; every message is treated as an Alipay result map.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            // 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
            String resultInfo = payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                m_app.Alert("支付成功");
                // The success event carries the item type, so subscribers can tell which kind of
                // order was paid.
                HSEventPay eventPay = new HSEventPay(HSEventPay.enumEvent.Event_PaySuccuss);
                eventPay.m_strPayType = m_strItemType;
                EventBus.getDefault().post(eventPay);
                finish();
            } else {
                // 判断resultStatus 为非“9000”则代表可能支付失败
                // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                if (TextUtils.equals(resultStatus, "8000")) {
                    m_app.Alert("等待服务器相应");
                } else {
                    // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                    CustomLog.i(resultInfo);
                    // A failure shows the raw status code itself as the alert text; resultInfo
                    // goes only to the log.
                    m_app.Alert(resultStatus);
                }
            }
        }
    };



    /**
     * Fills the header views from the order JSON and binds the three payment buttons to this
     * order. optString yields empty text for any missing key, so a partial order still displays.
     * Each successful order reply calls this again and rebinds the listeners, so the latest order
     * wins. Always returns 0.
     */
    protected int ParseOrder(JSONObject joOrder) {
        String strPrice = joOrder.optString("price");
        String strTradeTitle = joOrder.optString("title");
        String strDetail = joOrder.optString("desc");
        String strMoney = joOrder.optString("money");
        String strTradeNO = joOrder.optString("trade_no");

        m_ui.m_tvTradeTitle.setText(strTradeTitle);
        m_ui.m_tvPrice.setText( strPrice);
        m_ui.m_tvTradeNo.setText(strTradeNO );
        // The balance text appears on a second line under the label, taken verbatim from the
        // server's money field.
        m_ui.m_tvMoneyPay.setText(String.format("余额付款\n%s", strMoney));

        // order_info is passed untouched to the Alipay SDK, so it must already be the complete
        // order string the SDK expects.
        String strOrderInfo = joOrder.optString("order_info");
        // The balance button pays by trade number, while the QR handler keeps the whole order
        // object and reads trade_no from it when tapped.
        m_ui.m_tvMoneyPay.setOnClickListener(new EventClick_PPanPay(strTradeNO));
        m_ui.m_tvAliPay.setOnClickListener(new EventClick_AliPay(strOrderInfo));
        m_ui.m_tvQRPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayPayQR(joOrder);
            }
        });
        return 0;
    }




    /**
     * Closes the screen when an order is reported paid through another route. Other HSEventPay
     * kinds, including the Event_PaySuccuss this class posts itself, are ignored here.
     */
    public void onEventMainThread(HSEventPay event) {
        if (event.m_enumEvent.equals(HSEventPay.enumEvent.Event_PaySuccuss_ByOther)) {
            finish();
        }
    }


    /**
     * Routes every server reply by its command string. Replies to any ppan_ command first post an
     * Event_Normal UI event; app_7_7 replies do not. Replies whose HTTP result is not HTTP_OK get
     * no further handling.
     */
    public void onEventMainThread(HSEventHttp event) {
        if (event.m_strCMD.startsWith("ppan_")) {
            EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Normal));
        }

        if (event.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK) {
            // The prefix also matches every ppan_alipay.py/get_order_* command handled below, so
            // those replies pass here first. With ret 0 the alert shows and ParseOrder runs
            // afterwards; otherwise this block already calls ProcessMsg and finish before the
            // specific branch runs.
            if (event.m_strCMD.startsWith("ppan_alipay.py/get_order")) {
                try {
                    if (event.m_joData.getInt("ret") == 0) {
                        m_app.Alert("已获取订单");
                    } else {
                        m_app.ProcessMsg(event.m_joData);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Balance-payment replies close the screen either way. Only success shows an alert;
            // failures go through ProcessMsg.
            if (event.m_strCMD.startsWith("ppan_pay.py/pay_")) {
                try {
                    if (event.m_joData.getInt("ret") == 0) {
                        m_app.Alert("支付成功");
                        finish();
                    } else {
                        m_app.ProcessMsg(event.m_joData);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 服务端自动生成订单信息
            if (event.m_strCMD.equals("ppan_alipay.py/get_order_file_calculate")) {
                try {
                    if (event.m_joData.getInt("ret") == 0) {
                        // data holds the order object that ParseOrder reads price, title, money,
                        // trade_no and order_info from.
                        ParseOrder(event.m_joData.getJSONObject("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (event.m_strCMD.equals("ppan_alipay.py/get_order_renewal")) {
                try {
                    if (event.m_joData.getInt("ret") == 0) {
                        ParseOrder(event.m_joData.getJSONObject("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (event.m_strCMD.equals("app_7_7.py/get_order_by_tradeno_7_7")) {
                try {
                    // A failed ret for the trade-number lookup gets no handling, since app_7_7
                    // commands skip the get_order prefix block above.
                    if (event.m_joData.getInt("ret") == 0) {
                        ParseOrder(event.m_joData.getJSONObject("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (event.m_strCMD.equals("app_7_7.py/get_order_certificate_7_7")) {
                try {
                    // A failed certificate order is reported through ProcessMsg and the screen
                    // closes.
                    if (event.m_joData.getInt("ret") == 0) {
                        ParseOrder(event.m_joData.getJSONObject("data"));
                    } else {
                        m_app.ProcessMsg(event.m_joData);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (event.m_strCMD.equals("ppan_alipay.py/get_order_recharge")) {
                try {
                    if (event.m_joData.getInt("ret") == 0) {
                        ParseOrder(event.m_joData.getJSONObject("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (event.m_strCMD.equals("ppan_alipay.py/get_order_assign_tax")) {
                try {
                    if (event.m_joData.getInt("ret") == 0) {
                        ParseOrder(event.m_joData.getJSONObject("data"));
                    } else {
                        m_app.ProcessMsg(event.m_joData);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (event.m_strCMD.equals("ppan_alipay.py/get_order_assign_payment")) {
                try {
                    if (event.m_joData.getInt("ret") == 0) {
                        ParseOrder(event.m_joData.getJSONObject("data"));
                    } else {
                        m_app.ProcessMsg(event.m_joData);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a JSON payload from the trade and the device ID, encodes it as a QR bitmap cropped to
     * its modules, and shows it in an overlay that closes on tap. Returns 0 when the code is shown
     * and 1 when building the JSON or encoding the QR fails.
     */
    @SuppressWarnings("unchecked")
    protected int DisplayPayQR(JSONObject joTrade) {
        JSONObject joQR = new JSONObject();
        try {
            HSDes enc = new HSDes();
            // The first nine characters of GetMID() key the DES encoding of trade_no and action.
            // GetMID() must return at least nine characters, or substring throws
            // StringIndexOutOfBoundsException, which the JSONException catch does not handle.
            String strKey = m_dm.GetMID().substring(0, 9);
            joQR.put("data", enc.encode(joTrade.optString("trade_no"), strKey));
            joQR.put("buildcode", m_app.GetHSFrame().GetBuildCode());
            joQR.put("ver", 1);
            // magic_number encodes the full ID under a key made from the build code repeated:
            // code*10000+code. Build code 7 gives the key "70007", and 123 gives "1230123".
            joQR.put("magic_number",
                    enc.encode(m_dm.GetMID(),
                    String.format("%d", m_app.GetHSFrame().GetBuildCode() * 10000 + m_app.GetHSFrame().GetBuildCode())));
            joQR.put("action", enc.encode("psou.ppan.pay", strKey));
        } catch (JSONException e) {
            e.printStackTrace();
            return 1;
        }

        String strInfo = joQR.toString();
        Bitmap bmp = null;

        // UTF-8 keeps non-ASCII JSON intact, and margin 0 asks the writer to add no quiet zone of
        // its own.
        Map hashtable = new HashMap();
        hashtable.put(EncodeHintType.CHARACTER_SET, "UTF-8"); // 字符转码格式设置
        hashtable.put(EncodeHintType.MARGIN, 0);

        QRCodeWriter wt = new QRCodeWriter();

        try {
            // The writer scales the modules into the requested 512 by 512 area, which can leave a
            // blank border around the code; the cropping below removes that border.
            BitMatrix bm = wt.encode(strInfo, BarcodeFormat.QR_CODE, 512, 512, hashtable);

            // 裁掉二维码四周的空白
            int[] rec = bm.getEnclosingRectangle();
            // rec is ZXing's [left, top, width, height] of the set modules; the copy is made one
            // column and one row larger than that size.
            int iWidth = rec[2] + 1;
            int iHeight = rec[3] + 1;

            BitMatrix resultBitMatrix = new BitMatrix(iWidth, iHeight);
            resultBitMatrix.clear();
            // Each pixel inside the rectangle is shifted so its top-left lands at (0,0); with left
            // 10 and top 10, source (10,10) becomes (0,0).
            for (int i = 0; i < iWidth; i++) {
                for (int j = 0; j < iHeight; j++) {
                    if (bm.get(i + rec[0], j + rec[1])) {
                        resultBitMatrix.set(i, j);
                    }
                }
            }

            int w = resultBitMatrix.getWidth();
            int h = resultBitMatrix.getHeight();
            // The row-major array stores pixel (x, y) at y*w + x, matching the stride w given to
            // createBitmap.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (resultBitMatrix.get(x, y)) {
                        // RGB_565 has no alpha channel, so this zero value renders as black.
                        pixels[y * w + x] = 0x00000000;// 黑色
                    } else {
                        pixels[y * w + x] = 0xffffffff; // 背景色
                    }
                }
            }
            bmp = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
            return 1;
        }

        if (bmp == null) return 1;

        DisplayImageOptions opt = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.qr)
                .displayer(new RoundedBitmapDisplayer(5))
                .showImageForEmptyUri(R.drawable.qr)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.qr).cacheInMemory(true).build();

        // The overlay stays visible until it is tapped. Each QR tap rebuilds the bitmap from the
        // same order.
        m_ui.m_rlQR.setVisibility(View.VISIBLE);
        m_ui.m_rlQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_ui.m_rlQR.setVisibility(View.GONE);
            }
        });
        m_ui.m_ivQR.setImageBitmap(bmp);


        return 0;
    }


    // 余额支付点击事件
    class EventClick_PPanPay implements View.OnClickListener {
        /**
         * Bound to one trade number per order; a click sends {"trade_no": ...} to the pay call
         * that matches m_strItemType.
         */
        protected String m_strTradeNO;

        public EventClick_PPanPay(String strTradNO) {
            m_strTradeNO = strTradNO;
        }

        @Override
        public void onClick(View v) {
            try {
                JSONObject joParam = new JSONObject();
                // Recharge and both certification item types match no branch, so a balance click
                // sends nothing for them.
                if (m_strItemType.equals(PAY_ITEM_TYPE_CALCULATE)) {
                    joParam.put("trade_no", m_strTradeNO);
                    m_httpPPan.PayCalculateTrade(joParam.toString());
                } else if (m_strItemType.equals(PAY_ITEM_TYPE_ASSIGN_TAX)) {
                    joParam.put("trade_no", m_strTradeNO);
                    m_httpPPan.PayAssignTradeTax(joParam.toString());
                } else if (m_strItemType.equals(PAY_ITEM_TYPE_ASSIGN_PAYMENT)) {
                    joParam.put("trade_no", m_strTradeNO);
                    m_httpPPan.PayAssignTradePayment(joParam.toString());
                } else if (m_strItemType.equals(PAY_ITEM_TYPE_RENEWAL)) {
                    joParam.put("trade_no", m_strTradeNO);
                    m_httpPPan.PayRenewalTrade(joParam.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CustomLog.w(e.getLocalizedMessage());
            }
        }
    }

    /**
     * payV2 blocks until the Alipay flow finishes, so each click starts a new worker thread, and
     * the result map goes back to the main thread through mHandler.
     */
    class EventClick_AliPay implements View.OnClickListener {
        protected String m_strOrderInfo = "";

        public EventClick_AliPay(String strOrderInfo) {
            m_strOrderInfo = strOrderInfo;
        }

        @Override
        public void onClick(View v) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(ActivityPay.this);
                    CustomLog.i(m_strOrderInfo);
                    Map<String, String> result = alipay.payV2(m_strOrderInfo, true);

                    Message msg = new Message();
                    // mHandler ignores what; obj carries the result map that it casts back.
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);

                }
            };
            thread.start();
        }

    }

    /**
     * Holds the views found in onCreate, so the event handlers and click listeners can update
     * them.
     */
    class UI {
        RelativeLayout m_rlLoading;

        TextView m_tvTradeTitle;
        TextView m_tvTradeNo;
        TextView m_tvPrice;

        TextView m_tvMoneyPay;
        TextView m_tvAliPay;

        RelativeLayout m_rlQR;
        ImageView m_ivQR;
        TextView m_tvQRPay;
    }

}
