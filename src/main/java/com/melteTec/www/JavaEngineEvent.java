/*
 * Relays every engine callback to the EngineEvent listener held in the MagicView's mEngineEvent
 * field, passing the arguments through unchanged. The field is read again on each call, so a
 * listener that is set, replaced or cleared later takes effect at once. While the field is null,
 * each event is dropped without error.
 */
package com.melteTec.www;

class JavaEngineEvent implements EngineEvent
{
    /**
     * Set once in the constructor; every method reads mMagicView without a null check, so the
     * constructor needs a non-null view.
     */
    private MagicView mMagicView = null;

    JavaEngineEvent (MagicView magicView)
    {
        mMagicView = magicView;
    }

    @Override
    public void onCurrentTimeLine (long timestamp)
    {
        if (mMagicView.mEngineEvent != null)
        {
            mMagicView.mEngineEvent.onCurrentTimeLine (timestamp);
        }
    }

    @Override
    public void onError (int error)
    {
        if (mMagicView.mEngineEvent != null)
        {
            mMagicView.mEngineEvent.onError (error);
        }
    }

    @Override
    public void onFinish (long timestamp)
    {
        if (mMagicView.mEngineEvent != null)
        {
            mMagicView.mEngineEvent.onFinish (timestamp);
        }
    }

    @Override
    public void onInit ()
    {
        if (mMagicView.mEngineEvent != null)
        {
            mMagicView.mEngineEvent.onInit ();
        }
    }

    @Override
    public void onTotalTimeLine (long timestamp)
    {
        if (mMagicView.mEngineEvent != null)
        {
            mMagicView.mEngineEvent.onTotalTimeLine (timestamp);
        }
    }

    @Override
    public void onUninit ()
    {
        if (mMagicView.mEngineEvent != null)
        {
            mMagicView.mEngineEvent.onUninit ();
        }
    }

    @Override
    public void onGetVideoParams (int width, int height)
    {
        if (mMagicView.mEngineEvent != null)
        {
            mMagicView.mEngineEvent.onGetVideoParams (width, height);
        }
    }


    @Override
    public void onSeekedTimestamp (long timestamp) {
        if (mMagicView.mEngineEvent != null)
        {
            mMagicView.mEngineEvent.onSeekedTimestamp(timestamp);
        }
    }
}
