/*
 * Shows the fare estimates for three vehicle tiers, which arrive as a list inside the launching
 * intent's bundle, and lets the user switch tiers by tapping one of three layouts. Each tap stores
 * a tier code from 1 to 3 in mNowVechicle and calls doSetBudgetInfo. That method builds the
 * type-to-budget map on its first call, highlights the chosen tier, fills the cost views and keeps
 * the total and distance in fields. doComplete returns the tier, total and distance to the caller
 * as a result intent; back navigation just finishes with a slide animation.
 */
package com.velvafen.rental.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.FareBudgetBean;
import com.velvafen.rental.utils.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

public class FareBudgetActivity extends BaseActivity {
    private ImageView ivShushiBottom, ivShangwSelectedBottom, ivHaohuaSelectedBottom;
    private RelativeLayout rlShushi, rlShangw, rlHaohua;
    private ImageView ivShushiSelected, ivShangwSelected, ivHaohuaSelected;
    private ImageView ivShushi, ivShangw, ivHaohua;
    private ImageView ivBack;
    private TextView tvTotalCost, tvStartupCost, tvTimeCost, tvDistanceCost, tv_center, tvRight;
    private TextView tvTimeCostDesc, tvDistanceCostDesc;
    private TextView tvPriceDesc;
    private CustomToast toast;
    private Context mContext;
    /**
     * Budgets keyed by FareBudgetBean.vehicleType, built once from mListFareBudgets on the first
     * doSetBudgetInfo call and reused afterwards.
     */
    private SparseArray<FareBudgetBean> mSaBudgets;
    /**
     * Tier code: 0 means nothing chosen, and 1, 2 and 3 match the three tap layouts in
     * ViewOnClick.
     */
    private int mNowVechicle = 0;
    private List<FareBudgetBean> mListFareBudgets;
    /**
     * Copied from the last budget found for the selected tier; stays 0 until one is found, and
     * doComplete sends it back as "all_money".
     */
    private double all_money;
    /**
     * Parsed from the distance description in doSetBudgetInfo and returned as "dis".
     */
    private double distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fare_budget);
        // Registers this instance in the app-wide activity map under a fixed name, so a later
        // registration under the same name replaces it.
        YongdaApp.mapActivitys.put("FareBudgetActivity",this);
        init();
    }

    private void init() {
        mContext = this;
        toast = new CustomToast(mContext);

        // The outer bundle and the list inside it share the key "BUDGET_INFOS"; if the bundle is
        // absent, the list stays null and the tier stays 0.
        Bundle budgetInfo = getIntent().getBundleExtra("BUDGET_INFOS");
        if (budgetInfo != null) {
            Serializable budgets = budgetInfo.getSerializable("BUDGET_INFOS");
            if (budgets != null) {
                mListFareBudgets = (List<FareBudgetBean>) budgets;
            }

            // Bundle.getInt yields 0 when the key is missing, which leaves no tier highlighted.
            mNowVechicle = budgetInfo.getInt("SELECTED_VEHICLES");
        }

        // top start
        ivBack = (ImageView) findViewById(R.id.img_left);
        ivBack.setOnClickListener(new ViewOnClick());
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_center.setText(getResources().getString(R.string.fare_budget));
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText(getResources().getString(R.string.price_desc));
        tvRight.setOnClickListener(new ViewOnClick());
        // top end

        ivShushiSelected = (ImageView) findViewById(R.id.iv_024_shushi_selected);
        ivShushiBottom = (ImageView) findViewById(R.id.iv_024_shushi_pointer);
        ivShushi = (ImageView) findViewById(R.id.iv_024_shushi);
        rlShushi = (RelativeLayout) findViewById(R.id.rl_024_shushi);
        rlShushi.setOnClickListener(new ViewOnClick());

        ivShangwSelected = (ImageView) findViewById(R.id.iv_024_shangw_selected);
        ivShangwSelectedBottom = (ImageView) findViewById(R.id.iv_024_shangw_pointer);
        ivShangw = (ImageView) findViewById(R.id.iv_024_shangw);
        rlShangw = (RelativeLayout) findViewById(R.id.rl_024_shangw);
        rlShangw.setOnClickListener(new ViewOnClick());

        ivHaohuaSelected = (ImageView) findViewById(R.id.iv_024_haohua_selected);
        ivHaohuaSelectedBottom = (ImageView) findViewById(R.id.iv_024_haohua_pointer);
        ivHaohua = (ImageView) findViewById(R.id.iv_024_haohua);
        rlHaohua = (RelativeLayout) findViewById(R.id.rl_024_haohua);
        rlHaohua.setOnClickListener(new ViewOnClick());

        tvTotalCost = (TextView) findViewById(R.id.txt_money);
        tvStartupCost = (TextView) findViewById(R.id.startmoney_txt);
        tvTimeCost = (TextView) findViewById(R.id.time_money_txt);
        tvTimeCostDesc = (TextView) findViewById(R.id.usetimemoney_txt);
        tvDistanceCost = (TextView) findViewById(R.id.distance_money);
        tvDistanceCostDesc = (TextView) findViewById(R.id.distance_money_txt);

        // Must run after every findViewById above, because it writes into the highlight images and
        // cost text views.
        doSetBudgetInfo(mNowVechicle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mContext is set in init during onCreate, so it is already assigned when onResume runs.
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
     * 返回键事件
     *
     */
    private void doBack() {
        finish();
        overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    /**
     * check disabled cancel or not
     */
    private boolean isCancelEnable() {
        boolean isEnable = true;
        if (mNowVechicle == 0) {
            toast.showToast(getResources().getString(R.string.budget_check_none_err));
            return isEnable;
        }
        return isEnable;
    }

    /**
     * 界面跳转
     *
     */
    private void doComplete() {
        Intent intent = new Intent();
        intent.putExtra("RES_FLAG", "FARE_BUDGET");
        intent.putExtra("select_cartype", mNowVechicle);
        intent.putExtra("all_money", all_money);
        intent.putExtra("dis", distance);
        setResult(RES_001, intent);
        finish();
        overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
    }

    /**
     * One handler class serves all clickable views and picks the action by comparing the clicked
     * view's id with each field's id.
     */
    private class ViewOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == rlShushi.getId()) {
                mNowVechicle = 1;
                doSetBudgetInfo(mNowVechicle);
            } else if (v.getId() == rlShangw.getId()) {
                mNowVechicle = 2;
                doSetBudgetInfo(mNowVechicle);
            } else if (v.getId() == rlHaohua.getId()) {
                mNowVechicle = 3;
                doSetBudgetInfo(mNowVechicle);

            } else if (v.getId() == tvRight.getId()) {
                Intent intent = new Intent(mContext, AgreementActivity.class);
                // Opens the agreement screen for the price-description text, sliding right to
                // left, the opposite of the closing animation.
                intent.putExtra("protocal", "价格说明");
                startActivity(intent);
                overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
            } else if (v.getId() == ivBack.getId()) {
                doBack();
            }
        }
    }

    private void doSetBudgetInfo(int vType) {
        // Built only once, so budgets from the intent are read a single time; a null list leaves
        // the map empty and every lookup returns null.
        if (mSaBudgets == null) {
            mSaBudgets = new SparseArray<FareBudgetBean>();
            if (mListFareBudgets != null) {
                for (FareBudgetBean fareBudget : mListFareBudgets) {
                    // If two budgets share a vehicleType, the later one in the list replaces the
                    // earlier.
                    mSaBudgets.put(fareBudget.vehicleType, fareBudget);
                }
            }
        }

        // The highlight changes even when no budget exists for vType.
        doSetSelectedVehicle(vType);

        FareBudgetBean fareBudget = mSaBudgets.get(vType);
        // With no budget for this tier, the cost views, all_money and distance keep their previous
        // values.
        if (fareBudget != null) {
            all_money = fareBudget.estTotalCost;
            tvTotalCost.setText("￥" + fareBudget.estTotalCost);
            tvStartupCost.setText("￥" + fareBudget.estStartupCost);
            tvTimeCost.setText("￥" + fareBudget.estTimeCost);
            tvTimeCostDesc.setText(fareBudget.estTimeCostDesc);
            tvDistanceCost.setText("￥" + fareBudget.estDistanceCost);
            tvDistanceCostDesc.setText(fareBudget.estDistanceCostDesc);
            // Takes the text after the first "x" and strips "公里"; for example, "2.0x15.5公里" splits
            // into "2.0" and "15.5公里", and 15.5 is then parsed as the distance.
            String dis = fareBudget.estDistanceCostDesc.split("x")[1];
            dis = dis.replace("公里", "");
            distance = Double.parseDouble(dis);
        }
    }

    /**
     * Clears all three highlights and pointers first, so at most one tier appears selected after
     * each call.
     */
    private void doSetSelectedVehicle(int vType) {
        ivShushiSelected.setImageDrawable(getResources().getDrawable(R.drawable.dada_yuyue_normalcar_img));
        ivShangwSelected.setImageDrawable(getResources().getDrawable(R.drawable.dada_yuyue_normalcar_img));
        ivHaohuaSelected.setImageDrawable(getResources().getDrawable(R.drawable.dada_yuyue_normalcar_img));

        ivShushiBottom.setVisibility(View.INVISIBLE);
        ivShangwSelectedBottom.setVisibility(View.INVISIBLE);
        ivHaohuaSelectedBottom.setVisibility(View.INVISIBLE);

        // Codes outside 1 to 3, including the initial 0, leave every tier shown as unselected.
        if (vType > 0 && vType <= 3) {
            if (vType == 1) {
                ivShushiSelected.setImageDrawable(getResources().getDrawable(R.drawable.dada_yuyue_selectedcar_img));
                ivShushiBottom.setVisibility(View.VISIBLE);
            } else if (vType == 2) {
                ivShangwSelected.setImageDrawable(getResources().getDrawable(R.drawable.dada_yuyue_selectedcar_img));
                ivShangwSelectedBottom.setVisibility(View.VISIBLE);
            } else if (vType == 3) {
                ivHaohuaSelected.setImageDrawable(getResources().getDrawable(R.drawable.dada_yuyue_selectedcar_img));
                ivHaohuaSelectedBottom.setVisibility(View.VISIBLE);
            }
        }
    }
}
