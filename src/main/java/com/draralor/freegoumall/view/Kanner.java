/*
 * Shows a swipeable image carousel with page-indicator dots, fed either from drawable resources or
 * from image URLs loaded through ImageLoaderUtil. For more than one image the pager holds count +
 * 2 pages: a copy of the last image in front and a copy of the first at the end. When scrolling
 * stops, the page-change listener jumps without animation from a copy to its real page, so swiping
 * appears endless. Auto-play posts a Runnable on a Handler that advances currentItem, pauses while
 * the user drags, and is removed while the view is detached. Loading a single image clears the
 * wheel flag, so a running task stops at its next run.
 */
package com.draralor.freegoumall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/***
 * 可外部设置显示的图piangallery
 *
 */
public class Kanner extends FrameLayout {
	private Context context;
	private ViewPager vp;
	private KannerPagerAdapter adapter;
	/**
	 * Pages in pager order, including the two wrap-around copies when count > 1; the adapter reads
	 * straight from this list.
	 */
	private List<ImageView> imageViews;// 滑动的图片集合

	/**
	 * One dot per real image, created only when there is more than one image.
	 */
	private List<ImageView> iv_dots;// 点
	private LinearLayout ll_dot;
	/**
	 * Number of real images from the last set call; real images sit at pager pages 1..count when
	 * count > 1.
	 */
	private int count = 0;
	/**
	 * Page the auto-play task steps from; the idle-state listener also syncs it to the page the
	 * user settled on.
	 */
	private int currentItem = 0; // 当前图片的索引号

	/**
	 * Bound to the looper of the thread that constructs the view, so task runs on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Milliseconds between auto-play steps.
	 */
	private int delayTime;
	/**
	 * False while the user drags, which makes task wait instead of stepping.
	 */
	private boolean isAutoPlay;
	private boolean isSquare = false;
	private boolean isWheel = false;// 是否轮播
	private OnViewPagerClickListener listener;
	private int bitmap_width = 0;
	private int bitmap_height = 0;

	/**
	 * Every page shares this listener, so the most recently loaded image decides the pager size:
	 * width becomes the screen width and height keeps the bitmap's aspect ratio, e.g. a 750x300
	 * bitmap on a 1080-wide screen gives 300 * 1080 / 750 = 432.
	 */
	private ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			bitmap_width = loadedImage.getWidth();
			bitmap_height = loadedImage.getHeight();
			int screenWidth = ScreenUtil.getScreenWidth(context);
			// Guards the division below against a zero width and skips resizing when any size is
			// unknown.
			if (screenWidth > 0 && bitmap_width > 0 && bitmap_height > 0) {
				ViewGroup.LayoutParams lp = vp.getLayoutParams();
				lp.width = screenWidth;
				lp.height = bitmap_height * lp.width / bitmap_width;
				vp.setLayoutParams(lp);
			}
		}
	};

	/**
	 * Receives the 0-based real image index stored in the clicked view's tag, so a wrap-around
	 * copy reports the image it shows.
	 */
	public interface OnViewPagerClickListener {
		void onItemClick(int position);
	}

	public Kanner(Context context) {
		this(context, null);
	}

	public Kanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * initData must run before initLayout, because the adapter created there reads imageViews as
	 * soon as the pager queries it.
	 */
	public Kanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initData();
		initLayout();
	}

	private void initData() {
		imageViews = new ArrayList<ImageView>();
		iv_dots = new ArrayList<ImageView>();
	}

	private void initLayout() {
		// attachToRoot is true, so the inflated views become children of this FrameLayout and are
		// searched from here.
		View view = LayoutInflater.from(context).inflate(R.layout.kanner_layout, this, true);
		vp = (ViewPager) view.findViewById(R.id.vp);
		adapter = new KannerPagerAdapter();
		vp.setAdapter(adapter);
		vp.setFocusable(true);
		vp.addOnPageChangeListener(new MyOnPageChangeListener());
		ll_dot = (LinearLayout) view.findViewById(R.id.ll_dot);
	}

	/***
	 * 是否是正方形
	 * 
	 * @param isSquare
	 */
	public void isSquare(boolean isSquare) {
		// Read in onMeasure, so set it before the view is measured.
		this.isSquare = isSquare;
	}

	/***
	 * 是否轮播
	 * 
	 * @param isWheel
	 */
	public void isWheel(boolean isWheel) {
		// Enables auto-play with a 2000 ms step; passing false only clears the flag, and a pending
		// task then stops at its next run.
		this.isWheel = isWheel;
		if (isWheel) {
			delayTime = 2000;
			isAutoPlay = true;
			// 开始轮播效果
			handler.removeCallbacks(task);
			handler.postDelayed(task, delayTime);
		}
	}

	/***
	 * 是否轮播
	 * 
	 * @param isWheel
	 * @param delayTime
	 */
	public void isWheel(boolean isWheel, int delayTime) {
		// Same as the one-argument form but with the caller's step in milliseconds.
		this.isWheel = isWheel;
		if (isWheel) {
			this.delayTime = delayTime;
			isAutoPlay = true;
			// 开始轮播效果
			handler.removeCallbacks(task);
			handler.postDelayed(task, delayTime);
		}
	}

	public void setOnViewPagerClickListener(OnViewPagerClickListener listener) {
		this.listener = listener;
	}

	/***
	 * 外部设置图片url
	 * 
	 * @param imagesUrl
	 */
	public void setImagesUrl(String[] imagesUrl) {
		// Rebuilds dots and pages from scratch; an empty array leaves no dots and no pages.
		count = imagesUrl.length;
		// 设置小点
		initDot();
		// 设置图片rul
		initImgFromNet(imagesUrl);
		// 通知数据改变
		adapter.notifyDataSetChanged();
		// 默认显示第二个页面
		if (adapter.getCount() >= 3) {
			// Page 1 is the first real image; the adapter reaches 3 pages only when count > 1,
			// since it then holds count + 2.
			vp.setCurrentItem(1);
			currentItem = 1;
		}
	}

	/***
	 * 外部设置图片url
	 * 
	 * @param imagesUrl
	 */
	public void setImagesUrl(String[] imagesUrl, int ScaleSize) {
		count = imagesUrl.length;
		// Appends the size suffix to each URL in the caller's own array, so the caller sees the
		// changed strings afterwards.
		for (int i = 0; i < imagesUrl.length; i++) {
			String s = imagesUrl[i];
			imagesUrl[i] = s + ImageLoaderUtil.getImageWidthSize(ScaleSize);
		}
		// 设置小点
		initDot();
		// 设置图片rul
		initImgFromNet(imagesUrl);
		// 通知数据改变
		adapter.notifyDataSetChanged();
		// 默认显示第二个页面
		if (adapter.getCount() >= 3) {
			vp.setCurrentItem(1);
			currentItem = 1;
		}
	}

	/***
	 * 设置数据资源
	 * 
	 * @param imagesRes
	 */
	public void setImagesRes(int[] imagesRes) {
		count = imagesRes.length;
		// 设置小点
		initDot();
		// 设置图片rul
		initImgFromRes(imagesRes);
		// 通知数据改变
		adapter.notifyDataSetChanged();
		// 默认显示第二个页面
		if (adapter.getCount() >= 3) {
			vp.setCurrentItem(1);
			currentItem = 1;
		}
	}

	/***
	 * 设置小点数量
	 */
	private void initDot() {
		ll_dot.removeAllViews();
		iv_dots.clear();
		for (int i = 0; i < count; i++) {
			// With a single image no dots are created at all.
			if (count > 1) {
				ImageView iv_dot = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				// Dot size and margins are raw pixels, not density-scaled.
				params.width = 15;
				params.height = 15;
				params.leftMargin = 10;
				params.rightMargin = 10;
				iv_dot.setImageResource(R.drawable.icon_cycle_pic_point);
				ll_dot.addView(iv_dot, params);
				iv_dots.add(iv_dot);
			}
		}
		if (iv_dots.size() > 0) {
			// Highlights the first dot to match page 1, which the set methods select.
			iv_dots.get(0).setImageResource(R.drawable.icon_cycle_pic_point_pre);
		}
	}

	private void initImgFromRes(int[] imagesRes) {
		imageViews.clear();
		if (count > 1) {
			// Builds count + 2 pages; tags hold the real index, e.g. count 3 gives tags 2, 0, 1,
			// 2, 0.
			for (int i = 0; i <= count + 1; i++) {
				if (count > 0) {
					ImageView iv = new ImageView(context);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if (i == 0) {
						iv.setTag(count - 1);
						iv.setImageResource(imagesRes[count - 1]);
					} else if (i == count + 1) {
						iv.setTag(0);
						iv.setImageResource(imagesRes[0]);
					} else {
						iv.setTag(i - 1);
						iv.setImageResource(imagesRes[i - 1]);
					}
					iv.setOnClickListener(new MyOnClickEffecListener() {
						@Override
						public void onClickEffe(View v) {
							if (listener != null) {
								listener.onItemClick(Integer.valueOf(v
										.getTag().toString()));
							}
						}
					});
					imageViews.add(iv);
				}
			}
		} else if (count > 0) {
			// 当只有一张图时
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setTag(count - 1);
			iv.setImageResource(imagesRes[count - 1]);
			iv.setOnClickListener(new MyOnClickEffecListener() {
				@Override
				public void onClickEffe(View v) {
					if (listener != null) {
						listener.onItemClick(Integer.valueOf(v.getTag()
								.toString()));
					}
				}
			});
			imageViews.add(iv);
			// A single image gets no copies and no auto-play.
			isWheel = false;
		}
	}

	private void initImgFromNet(String[] imagesUrl) {
		imageViews.clear();
		if (count > 1) {
			for (int i = 0; i <= count + 1; i++) {
				ImageView iv = new ImageView(context);
				// FIT_XY stretches each bitmap to the pager, whose height imageLoadingListener
				// sets from the bitmap's ratio.
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				if (i == 0) {
					iv.setTag(count - 1);
					ImageLoaderUtil.displayImage(imagesUrl[count - 1], iv,
							R.drawable.placeholder_image1, imageLoadingListener);
				} else if (i == count + 1) {
					iv.setTag(0);
					ImageLoaderUtil.displayImage(imagesUrl[0], iv,
							R.drawable.placeholder_image1, imageLoadingListener);
				} else {
					iv.setTag(i - 1);
					ImageLoaderUtil.displayImage(imagesUrl[i - 1], iv,
							R.drawable.placeholder_image1, imageLoadingListener);
				}
				iv.setOnClickListener(new MyOnClickEffecListener() {
					@Override
					public void onClickEffe(View v) {
						if (listener != null) {
							listener.onItemClick(Integer.valueOf(v.getTag()
									.toString()));
						}
					}
				});
				imageViews.add(iv);
			}
		} else if (count > 0) {
			// 当只有一张图时
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setTag(count - 1);
			ImageLoaderUtil.displayImage(imagesUrl[count - 1], iv,
					R.drawable.placeholder_image1, imageLoadingListener);
			iv.setOnClickListener(new MyOnClickEffecListener() {
				@Override
				public void onClickEffe(View v) {
					if (listener != null) {
						listener.onItemClick(Integer.valueOf(v.getTag()
								.toString()));
					}
				}
			});
			imageViews.add(iv);
			isWheel = false;
		}
	}

	/**
	 * 监听滑动
	 * 
	 *
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// 0, 1 and 2 are ViewPager's idle, dragging and settling states.
			switch (state) {
			case 0:// 空闲状态
				// E.g. with count 3, resting on page 4 (copy of the first) jumps to 1, and resting
				// on page 0 (copy of the last) jumps to 3.
				if (vp.getCurrentItem() == 0) {
					vp.setCurrentItem(count, false); // 无动画跳到最后一张真实页面
				} else if (vp.getCurrentItem() == count + 1) {
					vp.setCurrentItem(1, false); // 无动画跳到第一张真实页面
				}
				// Lets auto-play continue from wherever the user left the pager.
				currentItem = vp.getCurrentItem();
				isAutoPlay = true;
				break;
			case 1:// 滑动中状态
				// While dragging, task re-checks every 5000 ms instead of stepping.
				isAutoPlay = false;
				break;
			case 2:// 滑动结束状态
				isAutoPlay = true;
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Highlights dot position - 1; a copy page highlights the dot of the image it shows:
			// position count + 1 marks dot 0, position 0 marks the last dot.
			int size = iv_dots.size();
			for (int i = 0; i < size; i++) {
				if (i == position - 1) {
					iv_dots.get(i).setImageResource(
							R.drawable.icon_cycle_pic_point_pre);
				} else {
					iv_dots.get(i).setImageResource(
							R.drawable.icon_cycle_pic_point);
				}
				if (position == size + 1) {
					iv_dots.get(0).setImageResource(
							R.drawable.icon_cycle_pic_point_pre);
				} else if (position == 0) {
					iv_dots.get(size - 1).setImageResource(
							R.drawable.icon_cycle_pic_point_pre);
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts auto-play, because onDetachedFromWindow removed the pending task.
		if (isWheel) {
			handler.removeCallbacks(task);
			handler.postDelayed(task, delayTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the repeating task so it does not keep posting while the view is off screen.
		handler.removeCallbacks(task);
		super.onDetachedFromWindow();
	}

	private final Runnable task = new Runnable() {

		public void run() {
			if (isWheel) {
				if (isAutoPlay) {
					// Steps 1→2→3→4 for count 3, animating onto the copy of the first image at
					// page 4; 4 % 4 + 1 gives 1.
					currentItem = currentItem % (count + 1) + 1;
					if (currentItem == 1) {
						vp.setCurrentItem(currentItem, false);
						// Page 1 shows the same image as the copy just displayed, so the next step
						// is posted at once rather than pausing twice on one image.
						handler.post(task);
					} else {
						vp.setCurrentItem(currentItem);
						handler.postDelayed(task, delayTime);
					}
				} else {
					// Auto-play is paused by dragging; check again in 5 seconds.
					handler.postDelayed(task, 5000);
				}
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int _heightMeasureSpec = 0;
		if (isSquare) {
			// 设置该控件为一个正方形
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
					getDefaultSize(0, heightMeasureSpec));
			// Both specs become EXACTLY the measured width, so children are laid out as a square.
			_heightMeasureSpec = widthMeasureSpec = View.MeasureSpec
					.makeMeasureSpec(getMeasuredWidth(),
							View.MeasureSpec.EXACTLY);
			ViewGroup.LayoutParams lp = vp.getLayoutParams();
			int size = getMeasuredWidth();
			// Only updates the params when they differ, since setLayoutParams requests another
			// layout pass.
			if (lp.width != size || lp.height != size) {
				lp.width = size;
				lp.height = size;
				vp.setLayoutParams(lp);
			}
		} else {
			// Effectively unbounded height (the value fits the spec's size bits) lets children
			// take their own height, such as the pager height set by imageLoadingListener.
			_heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, _heightMeasureSpec);
	}

	/**
	 * Serves the prebuilt views in imageViews; each page's key object is the view itself.
	 */
	private class KannerPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// After notifyDataSetChanged, views dropped from the rebuilt list return POSITION_NONE
			// and are removed from the pager.
			int index = imageViews.indexOf(object);
			return index >= 0 ? index : POSITION_NONE;
		}
	}
}
