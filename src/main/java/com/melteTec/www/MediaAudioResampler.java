package com.melteTec.www;

/**
 * Converts 16-bit PCM blocks between channel counts and sample rates (nearest sample). init takes
 * the input channels, rate, bits and samples per block and the output rate and samples per block;
 * the output channel count follows from them, e.g. 1024 mono samples to 2048 samples at the same
 * rate is mono to stereo.
 */
class MediaAudioResampler {
    private int mInChannels = 1;
    private int mOutChannels = 1;
    private int mInRate = 44100;
    private int mOutRate = 44100;

    int init(int inChannels, int inRate, int bits, int inSamples, int outRate, int outSamples) {
        // Only 16-bit PCM; outSamples is not checked, and a zero or small value gives one output
        // channel.
        if (inChannels <= 0 || inRate <= 0 || outRate <= 0 || inSamples <= 0 || bits != 16) {
            return -1;
        }
        mInChannels = inChannels;
        mInRate = inRate;
        mOutRate = outRate;
        // outSamples·inRate·inChannels / (inSamples·outRate), at least 1, in long so the product
        // does not overflow; e.g. 2048·44100·1 / (1024·44100) = 2.
        mOutChannels = Math.max(1, (int) ((long) outSamples * inRate * inChannels / ((long) inSamples * outRate)));
        return 0;
    }

    /**
     * Resamples the input's first samples (counted over all channels) into output; returns the
     * bytes written, as many as output holds.
     */
    int resample(byte[] input, int samples, byte[] output) {
        int inFrames = samples / mInChannels;
        // Frames the input yields at the new rate, capped by what output holds; e.g. 1024 frames
        // from 44100 to 22050 Hz give 512.
        int outFrames = Math.min((int) ((long) inFrames * mOutRate / mInRate), output.length / (2 * mOutChannels));
        for (int frame = 0; frame < outFrames; frame++) {
            // Nearest earlier input frame, with no interpolation.
            int source = (int) ((long) frame * mInRate / mOutRate);
            for (int channel = 0; channel < mOutChannels; channel++) {
                // Extra output channels repeat the last input channel; input channels beyond the
                // output count are dropped.
                int from = (source * mInChannels + Math.min(channel, mInChannels - 1)) * 2;
                int to = (frame * mOutChannels + channel) * 2;
                // Both bytes are copied as they are, so the sample byte order is kept.
                output[to] = input[from];
                output[to + 1] = input[from + 1];
            }
        }
        return outFrames * mOutChannels * 2;
    }

    void release() {
    }
}
