/*
 * Runs the final publish step of making a video. It shows a cover preview and a description box,
 * and lets the user type text with emoji and insert highlighted @mentions and #topics. It also
 * lets the user pick a share target, save the video to the gallery, or publish it. Picked mentions
 * and topics arrive through onActivityResult and are inserted as MySpan spans. mAtFollowings and
 * mVideoTags hold the matching beans, and the text watcher and checkTagsAndAts prune them when
 * their text disappears. Publishing saves encode parameters on the host VideoEditActivity, builds
 * a pending upload task from the description with topic spans removed, starts encoding and opens
 * MainActivity, with a login round trip first when no user id exists.
 */
package com.solrorel.me.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.FollowersAndFansBean;
import com.solrorel.me.bean.MusicBean;
import com.solrorel.me.bean.TagBean;
import com.solrorel.me.recorder.VideoRecordManager;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.StringCompareTools;
import com.solrorel.me.tools.StringCompareTools.MySpan;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.VideoEncoderManager;
import com.solrorel.me.tools.VideoUploadManager;
import com.solrorel.me.tools.ViewUtils;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.activity.MainActivity;
import com.solrorel.me.ui.activity.SelectFollowingActivity;
import com.solrorel.me.ui.activity.SelectTagActivity;
import com.solrorel.me.ui.activity.VideoEditActivity;
import com.solrorel.me.ui.adapter.EmojiAdapter;
import com.solrorel.me.ui.widgets.ContainsEmojiEditText;
import com.solrorel.me.ui.widgets.ExpandGridView;
import com.solrorel.me.ui.widgets.ShareItems;
import com.solrorel.me.ui.widgets.emoji.EmojiBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.solrorel.me.tools.EmojiHelper;

public class PublishFragment extends Fragment {
    private final String TAG = "VideoEditNewActivity";
    private View iv_publish_emoji;
    private View ll_publish_emoji;
    private ViewPager vp_publish_emoji;
    /**
     * Request codes passed to startActivityForResult and told apart in onActivityResult, so the
     * three values must stay distinct.
     */
    private final int REQUEST_SELECT_TAG = 102;
    private final int REQUEST_SELECT_AT=103;
    private final int REQUEST_LOGIN=104;
   /**
    * Message id that hideSoftInput schedules 2000 ms after every call; the handler below only logs
    * it.
    */
   private final int  WHAT_CHECKOUT_BUTTON_VISIBLE=10;

    /**
     * Character budget shared by the remaining-count label and by the room checks in appendAtInfo,
     * appendTag and appendTagNew.
     */
    private final int MAX_DES_COUNT = 140;
    private ContainsEmojiEditText tv_video_desc;
    private TextView tv_des_count;
    private ImageButton btn_save_video, publish_cancel_btn;
    private ImageView publish_cover_iv, iv_publish_share;
    private RelativeLayout publish_publish_layout;
    private View rl_publish_publish;
    /**
     * Users mentioned in the description. appendAtInfo creates the list lazily, so it stays null
     * until a mention is added, and createPendingTask receives it in whatever state it is in.
     */
    private List<FollowersAndFansBean.FollowersAndFans> mAtFollowings;
    /*
     * 表情列表
     */
    List<View> mEmojiList = new ArrayList<>();
    /**
     * Emoji resource names built by getEmojiResources and sliced into pages by getGridChildView,
     * which needs the list filled first.
     */
    private List<String> mReslist;

    /**
     * Recorded video file; initData sets it only for the two record types. While it is null or
     * names a missing file, the save button stays invisible and initCover has no fallback image.
     */
    private String mShootVideoPath = null;
    /**
     * Cover image path from the local edit frame or the first photo; initCover prefers it over the
     * video path.
     */
    private String mDefaultCover = null;
    /**
     * The "videoLocation" preferences that LocationReceiver writes and savePublishParam reads;
     * initView opens them before initLocation starts the client.
     */
    private SharedPreferences mConfig;
    private PopupWindow mShareWindow;
private PowerManager.WakeLock mWakeLock;
    /**
     * Created in initLocation on every onCreateView; LocationReceiver stops it after its first
     * callback.
     */
    public LocationClient mLocationClient = null;

    public BDLocationListener myListener = new LocationReceiver();

    /**
     * Topic beans linked to spans in the description. The append methods cap it at three entries,
     * checkTagsAndAts and afterTextChanged shrink it, and savePublishParam stamps positions on it
     * and may add the challenge tag.
     */
    private List<TagBean> mVideoTags = new ArrayList<>();
    /**
     * Challenge topic set through selectChallenge. It never appears in the text and is added to
     * the tag list only at publish time, with a negative position.
     */
    private TagBean mChallengeTag = null;

    /**
     * Makes one publish tap count while login is pending. It is set before goLogin and cleared
     * when the REQUEST_LOGIN result comes back.
     */
    private boolean mPublishClicked=false;
    /**
     * Chosen share target: -1 means none and 0, 1 or 2 pick a target. It is persisted under
     * "share"/"shareItem" and mapped to three boolean flags for the upload task.
     */
    private int mSharedItem = -1;
    /**
     * Pixel height taken by the video preview. initData computes it and initView subtracts it from
     * the screen height, so initData must run first.
     */
    private int mMagicViewHeight=0;

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.publish_cancel_btn:
                    VideoEditActivity activity = (VideoEditActivity) getActivity();
                    if (activity != null) {
                        activity.reset();// 重置选择
                        activity.finish();
                    }
                    CommonTools.trackEventWithLabel("拍摄第二步", "shoot-edit-back-click", "拍摄页");
                    break;
                case R.id.publish_cover_iv:
                    CommonTools.trackEventWithLabel("拍摄第三步", "shoot-publish-cover-click", "拍摄页");
                    // 选封面
                    pause();
                    VideoEditActivity coverActivity = (VideoEditActivity) getActivity();
                    if (coverActivity != null && !coverActivity.isFinishing()) {
                        coverActivity.editCover();
                    }
                    break;

                case R.id.iv_publish_share:
                    showShareBoard();
                    break;
                // Publish runs only once per tap sequence and only while the remaining count is
                // not negative. A logged-in user publishes at once; otherwise login opens and
                // publishing resumes in onActivityResult.
                case R.id.publish_publish_layout:
                    validateWordCount();
                    if(!mPublishClicked) {
                        if (validateWordCount()) {
                            mPublishClicked=true;
                            // 上传按钮
                            CommonTools.trackEventWithLabel("拍摄第三步", "shoot-publis-video-click", "拍摄页");
                            if (CommonTools.hasUserId())
                                goToMainActivity(null);
                            else
                                goLogin();
                        }
                    }
                    break;
                case R.id.btn_save_video:
                    CommonTools.trackEventWithLabel("拍摄第三步", "shoot-publish-save-click", "拍摄页");
                    // The button is visible only when initView found an existing file at
                    // mShootVideoPath, and invisible views take no clicks, so the path is set
                    // here. Hiding the button after success prevents a second copy from this
                    // screen.
                    if (CommonTools.copyFileToGallery(new File(mShootVideoPath), true, MainApplication.getAppContext())) {
                        Toast.makeText(MainApplication.getAppContext(), R.string.video_save_to_grllery, Toast.LENGTH_SHORT).show();
                        btn_save_video.setVisibility(View.INVISIBLE);
                    } else {
                        Toast.makeText(MainApplication.getAppContext(), "save failed", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.iv_publish_emoji:
                    CommonTools.trackEventWithLabel("拍摄第三步", "shoot-publish-emoticon-click", "拍摄页");
                    // When CommonTools.toggleKeyboard returns true, the keyboard is hidden and the
                    // panel shown 600 ms later. Otherwise the tap toggles the panel, focusing the
                    // description box as it opens.
                    if (CommonTools.toggleKeyboard(getActivity(), tv_video_desc)) {
                        if (tv_video_desc != null && tv_video_desc.getWindowToken() != null) {
                            hideSoftInput(tv_video_desc.getWindowToken());
                        }
                        //键盘弹出来后避免和表情框冲突
                        ll_publish_emoji.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ll_publish_emoji != null) {
                                    ll_publish_emoji.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 600);
                    } else {
                        if (ll_publish_emoji.getVisibility() == View.VISIBLE) {
                            hideEmoji();
                        } else {
                            tv_video_desc.requestFocus();
                            ll_publish_emoji.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

            }
        }

        // Parses the remaining-count label, which onTextChanged keeps at MAX_DES_COUNT minus the
        // masked length. For example, 150 masked characters show -10, so a toast appears and false
        // blocks publishing. Non-numeric text or any other exception falls through to true.
        private boolean validateWordCount() {
            try {
                if (Integer.valueOf(tv_des_count.getText().toString()) < 0) {
                    ToastUtils2.showToast(getActivity(), getActivity().getResources().getString(R.string.out_of_words));
                    return false;
                }
            } catch (Exception e) {
            }

            return true;
        }
    };

    /**
     * The handler uses the looper of the thread that builds the fragment. It receives the delayed
     * message from hideSoftInput and runs the popup-dismiss runnable from showShareBoard.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CHECKOUT_BUTTON_VISIBLE:
                    Logger.d(TAG,"WHAT_CHECKOUT_BUTTON_VISIBLE  ");
                    break;

            }
        }

    };

    /**
     * Sets the video path, the default cover and the preview height by video type.
     * VIDEO_FROM_RECORD and VIDEO_FROM_MV_RECORD use a 4:3 portrait height; for example, a width
     * of 1080 gives 1440. VIDEO_FROM_LOCAL_EDIT takes the recorded layout height, raised to the
     * width plus the title bar when it is no taller than the screen width. VIDEO_FROM_PHOTOS uses
     * the first photo as the cover.
     */
    private void initData() {
        // In the default case path, cover and height all stay unset, so initView gives the lower
        // panel the whole screen minus the title bar.
        VideoRecordManager manager = VideoRecordManager.getInstance();
        int SCREEN_WIDTH = ViewUtils.getScreenWidth();
        switch (manager.getVideoType()) {
            case VideoRecordManager.VIDEO_FROM_RECORD:
            case VideoRecordManager.VIDEO_FROM_MV_RECORD:
                mShootVideoPath = manager.getVideoPath();
                mMagicViewHeight=SCREEN_WIDTH*4/3;
                break;

            case VideoRecordManager.VIDEO_FROM_LOCAL_EDIT:
                // With no frame, mDefaultCover stays null. mShootVideoPath is also unset for this
                // type, so initCover then leaves the cover view empty.
                if (VideoRecordManager.getInstance().getLocalVideoFrame() != null) {
                    mDefaultCover = VideoRecordManager.getInstance().getLocalVideoFrame();
                }
                mMagicViewHeight=VideoRecordManager.getInstance().getmVideoLayoutHeight();
                if(mMagicViewHeight<=SCREEN_WIDTH){
                    mMagicViewHeight=SCREEN_WIDTH+getResources().getDimensionPixelSize(R.dimen.tittle_bar_height);
                }

                break;

            case VideoRecordManager.VIDEO_FROM_PHOTOS:
                // get(0) throws IndexOutOfBoundsException on an empty list, so this type needs at
                // least one photo.
                mDefaultCover = (String) VideoRecordManager.getInstance().getPhotoList().get(0);

                mMagicViewHeight=SCREEN_WIDTH+getResources().getDimensionPixelSize(R.dimen.tittle_bar_height);
                break;

            default:
                break;
        }
    }

    /**
     * Loads the cover through the image loader as a file URI, using the explicit cover first and
     * the video file second. If neither is set, the view is left untouched.
     */
    private void initCover(){
        if (mDefaultCover != null) {
            ImageLoader.getInstance().displayImage("file://" + mDefaultCover, publish_cover_iv);
        } else {
            if (mShootVideoPath != null) {
                ImageLoader.getInstance().displayImage("file://" + mShootVideoPath, publish_cover_iv);
            }
        }

    }

    public PublishFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(TAG, "PublishFragment   onCreateView");
        View view = inflater.inflate(
                R.layout.fragment_publish, container, false);
        // The order matters. initData supplies the height and path that initView needs for sizing
        // and the save button, and initCover and checkTag need the views bound by initView.
        // initLocation needs mConfig, which initView opens.
        initData();
        initView(view);
        initCover();

        checkTag();//检测是否挑战过来的

        initLocation();
        return view;
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(TAG, "====PublishFragment has been recycled!");
    }

    /**
     * checkTagsAndAts runs first so that beans whose text the user deleted are dropped before the
     * append methods deduplicate against the lists; otherwise a removed mention or topic would
     * count as present and not be added back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i(TAG, "PublishFragment  onActivityResult   " + requestCode + "  " + resultCode);
        checkTagsAndAts();
        if (requestCode == REQUEST_SELECT_TAG && resultCode == Activity.RESULT_OK) {
            // data is read only under RESULT_OK. An empty or null list adds nothing, and the typed
            // '#' stays in the text.
            List<TagBean> arg = (List<TagBean>) data.getSerializableExtra("selectedTag");
            if (arg != null && arg.size() > 0) {
                appendTag(arg);
            }

        }

        if (requestCode == REQUEST_SELECT_AT && resultCode == Activity.RESULT_OK) {
            List<FollowersAndFansBean.FollowersAndFans> at = (List<FollowersAndFansBean.FollowersAndFans>) data.getSerializableExtra("selectedUser");
            if (at != null && at.size() > 0) {
                appendAtInfo(at);
            }
        }
        // Every login result code is handled. Publishing resumes only if a publish tap started the
        // login and a user id now exists; otherwise a not_login failure event is tracked.
        if (requestCode == REQUEST_LOGIN) {//登录页面返回
            Logger.d("publishlogin","onresult  "+resultCode);
            if(mPublishClicked){
                mPublishClicked=false;
                if (CommonTools.hasUserId())
                    goToMainActivity(null);
                else
                    CommonTools.trackEventWithLabel("视频上传失败","not_login",null);
            }

        }
    }

    private void appendAtInfo(List<FollowersAndFansBean.FollowersAndFans> at) {
        if (mAtFollowings == null) {
            mAtFollowings = new ArrayList<>();
        }

        List<FollowersAndFansBean.FollowersAndFans> difference = new ArrayList<>();

        for (FollowersAndFansBean.FollowersAndFans tag : at) {
            boolean preContain = false;
            for (FollowersAndFansBean.FollowersAndFans item : mAtFollowings) {
                if (tag.getUser_id().equals(item.getUser_id())) {
                    preContain = true;
                    break;
                }
            }
            if (!preContain) {
                difference.add(tag);
            }
        }

        // Room is measured on the raw text length, not the masked length the counter uses. Each
        // mention costs its name length plus 2, for the '@' and the trailing space. For example,
        // 120 typed characters leave 20; names of 8 and 12 need 10, then 24, so only the first is
        // added.
        int availableLength = MAX_DES_COUNT - tv_video_desc.getText().length();
        int neededLength = 0;
        int countInHand = 0;

        for (FollowersAndFansBean.FollowersAndFans follower : difference) {
            neededLength += follower.getUser_name().length() + 2;
            if (neededLength <= availableLength) {

            } else {
                break;
            }
            countInHand++;
        }

        // When nothing fits, no bean is stored and the typed '@' is kept.
        if (countInHand != 0) {
            mAtFollowings.addAll(difference.subList(0, countInHand));
            Logger.d(TAG, "mAtFollowings.addAll(diff)  " + difference.subList(0, countInHand).size());
            // When the picker was opened by typing '@', isClickIntent is false, and that '@' just
            // before the cursor is removed so the inserted span supplies its own.
            if (at != null && at.size() > 0 && !isClickIntent) {//删除@或者#
                int start = tv_video_desc.getSelectionStart();
                Editable editable = tv_video_desc.getText();
                if (start > 0 && editable.toString().substring(start - 1, start).equals("@")) {
                    editable.delete(start - 1, start);
                }
            }

            for (FollowersAndFansBean.FollowersAndFans memberInfo : difference.subList(0, countInHand)) {
                SpannableString mentionSpan = new SpannableString("@" + memberInfo.getUser_name());
                // MySpan keeps the displayed string as key and the id as text. afterTextChanged
                // compares the covered text with key, and savePublishParam matches ids against
                // text.
                mentionSpan.setSpan(new StringCompareTools.MySpan(mentionSpan.toString(), memberInfo.getUser_id(), Color.RED), 0, mentionSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_video_desc.addTextString(mentionSpan);
                tv_video_desc.addTextString(" ");

            }
        }
    }

    /**
     * Handles topics picked from SelectTagActivity. It refuses when three are already held, drops
     * duplicates by tag id, trims to the free slots, fits the rest to the remaining raw length at
     * name length plus 2 each, and inserts "#name " spans.
     */
    private void appendTag(List<TagBean> tags) {
        if(mVideoTags.size()<3) {
            List<TagBean> difference = new ArrayList<>();

            for (TagBean tag : tags) {
                boolean preContain = false;
                for (TagBean item : mVideoTags) {
                    if (tag.getTagId().equals(item.getTagId())) {
                        preContain = true;
                        break;
                    }
                }
                if (!preContain) {
                    difference.add(tag);
                }
            }
            // For example, with 2 topics held and 3 new distinct picks, the toast shows and only
            // the first pick is kept.
            if(difference.size()>(3-mVideoTags.size())){
                Toast.makeText(MainApplication.getAppContext(),"3 tags at most!",Toast.LENGTH_SHORT).show();
                difference=difference.subList(0,3-mVideoTags.size());
            }

            int availableLength = MAX_DES_COUNT - tv_video_desc.getText().length();
            int neededLength = 0;
            int countInHand = 0;

            for (TagBean follower : difference) {
                neededLength += follower.getTagName().length() + 2;

                if (neededLength <= availableLength) {
                } else {
                    break;
                }
                countInHand++;
            }

            if (countInHand != 0) {
                List<TagBean> selected=difference.subList(0, countInHand);
                mVideoTags.addAll(selected);
                if (tags != null && tags.size() > 0 && !isClickIntent) {//删除@或者#
                    int start = tv_video_desc.getSelectionStart();
                    Editable editable = tv_video_desc.getText();
                    if (start > 0 && editable.toString().substring(start - 1, start).equals("#")) {
                        editable.delete(start - 1, start);
                    }
                }
                for (TagBean memberInfo : selected) {
                    SpannableString tagSpan = new SpannableString("#" + memberInfo.getTagName());
                    tagSpan.setSpan(new StringCompareTools.MySpan(tagSpan.toString(), memberInfo.getTagId(), getResources().getColor(R.color.link_color)), 0, tagSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_video_desc.addTextString(tagSpan);
                    tv_video_desc.addTextString(" ");

                }
            }
        }else{
            Toast.makeText(MainApplication.getAppContext(),"3 tags at most!",Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isClickIntent = false;
    /**
     * Loads topics from the recorder for checkTag. It skips tags whose shoot type is "3", applies
     * the same cap, duplicate and length rules as appendTag, and inserts the new spans as one
     * block after the existing topics instead of at the cursor.
     */
    private void appendTagNew(List<TagBean> tags){
        if(tags==null||tags.size()==0)
            return;
        if(mVideoTags.size()<3) {
            List<TagBean> difference = new ArrayList<>();

            for (TagBean tag : tags) {
                if(!tag.getShootType().equals("3")){
                boolean preContain = false;
                for (TagBean item : mVideoTags) {
                    if (tag.getTagId().equals(item.getTagId())) {
                        preContain = true;
                        break;
                    }
                }
                if (!preContain) {
                    difference.add(tag);
                }
                }
            }
            if(difference.size()>(3-mVideoTags.size())){
                Toast.makeText(MainApplication.getAppContext(),"3 tags at most!",Toast.LENGTH_SHORT).show();
                difference=difference.subList(0,3-mVideoTags.size());
            }

            int availableLength = MAX_DES_COUNT - tv_video_desc.getText().length();
            int neededLength = 0;
            int countInHand = 0;

            for (TagBean follower : difference) {
                neededLength += follower.getTagName().length() + 2;

                if (neededLength <= availableLength) {
                } else {
                    break;
                }
                countInHand++;
            }

            if (countInHand != 0) {
                List<TagBean> selected=difference.subList(0, countInHand);
                mVideoTags.addAll(selected);
                Logger.d(TAG, "mVideoTags.addAll(diff)  " + difference.subList(0, countInHand).size());
                if (tags != null && tags.size() > 0 && !isClickIntent) {//删除@或者#
                    int start = tv_video_desc.getSelectionStart();
                    Editable editable = tv_video_desc.getText();
                    if (start > 0 && editable.toString().substring(start - 1, start).equals("#")) {
                        editable.delete(start - 1, start);
                    }
                }

                // Building all spans in one builder lets them go in with a single append or
                // insert.
                SpannableStringBuilder sb=new SpannableStringBuilder();
                for (TagBean memberInfo : selected) {
                    SpannableString tagSpan = new SpannableString("#" + memberInfo.getTagName());
                    tagSpan.setSpan(new StringCompareTools.MySpan(tagSpan.toString(), memberInfo.getTagId(), getResources().getColor(R.color.link_color)), 0, tagSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.append(tagSpan);
                    sb.append(" ");
                }

                // The insertion point follows the last '#' span in the array getSpans returns,
                // moved past one trailing space. For example, in "#a hello" the span ends at 2 and
                // index 2 is a space, so "#b " goes in at 3, giving "#a #b hello".
                Editable tvEdit=tv_video_desc.getText();
                MySpan[] mySpans=tvEdit.getSpans(0,tvEdit.length(),MySpan.class);

                // 新话题插到最后一个已有话题之后
                MySpan head=null;
                for (MySpan item:mySpans){
                    if(item.key.startsWith("#")){
                        head=item;
                    }
                }
                int index=0;
                if(head!=null){
                    index=tvEdit.getSpanEnd(head);
                    if(index<tvEdit.length()&&tvEdit.charAt(index)==' '){
                        index+=1;
                    }
                }
                // With no existing topic, index stays 0, so new topics go in front of the text, or
                // are appended when the text is empty.
                if(index>=tvEdit.length()){
                    tvEdit.append(sb);
                }else{
                    tvEdit.insert(index,sb);
                }
            }
        }else{
            Toast.makeText(MainApplication.getAppContext(),"3 tags at most!",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Clears focus and hides the keyboard. tv_video_desc is bound only after onCreateView, so
     * calling this earlier throws NullPointerException.
     */
    public void resume() {
        Logger.d(TAG, "PUBLISH FRAG  resume"  );
        tv_video_desc.clearFocus();
        hideSoftInput(tv_video_desc.getApplicationWindowToken());
    }

    /**
     * Null-safe before the view exists. The keyboard is hidden only when
     * CommonTools.toggleKeyboard returns true and some view has focus, and the emoji panel is
     * closed in every case.
     */
    public void pause() {
        if (tv_video_desc != null) {
            tv_video_desc.clearFocus();
            if (CommonTools.toggleKeyboard(getActivity(), tv_video_desc) && getActivity().getCurrentFocus() != null) {
                hideSoftInput(getActivity().getCurrentFocus().getWindowToken());
            }
        }

        hideEmoji();
    }

    private void hideEmoji() {
        if (ll_publish_emoji != null) {
            if (ll_publish_emoji.getVisibility() != View.GONE)
                ll_publish_emoji.setVisibility(View.GONE);
        }
    }

    /**
     * Binds views, wires the shared click listener, the text watcher and emoji pager, and restores
     * the saved share choice.
     */
    private void initView(View view) {
        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.cpi_publish_indicator);
        View rl_publish_publish=view.findViewById(R.id.rl_publish_publish);
        ViewGroup.LayoutParams params =  rl_publish_publish.getLayoutParams();
        Logger.d(TAG,"screen height:"+ViewUtils.getScreenHeight()+"    "+mMagicViewHeight);
        // The lower panel gets what is left below the preview and the title bar. For example, a
        // 1920-pixel screen with a 1440-pixel preview leaves 480 minus the title bar height.
        params.height= ViewUtils.getScreenHeight()-mMagicViewHeight-getResources().getDimensionPixelSize(R.dimen.tittle_bar_height);
        rl_publish_publish.setLayoutParams(params);
        tv_video_desc = (ContainsEmojiEditText) view.findViewById(R.id.publish_decription_et);
        tv_des_count = (TextView) view.findViewById(R.id.tv_des_count);//可输入剩余字符提示
        tv_video_desc.setTypeface(MainApplication.getTypeface(3));
        tv_video_desc.setOnFocusChangeListener(new EditFocusListener());
        tv_video_desc.addTextChangedListener(mTextWatcher);
        publish_cover_iv = (ImageView) view.findViewById(R.id.publish_cover_iv);
        iv_publish_share = (ImageView) view.findViewById(R.id.iv_publish_share);
        publish_publish_layout = (RelativeLayout) view.findViewById(R.id.publish_publish_layout);
        btn_save_video = (ImageButton) view.findViewById(R.id.btn_save_video);
        publish_cancel_btn = (ImageButton) view.findViewById(R.id.publish_cancel_btn);
        publish_publish_layout.setOnClickListener(mClickListener);
        if (mShootVideoPath != null && new File(mShootVideoPath).exists()) {
            btn_save_video.setVisibility(View.VISIBLE);
        } else {
            btn_save_video.setVisibility(View.INVISIBLE);
        }
        btn_save_video.setOnClickListener(mClickListener);
        publish_cancel_btn.setOnClickListener(mClickListener);
        publish_cover_iv.setOnClickListener(mClickListener);
        iv_publish_share.setOnClickListener(mClickListener);
        iv_publish_emoji =view.findViewById(R.id.iv_publish_emoji);
        iv_publish_emoji.setOnClickListener(mClickListener);
        vp_publish_emoji = (ViewPager) view.findViewById(R.id.vp_publish_emoji);
        ll_publish_emoji = view.findViewById(R.id.ll_publish_emoji);
        tv_video_desc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_DES_COUNT)});
        tv_video_desc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
        mConfig = getActivity().getSharedPreferences("videoLocation", Activity.MODE_PRIVATE);
        // The counter starts full and is updated by onTextChanged from then on.
        tv_des_count.setText(String.valueOf(MAX_DES_COUNT));//可输入剩余字符提示

        // EmojiBinder fills the pager for this edit text before the indicator attaches, so the
        // indicator sees the pages.
        EmojiBinder.bind(getActivity(), vp_publish_emoji, tv_video_desc);
        indicator.setViewPager(vp_publish_emoji);

        // The last choice is read from AppSettings, with -1 when absent, before initShareBtn draws
        // it.
        mSharedItem=AppSettings.getInstance().getInt("share","shareItem",-1);
        initShareBtn();
    }

    /**
     * Chooses the share icon: -1 gives the unchecked drawable, 0 and 1 each have their own, and
     * any other value falls to the third.
     */
    private void initShareBtn(){
        int resId=mSharedItem==-1?R.drawable.publish_share_uncheck:mSharedItem==0?R.drawable.release_facebook_pressed:mSharedItem==1?R.drawable.release_instagram_pressed:R.drawable.release_twitter_pressed;
        iv_publish_share.setImageResource(resId);
    }


    /**
     * 载入录制管理器中已选的话题
     */
    private void checkTag() {
        // Rebuilds the topic list from the recorder. isClickIntent is set to true so appendTagNew
        // does not delete a '#' before the cursor that the user never typed for a picker.
        mVideoTags.clear();
        List<TagBean> arg=VideoRecordManager.getInstance().getVideoTag();
        if(arg!=null) {
            isClickIntent=true;
            appendTagNew(arg);
        }

    }

    /**
     * The "publish" extra goes to LoginActivity, and the result comes back under REQUEST_LOGIN,
     * where mPublishClicked decides whether to publish.
     */
    private void goLogin() {
        Intent intent = new Intent(MainApplication.getAppContext(), LoginActivity.class);
        intent.putExtra("publish",true);

        startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * Turns the current description into a pending upload task. Topic positions are taken from
     * span starts in a copy of the text, those spans are then removed from the copy, and the
     * challenge tag is added with a negative position.
     */
    public void savePublishParam() {
        Logger.d("SelectChallengeActivity","savePublishParam  123");
        String text;
        // With no topics, the text is trimmed; the topic branch below keeps surrounding spaces.
        if (mVideoTags == null || mVideoTags.size() == 0) {
            text = tv_video_desc.getText().toString().trim();
            if(mChallengeTag!=null) {//挑战话题的位置记为负的文本长度
                // The challenge position is the negative text length, never above -1. For example,
                // 25 characters give -25 and an empty description gives -1.
                mChallengeTag.setPosition(-Math.max(1, text.length()));
            }
        } else {//textView的话题高亮为spanString
            // Working on a copy keeps the visible description and its spans unchanged while spans
            // are deleted.
            Editable editable = Editable.Factory.getInstance().newEditable(tv_video_desc.getText());
            MySpan[] mySpans = editable.getSpans(0, editable.length(), MySpan.class);
            // Every position is read before any deletion, so each one is an offset into the full
            // description, not into the stripped text.
            for (TagBean tag : mVideoTags) {
                for (MySpan span : mySpans) {
                    if (tag.getTagId().equals(span.text)) {
                        tag.setPosition(editable.getSpanStart(span));
                    }
                }
            }
            if(mChallengeTag!=null) {
                mChallengeTag.setPosition(-Math.max(1, editable.length()));
            }
            // Only spans whose text equals a held tag id are removed; mention spans stay in the
            // uploaded text.
            for (TagBean tag : mVideoTags) {
                for (MySpan span : mySpans) {
                    if (tag.getTagId().equals(span.text)) {
                        editable.delete(editable.getSpanStart(span), editable.getSpanEnd(span));//将描述text里的所有“话题”去掉，只留话题描述
                    }
                }
            }
            text = editable.toString();
        }
        if(mChallengeTag!=null) {
            mVideoTags.add(mChallengeTag);
        }

        if(text.length()>0)
            CommonTools.trackEventWithLabel("拍摄第三步", "shoot-publish-text-click", "拍摄页");


        // These are null until LocationReceiver has stored a fix.
        String latitude= mConfig.getString("latitude",null);
        String longitude= mConfig.getString("longitude",null);

        MusicBean musicBean=VideoRecordManager.getInstance().getmMusicBean();
        // The three share flags are passed as mSharedItem == 0, == 2 and == 1, in that order.
        VideoUploadManager.getInstance().createPendingTask(MainApplication.getAppContext(), text,mVideoTags,mAtFollowings
                ,mSharedItem == 0,mSharedItem == 2,mSharedItem == 1,false,false,latitude,longitude,musicBean);
    }

    /**
     * Publish sequence: the host saves encode parameters, then savePublishParam queues the upload,
     * then encoding starts. MainActivity then opens on position 1 and the host activity finishes.
     * Both callers in this class pass null, so the encoder reset is skipped and the extra is null.
     */
    private void goToMainActivity(final String uploadTask) {
        Logger.d("SelectChallengeActivity", "goToMainActivity  123");
        VideoEditActivity activity = (VideoEditActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.saveEncodeParam();
        }
        this.savePublishParam();
        VideoEncoderManager.getInstance().startEncode(MainApplication.getAppContext());
        if(uploadTask!=null){
            VideoEncoderManager.getInstance().reset();
        }
        Intent intent = new Intent(MainApplication.getAppContext(), MainActivity.class);
        intent.putExtra("position", 1);
        intent.putExtra("uploadTask",uploadTask);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of stacking a new
        // one; NEW_TASK is needed because the intent is built on the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Logger.w("lrn", "分享全部完成跳转到Follow啦");
        startActivity(intent);
        EventBus.post(this,"CLOSE_DRAWER","");
        getActivity().finish();
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput(IBinder token) {
        // A null token skips hiding, but the delayed message is scheduled either way.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) MainApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        mHandler.sendEmptyMessageDelayed(WHAT_CHECKOUT_BUTTON_VISIBLE, 2000);
    }

    /**
     * Closes the emoji panel when the keyboard appears so the two never show together.
     */
    public void softKeyBoardShowed() {
        if (ll_publish_emoji != null) {
            ll_publish_emoji.setVisibility(View.GONE);
        }

    }

    /**
     * Acts only on ACTION_DOWN. When isShouldHideInput says the touch is outside the emoji
     * controls, it hides the keyboard and a visible emoji panel.
     */
    public void dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getActivity().getCurrentFocus();
            if (isShouldHideInput(v, ev)) {//以下设置点击空缺地方使键盘消失掉
                hideSoftInput(v.getWindowToken());
                if (ll_publish_emoji != null && ll_publish_emoji.isShown()) {
                    ll_publish_emoji.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏.
     */
    private boolean isShouldHideInput(View v, MotionEvent ev) {
        if (v != null && (v.getId() != R.id.iv_publish_emoji)) {
            if (v instanceof EditText) {
                if (v.getId() == R.id.publish_decription_et) {
                    int[] leftTop = {0, 0};
                    tv_video_desc.getLocationInWindow(leftTop);
                    int left = leftTop[0];
                    int top = leftTop[1];
                    int bottom = top + tv_video_desc.getHeight();
                    int right = left + tv_video_desc.getWidth();
                    if (ev.getX() > left && ev.getX() < right
                            && ev.getY() > top && ev.getY() < bottom) {
                        return false;
                    } else {
                        return false;
                    }
                }
            } else if (iv_publish_emoji != null && (v.getId() != R.id.iv_publish_emoji)) {
                // For a focused view that is not an EditText, hiding happens only while the emoji
                // pager is shown and the touch lands outside both the emoji button and the panel.
                // The comparisons are strict, so a touch exactly on an edge counts as outside.
                if (vp_publish_emoji.isShown()) {
                    int[] leftTop = {0, 0};
                    iv_publish_emoji.getLocationInWindow(leftTop);
                    int left = leftTop[0];
                    int top = leftTop[1];
                    int bottom = top + iv_publish_emoji.getHeight();
                    int right = left + iv_publish_emoji.getWidth();
                    if (ev.getX() > left && ev.getX() < right
                            && ev.getY() > top && ev.getY() < bottom) {
                        return false;
                    } else {
                        int[] leftTopT = {0, 0};
                        ll_publish_emoji.getLocationInWindow(leftTopT);
                        int leftT = leftTopT[0];
                        int topT = leftTopT[1];
                        int bottomT = topT + ll_publish_emoji.getHeight();
                        int rightT = leftT + ll_publish_emoji.getWidth();
                        if (ev.getX() > leftT && ev.getX() < rightT
                                && ev.getY() > topT && ev.getY() < bottomT) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * 初始化表情
     */
    private void initResources() {
        mReslist = getEmojiResources(39);
        View view = getGridChildView(1);
        View view2 = getGridChildView(2);
        mEmojiList.add(view);
        mEmojiList.add(view2);

    }

    /**
     * 生成表情资源名列表
     */
    public List<String> getEmojiResources(int i) {
        // Builds names "ee_1" to "ee_i"; for example, 39 gives ee_1 through ee_39.
        List<String> reslist = new ArrayList<String>();
        for (int j = 1; j <= i; j++) {
            reslist.add("ee_" + j);
        }

        return reslist;

    }

    /**
     * 生成子表情
     */
    private View getGridChildView(int i) {
        // Page 1 takes the first 20 names and page 2 the rest, and each page ends with a delete
        // key. With 39 names, that is 21 and 20 cells, and mReslist must hold at least 20 entries.
        View view = View.inflate(getActivity(), R.layout.layout_gridview_emoji, null);
        ExpandGridView niftyGridView = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (i == 1) {
            List<String> list1 = mReslist.subList(0, 20);
            list.addAll(list1);
        } else if (i == 2) {
            list.addAll(mReslist.subList(20, mReslist.size()));
        }
        list.add("delete_emoji");
        final EmojiAdapter ad = new EmojiAdapter(MainApplication.getAppContext(), 1, list);
        niftyGridView.setAdapter(ad);
        niftyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String filename = (String) ad.getItem(position);

                try {
                    if (!("delete_emoji").equals(filename)) {// 不是删除键，显示表情
                        // 通过反射按名称取表情字段
                        String str = (String) Class.forName("com.solrorel.me.tools.EmojiUtils")
                                .getField(filename).get(null);
                        // A name with no matching public static field throws, and the catch below
                        // drops the tap without effect. The emoji text goes in at the cursor.
                        int cursorPos = tv_video_desc.getSelectionStart();

                        tv_video_desc.getEditableText().insert(cursorPos, EmojiHelper.buildEmojiText(MainApplication.getAppContext(), str));

                    } else {// 删除文字或者表情
                        int cursorPos = tv_video_desc.getSelectionStart();
                        if (cursorPos > 0) {
                            String text = tv_video_desc.getText().toString()
                                    .substring(0, cursorPos);
                            // Delete removes the whole emoji code from the last '[' up to the
                            // cursor when EmojiHelper recognises it, and a single character otherwise.
                            int i = text.lastIndexOf("[");
                            // The whole code from the last '[' to the cursor is removed only when
                            // the first ']' after that '[' is the last character before the cursor
                            // and EmojiHelper recognises the piece. For example, "hi[smile]" with
                            // the cursor at the end loses "[smile]" in one step.
                            if (i != -1) {

                                if (text.indexOf("]", i) == text.length() - 1 && EmojiHelper.containsEmoji(text.substring(i, cursorPos).toString())) {
                                    // 删除表情
                                    tv_video_desc.getEditableText().delete(
                                            i, cursorPos);
                                } else {
                                    // 删除文字
                                    tv_video_desc.getEditableText().delete(
                                            cursorPos - 1, cursorPos);
                                }
                            } else {

                                // 删除文字
                                tv_video_desc.getEditableText().delete(
                                        cursorPos - 1, cursorPos);
                            }
                        }

                    }
                } catch (Exception e) {
                }
            }
        });

        return view;

    }


    /**
     * 显示分享列表
     */
    private void showShareBoard() {

        // The popup is built once and reused. Picking an item stores it, redraws the share icon,
        // persists it and dismisses the popup 200 ms later through mHandler.
        if (mShareWindow == null) {
            View contentView = View.inflate(getActivity(),
                    R.layout.share_select_pop, null);
            mShareWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            ShareItems shareItems = (ShareItems) contentView.findViewById(R.id.share_pop_items);
            shareItems.selectItem(mSharedItem);
            shareItems.setShareChangeListener(new ShareItems.OnShareChangeListener() {
                @Override
                public void onItemSelected(int item) {
                    mSharedItem = item;
                    initShareBtn();
                    AppSettings.getInstance().setInt("share","shareItem",mSharedItem);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mShareWindow != null) {
                                mShareWindow.dismiss();
                            }
                        }
                    }, 200);
                }
            });

            mShareWindow.setFocusable(true);
            mShareWindow.setOutsideTouchable(true);
            // Giving the popup a background drawable lets the outside-touchable setting dismiss it
            // on older platform versions.
            mShareWindow.setBackgroundDrawable(new ColorDrawable(0xff000000));
            mShareWindow.setAnimationStyle(R.style.PopupAnimation);
            mShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });

        }

        if (!mShareWindow.isShowing()) {
            // The popup is anchored to the publish layout's window at the bottom, and is shown
            // only if it is not already showing.
            mShareWindow.showAtLocation(publish_publish_layout, Gravity.BOTTOM, 0, 0);
        }

    }

    private void checkTagsAndAts(){
        String text=tv_video_desc.getText().toString();
        List<TagBean> tagdif=new ArrayList<>();
        if(mVideoTags!=null&&mVideoTags.size()>0){
            for (TagBean tag:mVideoTags){
                if(!text.contains("#"+tag.getTagName())){
                    tagdif.add(tag);
                }
            }
            if (tagdif.size()>0){
                for (TagBean diff:tagdif){
                    mVideoTags.remove(diff);
                }
            }
        }
        List<FollowersAndFansBean.FollowersAndFans> difference = new ArrayList<>();
        if(mAtFollowings!=null&&mAtFollowings.size()>0){
            for (FollowersAndFansBean.FollowersAndFans item: mAtFollowings){
                if(!text.contains("@"+item.getUser_name())){
                    difference.add(item);
                }
            }
            if (difference.size()>0){
                for (FollowersAndFansBean.FollowersAndFans diff:difference){
                    mAtFollowings.remove(diff);
                }
            }
        }
    }

    /**
     * 是否编辑过
     */
    public boolean haveEdit() {
        // True when the description has any text, including topics inserted by checkTag, or a
        // share target is chosen.
        if (!TextUtils.isEmpty(tv_video_desc.getText()) || mSharedItem != -1) {
            return true;
        }
        return false;
    }

    /**
     * Consumes back only to close a visible emoji panel; otherwise false lets the caller handle
     * back.
     */
    public boolean onBackPressed() {
        boolean consume = false;
        if (ll_publish_emoji != null && ll_publish_emoji.isShown()) {
            ll_publish_emoji.setVisibility(View.GONE);
            consume = true;
        }
        return consume;
    }

    /**
     * Replaces the cover only with an existing file; a null path or missing file leaves the
     * current image.
     */
    public void setCover(String coverImageUrl) {
        if (coverImageUrl != null) {
            if (new File(coverImageUrl).exists()) {
                ImageLoader.getInstance().displayImage("file://" + coverImageUrl, publish_cover_iv);
            }
        }
    }

    /**
     * Only stores the tag; savePublishParam adds it to the topic list at publish time.
     */
    public void selectChallenge(TagBean selected){
        mChallengeTag=selected;
    }

    /**
     * Requests high-accuracy fixes in bd09ll coordinates every 1000 ms with GPS off. The receiver
     * stops the client at its first callback, so one result is stored per start.
     */
    private void initLocation(){
        mLocationClient = new LocationClient(MainApplication.getAppContext());
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(false);
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // The client stops before anything is read, so even a failing callback ends the scan.
            // Any exception is swallowed and leaves the earlier saved values in place.
            try {
                mLocationClient.stop();

                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                Logger.d("location", "ONRECEIVE   " + latitude + "  " + longitude);

                SharedPreferences.Editor editor = mConfig.edit();
                editor.putString("latitude", String.valueOf(latitude));
                editor.putString("longitude", String.valueOf(longitude));
                // The fix time is stored with the coordinates; savePublishParam reads only
                // latitude and longitude.
                editor.putLong("locationTime", System.currentTimeMillis());
                editor.commit();
            }catch (Exception e){

            }

        }

    }

    /**
     * Opens the mention or topic picker on a single typed '@' or '#', keeps the remaining-count
     * label current, and removes any mention or topic span whose text the user edited.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A single typed character of '@' or '#' opens the matching picker. Pasting or longer
            // edits (count above 1) do not open it.
            if (count == 1 && '@' == s.charAt(start)) {
                isClickIntent = false;
                Intent intent = new Intent(MainApplication.getAppContext(), SelectFollowingActivity.class);

                startActivityForResult(intent, REQUEST_SELECT_AT);
            }
            if ((count == 1 && '#' == s.charAt(start))) {
                isClickIntent = false;
                Intent intent = new Intent(MainApplication.getAppContext(), SelectTagActivity.class);

                startActivityForResult(intent, REQUEST_SELECT_TAG);
            }
            // The counter uses the masked length from EmojiHelper rather than the raw length, so emoji codes
            // are counted as EmojiHelper measures them. It may go negative; validateWordCount blocks
            // publishing when it does.
            int maskedLength = EmojiHelper.getMaskedLength(tv_video_desc.getText().toString());
            // The label turns red once the masked length reaches 140, when the shown count is 0 or
            // below.
            if (maskedLength >= MAX_DES_COUNT) {
                tv_des_count.setTextColor(getActivity().getResources().getColor(R.color.red_color));
            } else {
                tv_des_count.setTextColor(getActivity().getResources().getColor(R.color.textcolor_a4));
            }
            tv_des_count.setText(String.valueOf(MAX_DES_COUNT - maskedLength));
            Logger.d(TAG, s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // If the text inside a span no longer equals its key, the user edited inside that
            // mention or topic, so the whole span and its bean are removed. For example, deleting
            // 'c' from "#abc" removes the rest of "#ab".
            MySpan[] mySpans = s.getSpans(0, s.length(), MySpan.class);
            if (mySpans != null) {
                for (MySpan span : mySpans) {

                    if (!s.toString().substring(s.getSpanStart(span), s.getSpanEnd(span)).equals(span.key) ) {
                        if (span.key.startsWith("@")) {
                            FollowersAndFansBean.FollowersAndFans rd = null;
                            for (FollowersAndFansBean.FollowersAndFans tag : mAtFollowings) {
                                if (tag.getUser_id().equals(span.text)) {
                                    rd = tag;
                                    break;
                                }
                            }
                            if (rd != null) {
                                mAtFollowings.remove(rd);
                            }
                        } else if (span.key.startsWith("#")) {
                            TagBean rd = null;
                            for (TagBean tag : mVideoTags) {
                                if (tag.getTagId().equals(span.text)) {
                                    rd = tag;
                                    break;
                                }
                            }
                            if (rd != null) {
                                mVideoTags.remove(rd);
                            }
                        }
                        // Deleting the span changes the text and calls this watcher again. The
                        // loop therefore stops after one span, and the next call handles any
                        // others.
                        s.delete(s.getSpanStart(span), s.getSpanEnd(span));
                        break;
                    }
                }
            }
        }
    };




    private class EditFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    }
}
