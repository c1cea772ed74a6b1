/*
 * Keeps a VideoView's measured size at the aspect ratio passed to setVideoSize. It shrinks one
 * side of the default size so the box fits inside the layout's space. Until both dimensions are
 * positive, the default size is used unchanged.
 */
package seltavan.app.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AspectRatioVideo extends VideoView 
{
    private int mVideoWidth;
    private int mVideoHeight;

    public AspectRatioVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioVideo(Context context, AttributeSet attrs, int defStyle) {
    
        super(context, attrs, defStyle);
    }

    public AspectRatioVideo(Context context) {
        super(context);
    }

    /**
     * The new size is only read by onMeasure, so it takes effect on the next layout pass.
     */
    public void setVideoSize(int width, int height) 
    {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        
        // Cross-multiplying compares the two aspect ratios without division. For a 1920x1080 video
        // in a 1080x1920 space, xOrientation is 3686400 and yOrientation is 1166400, so height
        // becomes 1080*1080/1920 = 607 (integer division).
        if (mVideoWidth > 0 && mVideoHeight > 0) 
        {
            int xOrientation = (mVideoWidth * height);
            int yOrientation = (width * mVideoHeight);
            
            if (xOrientation > yOrientation) 
            {
                height = (width * mVideoHeight) / mVideoWidth;
            } else if (xOrientation < yOrientation) 
            {
                width = (height * mVideoWidth) / mVideoHeight;
            }
        }

        setMeasuredDimension(width, height);
    }
}
