/*
 * Captures PCM audio from the device microphone with AudioRecord and hands it out in frames sized
 * to the caller's buffer. init builds the recorder once, falling back to mono plus a resampler
 * when the requested parameters are rejected, and start and stop run the recording. Each read
 * refills an internal frame from the recorder once the previous data is used up, then copies,
 * resamples or zeroes as many bytes as fit. stop sets the end flag, after which reads drain what
 * is left and then report end. Setup errors reach the event callback as a Bundle.
 */
package com.melteTec.www;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
* Class <code> MediaAudioSourceMic </code> for getting media audio data from microphone using the
* {@link AudioRecord}.
*/
class MediaAudioSourceMic extends MediaAudioSource{
    private final String TAG = MediaAudioSourceMic.class.getSimpleName();
    
    private int mAudioSource;
    /**
     * These shadow the base class's protected format fields of the same names, which is why the
     * getters here are overridden to return them.
     */
    private int mSampleRate;
    private int mChannels;
    private int mSampleBits;
    private int mBufferSizeInBytes;
    private boolean mMute;
    private boolean mEndOfStream;
    /**
     * Holds the last chunk read from the recorder; its position marks how much has been handed
     * out, and position equal to limit means it is used up.
     */
    private ByteBuffer mAudioFrame;
    
    private AudioRecord mAudioRecord;
    private byte[] mAudioRecordData;
    private boolean mNeedResample;
    private MediaAudioResampler mAudioResampler;
    private IEvent mEventCallback;
    private byte[] mWriteBuffer;
    
    void setEndFlag(boolean flag) {
        mEndOfStream = flag;
    }
    
    /**
     * Set mute falg when pushing mic audio data
     *
     * @param mute 
     *						  true: the audio data will be replaced by 0
     *						  false: will use the microphone data
     */
    @Override
    void setMute(boolean mute) {
        mMute = mute;
    }
    
    /**
     * set message  receiver
     */
    @Override
    void setEventCallback(IEvent e) {
        mEventCallback = e;
    }

    @Override
    int getSampleRate() {
        return mSampleRate;
    }

    @Override
    int getSampleBits() {
        return mSampleBits;
    }

    /** mChannels holds the recorder's channel mask; the count is 2 for stereo, else 1. */
    @Override
    int getChannelCount() {
        return mChannels == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    }
    
    MediaAudioSourceMic() {
        super();
        
        mAudioSource = MediaRecorder.AudioSource.MIC;
        mSampleRate = 0;
        mChannels = 0;
        
        mSampleBits = 0;
        mBufferSizeInBytes = 0;
        mMute = false;
        mEndOfStream = false;
        mAudioFrame = null;
        mAudioRecord = null;
        mAudioRecordData = null;
        mNeedResample = false;
        mAudioResampler = null;
        mEventCallback = null;
        // This array is all zeros and is used as the mute source. It grows when a muted read needs
        // more bytes than it holds.
        mWriteBuffer = new byte[4096];
    }
    
    @Override
    int init(int sampleRate, int channels, int sampleBits) {
        int ret = 0;
        // only do the initialization one time
        if(mAudioRecord == null){
            mSampleRate = sampleRate;
            mChannels = channels;
            mSampleBits = sampleBits;
            // channels and sampleBits are passed as the AudioRecord channel mask and encoding
            // constants, for example AudioFormat.CHANNEL_IN_STEREO and
            // AudioFormat.ENCODING_PCM_16BIT.
            mBufferSizeInBytes = AudioRecord.getMinBufferSize(mSampleRate, mChannels, mSampleBits);
            if(mBufferSizeInBytes == AudioRecord.ERROR){
                Log.e(TAG, "MediaAudioSourceMic||init|unable to query the hardware for its input properties");
                ret =-1;
            }else{
                // A rejected parameter set is retried as mono; reads then send the mono data
                // through the resampler, whose output is twice as many bytes as its input.
                if(mBufferSizeInBytes == AudioRecord.ERROR_BAD_VALUE){
                    Log.e(TAG, "MediaAudioSourceMic||init|bad parameter, will use the default parameter to contruct the AudioRecord");
                    mBufferSizeInBytes = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                            mSampleBits);
                    if(mBufferSizeInBytes < 0) {
                        ret = -1;
                        return ret;
                    }
                    mNeedResample = true;
                    mAudioResampler = new MediaAudioResampler();
                    // init the audio resampler
                    mAudioResampler.init(1, mSampleRate, 16, 1024, mSampleRate, 2048);
                    mChannels = AudioFormat.CHANNEL_IN_MONO;
                }
                try{
                    // The recorder's own buffer is twice the minimum size, while the chunk array
                    // below holds one minimum size.
                    mAudioRecord = new AudioRecord(mAudioSource, mSampleRate, mChannels, mSampleBits, mBufferSizeInBytes * 2);
                }catch(Exception e){
                    e.printStackTrace();
                    return -1;
                }
                // In this state mAudioRecordData stays null, so every later read returns at once;
                // the zeroed frame and forced mute are set up and the failure is reported to the
                // callback.
                if(mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED){
                    // invalid initialization, will use the empty data
                    // force to mute the flag
                    mAudioFrame = ByteBuffer.allocateDirect(4096);
                    int size = mAudioFrame.capacity();
                    for(int i = 0 ; i < size; ++i) {
                        mAudioFrame.put(i, (byte)0);
                    }
                    mMute = true;
                    ret = -1;
                    onEventCallback("Error code is AudioRecord state is uninitialized");
                }else{
                    mAudioFrame = ByteBuffer.allocate(mBufferSizeInBytes * 2);
                    mAudioFrame.position(0);
                    mAudioFrame.limit(0);
                    mAudioRecordData = new byte[mBufferSizeInBytes];
                }
            }
            
        }
        return ret;
    }
    
    /**
     * Sends an error message to the event callback
     * @param msg 
     *					  error message
     */
    private void onEventCallback(String msg){
        if(null != mEventCallback){
            Bundle data = new Bundle();
            data.putInt("event", BlackEvent.EVENT_MICROPHONE_INIT);
            data.putString("info", msg);
            mEventCallback.onEvent(data);
        }
    }
    
    @Override
    void release() {
        // The recorder is set to null so a later init rebuilds it; the frame is only cleared, not
        // dropped.
        if(mAudioRecord != null){
            mAudioRecord.release();
            mAudioRecord = null;
        }
        if(mAudioFrame != null){
            mAudioFrame.clear();
        }
        if(mNeedResample && mAudioResampler != null){
            mAudioResampler.release();
            mAudioResampler = null;
            mNeedResample = false;
        }
        super.release();
    }
    
    @Override
    public int start() {
        // Recording starts only when a recorder exists and is initialized; otherwise 0 is returned
        // without starting anything.
        if(mAudioRecord != null){
            if(mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED){
                try{
                    mAudioRecord.startRecording();
                }catch(Exception e){
                    onEventCallback(e.getMessage());
                    Log.e(TAG, "MediaAudioSourceMic||start|an exception occured when start the audioRecord");
                    return -1;
                }
            }
        }
        return 0;
    }
    
    @Override
    public int stop() {
        // The end flag is set before the recorder is stopped, so reads stop refilling and begin
        // draining the current frame even if stop throws.
        mEndOfStream = true;
        int ret = 0;
        try{
            if(mAudioRecord != null){
                if(mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED){
                    mAudioRecord.stop();
                }
            }
        }catch(Exception e){
            ret =1;
            Log.e(TAG, "MediaAudioSourceMic||stop|an exception occured when stop the audioRecord.");
        }
        return ret;
    }
    
    @Override
    public boolean reachedEOF() {
        return mEndOfStream;
    }
    
    @Override
    public MediaFormat getFormat() {
        return null;
    }
    
    @Override
    public byte[] read(MediaOptions result) {
        return null;
    }
    @Override
    public void read(ByteBuffer targetFrame, MediaOptions result ) {
        if(mAudioRecordData == null) {
            // invalid record data, will do nothing
            return;
        }
        
        // A refill happens only once the previous chunk is fully handed out, and this form of
        // AudioRecord.read blocks until data arrives. A negative count is an error code, and then
        // the target and result are left unchanged.
        if(!mEndOfStream) {
            int position = mAudioFrame.position();
            int limit = mAudioFrame.limit();
            if(position == limit) {
                mAudioFrame.clear();
                int readAmount = mAudioRecord.read(mAudioRecordData, 0, mAudioRecordData.length);
                if(readAmount < 0) {
                    // Can't read the data from the audio recorder
                    return;
                }
                mAudioFrame.put(mAudioRecordData, 0, readAmount);
                mAudioFrame.position(0);
                mAudioFrame.limit(readAmount);
            }
        }
        int bufferSize = targetFrame.capacity();
        int remaining = mAudioFrame.remaining();
        int dataSize = 0;
        // dataSize is the smaller of the target's capacity and the bytes left in the frame.
        if(bufferSize > remaining){
            dataSize = remaining;
        } else {
            dataSize = bufferSize;
        }
        targetFrame.clear();
        int size = 0;
        if(!mMute){
            if(mNeedResample && mAudioResampler != null){
                // Output is twice the input, so input is capped at half the target: with a
                // 4096-byte target and 3000 bytes left, 2048 bytes go in as 1024 samples and 4096
                // bytes come out.
                if(dataSize > bufferSize / 2){
                    dataSize = bufferSize / 2;
                }
                byte[] transferData = new byte[dataSize * 2];
                mAudioResampler.resample(Arrays.copyOfRange(mAudioFrame.array(), mAudioFrame.position(),
                        mAudioFrame.position() + dataSize), dataSize / 2, transferData);
                size = dataSize * 2;
                targetFrame.put(transferData, 0, size);
            }else{
                targetFrame.put(mAudioFrame.array(), mAudioFrame.position(), dataSize);
                size = dataSize;
            }
        }else{  // mute audio
            // Muted frames copy zeros from mWriteBuffer, which is enlarged when needed; the frame
            // position still advances, so recorded data is skipped rather than held back.
            if(mWriteBuffer.length < dataSize){
                mWriteBuffer = new byte[dataSize];
            }
            targetFrame.put(mWriteBuffer, 0, dataSize);
            size = dataSize;
        }
        // The frame advances by the input bytes consumed, while the target's limit is set to the
        // output bytes, and the two differ when resampling.
        mAudioFrame.position(mAudioFrame.position() + dataSize);
        targetFrame.position(0);
        targetFrame.limit(size);
        // End is reported only after stop has set the flag and the frame has been fully handed
        // out.
        if(mEndOfStream && mAudioFrame.remaining() <= 0){
            result.setEndOfStream(true);
        } else {
            result.setEndOfStream(false);
        }
    }
}
