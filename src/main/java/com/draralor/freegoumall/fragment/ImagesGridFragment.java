/*
 * Shows the photos of the chosen local album in a grid, with an optional camera cell at position
 * 0, plus a popup list for switching albums. initData starts LocalDataSource, which queries the
 * media store on a pool thread, groups images by folder and posts the list to onImagesLoaded on
 * the main thread. The list is stored in the ImagePickerHelper singleton, and both adapters read
 * from it on every call, so switching albums only changes the helper's current position and
 * refreshes. The camera cell starts CameraActivity, and its result closes the host activity.
 */
package com.draralor.freegoumall.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseFragment;
import com.draralor.freegoumall.bean.ImageItem;
import com.draralor.freegoumall.bean.ImageSet;
import com.draralor.freegoumall.camare.CameraActivity;
import com.draralor.freegoumall.impl.DataSource;
import com.draralor.freegoumall.impl.ImagePresenter;
import com.draralor.freegoumall.impl.OnImagesLoadedListener;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.ImagePickerHelper;
import com.draralor.freegoumall.utils.SDCardUtil;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.utils.ThreadPoolUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图库：当前相册的图片网格（第0格为拍照），相册列表弹窗
 */
public class ImagesGridFragment extends BaseFragment implements OnImagesLoadedListener {
    /**
     * Matched in onActivityResult. Only a result with this code and RESULT_OK is treated as a
     * finished photo.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 1;
    private GridView mGridView;
    private ImageGridAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private ImagePickerHelper imagePicker;
    private ImagePresenter mImagePresenter;
    /**
     * One third of the screen width in pixels, e.g. 360 on a screen 1080 pixels wide. It is passed
     * as the size hint to mImagePresenter for both grid cells and album covers.
     */
    private int mItemWidth;
    /**
     * Built on the first showPopupList call and reused afterwards, so its size and listeners are
     * fixed at that point.
     */
    private PopupWindow mFolderPopup;
    private FolderAdapter mFolderAdapter;
    /**
     * Kept as fields because the popup's listeners are created once but must update the views
     * passed by the latest showPopupList call.
     */
    private TextView tvFolder;
    private ImageView ivArrow;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_images_grid;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        imagePicker = ImagePickerHelper.getInstance();
        mImagePresenter = new UilImagePresenter();
        mItemWidth = ScreenUtil.getScreenWidth(context) / 3;
        mGridView = (GridView) rootView.findViewById(R.id.gridview);
        mAdapter = new ImageGridAdapter();
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The camera cell exists only while the helper says to show it. Other positions
                // reach the outside listener unchanged, so with the camera shown the first image
                // arrives as position 1 and the listener must subtract 1.
                if (imagePicker.isShouldShowCamera() && position == 0) {
                    // 拍照
                    if (SDCardUtil.isSDCardEnable()) {
                        startActivityForResult(new Intent(context, CameraActivity.class), REQUEST_CODE_TAKE_PHOTO);
                    } else {
                        showShortToast(R.string.no_sd_card_tip);
                    }
                } else if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Returns at once. The images arrive later through onImagesLoaded on the main thread, so
        // the grid first draws from whatever the helper already holds.
        new LocalDataSource(context).provideMediaItems(this);
    }

    /**
     * 点击图片（拍照格除外）的监听，position为网格中的位置
     */
    public void setOnImageItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onImagesLoaded(List<ImageSet> imageSets) {
        // Storing the sets in the shared helper is what feeds both adapters, which keep no list of
        // their own.
        imagePicker.setImageSets(imageSets);
        mAdapter.notifyDataSetChanged();
        // The album adapter stays null until the popup has been opened once.
        if (mFolderAdapter != null) {
            mFolderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // 拍照完成：关闭图库，照片交给打开图库的界面
            getActivity().finish();
            imagePicker.notifyPictureTaken(data.getData().getPath());
        }
    }

    /**
     * 显示/关闭相册列表
     *
     * @param tvFolder 显示当前相册名
     * @param ivArrow  箭头，列表显示时朝上
     */
    public void showPopupList(TextView tvFolder, ImageView ivArrow) {
        this.tvFolder = tvFolder;
        this.ivArrow = ivArrow;
        if (mFolderPopup == null) {
            View popupView = View.inflate(context, R.layout.popup_folder, null);
            ListView lvFolder = (ListView) popupView.findViewById(R.id.popup_folder_list);
            mFolderAdapter = new FolderAdapter();
            lvFolder.setAdapter(mFolderAdapter);
            lvFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Changing the helper's current position switches what ImageGridAdapter reads.
                    // A refresh plus scrolling back to the first cell is then enough to show the
                    // new album.
                    imagePicker.setCurrentImageSetPosition(position);
                    ImagesGridFragment.this.tvFolder.setText(imagePicker.getImageSets().get(position).name);
                    mAdapter.notifyDataSetChanged();
                    mGridView.setSelection(0);
                    mFolderPopup.dismiss();
                }
            });
            // 点击列表外的阴影处关闭
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFolderPopup.dismiss();
                }
            });
            // The popup takes the fragment's height as measured on the first call, so it covers
            // the grid area. Later size changes are not picked up because the window is reused.
            mFolderPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    rootView.getHeight(), true);
            // PopupWindow needs a background set for outside touches and the back key to dismiss
            // it on older Android versions. Colour 0 keeps that background fully transparent.
            mFolderPopup.setBackgroundDrawable(new ColorDrawable(0));
            mFolderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs on every way of closing, so the arrow is reset whether an album was
                    // picked, the shade was tapped or the popup was dismissed otherwise.
                    ImagesGridFragment.this.ivArrow.setRotation(0);
                }
            });
        }
        // Each call toggles, so a second call closes a list that is open.
        if (mFolderPopup.isShowing()) {
            mFolderPopup.dismiss();
        } else {
            // Refresh before showing, since images may have loaded after the popup was built.
            mFolderAdapter.notifyDataSetChanged();
            // 盖在图片网格上
            int[] location = new int[2];
            // The window coordinates of the fragment's top edge place the popup over the grid
            // rather than at the top of the screen.
            rootView.getLocationInWindow(location);
            mFolderPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, location[1]);
            ivArrow.setRotation(180);
        }
    }

    /**
     * 图片网格，显示拍照时第0格为拍照
     */
    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = imagePicker.getImageItemsOfCurrentImageSet().size();
            // One extra cell for the camera: 20 images give 21 cells.
            return imagePicker.isShouldShowCamera() ? count + 1 : count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the recycler from handing a camera cell to an image position or
            // the reverse. Type 0 is the camera cell.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return imagePicker.isShouldShowCamera() && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_grid_camera, null);
                }
                return convertView;
            }
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_image_grid, null);
            }
            ImageView ivThumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
            // Shift past the camera cell: with it shown, position 5 shows the image at index 4.
            int index = imagePicker.isShouldShowCamera() ? position - 1 : position;
            ImageItem item = imagePicker.getImageItemsOfCurrentImageSet().get(index);
            mImagePresenter.onPresentImage(ivThumb, item.path, mItemWidth);
            return convertView;
        }
    }

    /**
     * 相册列表
     */
    private class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imagePicker.getImageSets().size();
        }

        @Override
        public Object getItem(int position) {
            return imagePicker.getImageSets().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_list_folder, null);
            }
            ImageView ivCover = (ImageView) convertView.findViewById(R.id.cover);
            TextView tvName = (TextView) convertView.findViewById(R.id.name);
            TextView tvSize = (TextView) convertView.findViewById(R.id.size);
            ImageSet imageSet = imagePicker.getImageSets().get(position);
            // Folder albums get a cover when they are created, so only the all-images entry can
            // lack one, and only when the store returned no images.
            if (imageSet.cover != null) {
                mImagePresenter.onPresentImage(ivCover, imageSet.cover.path, mItemWidth);
            } else {
                ivCover.setImageResource(R.drawable.placeholder_image1);
            }
            tvName.setText(imageSet.name);
            tvSize.setText(String.valueOf(imageSet.imageItems.size()));
            return convertView;
        }
    }

    /**
     * 用ImageLoader显示本地图片
     */
    private static class UilImagePresenter implements ImagePresenter {
        @Override
        public void onPresentImage(ImageView imageView, String uri, int maxSize) {
            // ImageLoader expects a URI with a scheme, so the plain file path is wrapped as a file
            // URI.
            ImageLoaderUtil.displayImage(ImageDownloader.Scheme.FILE.wrap(uri), imageView,
                    R.drawable.placeholder_image1);
        }
    }

    /**
     * 从媒体库读取全部图片（新的在前），按所在文件夹分成相册，第0个为全部图片
     */
    private static class LocalDataSource implements DataSource {
        private Context context;

        LocalDataSource(Context context) {
            // The application context lets the background task run without holding on to the
            // Activity.
            this.context = context.getApplicationContext();
        }

        @Override
        public void provideMediaItems(final OnImagesLoadedListener listener) {
            final String allImagesName = context.getString(R.string.all_images);
            // The handler is bound to the main looper so the listener, which updates adapters,
            // runs on the UI thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final List<ImageSet> imageSets = new ArrayList<ImageSet>();
                    ImageSet allImages = new ImageSet();
                    allImages.name = allImagesName;
                    allImages.path = "/";
                    allImages.imageItems = new ArrayList<ImageItem>();
                    imageSets.add(allImages);

                    // Only the file path column is read, newest first by date added. So every
                    // album lists its images newest first, and a new folder album's cover is its
                    // newest image.
                    Cursor cursor = context.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA}, null, null,
                            MediaStore.Images.Media.DATE_ADDED + " DESC");
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(0);
                            // Rows without a path are skipped and appear in no album.
                            if (path == null)
                                continue;
                            ImageItem item = new ImageItem();
                            item.path = path;
                            allImages.imageItems.add(item);

                            // Albums are keyed by the image's parent folder, e.g. /x/DCIM/a.jpg
                            // goes to an album named DCIM.
                            File folder = new File(path).getParentFile();
                            ImageSet imageSet = new ImageSet();
                            imageSet.name = folder.getName();
                            imageSet.path = folder.getAbsolutePath();
                            // The probe ImageSet is looked up with indexOf, which uses
                            // ImageSet.equals. When no stored set equals it, the probe becomes the
                            // new album with this first image as cover; otherwise the stored album
                            // receives the image.
                            int index = imageSets.indexOf(imageSet);
                            if (index < 0) {
                                imageSet.cover = item;
                                imageSet.imageItems = new ArrayList<ImageItem>();
                                imageSets.add(imageSet);
                            } else {
                                imageSet = imageSets.get(index);
                            }
                            imageSet.imageItems.add(item);
                        }
                        cursor.close();
                    }
                    // The all-images cover is its first, newest image. With no images it stays
                    // unset and FolderAdapter shows the placeholder.
                    if (allImages.imageItems.size() > 0) {
                        allImages.cover = allImages.imageItems.get(0);
                    }
                    // The list is handed over only after the loop finishes, so the main thread
                    // never sees a half-filled list.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onImagesLoaded(imageSets);
                        }
                    });
                }
            });
        }
    }
}
