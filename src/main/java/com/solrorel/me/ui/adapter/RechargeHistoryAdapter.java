/*
 * Renders a list of recharge records into list rows, reusing each row view through a holder stored
 * in the view's tag. getView picks an icon, amount text and number text by recharge kind, then
 * fills the gift, time and status fields shared by every kind. setItems swaps the backing list and
 * triggers a redraw.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.bean.RechargeHistoryBean;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RechargeHistoryAdapter extends BaseAdapter {
	private List<RechargeHistoryBean.RechargeItemBean> items;
	private Context context;
	private LayoutInflater inflater;
	
	public RechargeHistoryAdapter(List<RechargeHistoryBean.RechargeItemBean> items, Context context){
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Formats in the device's default time zone; one instance serves every row.
		dateFormat = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
	}
	
	/**
	 * Groups digits by thousands with no decimals, so 12500 becomes "12,500" where the default
	 * locale groups with commas.
	 */
	private DecimalFormat moneyFormat = new DecimalFormat("###,###");
	private SimpleDateFormat dateFormat;
	
	public void setItems(List<RechargeHistoryBean.RechargeItemBean> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the list, or a null list, give null, and getView then leaves the row's
		// views as they were.
		return items != null && position >= 0 && position< items.size() ?  items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RechargeHistoryViewHolder viewHolder;
		
		// Child lookups happen only when a row view is first inflated; a recycled view already
		// carries its holder in the tag.
		if(convertView==null){
			viewHolder=new RechargeHistoryViewHolder();
			convertView=inflater.inflate(R.layout.item_recharge_history, null);	
			viewHolder.icon=(ImageView) convertView.findViewById(R.id.iv_recharge_history_item_icon);
			viewHolder.giftsView=(TextView) convertView.findViewById(R.id.tv_recharge_history_item_gifts);
			viewHolder.moneyView=(TextView) convertView.findViewById(R.id.tv_recharge_history_item_money);
			viewHolder.timeView=(TextView) convertView.findViewById(R.id.tv_recharge_history_item_time);
			viewHolder.stateView=(TextView) convertView.findViewById(R.id.tv_recharge_history_item_state);
			viewHolder.numberView=(TextView) convertView.findViewById(R.id.tv_recharge_history_item_number);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder=(RechargeHistoryViewHolder) convertView.getTag();
		}
		
		RechargeHistoryBean.RechargeItemBean item=(RechargeHistoryBean.RechargeItemBean) getItem(position);
		
		if(item!=null){
			if (item.isPhoneRecharge()) {
				viewHolder.icon.setImageResource(R.drawable.img_recharge_item_icon);
				// The charge must be a whole-number string, since Long.parseLong throws on
				// anything else; "12500" renders as "+ Rp12,500".
				viewHolder.moneyView.setText("+ Rp"+moneyFormat.format(Long.parseLong(item.getPhone_charge())));
				viewHolder.numberView.setText(item.getPhone_number());
			}else if(item.isDiamondRecharge()){
				viewHolder.icon.setImageResource(R.drawable.diamond_small);
				viewHolder.moneyView.setText(item.getPhone_charge());
				viewHolder.numberView.setText("Diamond");
			} else {
				viewHolder.icon.setImageResource(R.drawable.exchange_reward_icon);
				viewHolder.moneyView.setText(item.getPhone_charge());
				viewHolder.numberView.setText(item.getAccount_num());
			}
			viewHolder.giftsView.setText("  - "+item.getUse_gift_count());
			// create_time counts seconds; multiplying by 1000L forces long arithmetic, so "86400"
			// gives 86400000 ms without int overflow.
			viewHolder.timeView.setText(dateFormat.format(new Date(Integer.valueOf(item.getCreate_time())*1000L)));
			viewHolder.stateView.setText(item.getStatusDesc());
		}
		return convertView;
	}
	
	private class RechargeHistoryViewHolder{
		private ImageView icon;
		private TextView giftsView;
		private TextView moneyView;
		private TextView timeView;
		private TextView stateView;
		private TextView numberView;
	}
}
