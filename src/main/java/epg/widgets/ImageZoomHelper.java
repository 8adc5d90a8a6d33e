/*
 * Shows an EPG image full-screen and animates it back. show builds a transparent overlay holding a
 * black dim view and a zoomed ImageView, and starts loading the image; onImageLoaded stores the
 * bitmap. onClick, ignored until the bitmap exists, places the zoomed copy over the clicked view,
 * computes a window-fitted target rect, attaches the overlay to the decor view and starts zoomIn
 * once attached. A tap, double tap, fling or pinch on the overlay calls dismiss, which runs the
 * rect animation in reverse, fades everything out and detaches the overlay.
 */
package epg.widgets;

import android.animation.AnimatorListenerAdapter;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.AnimationUtils;
import app.util.ViewUtils;

import images.ImageLoader;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;

public class ImageZoomHelper implements View.OnClickListener, View.OnTouchListener, ImageLoader.Listener {
  private Activity activity;
  private ImageView sourceImage;
  private ScaleGestureDetector scaleDetector;
  private GestureDetector gestureDetector;
  private int animDuration;

  /**
   * Screen rect of the clicked view and the window-fitted rect of the zoomed image; zoomOut
   * animates from endRect back to startRect.
   */
  private final Rect startRect = new Rect();
  private final Rect endRect = new Rect();

  private Bitmap bitmap;
  private Animator animator;
  private RelativeLayout overlay;
  private View dimView;
  private ImageView zoomedImage;

  private ImageZoomHelper(Activity activity, String imageUrl, ImageView imageView) {
    this.activity = activity;
    this.sourceImage = imageView;
    gestureDetector = new GestureDetector(activity, new ZoomGestureListener());
    scaleDetector = new ScaleGestureDetector(activity, new ZoomScaleListener());

    animDuration = App.getAppContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

    // create views
    overlay = new RelativeLayout(activity);
    overlay.setBackgroundColor(Color.TRANSPARENT);
    zoomedImage = new ImageView(activity);
    zoomedImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    zoomedImage.setBackgroundColor(Color.TRANSPARENT);

    dimView = new View(activity);
    dimView.setBackgroundColor(Color.BLACK);
    dimView.setAlpha(0.0f);

    // add the views to the overlay
    overlay.addView(dimView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                             RelativeLayout.LayoutParams.MATCH_PARENT));
    overlay.addView(zoomedImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                 RelativeLayout.LayoutParams.MATCH_PARENT));

    // start loading the image
    ImageLoader.with(this)
               .type(ImageLoader.ImageType.EPG)
               .load(imageUrl);
  }

  private void zoomIn() {
    // While an animation is running, a new one is not started, so gestures during a transition are
    // dropped.
    if (animator != null && animator.isStarted()) {
      return;
    }

    animator = AnimationUtils.animateRectTransition(zoomedImage, startRect, endRect, animDuration,
    new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animator) {
        // Hides the thumbnail while its copy is enlarged; zoomOut makes it visible again.
        sourceImage.setVisibility(View.INVISIBLE); // hide epg image
        AnimationUtils.fadeAlpha(dimView, 0.0f, 1.0f, animDuration);
      }
    });
  }

  private void zoomOut() {
    if (animator != null && animator.isStarted()) {
      return;
    }

    animator = AnimationUtils.animateRectTransition(zoomedImage, endRect, startRect, animDuration,
    new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animator) {
        sourceImage.setVisibility(View.VISIBLE); // restore visibility
        AnimationUtils.fadeAlpha(dimView, 1.0f, 0.0f, animDuration);
        // The zoomed image fades on an accelerating curve, and the overlay leaves the window only
        // after that fade ends.
        AnimationUtils.animateAlpha(zoomedImage, 1.0f, 0.0f, animDuration, new AccelerateInterpolator(),
        new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            ViewUtils.detachFromParent(overlay);
          }
        });
      }
    });
  }

  /**
   * Clears the click listener and id before zooming out; onClick sets both again on the next show.
   */
  private void dismiss() {
    overlay.setOnClickListener(null);
    overlay.setId(0);
    zoomOut();
  }

  private void onOverlayClick(View v) {
    overlay.setOnClickListener(null);
    overlay.setId(0);
    zoomOut();
  }

  /* -- STATIC -- */
  public static ImageZoomHelper show(final Activity activity, final String src, final ImageView imageView) {
    return new ImageZoomHelper(activity, src, imageView);
  }

  @Override
  public void onImageLoaded(Bitmap bitmap, ImageLoader.ImageType imageType) {
    this.bitmap = bitmap;
    zoomedImage.setImageBitmap(bitmap);
  }

  @Override
  public void onClick(final View v) {
    // make sure bitmap exists in memory and we can properly animate it
    if (bitmap == null) {
      return;
    }

    overlay.setOnTouchListener(this);
    overlay.setId(R.id.zoomed_image_background);

    final ViewGroup window = (ViewGroup)activity.getWindow().getDecorView().getRootView();
    final int[] location = new int[2];
    v.getLocationOnScreen(location);
    startRect.left = location[0];
    startRect.top = location[1];
    startRect.right = startRect.left + v.getWidth();
    startRect.bottom = startRect.top + v.getHeight();
    // Includes the view's bottom margin; the view's layout params must be MarginLayoutParams or
    // this cast fails.
    startRect.bottom += ((ViewGroup.MarginLayoutParams)v.getLayoutParams()).bottomMargin;

    final float aspectRatio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
    // Example: a 1600x900 bitmap (ratio about 1.78) in a 1080x1920 window (0.5625) fits the width:
    // height 607, top (1920-607)/2 = 656, bottom 1263.
    if (aspectRatio > ((float)window.getWidth() / (float)window.getHeight())) {
      endRect.left = 0;
      endRect.right = window.getWidth();

      final int height = (int)((float)window.getWidth() / aspectRatio);
      endRect.top = (window.getHeight() - height) / 2;
      endRect.bottom = endRect.top + height;
    }
    else {
      endRect.top = 0;
      endRect.bottom = window.getHeight();

      final int width = (int)((float)window.getHeight() * aspectRatio);
      endRect.left = (window.getWidth() - width) / 2;
      endRect.right = endRect.left + width;
    }

    // The zoomed copy starts exactly over the clicked view at full opacity, so the first animated
    // frame matches the thumbnail.
    zoomedImage.setAlpha(1.0f);
    zoomedImage.setX(startRect.left);
    zoomedImage.setY(startRect.top);
    zoomedImage.getLayoutParams().height = startRect.height();
    zoomedImage.getLayoutParams().width = startRect.width();
    zoomedImage.requestLayout();

    // zoomIn waits until the overlay is attached; each callback removes the listener, so it fires
    // at most once per show.
    overlay.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        zoomIn(); // start zoom in animation
        overlay.removeOnAttachStateChangeListener(this);
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        overlay.removeOnAttachStateChangeListener(this);
      }
    });

    // addView throws if the overlay still has a parent, so any earlier attachment is removed
    // first.
    ViewUtils.detachFromParent(overlay);
    window.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                         FrameLayout.LayoutParams.MATCH_PARENT));
    overlay.setOnClickListener(v1 -> onOverlayClick(v1));

    App.trackEvent(R.string.GaCategoryEpgView, (int) 2131952135L, null);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The scale detector only sees events the gesture detector did not consume; returning true
    // consumes every touch, so nothing under the overlay receives it.
    if (!gestureDetector.onTouchEvent(event)) {
      scaleDetector.onTouchEvent(event);
    }
    return true;
  }

  /**
   * A pinch on the overlay dismisses it rather than zooming further.
   */
  private class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    @Override
    public boolean onScaleBegin(ScaleGestureDetector sgd) {
      dismiss();
      return true;
    }
  }

  /**
   * Single taps, double taps and flings all close the zoomed view the same way.
   */
  private class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      dismiss();
      return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      dismiss();
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      dismiss();
      return true;
    }
  }
}
