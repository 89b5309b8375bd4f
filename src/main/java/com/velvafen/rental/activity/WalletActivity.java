/*
 * Runs the wallet screen, a two-page swipeable view. The account page shows the balance, the
 * invoiceable amount, the credit-card binding and the company-account switch; the coupon page
 * lists coupons and adds one by code. Each request method works in two modes: called with
 * isCallback false, it builds parameters from LoginInfo and sends through YDUtils with this
 * activity as listener. callback() later routes the HTTP response by usage code back into the same
 * method with isCallback true, where the JSON is parsed and the views are updated. The balance
 * response triggers a profile fetch, which may trigger a bound-card fetch, so the account page
 * fills in stages. One shared progress dialog is shown when most requests are sent and hidden on
 * their completion paths.
 */
package com.velvafen.rental.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.personal.BindCreditActivity;
import com.velvafen.rental.activity.personal.CCardActivity;
import com.velvafen.rental.activity.personal.ChargeActivity;
import com.velvafen.rental.activity.personal.CompanyAccActivity;
import com.velvafen.rental.activity.personal.InvoiceActivity;
import com.velvafen.rental.adapter.CouponAdapter;
import com.velvafen.rental.adapter.WalletAdapter;
import com.velvafen.rental.bean.CouponBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 钱包界面
 * */
public class WalletActivity extends BaseActivity {

	/**
	 * Set to the activity itself in initView and used as the context for requests, toasts, intents
	 * and resources.
	 */
	private Context mContext;
	private CustomToast toast;
	private ImageView ivBack;
	private TextView tvAccount;
	private TextView tvCoupon;
	private EditText etCouponCode;
	private Button btnAdd;
    /**
     * These rows live inside the inflated account page, not the activity layout, so they are found
     * through viewAccount.
     */
    RelativeLayout relCharge, relBindCard, relInvoice, rlSelectCompanyAcc;

    /**
     * Pages handed to WalletAdapter: index 0 is the account page and index 1 the coupon page,
     * matching the page indexes used by the tab clicks and the page listener.
     */
    ArrayList<View> mView;
	private ViewPager viewPager;
	private LayoutInflater mLayoutInflater;
	private ListView lvCoupon;

	private CouponAdapter mCouponAdapter;
	/**
	 * Null until the first coupon-list response or successful add. A list response replaces it
	 * wholesale; an add inserts into it.
	 */
	private List<CouponBean> mListCoupons;
	private LinearLayout mllHaveNoRoute, llShareDa;
	private TextView tvBankName, tvBalance, tvInvoiceMoney;
	private ImageView ivCompanyAccGap;
    /**
     * Kept as the server's string, or "0" when the key is missing, and passed unchanged to
     * ChargeActivity; null until the balance response is parsed.
     */
    private String balance;//余额
    /**
     * Zero until the receipt-amount response is parsed; sent to InvoiceActivity as a double extra.
     */
    private double mReceiptAmount;//发票金额
    private CouponBean mSelectedCoupon;
    /**
     * Last page reported by onPageSelected; onPageScrolled reads it to repaint the tabs.
     */
    private int currentIndex;
    
    /**
     * Created lazily by showProgressDialog and reused for every later request.
     */
    private RequestProcessDialog mProcessDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		initView();
	}
	
	/**
	 * Inflates both pages with no parent, which is why the InflateParams lint is suppressed; the
	 * ViewPager attaches them later. It wires listeners and sends the balance, receipt-amount and
	 * coupon-list requests before the pager is set up, and their responses come back through
	 * callback.
	 */
	@SuppressLint("InflateParams") 
	private void initView() {
		
		mContext = this;
		toast = new CustomToast(this);

		ivBack = (ImageView) findViewById(R.id.imageView_back);
		// Each view gets its own ViewItemClick; the listener holds no state and dispatches on the
		// clicked view's id, so any instance behaves the same.
		ivBack.setOnClickListener(new ViewItemClick());

		tvAccount = (TextView) findViewById(R.id.tv_account);
		tvAccount.setOnClickListener(new ViewItemClick());
		
		tvCoupon = (TextView) findViewById(R.id.tv_coupon);
		tvCoupon.setOnClickListener(new ViewItemClick());

		mLayoutInflater = LayoutInflater.from(mContext);
		mView = new ArrayList<View>();

        //账户余额
		View viewAccount = mLayoutInflater.inflate(R.layout.view_wallet_account, null);
		
		//优惠券
		View viewCoupon = mLayoutInflater.inflate(R.layout.view_wallet_coupon, null);

        //充值
        relCharge = (RelativeLayout) viewAccount.findViewById(R.id.rel_charge);
        relCharge.setOnClickListener(new ViewItemClick());

        //发票
        relInvoice = (RelativeLayout) viewAccount.findViewById(R.id.rel_invoice);
        relInvoice.setOnClickListener(new ViewItemClick());

        //绑定信用卡
        relBindCard = (RelativeLayout) viewAccount.findViewById(R.id.rel_bind_card);
        relBindCard.setOnClickListener(new ViewItemClick());

        //切换对公账户
        rlSelectCompanyAcc = (RelativeLayout) viewAccount.findViewById(R.id.rl_company_acc);
        // Hidden at start; it is revealed, together with the gap image, only when a profile or
        // bound-card response finds isBindCorporation equal to 1.
        rlSelectCompanyAcc.setVisibility(View.GONE);
        rlSelectCompanyAcc.setOnClickListener(new ViewItemClick());

        ivCompanyAccGap = (ImageView) viewAccount.findViewById(R.id.imageView4);
        tvBalance = (TextView) viewAccount.findViewById(R.id.tv_balance);
        tvInvoiceMoney = (TextView) viewAccount.findViewById(R.id.tv_invoice_money);
        tvBankName = (TextView) viewAccount.findViewById(R.id.tv_bind_credit_status);
        
        // Starts the chain balance, then profile, then possibly bound card; the receipt-amount
        // request below runs alongside it and shares the same dialog.
        doGetBalance(false, "");
        doGetReceiptAmount(false, "");

        etCouponCode = (EditText) viewCoupon.findViewById(R.id.et_coupon_code);
        btnAdd = (Button) viewCoupon.findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(new ViewItemClick());
        mllHaveNoRoute = (LinearLayout) viewCoupon.findViewById(R.id.ll_have_no_route);
		llShareDa = (LinearLayout) viewCoupon.findViewById(R.id.ll_share_dada);
		llShareDa.setOnClickListener(new ViewItemClick());
        lvCoupon = (ListView) viewCoupon.findViewById(R.id.lv_coupon);

        mCouponAdapter = new CouponAdapter(mContext,R.layout.activity_coupon_item);
        lvCoupon.setAdapter(mCouponAdapter);
        // Sent without the progress dialog, so the coupon page may briefly show an empty adapter
        // before the response arrives.
        doGetCouponList(false, "");

		mView.add(viewAccount);
		mView.add(viewCoupon);

		viewPager = (ViewPager) findViewById(R.id.vp_ar);
		viewPager.setAdapter(new WalletAdapter(mView));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * Compares the clicked view's id against each field's id in turn, and the first matching
	 * branch wins.
	 */
	private class ViewItemClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Runs on every click, so tapping add after typing a coupon code also dismisses the
			// keyboard.
			closeKeyBoard();
			if (v.getId() == ivBack.getId()) {
				doBack();
			} else if (v.getId() == tvAccount.getId()) {
				viewPager.setCurrentItem(0);
				setMenuStatus("account");
			} else if (v.getId() == tvCoupon.getId()) {
				viewPager.setCurrentItem(1);
				setMenuStatus("coupon");
			} else if (v.getId() == relCharge.getId()) {
                goToCharge();
            } else if (v.getId() == relInvoice.getId()) {
            	goToInvoice();
            } else if (v.getId() == btnAdd.getId()) {
   				doAddCoupon(false, "");
   			}  else if (v.getId() == relBindCard.getId()) {
				// LoginInfo.isBindCCard is written by the profile response; any value but 1,
				// including the default before the profile loads, opens the bind screen instead of
				// the card viewer.
				if(LoginInfo.isBindCCard != 1){
					goToBindCreditCard();
				} else {
					goToCCard();
				}
			} else if(rlSelectCompanyAcc.getId() == v.getId()){
				doGoCompanyAcc();
			} else if (v.getId() == llShareDa.getId()) {
				shareDaDa();
			}
		}

	}
	
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        
        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        	 
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
 
            // Tabs are repainted on every scroll frame from the last selected index, not from
            // position. While a drag is in progress, the highlight stays on the current page until
            // onPageSelected changes currentIndex.
            if (currentIndex == 0) {
            	setMenuStatus("account");
            } else if (currentIndex == 1) {
            	setMenuStatus("coupon");
            } 
        }
 
    }

	/**
	 * 发送获取优惠券列表请求
	 * @param isCallback 
	 * @param responseStr 
	 * */
	private void doGetCouponList(boolean isCallback, String responseStr) {
        // With isCallback true, responseStr is the raw body to parse; otherwise responseStr is
        // ignored and a request is sent.
        if(isCallback) {
            JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
                @Override
                public void afterParse(int status, String msg, String strJsonData) {
                    if (status == 0) {
                        //请求成功
                    	mListCoupons = new ArrayList<CouponBean>();
                        try {
                            JSONArray jaData = new JSONArray(strJsonData);
                            for(int idx = 0; idx < jaData.length(); idx++){
                            	JSONObject joCoupon = jaData.getJSONObject(idx);
                                CouponBean coupon = new CouponBean();
                                // The opt getters fill any missing field with an empty string or
                                // zero, so a sparse coupon object still yields a bean.
                                coupon.serialNumber = joCoupon.optString("serial_number", "");
                                coupon.title = joCoupon.optString("title", "");
                                coupon.price = joCoupon.optDouble("price", 0.0);
                                coupon.status = joCoupon.optString("status", "");
                                coupon.type = joCoupon.optInt("type", 0);
                                coupon.validEndDate = joCoupon.optLong("valid_end_date", 0);
                                coupon.validStartDate = joCoupon.optLong("valid_start_date", 0);
                                coupon.isExpired = joCoupon.optString("is_expired", "");
                               
                                mListCoupons.add(coupon);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // Runs after parsing, so an empty array or a parse failure at the first
                        // element shows the empty-state view.
                        showNoCoupon();
                        
                        // The list, selection and "fromWallet" type are all set under the
                        // adapter's lock before a single notify.
                        synchronized(mCouponAdapter){
                        	mCouponAdapter.setListCoupons(mListCoupons);
                        	mCouponAdapter.setSelectedCoupon(mSelectedCoupon);
                        	mCouponAdapter.setType("fromWallet");
                        	mCouponAdapter.notifyDataSetChanged();
                        }
                    } else {
                        YDUtils.toastMsgByStatus(mContext, status, msg);
                    }
                }
            });
        } else {
        	// Sends the phone number, the passenger id and a fixed "0" as the third parameter.
        	String[] params = {LoginInfo.tel, LoginInfo.passengerID, "0"};
            YDUtils.doCouponList(mContext, this,params);
        }
	}
	
	protected void showNoCoupon() {
		// Null and empty are treated alike: both show the empty-state layout instead of the list.
		if (mListCoupons != null && mListCoupons.size() > 0) {
			mllHaveNoRoute.setVisibility(View.GONE);
			lvCoupon.setVisibility(View.VISIBLE);
		} else {
			lvCoupon.setVisibility(View.GONE);
			mllHaveNoRoute.setVisibility(View.VISIBLE);
		}
	}

    /**
     * 发送后台获取余额的请求
     * 
     * @param isCallback
     * */
    private void doGetBalance(boolean isCallback, String responseStr) {
        if(isCallback) {
            JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
                @Override
                public void afterParse(int status, String msg, String strJsonData) {
                    if (status == 0) {
                        //请求成功
                        try {
                            JSONObject joData = new JSONObject(strJsonData);
                            // Read as a string so it is shown exactly as the server formats it.
                            balance = joData.optString("balance", "0");
                            tvBalance.setText(balance);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }//end catch
                        
                        // The profile is fetched only after a successful balance response; on
                        // failure the chain stops at the toast.
                        doGetProfileData(false, "");
                        
                    } else {
                    	hideProgressDialog();
                        YDUtils.toastMsgByStatus(mContext, status, msg);
                    }
                }
            });
        } else {
            String[] params = {LoginInfo.tel, LoginInfo.passengerID};
            YDUtils.doGetBalance(mContext, this,params);
            showProgressDialog();
        }
    }
    
    /**
     * 获取发票金额
     * 
     * @param isCallback
     * */
    private void doGetReceiptAmount(boolean isCallback, String responseStr) {
        if(isCallback) {
        	// Hidden before parsing, whatever the status turns out to be.
        	hideProgressDialog();
            JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
                @Override
                public void afterParse(int status, String msg, String strJsonData) {
                    if (status == 0) {
                        //请求成功
                        try {
                            JSONObject joData = new JSONObject(strJsonData);
                            mReceiptAmount = joData.optDouble("amount", 0);
                            // The double is concatenated directly: an amount of 12.5 shows as
                            // "可开票金额：12.5元", and 10 shows as "10.0元".
                            tvInvoiceMoney.setText("可开票金额：" + mReceiptAmount +"元");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }//end catch
                        
                    } else {
                    	
                        YDUtils.toastMsgByStatus(mContext, status, msg);
                    }
                }
            });
        } else {
        	String[] params = {LoginInfo.passengerID};
            YDUtils.doReceiptAmount(mContext, this, params);
            showProgressDialog();
        }
    }
    
    /**
	 * 发送获取用户资料的请求
	 * 
	 * @param isCallback
	 * */
	private void doGetProfileData(boolean isCallback, String responseStr) {
        if(isCallback) {
        	// Hidden on arrival; a later bound-card request shows it again.
        	hideProgressDialog();
            JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
                @Override
                public void afterParse(int status, String msg, String strJsonData) {
                    if (status == 0) {
                        //请求成功
                        try {
                            JSONObject joData = new JSONObject(strJsonData);
                            // Written into static LoginInfo fields so the click handler reads the
                            // fresh values; a missing key resets a flag to 0.
                            LoginInfo.isBindCCard = joData.optInt("is_bind_credit_card", 0);
							LoginInfo.isBindCorporation = joData.optInt("is_bind_corporation", 0);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
						// There are three outcomes. A value of 1 fetches the card details; 0 shows
						// the unbound text and reveals the company row if a corporation is bound;
						// any other value leaves the views as they are.
						if(LoginInfo.isBindCCard == 1){
							doGetBindedCCInfo(false, "");
						} else if(LoginInfo.isBindCCard == 0){
							tvBankName.setText(R.string.un_bind);
							if(LoginInfo.isBindCorporation == 1) {
								rlSelectCompanyAcc.setVisibility(View.VISIBLE);
								ivCompanyAccGap.setVisibility(View.VISIBLE);
							} else {
								hideProgressDialog();
							}
						}

                    } else {
                    	hideProgressDialog();
                        YDUtils.toastMsgByStatus(mContext, status, msg);
                    }
                }
            });
        } else {
        	String[] params = {LoginInfo.passengerID};
            YDUtils.doProfileData(mContext, this, params);
            showProgressDialog();
        }
	}
	
    /**
     * 请求绑定的信用卡信息
     * */
    private void doGetBindedCCInfo(boolean isCallback, String responseStr) {
        if(isCallback) {
            JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
                @Override
                public void afterParse(int status, String msg, String strJsonData) {
                    if (status == 0) {
                        //请求成功
                        try {
                            JSONObject joData = new JSONObject(strJsonData);
                            // Integer.MIN_VALUE stands in when "bank" is absent and is passed
                            // unchanged to getBankNameByFlag.
                            int bindBankFlag = joData.optInt("bank", Integer.MIN_VALUE);
                            tvBankName.setText(YDUtils.getBankNameByFlag(mContext, bindBankFlag));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        
                        // Repeats the reveal done on the unbound path, so the company row appears
                        // whichever branch the profile response took.
                        if(LoginInfo.isBindCorporation == 1) {
							rlSelectCompanyAcc.setVisibility(View.VISIBLE);
							ivCompanyAccGap.setVisibility(View.VISIBLE);
						}
						hideProgressDialog();
                        
                    } else {
                    	hideProgressDialog();
                        YDUtils.toastMsgByStatus(mContext, status, msg);
                    }
                }
            });
        } else {
            String[] params = {LoginInfo.tel, LoginInfo.passengerID};
            YDUtils.doGetCCInfo(mContext, this, params);
            showProgressDialog();
        }
    }

    /**
     * 切换为对公账户
     * */
    private void doGoCompanyAcc() {
    	Intent companyAccIntent = new Intent(mContext, CompanyAccActivity.class);
		// Passes "PERSONAL_CENTER" as REQ_FLAG so the opened screen receives this entry point.
		companyAccIntent.putExtra("REQ_FLAG", "PERSONAL_CENTER");
		startActivity(companyAccIntent);
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}

	/**
	 * 嘀嗒分享
	 */
	public void shareDaDa() {
		Intent daDaShare = new Intent(this,DadaShareActivity.class);
		startActivity(daDaShare);
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}
	
	/**
	 * 绑定信用卡
	 */
	public void goToBindCreditCard() {

		Intent bindCreditCard = new Intent(mContext, BindCreditActivity.class);
		// Started for a result so that onActivityResult can refresh the binding status when this
		// screen returns.
		startActivityForResult(bindCreditCard, RES_001);
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}

	/**
	 * 查看已绑定的信用卡
	 */
	public void goToCCard() {

		Intent bindCreditCard = new Intent(mContext, CCardActivity.class);
		bindCreditCard.putExtra("status" , "您的信用卡");
		startActivityForResult(bindCreditCard, RES_001);
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Any returned intent refreshes the profile, which updates the card row after the card
		// screens. The balance and amount are refreshed only when both codes equal REQ_001 and
		// fromWhere names the returning screen; a null intent refreshes nothing.
		if(intent != null){
			doGetProfileData(false, "");
			if(requestCode == REQ_001 && resultCode == REQ_001){
				String type =intent.getStringExtra("fromWhere");
				// Returning from the invoice screen only changes the invoiceable amount; returning
				// from the charge screen refetches both the balance and the amount.
				if ("invoice_activity".equals(type)){
					doGetReceiptAmount(false, "");
				}else if ("charge_activity".equals(type)){
					doGetBalance(false, "");
					doGetReceiptAmount(false, "");
				}
			}
		}
	}

    /**
     * 发送添加优惠券请求
     * */
    private void doAddCoupon(boolean isCallback, String responseStr) {
        if (isCallback) {
        	hideProgressDialog();
            JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
                @Override
                public void afterParse(int status, String msg, String strJsonData) {
                    if (status == 0) {// 请求成功
                        toast.showToast("添加成功");
                        
                        // The empty-state view is hidden before parsing, so the list becomes
                        // visible even if the new coupon fails to parse.
                        mllHaveNoRoute.setVisibility(View.GONE);
        				lvCoupon.setVisibility(View.VISIBLE);

                        if (mListCoupons == null) {
                            mListCoupons = new ArrayList<CouponBean>();
                        }

                        // 新添加的优惠券
                        try {
                        	JSONObject joCoupon = new JSONObject(strJsonData);
                        	CouponBean coupon = new CouponBean();
                            coupon.serialNumber = joCoupon.optString("serial_number", "");
                            coupon.title = joCoupon.optString("title", "");
                            coupon.price = joCoupon.optDouble("price", 0.0);
                            coupon.status = joCoupon.optString("status", "");
                            coupon.type = joCoupon.optInt("type", 0);
                            coupon.validEndDate = joCoupon.optLong("valid_end_date", 0);
                            coupon.validStartDate = joCoupon.optLong("valid_start_date", 0);
                            coupon.isExpired = joCoupon.optString("is_expired", "");
                           
                            // Inserted at index 0 so the new coupon heads the list; the input box
                            // is cleared only when parsing succeeds.
                            mListCoupons.add(0, coupon);
                            
                            etCouponCode.setText("");
                        } catch (Exception e1) {
                            e1.printStackTrace(); 
                        }
                        
                        synchronized(mCouponAdapter){
                        	mCouponAdapter.setListCoupons(mListCoupons);
                        	// Unlike the list refresh, the selection and type are not set again
                        	// here, so the adapter keeps the values from the last list response.
                        	mCouponAdapter.notifyDataSetChanged();
                        }
                        
                    } else {
                        YDUtils.toastMsgByStatus(mContext, status, msg);
                    }
                }
            });
        } else {
        	String couponSerialNumber = etCouponCode.getText().toString();
        	// An empty code shows a prompt and sends nothing, so no dialog appears.
        	if(CommonUtils.isEmpty(couponSerialNumber)){
        		toast.showToast(getResources().getString(R.string.plea_input_coupon_code));
        	} else {
                String[] params = {LoginInfo.passengerID, etCouponCode.getText().toString()};
                YDUtils.doAddCoupon(mContext, this, params);
                showProgressDialog();
        	}
        }// end else
    }

	@Override
    protected void onResume() {
        super.onResume();
        // Push and analytics lifecycle hooks, paired with the calls in onPause.
        JPushInterface.onResume(mContext);
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(mContext);
        MobclickAgent.onPause(mContext);
    }

    /**
     * 跳转到上一个页面
     * */
    private void doBack(){
        finish();
        overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
    }
	
    @Override
    public void onBackPressed() {
        // Closes the activity with the slide transition before the default back handling runs.
        doBack(); 
    	super.onBackPressed();
    }
    
    /**
     * 充值
     */
    public void goToCharge() {
        Intent rechargeIntent = new Intent(mContext, ChargeActivity.class);
        // Sends whatever balance holds at that moment, which is null if the balance response has
        // not arrived yet.
        rechargeIntent.putExtra("balance", balance);
        startActivityForResult(rechargeIntent, REQ_001);
        overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
    }
    
    /**
     * 发票
     */
    public void goToInvoice() {
        Intent intent = new Intent(mContext, InvoiceActivity.class);
        // Sends the last parsed amount, or 0 before the receipt response arrives.
        intent.putExtra("Invoice_Money", mReceiptAmount);//发票可开金额
        startActivityForResult(intent, REQ_001);
        overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
    }

    @Override
    public void callback(Response response) {
        // Every raw response body is logged. A non-200 response hides the dialog and shows a
        // generic failure without reaching any handler; a 200 response with an unlisted usage is
        // ignored.
        Logs.i("callback", "-----" + response.responseStr);
        if (response.responseCode == HttpURLConnection.HTTP_OK) {// 请求成功
            if (response.usage == 12) {// 获取余额
                doGetBalance(true, response.responseStr);
            } else if (response.usage == 47){// 获取客户资料
                doGetProfileData(true, response.responseStr);
            }else if (response.usage == 27) {//获取绑定的信用卡信息
                doGetBindedCCInfo(true, response.responseStr);
            } else if (response.usage == 8){// 添加优惠券
                doAddCoupon(true, response.responseStr);
            } else if (response.usage == 7) {// 优惠券列表
            	doGetCouponList(true, response.responseStr);
            } else if (response.usage == 31){//获取发票金额
            	doGetReceiptAmount(true,response.responseStr);
            }
        } else {
        	hideProgressDialog();
            toast.showToast(getResources().getString(R.string.request_failure));
        }
    }
	
	/**
	 * 设置当前选择Menu状态与字体颜色
	 * */
	public void setMenuStatus(String menuType){
		
		// Each tab is set independently, so any string other than the two names turns both tabs
		// off. Only "account" also sets the pager background, and "coupon" leaves it unchanged.
		if(menuType.equals("account")){
    		tvAccount.setBackgroundResource(R.drawable.menu_on);
    		tvAccount.setTextColor(mContext.getResources()
					.getColor(R.color.main_tone)); 
    		viewPager.setBackgroundColor(getResources().getColor(R.color.background_color1));
    	} else {
    		tvAccount.setBackgroundResource(R.drawable.menu_off);
    		tvAccount.setTextColor(mContext.getResources()
					.getColor(R.color.dark_black)); 
    	}
		
		if(menuType.equals("coupon")){
    		tvCoupon.setBackgroundResource(R.drawable.menu_on);
    		tvCoupon.setTextColor(mContext.getResources()
					.getColor(R.color.main_tone)); 
    	} else {
    		tvCoupon.setBackgroundResource(R.drawable.menu_off);
    		tvCoupon.setTextColor(mContext.getResources()
					.getColor(R.color.dark_black)); 
    	}

	}

	private void showProgressDialog() {

        // Built once and made non-cancelable by back or an outside tap, so it stays until a
        // response path hides it.
        if (mProcessDialog == null) {
        	mProcessDialog = new RequestProcessDialog(mContext);
        	mProcessDialog.setCancelable(false);
        	mProcessDialog.setCanceledOnTouchOutside(false);
        }

        mProcessDialog.show();
    }

    private void hideProgressDialog() {

        // The guard makes extra hides harmless when the dialog was never created or is already
        // dismissed.
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
        	mProcessDialog.dismiss();
        }
    }

}
