/*
 * Hosts the audio detail screen. start packs an album id, an audio id and a display name into an
 * Intent, createFragment hands the two ids to a new AudioDetailFragment, and the name becomes the
 * toolbar title. When this activity receives a new Intent, it points the fragment already on
 * screen at the new ids instead of building another fragment.
 */
package fm.pogo.app.module.main.audio.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import fm.pogo.app.module.base.BaseActivity;
import fm.pogo.app.module.base.BaseFragment;

public class AudioDetailActivity extends BaseActivity {

    /**
     * The name travels under the plain key "title", while the ids use the fragment's constants,
     * which createFragment and onNewIntent read back.
     */
    public static void start(Context context, String albumId, String audioId, String audioName) {
        Intent intent = new Intent(context, AudioDetailActivity.class);
        intent.putExtra("title", audioName);
        intent.putExtra(AudioDetailFragment.EXTRA_ALBUM_ID, albumId);
        intent.putExtra(AudioDetailFragment.EXTRA_AUDIO_ID, audioId);
        context.startActivity(intent);
    }

    @Override
    public BaseFragment createFragment() {
        return AudioDetailFragment.newInstance(getIntent().getStringExtra(AudioDetailFragment.EXTRA_ALBUM_ID),
                getIntent().getStringExtra(AudioDetailFragment.EXTRA_AUDIO_ID));
    }

    @Override
    public String getToolbarTitle() {
        String title = getIntent().getStringExtra("title");
        // A missing or empty extra becomes "", so the toolbar never receives null.
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        return title;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The cast assumes currentFragment is the AudioDetailFragment that createFragment
        // returned.
        AudioDetailFragment fragment = (AudioDetailFragment) currentFragment;
        Bundle bundle = new Bundle();
        String albumId = intent.getStringExtra(AudioDetailFragment.EXTRA_ALBUM_ID);
        String audioId = intent.getStringExtra(AudioDetailFragment.EXTRA_AUDIO_ID);
        bundle.putString(AudioDetailFragment.EXTRA_ALBUM_ID, albumId);
        bundle.putString(AudioDetailFragment.EXTRA_AUDIO_ID, audioId);
        // The bundle carries the new ids so they survive recreation; requestData below loads them now.
        fragment.setArguments(bundle);
        fragment.requestData(new String[]{albumId, audioId});
    }
}
