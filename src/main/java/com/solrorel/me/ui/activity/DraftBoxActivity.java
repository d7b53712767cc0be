/*
 * Shows the user's saved draft video tasks in a list and lets them preview, resume uploading or
 * delete each one. initViews reads the task list from the VideoUploadManager singleton and gives
 * that same list to DraftBoxAdapter. It then switches between the list and an empty-page tip, and
 * it runs again when a REQUEST_PUBLISH result comes back with RESULT_OK. The adapter reports row
 * actions by position through mDraftBoxListener, which indexes into mUploadTasks, so the adapter
 * and this activity must keep sharing one list instance. Resuming an upload sends the task path to
 * MainActivity and finishes this screen.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.recorder.VideoRecordManager;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.VideoUploadManager;
import com.solrorel.me.ui.adapter.DraftBoxAdapter;
import com.solrorel.me.ui.widgets.TitleBar;

import java.io.File;
import java.util.List;

public class DraftBoxActivity extends SwipeBackActivity {
    private ListView mDraftListView;
    private DraftBoxAdapter mAdapter;
    /**
     * Same list instance the adapter displays; onDelete removes from it directly so adapter
     * positions stay aligned with it.
     */
    private List<VideoUploadManager.UploadTask> mUploadTasks;
    private CheckBox mEditBtn;
    /**
     * Request code checked in onActivityResult; only a RESULT_OK for it rebuilds the screen.
     */
    private final int REQUEST_PUBLISH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusT(findViewById(R.id.draftbox_root_layout));
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PUBLISH && resultCode == Activity.RESULT_OK) {
            // Reruns initViews, which rereads the tasks from the manager and replaces the adapter
            // rather than patching the old list.
            initViews();
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_draftbox_layout;
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
        titleBar.setTitleRes(this, R.string.draftbox_tittle_str);
        // initViews and onCheckCbRight both dereference mEditBtn, and this is the only place it is
        // assigned.
        mEditBtn = titleBar.getRightCheckBox();
        mEditBtn.setText(getResources().getString(R.string.draftbox_delete_str));
    }

    @Override
    public void onCheckCbRight(CompoundButton buttonView, boolean checked) {
        super.onCheckCbRight(buttonView, checked);
        // Only this title bar's right checkbox is handled; checked means edit mode, and the label
        // flips between the finish and delete strings.
        if (buttonView == mEditBtn) {
            buttonView.setText(checked ? getResources().getString(R.string.draftbox_finish_str)
                    : getResources().getString(R.string.draftbox_delete_str));
            CommonTools.trackEventWithLabel("草稿箱操作","drafts-edit-click","个人中心页");
            mAdapter.setEditMode(checked);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonTools.sendScreenView(this,"drafts-page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the shared ImageLoader instance while the screen is not in front.
        ImageLoader.getInstance().pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        mDraftListView = (ListView) findViewById(R.id.draftbox_draft_listview);
        mUploadTasks = VideoUploadManager.getInstance().getValidUploadTasks(false, this);
        mAdapter = new DraftBoxAdapter(mUploadTasks, getApplicationContext(), mDraftBoxListener);
        mDraftListView.setAdapter(mAdapter);
        // Null and empty lists are treated alike: the edit toggle is hidden and the page tip is
        // shown in place of the list.
        if (mUploadTasks == null || mUploadTasks.size() == 0) {
            mEditBtn.setVisibility(View.INVISIBLE);
            mDraftListView.setVisibility(View.GONE);
            setPageTitleTip(R.string.draftbox_empty_tip);
            setPageTip(R.string.draftbox_display_tip);
        } else {
            setPageNormal();
            mDraftListView.setVisibility(View.VISIBLE);
            mEditBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each callback gets an adapter position and indexes mUploadTasks with it, so the position
     * must be valid for the current list.
     */
    private DraftBoxAdapter.DraftActionListener mDraftBoxListener = new DraftBoxAdapter.DraftActionListener() {
        @Override
        public void onPreview(int position) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            // Builds a file URI from the task's videoPath and asks the system for any activity
            // that handles video/mp4.
            Uri data = Uri.fromFile(new File(mUploadTasks.get(position).videoPath));
            it.setDataAndType(data, "video/mp4");
            startActivity(it);
        }

        @Override
        public void onUpload(int position) {
            CommonTools.trackEventWithLabel("草稿箱操作","drafts-upload-click","个人中心页");
            String path = VideoUploadManager.getInstance().getTaskPath(mUploadTasks.get(position));
            // A null path from getTaskPath ends the upload action silently, with no navigation.
            if (path == null) {
                return;
            }

            goToMainActivity(path);
        }

        @Override
        public void onDelete(int position) {
            CommonTools.trackEventWithLabel("草稿箱操作","drafts-delete-click","个人中心页");
            // The manager deletes the task first, then the local row goes; deleting position 1 of
            // three tasks leaves two, with the old third now at position 1.
            VideoUploadManager.getInstance().deleteTask(mUploadTasks.get(position));
            mUploadTasks.remove(position);
            mAdapter.notifyDataSetChanged();
        }
    };

    private void goToMainActivity(String taskPath) {
        Intent intent = new Intent(MainApplication.getAppContext(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the top, dropping
        // activities above it, and hands it this intent instead of creating another instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Extras keyed position and uploadTask carry the fixed value 1 and the draft's task path.
        intent.putExtra("position",1);
        intent.putExtra("uploadTask",taskPath);
        Logger.info("lrn","分享全部完成跳转到Follow啦");
        startActivity(intent);
        // Recorder state is reset and this screen finished after the launch, so going back does
        // not return to the draft box.
        VideoRecordManager.getInstance().reset();
        finish();
    }

    @Override
    public void onClickBtnBack(View view) {
        onBackPressed();
    }
}
