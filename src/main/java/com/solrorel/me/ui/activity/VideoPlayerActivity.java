/*
 * Plays a fixed file from the Download folder of external storage in a VideoView whose height is
 * set to the screen width, with a MediaController for playback controls. A button tells
 * VideoViewManager to stop playback and then starts this view again.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.solrorel.me.R;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.ViewUtils;
import com.solrorel.me.tools.VideoViewManager;
import com.solrorel.me.ui.widgets.VideoPlayerLayout;

import java.io.File;

public class VideoPlayerActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity transitions are requested before setContentView, because window features have to be set
        // before content is added.
        requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        setContentView(R.layout.activity_videoplayer);
        final VideoView vv = (VideoView) findViewById(R.id.vv);
        ViewGroup.LayoutParams lParams = vv.getLayoutParams();
        // Only the height is changed; the width keeps its layout value.
        lParams.height = ViewUtils.getScreenWidth();
        vv.setLayoutParams(lParams);
        //配置播放器
        MediaController mediaController=new MediaController(this);
        vv.setMediaController(mediaController);
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        vv.setVideoPath(sd + "/Download/111.mp4");
        //此处应该判断文件是否存在
        boolean result = new File(sd + "/Download/111.mp4").exists();

        Logger.d("dev",sd+"");

        // VideoView defers the actual start until the file is prepared, so calling start right
        // after setVideoPath is allowed.
        vv.start();

        VideoPlayerLayout videoPlayerLayout = (VideoPlayerLayout) findViewById(R.id.vpl_layout);
        Button btn = (Button) findViewById(R.id.btn_stop);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops whatever VideoViewManager is playing, then restarts playback in this
                // screen's view.
                VideoViewManager.getInstance().stopPlayback();
                vv.start();
            }
        });
    }
}
