/*
 * Shows the status of the SIM card in a connected drone's GPRS module and lets the user renew it
 * and pay through the WeChat payment SDK. onResume asks the drone for three GPRS_ICCID parameters,
 * and getSimCardInfo joins the three parts held in ParamEntity into the card number before
 * querying the server. Every network call runs on Entity.executorService and reports back by
 * posting a numbered Message to handler, which updates the views on the thread that built the
 * fragment. The calls depend on shared fields set in order: a query sets cardno, createOrder then
 * sets orderNo and the prices, orderPay then sets the four signing fields, and getWXParameter
 * sends them.
 */
package com.bravinor.store.set;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.UrlConstants;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkParameters;
import com.bravinor.store.lib.ui.dialog.LoadingProgressDialog;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.set.adapter.MyGridViewAdapter;
import com.bravinor.store.set.simcard.MyGridView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SimCardInfoFragment extends ApiListenerFragment implements View.OnClickListener {


    private View view;
    /**
     * Static, so the 1500 ms double-click window in isFastClick is shared by every instance of
     * this fragment and by every button that checks it.
     */
    private static long lastClickTime;
    /**
     * These four are filled by orderPay from a successful pay reply on a worker thread and read by
     * getWXParameter to build the PayReq; until orderPay succeeds they stay null.
     */
    private String timestamp;
    private String prepayid;
    private String sign;
    private String noncestr;
    /**
     * Set by createOrder and sent back unchanged by orderPay, so pressing pay before any order was
     * created leaves it null.
     */
    private String orderNo;
    //    订单金额
    private int buyPrice;
    //    会员价格
    private int present_price = 0;

    /**
     * Singleton parameter store from which getSimCardInfo reads the three ICCID parts.
     */
    ParamEntity entity;
    /**
     * Card number last built by getSimCardInfo; createOrder sends whatever it holds, which is
     * empty if getSimCardInfo has never run.
     */
    String cardno = "";
    /**
     * Which panel a successful query reply fills: 0 card details, 1 renewal, 2 arrears top-up.
     * onClick sets it before the request and handler reads it when the reply arrives, so a click
     * in between changes where that reply is shown.
     */
    int type = 0;

    MyGridViewAdapter adapter;
    private MyGridView gv;
    private LoadingProgressDialog loadingProgressDialog;
    private TextView tv_sim_flow, tv_sim_server, tv_sim_card_number, tv_operator, tv_sim_balance, tv_sim_status, tv_sim_time, tv_residue, tv_used, tvOrderInfo;
    private Button btn_pay;
    private LinearLayout ll_parent, ll_Recharge, ll_query_info, ll_renew, ll_pay_fees;
    private TextView tv_renew_card, tv_renew_num, tv_renew_date, tv_renew_money, tv_renew_balance;
    private TextView tv_arrearage_card, tv_arrearage_account;
    private LinearLayout ll_fill_owe;
    private ProgressBar pb;

    /**
     * Preset top-up amounts for the grid, refilled on each type 2 reply.
     */
    List<String> alist = new ArrayList<>();
    public IWXAPI msgApi;
    /**
     * Rebuilt on each getWXParameter call from the signing fields.
     */
    private PayReq req;


    /**
     * Takes a size in KB and scales it by 1024 per unit with two decimals: 512 gives "512.00KB",
     * and 1536 gives 1536/1024 = "1.50MB". The # pattern drops a leading zero, so 0.5 gives
     * ".50KB". Zero gives "0KB", and values of 1073741824 or more match no branch and return an
     * empty string.
     */
    public static String formatFileSize(double fileSize) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileSize == 0) {
            return "0KB";
        }
        if (fileSize < 1024) {
            fileSizeString = df.format(fileSize) + "KB";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format(fileSize / 1024) + "MB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format(fileSize / 1048576) + "GB";
        }
        return fileSizeString;
    }

    /**
     * Runs the result codes posted by the worker tasks: 0 query reply, 1, 11 and 13 fixed error
     * toasts, 3 success toast, 4 toast of msg.obj, 14 created order, 15 payment request, 20 no
     * reply, 21 server error text in msg.obj. Codes 14, 20 and 21 also close the loading dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the user left the screen has no activity to show it on and
            // is dropped. The payment step (15) goes on without one.
            if (getActivity() == null && msg.what != 15) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Missing keys read as 0 or 0.0 from the Bundle, for example when the reply
                    // had no plan data or an empty cardaccount.
                    Bundle data = msg.getData();
                    if (type == 0) {
                        ll_parent.setVisibility(View.VISIBLE);
                        ll_fill_owe.setVisibility(View.GONE);
                        ll_renew.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.query_successful, Toast.LENGTH_SHORT).show();
                        tv_sim_card_number.setText(data.getString("cardno"));
                        tv_operator.setText(data.getString("operatortype"));
                        tv_sim_status.setText(data.getString("status"));
                        tv_sim_time.setText(data.getString("activationdate"));
                        tv_sim_server.setText(data.getString("validdate"));
                        tv_sim_balance.setText(data.getInt("cardaccount") + "");
                        double total = data.getDouble("total");
                        double residue = data.getDouble("allowance");
                        double used = data.getDouble("used");
                        tv_sim_flow.setText(formatFileSize(total));
                        tv_residue.setText(getString(R.string.residue) + formatFileSize(residue));
                        tv_used.setText(getString(R.string.card_used) + formatFileSize(used));
                        // Share of the plan left; allowance 256 of total 1024 gives 25.
                        pb.setProgress((int) (residue / total * 100));
                    } else if (type == 1) {
                        ll_parent.setVisibility(View.GONE);
                        ll_fill_owe.setVisibility(View.GONE);
                        ll_renew.setVisibility(View.VISIBLE);
                        tv_renew_card.setText(data.getString("cardno") + "");
                        tv_renew_balance.setText(data.getInt("cardaccount") + "");
                    } else if (type == 2) {
                        ll_parent.setVisibility(View.GONE);
                        ll_fill_owe.setVisibility(View.VISIBLE);
                        ll_renew.setVisibility(View.GONE);
                        tv_arrearage_card.setText("卡号: " + data.getString("cardno"));
                        tv_arrearage_account.setText("余额: " + data.getInt("cardaccount"));
                        // Clearing first keeps repeated type 2 queries from stacking the same five
                        // amounts.
                        alist.clear();
                        alist.add("10");
                        alist.add("20");
                        alist.add("50");
                        alist.add("100");
                        alist.add("200");
                        // A new adapter each time rebinds the grid to the refilled list.
                        adapter = new MyGridViewAdapter(getActivity(), alist);
                        gv.setAdapter(adapter);
                    }
                    break;
                case 1:
                    Toast.makeText(getActivity(), R.string.cardid_mismatching, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(getActivity(), "充值成功!!!", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    Toast.makeText(getActivity(), R.string.missing_required_parameters, Toast.LENGTH_SHORT).show();

                    break;
                case 13:
                    Toast.makeText(getActivity(), R.string.signature_validation_error, Toast.LENGTH_SHORT).show();
                    break;
                case 14:
                    // Closes the dialog opened by the ll_Recharge click before the order is shown.
                    showDialog(false, "");
                    Bundle data1 = msg.getData();
                    ll_parent.setVisibility(View.GONE);
                    ll_fill_owe.setVisibility(View.GONE);
                    ll_renew.setVisibility(View.VISIBLE);
                    tvOrderInfo.setText(data1.getString("orderNo"));
                    // The card number comes from the field that was sent with the order, not from
                    // the reply.
                    tv_renew_card.setText(cardno);
                    // The price arrives in hundredths and integer division truncates it, so 1999
                    // shows as 19.
                    tv_renew_money.setText(data1.getInt("present_price") / 100 + "");
                    tv_renew_date.setText(data1.getString("validdate"));
                    tv_renew_num.setText(data1.getString("time"));
                    break;
                case 15:
                    String msg1 = (String) msg.obj;
                    // prepayid is passed only for logging; getWXParameter reads the signing fields
                    // directly.
                    getWXParameter(msg1);
                    break;
                case 20:
                    Toast.makeText(getActivity(), R.string.error_connecting_to_server, Toast.LENGTH_SHORT).show();
                    showDialog(false, "");
                    break;
                case 21:
                    showDialog(false, "");
                    String msg2 = (String) msg.obj;
                    Toast.makeText(getActivity(), msg2, Toast.LENGTH_SHORT).show();
                    break;


            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (EntityState.getInstance().myDrone != null) {
            MavLinkParameters.readParameter(EntityState.getInstance().myDrone, "GPRS_ICCIDH");
            MavLinkParameters.readParameter(EntityState.getInstance().myDrone, "GPRS_ICCIDL");
            MavLinkParameters.readParameter(EntityState.getInstance().myDrone, "GPRS_ICCIDM");
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        Entity.getRecharge();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        msgApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);
        msgApi.registerApp("YOUR_WX_APP_ID");
        view = inflater.inflate(R.layout.fragment_simcard_layout, null);
        initView(view);
        return view;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus messageEventBus) {
        if (messageEventBus.getMessage().equals("pay_success")) {
            ll_parent.setVisibility(View.GONE);
            ll_fill_owe.setVisibility(View.GONE);
            ll_renew.setVisibility(View.GONE);
        }
        if (messageEventBus.getMessage().equals("pay_cancel")) {

            ll_parent.setVisibility(View.GONE);
            ll_fill_owe.setVisibility(View.GONE);
            ll_renew.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must run before any handler reply, since every case that touches a view assumes these fields
     * are set.
     */
    public void initView(View view) {

        entity = ParamEntity.getInstance(getActivity());

        ll_Recharge = view.findViewById(R.id.ll_Recharge);
        ll_Recharge.setOnClickListener(this);

        ll_query_info = view.findViewById(R.id.ll_query_info);
        ll_query_info.setOnClickListener(this);

        tv_sim_flow = view.findViewById(R.id.tv_sim_flow);
        tv_sim_server = view.findViewById(R.id.tv_sim_server);
        tv_sim_card_number = view.findViewById(R.id.tv_sim_card_number);
        tv_sim_balance = view.findViewById(R.id.tv_sim_balance);
        tv_sim_status = view.findViewById(R.id.tv_sim_status);
        tv_sim_time = view.findViewById(R.id.tv_sim_time);
        tv_operator = view.findViewById(R.id.tv_operator);
        ll_parent = view.findViewById(R.id.ll_parent);
        tv_residue = view.findViewById(R.id.tv_residue);
        tv_used = view.findViewById(R.id.tv_used);
        pb = view.findViewById(R.id.pb);

        ll_pay_fees = view.findViewById(R.id.ll_pay_fees);
        ll_pay_fees.setOnClickListener(this);

        tv_renew_card = view.findViewById(R.id.tv_renew_card);
        tv_renew_num = view.findViewById(R.id.tv_renew_num);
        tv_renew_date = view.findViewById(R.id.tv_renew_date);
        tv_renew_money = view.findViewById(R.id.tv_renew_money);
        tv_renew_balance = view.findViewById(R.id.tv_renew_balance);
        btn_pay = view.findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);

        ll_fill_owe = view.findViewById(R.id.ll_fill_owe);

        ll_renew = view.findViewById(R.id.ll_renew);
        tv_arrearage_card = view.findViewById(R.id.tv_arrearage_card);
        tv_arrearage_account = view.findViewById(R.id.tv_arrearage_account);
        gv = view.findViewById(R.id.girdView);

        // Tapping an amount only logs its position; nothing is kept from the selection.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("zjh", "点击了" + position);
            }
        });

        tvOrderInfo = view.findViewById(R.id.tv_info_order);
    }


    /**
     * Keeps one dialog at a time: showing reuses an existing instance, so a new logMsg is ignored
     * until a hide has dismissed it and dropped the reference.
     */
    private void showDialog(boolean isShow, String logMsg) {
        if (isShow) {
            if (loadingProgressDialog == null)
                loadingProgressDialog = LoadingProgressDialog.newInstance(null, logMsg, null);
            loadingProgressDialog.show(getFragmentManager(), loadingProgressDialog.TAG);
        } else {
            if (loadingProgressDialog != null) {
                loadingProgressDialog.dismiss();
                loadingProgressDialog = null;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                if (isFastClick()) {
                    Log.e("ida", "isFastClick");
                    return;
                }
                Log.e("ida", "获取的时间戳" + System.currentTimeMillis());
                // Relies on orderNo and the prices stored by an earlier successful createOrder.
                orderPay();   // 支付订单
                break;
            case R.id.ll_Recharge:
                if (isFastClick()) {
                    Log.e("ida", "isFastClick");
                    return;
                }
                type = 1;
                // The dialog stays up until handler gets 14, 20 or 21.
                showDialog(true, "正在创建订单");
                createOrder();
                break;
            case R.id.ll_query_info:
                if (isFastClick()) {
                    Log.e("ida", "isFastClick");
                    return;
                }
                type = 0;
                getSimCardInfo();
                break;
            case R.id.ll_pay_fees:
                type = 2;
                getSimCardInfo();
                break;
        }
    }

    /**
     * Posts the stored order to the pay endpoint. On code "0" the four signing values are saved in
     * fields before message 15 is sent, so getWXParameter sees them; other codes send the server
     * text as 21. An empty reply returns with no message, and a JSON error is only logged.
     */
    private void orderPay() {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("orderNo", orderNo);
                builder.add("buyPrice", buyPrice + "");
                builder.add("presentPrice", present_price + "");
                HttpUtil httpUtil = new HttpUtil();
                String s = httpUtil.sendPost(Entity.urlOrderPay, builder);
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                try {
                    Message message = Message.obtain();
                    JSONObject obj = new JSONObject(s);
                    String code = obj.getString("code");
                    // getString also accepts a numeric code, since JSONObject turns it into text,
                    // so both 0 and "0" match.
                    if (code.equals("0")) {
                        message.what = 15;
                        JSONObject data = obj.getJSONObject("data");
                        prepayid = data.getString("prepayid");
                        timestamp = data.getString("timestamp");
                        sign = data.getString("sign");
                        noncestr = data.getString("noncestr");
                        message.obj = prepayid;
                        handler.sendMessage(message);
                    } else {
                        String message1 = obj.getString("message");
                        Message message2 = Message.obtain();
                        message2.what = 21;
                        message2.obj = message1;
                        handler.sendMessage(message2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("zjh", "订单支付的结果:" + s);
            }
        });
    }

    /**
     * Asks the server for a renewal order for cardno, with the user name from Entity and a fixed
     * appType of "0".
     */
    private void createOrder() {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("userId", Entity.name);
                builder.add("cardNo", cardno);
                builder.add("appType", "0");
                HttpUtil httpUtil = new HttpUtil();
                String s = httpUtil.sendPost(Entity.urlCreateOrder, builder);
                Log.e("zjh", "创建订单的结果****:" + s);
                if (TextUtils.isEmpty(s)) {
                    // An empty reply counts as a connection failure: code 20 toasts and closes the
                    // loading dialog.
                    handler.sendEmptyMessage(20);
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(s);
                    String code = obj.getString("code");
                    if (code.equals("0")) {
                        Message message = new Message();
                        message.what = 14;
                        Bundle bundle = new Bundle();
                        String time;
                        String validTime;
                        String body;
                        int status;
                        JSONObject data = obj.getJSONObject("data");
                        // These three are kept in fields, not only in the bundle, because orderPay
                        // sends them later.
                        orderNo = data.getString("orderNo");
                        buyPrice = data.getInt("buyPrice");
                        int discountPrice = data.getInt("discountPrice");
                        present_price = data.getInt("presentPrice");
                        body = data.getString("body");
                        time = data.getString("time");
                        validTime = data.getString("validdate");
                        status = data.getInt("status");
                        bundle.putString("orderNo", orderNo);
                        bundle.putInt("present_price", present_price);
                        bundle.putString("validdate", validTime);
                        bundle.putString("body", body);
                        bundle.putString("time", time);
                        bundle.putInt("buyPrice", buyPrice);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else {
                        String message = obj.getString("message");
                        Message message1 = Message.obtain();
                        message1.what = 21;
                        message1.obj = message;
                        handler.sendMessage(message1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Returns true when less than 1500 ms passed since the last accepted click. A rejected click
     * leaves lastClickTime alone, so the window runs from the accepted one: clicks at 10000 and
     * 11000 ms give false then true, and 11600 gives false again. Being static synchronized, it
     * locks on the class that owns the shared field.
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    @Override
    public void onApiConnected() {

    }


    @Override
    public void onApiDisconnected() {
    }


    public void getSimCardInfo() {
        // Joins the parts in H, M, L order.
        cardno = entity.getGPRS_ICCIDH() + entity.getGPRS_ICCIDM() + entity.getGPRS_ICCIDL();
        // These values count as no card, and no request is sent.
        if (cardno.equals("0") || cardno.equals("") || cardno.equals("000")) {
            Toast.makeText(getActivity(), R.string.no_simcard_number, Toast.LENGTH_LONG).show();
            //没有sim卡
            return;
        }
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("cardNo", cardno);
                HttpUtil httpUtil = new HttpUtil();
                String s = httpUtil.sendPost(UrlConstants.querycard, builder);
                if (TextUtils.isEmpty(s)) {
                    // An empty reply ends the task with no message, so nothing is shown.
                    return;
                }
                Log.e("zjh", "接口信息数据:" + s);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(s);
                    // Here code is read as an int, so any nonzero value routes the server's
                    // message to case 21.
                    int code = obj.getInt("code");
                    if (code != 0) {
                        String message = obj.getString("message");
                        Message message1 = Message.obtain();
                        message1.what = 21;
                        message1.obj = message;
                        handler.sendMessage(message1);
                    } else {
                        JSONObject data = obj.getJSONObject("data");
                        // getJSONObject throws when data or setMeals is missing, and the outer
                        // catch then drops the reply without a message.
                        JSONObject setMeals = data.getJSONObject("setMeals");
                        JSONObject jsonObject = null;
                        Message message3 = new Message();
                        message3.what = 0;
                        Bundle bundle = new Bundle();
                        if (data != null) {
                            // This local shadows the field, so the card number shown comes from
                            // the server while the field keeps the one sent in requests.
                            String cardno = data.getString("cardNo");
                            String operatortype = data.getString("operatorType");
                            String status = data.getString("status");
                            String activationdate = data.getString("activationdate");
                            // getString returns a JSON null as the text "null", shown here as
                            // blank.
                            if (activationdate.equals("null")) {
                                activationdate = "";
                            }
                            String validdate = data.getString("validdate");
                            String cardaccount = data.getString("cardaccount");
                            bundle.putString("cardno", cardno);
                            bundle.putString("operatortype", operatortype);
                            bundle.putString("status", status);
                            bundle.putString("activationdate", activationdate);
                            bundle.putString("validdate", validdate);
                            if (!cardaccount.equals("")) {
                                // Parsed as float and truncated, so "12.8" stores 12; an
                                // unparsable value throws NumberFormatException and the outer
                                // catch drops the whole reply.
                                bundle.putInt("cardaccount", (int) Float.parseFloat(cardaccount));
                            }
                        }
                        if (setMeals == null) {
                            return;
                        }
                        // the second plan name wins when both are present
                        try {
                            // A missing key throws and is only logged, leaving jsonObject as it
                            // was.
                            jsonObject = setMeals.getJSONObject("流量套餐");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            jsonObject = setMeals.getJSONObject("移动 2G/360天");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null) {
                            // This local shadows the panel selector field, which stays unchanged.
                            String type = jsonObject.getString("type");
                            double total = jsonObject.getDouble("total");
                            double used = jsonObject.getDouble("used");
                            String allowance = jsonObject.getString("allowance");
                            bundle.putDouble("total", total);
                            bundle.putDouble("used", used);
                            // An empty allowance is skipped, so the handler reads 0.0 and the bar
                            // shows 0.
                            if (!allowance.equals("")) {
                                bundle.putDouble("allowance", Double.parseDouble(allowance));
                            }
                        }
                        message3.setData(bundle);
                        handler.sendMessage(message3);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the payment request from the fields orderPay stored and hands it to msgApi on a
     * worker thread; id is only logged. packageValue, partnerId and appId are constants, so only
     * prepayId, nonceStr, timeStamp and sign change from one order to the next.
     */
    public void getWXParameter(final String id) {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.e("getWx", "getWxParameter****" + id);
                FormBody.Builder builder = new FormBody.Builder();

                builder.add("", "");
                req = new PayReq();

                req.appId = "YOUR_WX_APP_ID";

                req.partnerId = "YOUR_WX_PARTNER_ID";

                req.prepayId = prepayid;

                req.packageValue = "Sign=WXPay";

                req.nonceStr = noncestr;

                req.timeStamp = timestamp;

                try {
                    req.sign = sign;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("getWx", "getWxParameter" + "zifu随机字符串" + req.nonceStr + "\n+时间戳"
                        + req.timeStamp + "\n+签名" + req.sign + "\n订单号" + req.prepayId + "\n+app_id"
                        + req.appId + "\n+商户号" + req.partnerId);
                msgApi.sendReq(req);
            }
        });
    }

    ;
}
