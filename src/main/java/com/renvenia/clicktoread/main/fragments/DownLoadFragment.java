/*
 * Shows the current DataCenter image and lets the user pick a region with a crop box over the
 * zoomable view. The server returns that region as a bitmap, which can then be saved to the
 * gallery. The crop button toggles between two states. The first press sends the crop box corners,
 * mapped to original-image pixels, to RetrofitApi.downloadImage and shows the returned bitmap. The
 * second press drops that bitmap and reloads the full image. preBitmap is the only state shared by
 * the crop and save paths: saving is refused while it is null.
 */
package com.renvenia.clicktoread.main.fragments;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peltanor.SinglePermissionApplyHelper;
import com.renvenia.baselib.base.BaseFragment;
import com.renvenia.baselib.custom.CustomToast;
import com.renvenia.baselib.custom.views.CropBoxView;
import com.renvenia.baselib.retrofit.observer.RxObserver;
import com.renvenia.baselib.utils.BitmapUtil;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.data.DataCenter;
import com.renvenia.clicktoread.net.RetrofitApi;
import com.renvenia.clicktoread.utils.PermissionHelper;
import com.renvenia.clicktoread.utils.PhotoViewCropBoxHelper;
import com.luck.picture.lib.photoview.PhotoView;

import io.reactivex.disposables.Disposable;

public class DownLoadFragment extends BaseFragment implements View.OnClickListener {
    private PhotoView mPhotoView;
    private CropBoxView mCropBoxView;
    private TextView btnSave, btnCrop;
    private PhotoViewCropBoxHelper cropBoxHelper;
    /**
     * Holds the last cropped bitmap from the server. It is null until a crop succeeds and again
     * after each reset.
     */
    private Bitmap preBitmap;
    /**
     * True from the first crop press until the next press; it decides which branch the crop button
     * takes.
     */
    private boolean isCropped = false;

    public DownLoadFragment() {
    }

    public static DownLoadFragment newInstance() {
        return new DownLoadFragment();
    }

    @Override
    protected void initView(View view) {
        mPhotoView = view.findViewById(R.id.photoview);
        mCropBoxView = view.findViewById(R.id.cropbox);
        view.findViewById(R.id.btn_reset).setOnClickListener(this);

        cropBoxHelper = new PhotoViewCropBoxHelper(mPhotoView, mCropBoxView);
        btnSave = view.findViewById(R.id.btn_save);
        btnCrop = view.findViewById(R.id.btn_crop);
        btnSave.setOnClickListener(this);
        btnCrop.setOnClickListener(this);

        // The reset button's listener is set above, but the button is hidden. The crop button's
        // second press does the same work.
        view.findViewById(R.id.btn_reset).setVisibility(View.GONE);
    }

    @Override
    protected void onNewCreate() {
        updateImage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume to the helper so the crop box follows the fragment lifecycle.
        cropBoxHelper.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_reset) {
            preBitmap = null;
            updateImage();
        } else if (id == R.id.btn_save) {
            saveToDCMI();
        } else if (id == R.id.btn_crop) {
            if (isCropped) {
                isCropped = false;
                // Clearing the bitmap makes saveToDCMI refuse to save until the next crop
                // succeeds.
                preBitmap = null;
                btnCrop.setText("裁剪");
                updateImage();
            } else {
                // The flag flips before the download finishes. If the request fails, the button
                // still shows the reset label, and the next press reloads the original image.
                isCropped = true;
                btnCrop.setText("重置");
                // Crop box corners are converted into coordinates of the original image, using its
                // real width and height from DataCenter, before they are sent.
                downloadImage(cropBoxHelper.getRealCropPoints(DataCenter.get().getImageWidth(), DataCenter.get().getImageHeight()));
            }
        }
    }

    private void updateImage() {
        // The full image is fetched through the same crop query, with the four corners set to the
        // whole image.
        Glide.with(getContext()).load(getOrignalImageUrl()).into(mPhotoView);
    }

    /**
     * 获取初始为原图的返回结果
     */
    private String getOrignalImageUrl() {
        String url = DataCenter.get().getImageUrl();
        StringBuilder sb = new StringBuilder(url);
        // Chooses "&" when the URL already carries a query string, and "?" otherwise, so the
        // corner parameters are always valid query parameters.
        if (url.contains("?")) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        // Corners go top-left, top-right, bottom-left, bottom-right. For an 800x600 image the
        // appended text is x1=0&y1=0&x2=800&y2=0&x3=0&y3=600&x4=800&y4=600.
        sb.append("x1=0&y1=0");
        sb.append(String.format("&x2=%d&y2=%d", DataCenter.get().getImageWidth(), 0));
        sb.append(String.format("&x3=%d&y3=%d", 0, DataCenter.get().getImageHeight()));
        sb.append(String.format("&x4=%d&y4=%d", DataCenter.get().getImageWidth(), DataCenter.get().getImageHeight()));
        return sb.toString();
    }

    private void downloadImage(Point[] points) {
        // The loading dialog opens in _onStart, and both _onError and _onNext close it.
        RetrofitApi.getInstance().downloadImage(new RxObserver<Bitmap>() {
            @Override
            protected void _onStart(Disposable d) {
                showLoadingDialog("请稍候...");
            }

            @Override
            protected void _onError(String message) {
                dismissLoadingDialog();
                CustomToast.error("预览失败");
            }

            @Override
            protected void _onNext(Bitmap bitmap) {
                dismissLoadingDialog();
                // The bitmap is stored for saving as well as shown.
                preBitmap = bitmap;
                mPhotoView.setImageBitmap(bitmap);
                // Resets the crop box to match the new, smaller image that is now displayed.
                cropBoxHelper.reset();
            }
        }, DataCenter.get().getImageId(), points);
    }

    private void saveToDCMI() {
        // Saving needs a cropped result; the full image is never written.
        if (preBitmap == null) {
            CustomToast.warning("请先进行裁剪");
            return;
        }
        PermissionHelper.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储", new SinglePermissionApplyHelper.OnPermissionApplyResult() {
            @Override
            public void onPermissionGranted() {
                // The gallery title is a fixed prefix followed by the image id, so each image gets
                // its own title.
                String title = "拍照点读" + DataCenter.get().getImageId();
                // saveBmpToGallery reports success as a boolean, which picks the success or error
                // toast.
                if (BitmapUtil.saveBmpToGallery(getContext(), preBitmap, title)) {
                    CustomToast.success("保存成功");
                } else {
                    CustomToast.error("保存失败");
                }
            }

            @Override
            public void onPermissionFail() {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download;
    }
}
