/*
 * Backs an expandable list of problems. Each group row shows a problem's title with an arrow. Each
 * group has exactly one child row, which shows that problem's text, an optional picture and an
 * optional tappable link. Both row kinds reuse convertView, with a holder kept in its tag.
 * Dividers are managed so none shows under an expanded group's title or under the last problem,
 * and link text is drawn in the app's link color through MyURLSpan.
 */
package com.solrorel.me.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.ProblemBean;
import com.solrorel.me.tools.ImageOptions;

import java.util.List;

public class ProblemAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<ProblemBean.Problem> problems;

    public ProblemAdapter(Context context, List<ProblemBean.Problem> problems) {
        this.context = context;
        this.problems = problems;
    }

    @Override
    public int getGroupCount() {
        // The problem list must not be null, since its size is read directly.
        return problems.size();

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every problem expands into a single detail row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ProblemGroupHolder holder;
        // A holder is inflated and attached only for a fresh view; recycled views reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_problem_parent, parent, false);
            holder = new ProblemGroupHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ProblemGroupHolder) convertView.getTag();
        }
        ProblemBean.Problem problem = problems.get(groupPosition);
        holder.title.setText(problem.getTitle());

        // Visibility is reset on every bind because the view may be recycled from another
        // position.
        holder.divider.setVisibility(View.VISIBLE);
        if (isExpanded) {
            // An expanded group flips its arrow by 180 degrees and hides its divider, since the
            // child row below carries its own.
            holder.arrow.setRotation(180);
            holder.divider.setVisibility(View.INVISIBLE);
        }else{
            holder.arrow.setRotation(0);
            holder.divider.setVisibility(View.VISIBLE);
        }
        // This is applied last, so the final group never shows a divider, whether expanded or not.
        if (groupPosition == problems.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ProblemChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_problem_child, parent, false);
            holder = new ProblemChildHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ProblemChildHolder) convertView.getTag();
        }
        ProblemBean.Problem problem = problems.get(groupPosition);
        if (problem != null) {
            if (!TextUtils.isEmpty(problem.getTex())) {
                holder.content.setText(problem.getTex());
            }

            // With no picture URL the image view is removed from the layout rather than left as
            // empty space.
            if (TextUtils.isEmpty(problem.getPic())) {
                holder.picture.setVisibility(View.GONE);
            }else{
                holder.picture.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(problem.getPic(),holder.picture, ImageOptions.pictureOptions);
            }

            String link = problem.getLink();
            if (!TextUtils.isEmpty(link)) {
                // The whole link is one span. LinkMovementMethod is needed for the TextView to
                // deliver taps to the span, and URLSpan's click opens the URL with a view intent.
                SpannableString string = new SpannableString(link);
                string.setSpan(new MyURLSpan(link),0,link.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.link.setVisibility(View.VISIBLE);
                holder.link.setText(string);
                holder.link.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                holder.link.setVisibility(View.GONE);
            }

            holder.divider.setVisibility(View.VISIBLE);
            // Matches the group rule: the last problem's detail row ends without a divider.
            if (groupPosition == problems.size() -1 ) {
                holder.divider.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected; the link is tapped through its movement method.
        return false;
    }

    private class ProblemGroupHolder {
        private TextView title;
        private ImageView arrow;
        private View divider;
        private ProblemGroupHolder(View itemView) {
            title = (TextView) itemView.findViewById(R.id.tv_problem_title);;
            arrow = (ImageView) itemView.findViewById(R.id.iv_problem_arrow);
            divider =itemView.findViewById(R.id.problem_divide);
        }
    }
    private class ProblemChildHolder {
        private TextView content;
        private TextView link;
        private ImageView picture;
        private View divider;
        private ProblemChildHolder(View itemView) {
            content = (TextView) itemView.findViewById(R.id.tv_problem_content);;
            link = (TextView) itemView.findViewById(R.id.tv_problem_content_link);
            picture = (ImageView) itemView.findViewById(R.id.iv_problem_content);
            divider =itemView.findViewById(R.id.problem_child_divider);
        }
    }
    @SuppressLint("ParcelCreator")
    private class MyURLSpan extends URLSpan{
        private MyURLSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // linkColor must be set before super.updateDrawState, which paints the text in
            // ds.linkColor and underlines it.
            ds.linkColor = context.getResources().getColor(R.color.link_color);
            super.updateDrawState(ds);
        }
    }
}
