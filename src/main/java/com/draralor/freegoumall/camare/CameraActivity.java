/*
 * Takes a photo through the system camera, which writes it to a new file path from FileUtil. The
 * path is saved across recreation. The result is RESULT_OK with that file's Uri, or
 * RESULT_CANCELED after the file is deleted.
 */
package com.draralor.freegoumall.camare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.draralor.freegoumall.utils.FileUtil;

import java.io.File;

/**
 * 拍照：交给系统相机，照片保存到FileUtil.getSaveImgPaht()，
 * 成功返回RESULT_OK，data.getData()为照片文件的Uri
 */
public class CameraActivity extends Activity {
    private static final int REQUEST_CODE_CAPTURE = 1;
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // 相机返回前本界面被回收过
            photoPath = savedInstanceState.getString("photoPath");
            // The capture request is still pending, so the camera is not launched a second time.
            return;
        }
        photoPath = FileUtil.getSaveImgPaht();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
        startActivityForResult(intent, REQUEST_CODE_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The Uri is built from the saved path rather than read from data, because the camera
            // wrote to the file given in EXTRA_OUTPUT.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(photoPath))));
        } else {
            // 取消拍照，删除预留的文件
            FileUtil.deleteFile(photoPath);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
