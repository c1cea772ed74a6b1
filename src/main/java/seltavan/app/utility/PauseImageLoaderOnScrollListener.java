/*
 * Pauses an image loader while a RecyclerView is dragged or settling, with a separate flag for
 * each case, and resumes it once scrolling stops.
 */
package seltavan.app.utility;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PauseImageLoaderOnScrollListener extends RecyclerView.OnScrollListener {

  private ImageLoader imageLoader;
  private final boolean pauseOnDragging;
  private final boolean pauseOnSettling;

  public PauseImageLoaderOnScrollListener(ImageLoader imageLoader, boolean pauseOnDragging, boolean pauseOnSettling) {
    this.imageLoader = imageLoader;
    this.pauseOnDragging = pauseOnDragging;
    this.pauseOnSettling = pauseOnSettling;
  }

  @Override
  public void onScrollStateChanged(RecyclerView view, int scrollState) {
    switch (scrollState) {
      case RecyclerView.SCROLL_STATE_IDLE:
        // Resumes on idle whatever the flags say, so any pause started during dragging or settling
        // ends here.
        imageLoader.resume();
        break;
      case RecyclerView.SCROLL_STATE_DRAGGING:
        if (pauseOnDragging) {
          imageLoader.pause();
        }
        break;
      case RecyclerView.SCROLL_STATE_SETTLING:
        if (pauseOnSettling) {
          imageLoader.pause();
        }
        break;
    }
  }
}
