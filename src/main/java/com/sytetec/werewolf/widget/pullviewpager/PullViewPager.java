/*
 * A FrameLayout that wraps a ViewPager and adds a side panel parked one screen width off the right
 * edge, plus a row of page dots. When a listener is set and the last page is showing, a leftward
 * drag is intercepted from the pager. The pager and the panel then slide left with the finger, and
 * once past the pull offset the arrow flips and the text switches to its release form. Lifting or
 * cancelling puts both views back and, if the offset was passed, reports a refresh to the
 * listener. initDotView must run after the pager has an adapter; it builds one dot per page and
 * then moves the focused dot as pages are selected.
 */
package com.sytetec.werewolf.widget.pullviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.utils.ViewUtils;

/**
 * 
 * You can set background of right view and the distance you slide the
 * ViewPager to refresh.
 * 
 *
 */
public class PullViewPager extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * 包含一个pagerView,还有一个显示在右边的pager
     */
    ViewPager viewPager;
    /**
     * Side panel revealed by the pull; its resting translation is screenWidth, which keeps it
     * fully off screen to the right.
     */
    LinearLayout layoutRightView;
    ImageView imageViewLoad;
    TextView textViewLoad;
    LinearLayout layoutDotView;

    /**
     * Dot image for each page index, filled by initDotView and read by onPageSelected.
     */
    SparseArray<ImageView> arrayImageViews;

    /**
     * Set by onInterceptTouchEvent once a leftward drag on the last page passes deltaOffset;
     * cleared by done().
     */
    boolean isReadyForPull = false;
    /**
     * 是否需要监听滑动
     */
    boolean isNeedPull = false;
    /**
     * Pixels of leftward travel from the down point before the drag is taken from the pager.
     */
    float deltaOffset = 5;

    /**
     * Display width in pixels, not this view's width; used as the panel's hidden position.
     */
    int screenWidth;

    /**
     * Raw X of the down point; every offset is measured from it in screen coordinates.
     */
    float lastMotionX;

    /**
     * 设置偏移量
     */
    int defaultMargin = ViewUtils.dip2px(getContext(), 50);
    /**
     * Current drag offset, always zero or negative; e.g. a down at 600 and a move to 520 give -80.
     */
    int lastOffset;

    /**
     * The first animation turns the arrow from 0 to -180 degrees about its centre and the second
     * turns it back; both keep their end angle.
     */
    Animation mRotateAnimation, mResetRotateAnimation;
    final int FLIP_ANIMATION_DURATION = 250;

    final int STATE_NONE = 0;
    final int STATE_REFRESH = 1;
    /**
     * STATE_REFRESH while the drag is past defaultMargin, meaning a release now would report a
     * refresh.
     */
    int pullState = STATE_NONE;
    /**
     * Newlines put one character per line in the narrow side panel; defaultRefresh replaces this
     * text once the pull passes the offset.
     */
    String defaultNone = "滑\n动\n查\n看\n图\n文\n详\n情";
    String defaultRefresh = "释\n放\n查\n看\n图\n文\n详\n情";

    /**
     * 圆点
     */
    int defaultDotNormal = R.drawable.white_dot, defaultDotFocus = R.drawable.lightgray_dot;
    /**
     * 当前圆点
     */
    int currentPosition = 0;

    public interface OnViewPagerRefreshListener {
        void onViewPagerRefresh(PullViewPager pullViewPager);

        void onViewPagerSelected(int position);
    }

    /**
     * Setting it also switches the pull behaviour on or off, see setOnViewPagerRefreshListener.
     */
    private OnViewPagerRefreshListener onViewPagerRefreshListener;

    public PullViewPager(Context context) {
        this(context, null);
    }

    public PullViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are looked up here, so every setter below can rely on them being non-null.
        initPullViewPager();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Copies this layout's measured height into the layout params of the pager and the side
        // panel.
        viewPager.getLayoutParams().height = getMeasuredHeight();
        layoutRightView.getLayoutParams().height = getMeasuredHeight();
    }

    void initPullViewPager() {
        // Inflates into this view itself, which is why the children are then found by id on this.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_default_pullviewpager, this);
        viewPager = (ViewPager) findViewById(R.id.pullviewpager);
        layoutRightView = (LinearLayout) findViewById(R.id.pullviewpager_rightview);
        imageViewLoad = (ImageView) findViewById(R.id.pullviewpager_imageview);
        textViewLoad = (TextView) findViewById(R.id.pullviewpager_textview);
        textViewLoad.setText(defaultNone);
        layoutDotView = (LinearLayout) findViewById(R.id.pullviewpager_dotview);
        arrayImageViews = new SparseArray<ImageView>();

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Parks the panel one screen width to the right so it is hidden until a pull.
        ViewHelper.setTranslationX(layoutRightView, screenWidth);

        // Pivot at the image centre so the arrow flips in place.
        mRotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(FLIP_ANIMATION_DURATION);
        mRotateAnimation.setFillAfter(true);
        mResetRotateAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mResetRotateAnimation.setInterpolator(new LinearInterpolator());
        mResetRotateAnimation.setDuration(FLIP_ANIMATION_DURATION);
        mResetRotateAnimation.setFillAfter(true);

    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * @param defaultString
     *            default pull text
     * @param pullString
     *            can release text
     */
    public void setPullText(String defaultString, String pullString) {
        this.defaultNone = defaultString;
        this.defaultRefresh = pullString;
        textViewLoad.setText(defaultNone);
    }

    public void setPullViewBackground(int color) {
        // Takes a colour resource id and resolves it here, unlike setPullTextColor, which takes
        // the colour value itself.
        layoutRightView.setBackgroundColor(getResources().getColor(color));
    }

    public void setPullImageView(int drawable) {
        // Takes a drawable resource id.
        imageViewLoad.setImageDrawable(getResources().getDrawable(drawable));
    }

    public void setPullTextColor(int color) {
        textViewLoad.setTextColor(color);
    }

    /**
     * 设置偏移量
     * 
     * @param offset
     */
    public void setPullOffset(int offset) {
        /** 距离滑到ViewPager的右边 */
        defaultMargin = offset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Pull handling only runs once the intercept step has marked a pull ready and a listener
        // is set; any other case falls back to normal FrameLayout handling.
        if (isReadyForPull && isNeedPull) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // done() slides the views back and may report the refresh before default handling
                // runs.
                done();
                result = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull)
                    lastMotionX = event.getRawX();
                // Returning true keeps the rest of the gesture coming to this view.
                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isReadyForPull) {
                    float xMove = event.getRawX();
                    if (xMove < lastMotionX) {
                        // E.g. down at 600 and a move to 480 gives -120; with defaultMargin at 100
                        // px this passes the offset and calls refresh().
                        lastOffset = (int) (xMove - lastMotionX);
                        // The pager follows the finger and the right view slides in behind it.
                        ViewHelper.setTranslationX(viewPager, lastOffset);
                        // The panel moves by the same amount as the pager, so it enters from the
                        // right exactly as far as the pager leaves.
                        ViewHelper.setTranslationX(layoutRightView, screenWidth + lastOffset);
                        // Checking pullState makes refresh and resetRefresh fire once per crossing
                        // of the offset, not on every move event.
                        if (Math.abs(lastOffset) > defaultMargin && pullState != STATE_REFRESH) {
                            refresh();
                        } else if (Math.abs(lastOffset) <= defaultMargin && pullState == STATE_REFRESH) {
                            resetRefresh();
                        }
                        result = true;
                    } else {
                        // Moving right of the down point clears the offset, puts the views back,
                        // calls off a pending refresh and hands the event to normal handling.
                        if (lastOffset != 0)
                            lastOffset = 0;
                        ViewHelper.setTranslationX(viewPager, 0);
                        ViewHelper.setTranslationX(layoutRightView, screenWidth);
                        if (pullState == STATE_REFRESH)
                            resetRefresh();
                        result = super.onTouchEvent(event);
                    }
                }
                break;
            default:
                result = super.onTouchEvent(event);
                break;
            }
        } else
            result = super.onTouchEvent(event);
        return result;
    }

    /**
     * 初始化圆点
     */
    public void initDotView(int drawableDotNormal, int drawableDotFocus) {
        // Passing zero keeps the current drawable.
        if (drawableDotNormal != 0)
            this.defaultDotNormal = drawableDotNormal;
        if (drawableDotFocus != 0)
            this.defaultDotFocus = drawableDotFocus;
        // With no adapter nothing is built and any existing dots stay as they were.
        if (viewPager != null && viewPager.getAdapter() != null) {
            int count = viewPager.getAdapter().getCount();
            // An empty pager or a single page hides the dots.
            if (count <= 1) {
                layoutDotView.setVisibility(View.GONE);
            } else {
                layoutDotView.setVisibility(View.VISIBLE);
                // Clears earlier dots so that repeated calls do not stack rows.
                layoutDotView.removeAllViews();
                arrayImageViews.clear();
                currentPosition = 0;
                for (int i = 0; i < count; i++) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setImageResource(defaultDotNormal);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // 8 dp gap between dots, with none before the first.
                    if (i > 0)
                        layoutParams.leftMargin = ViewUtils.dip2px(getContext(), 8);

                    layoutDotView.addView(imageView, layoutParams);
                    arrayImageViews.put(i, imageView);
                }
                // Focus follows the pager's current item, so the dots stay correct even when the
                // pager is not on page 0.
                currentPosition = viewPager.getCurrentItem();
                arrayImageViews.get(currentPosition).setImageResource(defaultDotFocus);

                // Registered only when dots exist; this replaces any page-change listener set
                // earlier through this same method on the pager.
                viewPager.setOnPageChangeListener(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        // Only the last page with a listener set can pull; the pager's adapter must be set before
        // any touch reaches here.
        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && isNeedPull) {

            switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                done();
                result = super.onInterceptTouchEvent(event);
                break;
            case MotionEvent.ACTION_DOWN:
                lastMotionX = event.getRawX();
                // After done() this is normally false, so the down event still reaches the pager.
                result = isReadyForPull;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a pull is ready the test is not repeated, so later moves back to the right
                // stay intercepted and onTouchEvent handles them.
                if (event.getAction() == MotionEvent.ACTION_DOWN || !isReadyForPull) {
                    int xMove = (int) event.getRawX();
                    // 从按下位置向左滑过 deltaOffset 后开始拦截
                    if (xMove + deltaOffset < lastMotionX) {
                        // E.g. down at 600: a move to 594 gives 599 < 600 and starts the pull,
                        // while a move to 595 gives 600 and does not.
                        isReadyForPull = true;
                    } else {
                        isReadyForPull = false;
                    }
                }
                // Returning true takes the rest of the gesture from the ViewPager, which then
                // receives ACTION_CANCEL.
                result = isReadyForPull;
                break;
            default:
                result = isReadyForPull;
                break;
            }
        } else
            result = super.onInterceptTouchEvent(event);

        return result;
    }

    void refresh() {
        pullState = STATE_REFRESH;
        // Flips the arrow and shows the release text; the checks in onTouchEvent call this once
        // per crossing.
        imageViewLoad.startAnimation(mRotateAnimation);
        textViewLoad.setText(defaultRefresh);
    }

    void resetRefresh() {
        pullState = STATE_NONE;
        // The arrow is turned back only if it currently holds the forward flip, so an arrow that
        // never flipped does not spin from -180.
        if (imageViewLoad.getAnimation() == mRotateAnimation)
            imageViewLoad.startAnimation(mResetRotateAnimation);
        textViewLoad.setText(defaultNone);
    }

    void done() {
        // Views are moved back only if a pull was in progress.
        if (isReadyForPull) {
            isReadyForPull = false;

            ViewHelper.setTranslationX(viewPager, 0);
            ViewHelper.setTranslationX(layoutRightView, screenWidth);
        }
        // A refresh is reported only when the offset was still exceeded at release; the state then
        // returns to none for the next pull.
        if (pullState == STATE_REFRESH) {
            if (onViewPagerRefreshListener != null)
                onViewPagerRefreshListener.onViewPagerRefresh(this);

            pullState = STATE_NONE;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Focuses the new dot, restores the previous one, then records the position for the next
        // change; both lookups use the dots built by initDotView.
        arrayImageViews.get(position).setImageResource(defaultDotFocus);
        arrayImageViews.get(currentPosition).setImageResource(defaultDotNormal);
        currentPosition = position;
        if (onViewPagerRefreshListener != null)
            onViewPagerRefreshListener.onViewPagerSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setOnViewPagerRefreshListener(OnViewPagerRefreshListener onViewPagerRefreshListener) {
        // A null listener turns pull handling off, and a non-null listener turns it on.
        this.isNeedPull = null != onViewPagerRefreshListener;
        this.onViewPagerRefreshListener = onViewPagerRefreshListener;
    }

}
