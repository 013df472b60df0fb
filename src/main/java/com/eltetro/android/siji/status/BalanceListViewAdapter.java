/*
 * Adapts a list of balance records for a ListView, one row each showing the signed amount, the
 * running balance, the operate time and a label for the action type. It keeps the caller's list
 * rather than a copy, so callers change that list and then call notifyDataSetChanged. getView
 * reuses recycled rows through a ComponentViews holder kept in the row's tag. Because a row may
 * have shown another record before, every field is written on each call. Amount colours come from
 * the resources of UILApplication.getMainActivity().
 */
package com.eltetro.android.siji.status;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltetro.android.siji.R;
import com.eltetro.android.siji.UILApplication;
import com.eltetro.android.siji.model.BalanceDetailModel;

import java.util.ArrayList;

public class BalanceListViewAdapter extends BaseAdapter {
    /**
     * This is the caller's list itself; count and rows always reflect its current contents.
     */
    private ArrayList<BalanceDetailModel> data = null;
    private LayoutInflater layoutInflater = null;

    public BalanceListViewAdapter(Context context, ArrayList<BalanceDetailModel> data) {
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public BalanceDetailModel getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses indexOf, so it matches with equals, returns the first index for duplicates, and returns
     * -1 when the item is absent.
     */
    public long getItemId(BalanceDetailModel item) {
        return this.data.indexOf(item);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComponentViews componentViews;
        // A new row is inflated and its views are looked up once, with the holder stored in the
        // tag. A recycled row reads the holder back and skips findViewById.
        if (convertView == null) {
            componentViews = new ComponentViews();
            // Inflated with no parent, which the lint suppression above covers.
            convertView = layoutInflater.inflate(R.layout.list_item_balance, null);
            componentViews.setBalanceTextView((TextView) convertView.findViewById(R.id.balance));
            componentViews.setAccountTypeTextView((TextView) convertView.findViewById(R.id.account_type));
            componentViews.setAccountTextView((TextView) convertView.findViewById(R.id.account));
            componentViews.setDateTextView((TextView) convertView.findViewById(R.id.date));
            convertView.setTag(componentViews);
        } else {
            componentViews = (ComponentViews) convertView.getTag();
        }

        BalanceDetailModel balanceDetailModel = this.data.get(position);

        // The income string is parsed as a double, so a non-numeric value throws. Zero income
        // shows the expenses in red with a minus: income "0" and expenses "15" show "-15". Any
        // other income shows in green with a plus: "30" shows "+30".
        double income = Double.valueOf(balanceDetailModel.getIncome());
        if (0 == income) {
            componentViews.getAccountTextView().setText("-" + balanceDetailModel.getExpenses());
            componentViews.getAccountTextView().setTextColor(UILApplication.getMainActivity().getResources().getColor(R.color.red));
        } else {
            componentViews.getAccountTextView().setText("+" + balanceDetailModel.getIncome());
            componentViews.getAccountTextView().setTextColor(UILApplication.getMainActivity().getResources().getColor(R.color.green));
        }

        // The running balance is prefixed with a fixed label.
        componentViews.getBalanceTextView().setText("余额：" + balanceDetailModel.getBalance());
        componentViews.getDateTextView().setText(balanceDetailModel.getOperateTime());

        // The action type string is parsed as an int, so a non-integer value throws before the
        // label is set.
        int actionType = Integer.valueOf(balanceDetailModel.getActionType());
        // Unlisted codes clear the label, so a recycled row keeps no text from its previous item.
        switch (actionType) {
            case 2:
                componentViews.getAccountTypeTextView().setText("账户支付");
                break;
            case 4:
                componentViews.getAccountTypeTextView().setText("在线充值");
                break;
            case 5:
                componentViews.getAccountTypeTextView().setText("现金充值");
                break;
            case 7:
                componentViews.getAccountTypeTextView().setText("提现");
                break;
            case 10:
                componentViews.getAccountTypeTextView().setText("充值赠送金");
                break;
            case 11:
                componentViews.getAccountTypeTextView().setText("注册赠送金额");
                break;
            case 12:
                componentViews.getAccountTypeTextView().setText("扣款");
                break;
            case 16:
                componentViews.getAccountTypeTextView().setText("公司提成");
                break;
            case 18:
                componentViews.getAccountTypeTextView().setText("现金收入");
                break;
            case 20:
                componentViews.getAccountTypeTextView().setText("司机收入");
                break;
            case 21:
                componentViews.getAccountTypeTextView().setText("邀请赠送金额");
                break;
            default:
                componentViews.getAccountTypeTextView().setText("");
                break;
        }

        return convertView;
    }

    /**
     * Holds the four TextViews of one inflated row so that a recycled row can be refilled without
     * looking its views up again.
     */
    public class ComponentViews {
        private TextView AccountTextView;
        private TextView AccountTypeTextView;
        private TextView BalanceTextView;
        private TextView DateTextView;

        public TextView getAccountTypeTextView() {
            return AccountTypeTextView;
        }

        public void setAccountTypeTextView(TextView accountTypeTextView) {
            AccountTypeTextView = accountTypeTextView;
        }

        public TextView getBalanceTextView() {
            return BalanceTextView;
        }

        public void setBalanceTextView(TextView balanceTextView) {
            BalanceTextView = balanceTextView;
        }

        public TextView getDateTextView() {
            return DateTextView;
        }

        public void setDateTextView(TextView dateTextView) {
            DateTextView = dateTextView;
        }

        public TextView getAccountTextView() {
            return AccountTextView;
        }

        public void setAccountTextView(TextView accountTextView) {
            AccountTextView = accountTextView;
        }
    }
}
