/*
 * Lists recharge rules in a ListView with two row layouts, one for phone recharge and one for
 * diamonds, chosen by isPhoneRechargeRule. getItemViewType selects the layout, getView inflates or
 * reuses a row with its holder and fills it, and a tap on a row calls the listener with that
 * rule's amounts as strings. setRules swaps the list and refreshes.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.bean.PhoneRecargeRuleBean;

import java.text.DecimalFormat;
import java.util.List;

public class PhoneRechargeAdapter extends BaseAdapter {

    private List<PhoneRecargeRuleBean.GiftRechargeInfo>
            rules = null;
    private Context context;
    private LayoutInflater inflater = null;
    private OnRechargeClickListener listener = null;

    /**
     * View type ids returned by getItemViewType; both must stay below getViewTypeCount.
     */
    private final int phoneRuleType = 1;

    private final int diamondRuleType = 2;

    /**
     * Groups thousands in the default locale's symbols, e.g. 50000 as "50,000" where the separator
     * is a comma.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("###,###");


    public interface OnRechargeClickListener {

        void onPhoneRechargeSelected(String money, String coinSize);

        void onDiamondRechargeSelected(String diamondSize, String coinSize);
    }

    public void setOnRechargeClickListener(OnRechargeClickListener listener) {
        this.listener = listener;
    }

    public PhoneRechargeAdapter(Context context, List<PhoneRecargeRuleBean.GiftRechargeInfo> items) {
        this.rules = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setRules(List<PhoneRecargeRuleBean.GiftRechargeInfo> items) {
        this.rules = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rules == null ? 0 : rules.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or an index out of range instead of throwing.
        return ((rules != null && position < rules.size() && position >= 0) ? rules.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        PhoneRecargeRuleBean.GiftRechargeInfo item = (PhoneRecargeRuleBean.GiftRechargeInfo) getItem(position);
        // Null items get -1, which ListView treats as a view type it does not recycle.
        return item != null ? (item.isPhoneRechargeRule() ? phoneRuleType : diamondRuleType) : -1;
    }

    @Override
    public int getViewTypeCount() {
        // Three slots so that the ids 1 and 2 fall in the range 0 to 2 that ListView expects.
        return 3;
    }


    class PhoneRechargeViewHolder {

        TextView moneyView;

        TextView giftView;
    }

    class DiamondViewHolder {

        TextView diamondView;

        TextView giftView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        PhoneRechargeViewHolder phoneRechargeViewHolder = null;
        DiamondViewHolder diamondViewHolder = null;
        // A new row is inflated only for type 1 or 2; for any other type convertView stays null.
        if (null == convertView) {
            if (itemViewType == phoneRuleType) {
                convertView = inflater.inflate(R.layout.item_phone_recharge_rule_phone_layout, null);
                phoneRechargeViewHolder = new PhoneRechargeViewHolder();
                phoneRechargeViewHolder.moneyView = (TextView) convertView
                        .findViewById(R.id.tv_phone_recharge_money);

                phoneRechargeViewHolder.giftView = (TextView) convertView
                        .findViewById(R.id.tv_phone_recharge_gift);
                convertView.setTag(phoneRechargeViewHolder);
            } else if (itemViewType == diamondRuleType) {
                convertView = inflater.inflate(R.layout.item_phone_recharge_rule_diamond_layout, null);
                diamondViewHolder = new DiamondViewHolder();
                diamondViewHolder.diamondView = (TextView) convertView
                        .findViewById(R.id.tv_phone_recharge_rule_diamond);
                diamondViewHolder.giftView = (TextView) convertView
                        .findViewById(R.id.tv_phone_recharge_gift);
                convertView.setTag(diamondViewHolder);
            }

        } else {
            // ListView reuses a row only for the same view type, so the tag holds the matching
            // holder class.
            if (itemViewType == phoneRuleType) {
                phoneRechargeViewHolder = (PhoneRechargeViewHolder) convertView.getTag();

            } else {
                diamondViewHolder = (DiamondViewHolder) convertView.getTag();
            }
        }

        final PhoneRecargeRuleBean.GiftRechargeInfo item = (PhoneRecargeRuleBean.GiftRechargeInfo) getItem(position);
        if (item != null) {
            if (itemViewType == phoneRuleType) {
                // Tcharge must be a whole number in decimal; "50000" is shown as "Rp50,000".
                phoneRechargeViewHolder.moneyView.setText("Rp" + moneyFormat.format(Long.parseLong(item.getTcharge())));
                phoneRechargeViewHolder.giftView.setText(item.getCoins());
            } else {
                diamondViewHolder.diamondView.setText(item.getDiamond());
                diamondViewHolder.giftView.setText(item.getCoins());
            }
            final View finalConvertView = convertView;
            // The listener is set again on each call so a reused row reports its current rule.
            finalConvertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (null != listener) {
                        if (item.isPhoneRechargeRule()) {
                            listener.onPhoneRechargeSelected(item.getTcharge(), item.getCoins());
                        } else {
                            listener.onDiamondRechargeSelected(item.getDiamond(), item.getCoins());
                        }
                    }

                }
            });
            return finalConvertView;
        } else {
            // Rows with no item return null instead of a view.
            return null;
        }

    }
}
