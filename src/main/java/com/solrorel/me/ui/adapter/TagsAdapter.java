/*
 * Lays out tags two per row: the row count is half the tag count rounded up, and row p shows tags
 * 2p and 2p+1. When the count is odd, the last row shows only its left cell and hides the right
 * one. Tapping either cell starts ActivitiesActivity with that tag's id passed as a String extra.
 * setList only swaps the list reference; it does not notify the list view.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.TagBean;
import com.solrorel.me.tools.ImageLoaderCfg;
import com.solrorel.me.ui.activity.ActivitiesActivity;
import com.solrorel.me.ui.widgets.MyTextView;

import java.util.List;

public class TagsAdapter extends BaseAdapter {
    protected Context context;
    /**
     * Null until setList is called; getCount treats null as no rows.
     */
    protected List<TagBean> list;

    public TagsAdapter(Context context) {
        this.context = context;
    }
    
    public List<TagBean> getList() {
        return list;
    }

    public void setList(List<TagBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Rounds up, e.g. 5 tags give 3 rows and 4 tags give 2.
        return list == null ? 0 : (list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1);
    }

    @Override
    public TagBean getItem(int position) {
    	return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

    	if (convertView == null) {
    		convertView = View.inflate(context, R.layout.item_activities_tags, null);
    	}
    	ViewHolder viewHolder = ViewHolder.getViewHolder(convertView);

		System.out.println("最后一个:" + (getCount() - 1));
		
		// Both images are reset to the placeholder first, because a recycled row may still show an
		// earlier tag's image; a tag with an empty icon keeps the placeholder.
		viewHolder.iv_left_pic.setBackgroundResource(R.drawable.lovecard_firstlogin);
		viewHolder.iv_right_pic.setBackgroundResource(R.drawable.lovecard_firstlogin);
		
		// 最后一条item，判断是否有右面那条
		if (position == getCount() - 1) {
			TagBean leftBean = list.get(2 * position);
			
			if(!TextUtils.isEmpty(leftBean.getTag_icon())){
				ImageLoader.getInstance().displayImage(leftBean.getTag_icon(), viewHolder.iv_left_pic,ImageLoaderCfg.default_options);
				
			}else {
				viewHolder.iv_left_pic.setBackgroundResource(R.drawable.lovecard_firstlogin);
				
			}
			viewHolder.tv_left_text.setText("#" + leftBean.getTagName() + "#");
			viewHolder.ll_left_tag.setOnClickListener(new OnLeftClickListener(leftBean));
			// 有右面一条的情况
			if (list.size() == getCount() * 2) {
				viewHolder.ll_right_tag.setVisibility(View.VISIBLE);
				TagBean rightBean = list.get(2 * position + 1);
				
				 if(!TextUtils.isEmpty(rightBean.getTag_icon())){
					ImageLoader.getInstance().displayImage(rightBean.getTag_icon(), viewHolder.iv_right_pic,ImageLoaderCfg.default_options);
				}
				
				viewHolder.tv_right_text.setText("#" + rightBean.getTagName() + "#");
				viewHolder.ll_right_tag.setOnClickListener(new OnRightClickListener(rightBean));
			}else {
				// INVISIBLE rather than GONE keeps the empty cell's space, so the left cell lines
				// up with the rows above.
				viewHolder.ll_right_tag.setVisibility(View.INVISIBLE);
			}

		} else {
			// A recycled view may have been a last row with its right cell hidden, so it is made
			// visible again.
			viewHolder.ll_right_tag.setVisibility(View.VISIBLE);
			TagBean leftBean = list.get(2 * position);
			TagBean rightBean = list.get(2 * position + 1);
			viewHolder.tv_left_text.setText("#" + leftBean.getTagName() + "#");
			viewHolder.tv_right_text.setText("#" + rightBean.getTagName() + "#");
			viewHolder.ll_left_tag.setOnClickListener(new OnLeftClickListener(leftBean));
			viewHolder.ll_right_tag.setOnClickListener(new OnRightClickListener(rightBean));
			if(!TextUtils.isEmpty(leftBean.getTag_icon())){
				ImageLoader.getInstance().displayImage(leftBean.getTag_icon(), viewHolder.iv_left_pic,ImageLoaderCfg.default_options);
			}
			if(!TextUtils.isEmpty(rightBean.getTag_icon())){
				ImageLoader.getInstance().displayImage(rightBean.getTag_icon(), viewHolder.iv_right_pic,ImageLoaderCfg.default_options);
			}
			
		}
		
		
        return convertView;
    }
    
    /**
     * 右击监听
     */
    private class OnRightClickListener implements View.OnClickListener{

    	private TagBean tagBean;
    	
    	public OnRightClickListener(TagBean tagBean) {
    		this.tagBean = tagBean;
    	}
    	
    	@Override
    	public void onClick(View v) {

    		Intent intent = new Intent(context, ActivitiesActivity.class);

			// Prefixing with "" makes the extra a String whatever type getTagId returns.
			intent.putExtra("tag_id", "" + tagBean.getTagId());

			context.startActivity(intent);

    	}
    	
    }
    
    /**
     * 左击监听
     */
    private class OnLeftClickListener implements View.OnClickListener{

    	private TagBean tagBean;
    	
    	public OnLeftClickListener(TagBean tagBean) {
    		this.tagBean = tagBean;
    	}
    	
    	@Override
    	public void onClick(View v) {

    		Intent intent = new Intent(context, ActivitiesActivity.class);

			intent.putExtra("tag_id", "" + tagBean.getTagId());

			context.startActivity(intent);

    	}
    	
    }

    
    /**
     * ViewHolder
     */
    static class ViewHolder{
    	/** 左面的ll*/
    	private LinearLayout ll_left_tag;
    	/** 右面的ll*/
    	private LinearLayout ll_right_tag;
    	/** 左边的iv*/
    	private ImageView iv_left_pic;
    	/** 左边的tv_text*/
    	private MyTextView tv_left_text;
    	/** 右面的iv*/
    	private ImageView iv_right_pic;
    	/** 右面的tv_text*/
    	private MyTextView tv_right_text;
    	
    	public ViewHolder(View convertView) {
    		
    		ll_left_tag = (LinearLayout) convertView.findViewById(R.id.ll_left_tag);
    		ll_right_tag = (LinearLayout) convertView.findViewById(R.id.ll_right_tag);
    		iv_left_pic = (ImageView) convertView.findViewById(R.id.iv_left_pic);
    		tv_left_text = (MyTextView) convertView.findViewById(R.id.tv_left_text);
    		iv_right_pic = (ImageView) convertView.findViewById(R.id.iv_right_pic);
    		tv_right_text = (MyTextView) convertView.findViewById(R.id.tv_right_text);
    		 
    	}
    	
    	public static ViewHolder getViewHolder(View convertView){
    		
    		// Looks up the holder cached in the view's tag; a freshly inflated view has none, so a
    		// holder is built and stored, and findViewById runs once per view.
    		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			if (viewHolder == null) {
				
    			viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
				
    		}
    		
			return viewHolder;
    	}
    	
    }

}
