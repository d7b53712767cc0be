/*
 * Media source contract: start it, read samples with options until end of stream, query its
 * format, then stop.
 */
package com.melteTec.www;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

interface IMediaSource
{
    int start ();
    int stop ();
    MediaFormat getFormat ();
    byte[] read (MediaOptions info);
    void read (ByteBuffer buf, MediaOptions info);
    boolean reachedEOF ();
}
