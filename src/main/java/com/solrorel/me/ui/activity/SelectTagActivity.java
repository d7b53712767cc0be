/*
 * Shows server-provided tags as selectable chips in a flow layout and returns the chosen ones to
 * the calling screen. On creation it first fills the list from a cached JSON copy, then requests a
 * fresh list. Both paths parse a TagListBean, drop tags whose shoot type is "3", and post the
 * result to the handler, which refills the shared tags list and refreshes the adapter. OK maps the
 * flow layout's selected positions to tags and finishes with RESULT_OK.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.TagBean;
import com.solrorel.me.bean.TagListBean;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.ui.widgets.flowlayout.FlowLayout;
import com.solrorel.me.ui.widgets.flowlayout.TagAdapter;
import com.solrorel.me.ui.widgets.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import com.solrorel.me.json.JsonUtils;

public class SelectTagActivity extends Activity {
    /**
     * 选择标签
     */
    private TagFlowLayout tagFlowLayout;
    private LayoutInflater layoutInflater;
    private ImageButton cancelButton;
    private TextView okButton;
    /**
     * The adapter and handler share this list, so it is cleared and refilled in place, never
     * reassigned; getSelectedTags indexes into this same list.
     */
    private List<TagBean> tags = new ArrayList<TagBean>();
    private Set<Integer> selectedPositions = null;
    private String tagsCacheKey = "selectTags";

    /**
     * A tag named "food" is shown as "#food". This uses layoutInflater, which onCreate assigns
     * before attaching the adapter.
     */
    private TagAdapter tagAdapter = new TagAdapter<TagBean>(tags) {

        @Override
        public View getView(FlowLayout parent, int position, TagBean tagBean) {
            TextView textView = (TextView) layoutInflater.inflate(R.layout.select_tag_item_tv, tagFlowLayout, false);
            textView.setText("#" + tagBean.getTagName());
            return textView;
        }
    };

    /**
     * 处理消息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created while the activity is constructed on the main thread, so its
            // messages are handled there. what 1 carries an already filtered List<TagBean>, 2 and
            // 3 only toast, and any other value, such as 0, is ignored.
            switch (msg.what) {
                case 1: // 标签加载成功
                    tags.clear();
                    tags.addAll((List<TagBean>) msg.obj);
                    tagAdapter.notifyDataChanged();
                    break;
                case 2:   // 请求标签失败，网络异常
                    Toast.makeText(getApplicationContext(), "get Tags Failed", Toast.LENGTH_SHORT).show();
                    break;
                case 3: // 请求标签返回参数错误
                    Toast.makeText(getApplicationContext(), "get Tags error", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tag_layout);
        layoutInflater = LayoutInflater.from(this);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        cancelButton = (ImageButton) findViewById(R.id.select_tag_cancel_btn);
        tagFlowLayout.setAdapter(tagAdapter);
        okButton = (TextView) findViewById(R.id.select_tag_ok_btn);
        tagFlowLayout.setOnTagClickListener(tagClickListener);
        cancelButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        // Reading the cache before the request lets stored tags show at once; a successful reply
        // then replaces them through the handler.
        loadCachedTags();
        requestTags();
        CommonTools.sendScreenView(this, "shoot-tag-page");
    }

    /**
     * 读取本地存储的tags
     */
    private void loadCachedTags() {
        String json = CacheUtil.readCache(tagsCacheKey);
        // An empty or missing cache, or a null parse result, leaves the list untouched.
        if (!TextUtils.isEmpty(json)) {
            TagListBean tagList = JsonUtils.fromJson(json, TagListBean.class);
            if (tagList != null) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = filterTags(tagList.getTagList());
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 过滤掉shootType为3的标签
     */
    private List<TagBean> filterTags(List<TagBean> orignalList) {
        // Always returns a new list, empty for null input; calling equals on the literal keeps
        // tags whose shoot type is null.
        List<TagBean> result = new ArrayList<>();
        if (orignalList != null) {
            for (TagBean tagBean : orignalList) {
                if (!"3".equals(tagBean.getShootType()))
                    result.add(tagBean);
            }
        }
        return result;
    }

    private TagFlowLayout.OnTagClickListener tagClickListener = new TagFlowLayout.OnTagClickListener() {
        @Override
        public boolean onTagClick(View view, int position, FlowLayout parent, boolean selected) {
            // The toast appears only when the listener reports the tag as selected.
            if (selected)
                Toast.makeText(getApplicationContext(), R.string.select_tag_limits_str, Toast.LENGTH_SHORT).show();
            return true;
        }
    };

    private TagFlowLayout.OnSelectListener selectListener = new TagFlowLayout.OnSelectListener() {
        @Override
        public void onSelectedChanged(Set<Integer> selectedPos) {
            selectedPositions = selectedPos; // 选择的标签
        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_tag_ok_btn:
                    CommonTools.trackEventWithLabel("拍摄第三步", "shoot-publish-tag-ok-click", "拍摄页");
                    // This is null when nothing is selected, and the null is still returned in the
                    // intent; the second tracking event fires only when at least one tag was
                    // picked.
                    ArrayList<TagBean> selectedTags = getSelectedTags();
                    if (selectedTags != null && selectedTags.size() > 0) {
                        CommonTools.trackEventWithLabel("拍摄第三步", "shoot-publish-tag-select-click", "拍摄页");
                    }
                    // Reusing the launching intent sends its original extras back alongside
                    // selectedTag.
                    Intent intent = getIntent();
                    intent.putExtra("selectedTag", selectedTags);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.select_tag_cancel_btn:
                    CommonTools.trackEventWithLabel("拍摄第三步", "shoot-publish-tag-back-click", "拍摄页");
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * 请求标签
     */
    public void requestTags() {
        ApiClient.fetchTags(ApiUrls.baseUrl + ApiUrls.tagListPath, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Message msg = new Message();
                // An empty body leaves what at 0, which the handler ignores. Only content that
                // parses is written to the cache, so a bad reply keeps the stored copy.
                if (!TextUtils.isEmpty(content)) {
                    TagListBean tagList = JsonUtils.fromJson(content, TagListBean.class);
                    if (tagList != null) {
                        CacheUtil.writeCache(tagsCacheKey, content);
                        msg.what = 1;
                        msg.obj = filterTags(tagList.getTagList());
                    } else {
                        msg.what = 3;
                    }
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    private ArrayList<TagBean> getSelectedTags() {
        // Reads the selection directly from the flow layout. The result is null unless both tags
        // and the selection are non-empty; for example, selected positions {0, 2} yield the first
        // and third shown tags.
        selectedPositions = tagFlowLayout.getSelectedList();
        ArrayList<TagBean> selectedTags = null;
        if (tags != null && tags.size() != 0 && selectedPositions != null && selectedPositions.size() != 0) {
            selectedTags = new ArrayList<>();
            for (Integer pos : selectedPositions) {
                selectedTags.add(tags.get(pos));
            }
        }
        return selectedTags;
    }
}
