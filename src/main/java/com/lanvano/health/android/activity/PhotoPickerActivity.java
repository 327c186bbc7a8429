/*
 * Loads every media-store image path, newest first, into mImages and shows them in a grid. An
 * optional camera tile sits at position 0, which shifts every picture to index position - 1.
 * resultList holds the chosen paths. In single mode a tap returns at once; in multi mode taps
 * toggle choices up to maxCount and the done button returns. A camera shot goes to mCameraFile
 * through a FileProvider uri, and is added and returned only if the file exists afterwards.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.PhotoPickerImage;
import com.lanvano.health.android.utils.PhotoPicker;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.commcenter.utils.downloadutil.PathUtil;
import com.lanvofen.ifit.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picture picker started by utils.PhotoPicker: a grid of the phone's pictures (and a camera
 * tile), single or multiple choice; the chosen paths go back as "select_result".
 */
public class PhotoPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code checked in onActivityResult; only camera results are handled.
     */
    private static final int REQUEST_CAMERA = 100;

    /**
     * Filled once in onCreate and unchanged afterwards, so grid positions stay stable.
     */
    private final List<PhotoPickerImage> mImages = new ArrayList<>();
    /**
     * Chosen absolute paths, in the order they were picked; returned exactly as held.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    private boolean showCamera;
    private int mode;
    private int maxCount;
    private TextView btnCommit;
    private BaseAdapter mAdapter;
    /**
     * The file the camera is asked to write. It is kept across the camera round trip and deleted
     * if the shot does not succeed.
     */
    private File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        setStatusBarHeight();
        initTitleBar(R.string.mis_folder_all);
        // Defaults: the camera tile is shown, multi mode is used, and at most 9 pictures can be
        // chosen.
        showCamera = getIntent().getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, true);
        mode = getIntent().getIntExtra(PhotoPicker.EXTRA_SELECT_MODE, PhotoPicker.MODE_MULTI);
        maxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_SELECT_COUNT, 9);
        ArrayList<String> selected = getIntent().getStringArrayListExtra(PhotoPicker.EXTRA_DEFAULT_SELECTED_LIST);
        // Preselected paths count only in multi mode; single mode always starts empty.
        if (mode == PhotoPicker.MODE_MULTI && selected != null) {
            resultList.addAll(selected);
        }
        btnCommit = (TextView) findViewById(R.id.menu_btn);
        btnCommit.setVisibility(mode == PhotoPicker.MODE_MULTI ? View.VISIBLE : View.GONE);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // Shows the count of any preselected paths right away.
        updateDoneText();
        // Runs on the main thread before the adapter exists, so the grid sees the full list from
        // the start.
        loadImages();
        GridView grid = (GridView) findViewById(R.id.grid);
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
    }

    private void loadImages() {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED};
        // Sorted newest first by DATE_ADDED. Columns follow the projection order: 0 is DATA, 1 the
        // display name and 2 the date.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Rows with a null DATA or a missing file are skipped, so every path in mImages
            // existed at load time.
            if (path != null && new File(path).exists()) {
                mImages.add(new PhotoPickerImage(path, cursor.getString(1), cursor.getLong(2)));
            }
        }
        cursor.close();
    }

    private void updateDoneText() {
        if (resultList.isEmpty()) {
            btnCommit.setText(R.string.mis_action_done);
        } else {
            // For example, 3 chosen of 9 fills mis_action_button_string with the done text, 3 and
            // 9.
            btnCommit.setText(getString(R.string.mis_action_button_string,
                    getString(R.string.mis_action_done), resultList.size(), maxCount));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (showCamera && position == 0) {
            // In multi mode, a full selection blocks the camera too, since its shot would be
            // added. For example, maxCount 9 with 9 chosen shows the limit toast.
            if (mode != PhotoPicker.MODE_SINGLE && resultList.size() >= maxCount) {
                ToastUtils.showShort(this, R.string.mis_msg_amount_limit);
                return;
            }
            openCamera();
            return;
        }
        // With the camera tile present, position 1 is mImages[0].
        String path = mImages.get(showCamera ? position - 1 : position).path;
        if (mode == PhotoPicker.MODE_SINGLE) {
            // Single mode replaces any earlier choice and returns the one path at once.
            resultList.clear();
            resultList.add(path);
            finishWithResult();
            return;
        }
        // Tapping a chosen picture unselects it even at the limit; the limit only stops new
        // additions.
        if (resultList.contains(path)) {
            resultList.remove(path);
        } else if (resultList.size() < maxCount) {
            resultList.add(path);
        } else {
            ToastUtils.showShort(this, R.string.mis_msg_amount_limit);
        }
        updateDoneText();
        // Redraws every cell, so the check marks follow resultList.
        mAdapter.notifyDataSetChanged();
    }

    private void openCamera() {
        // A timestamped name under PathUtil's camera folder; mkdirs creates the folder if it is
        // missing.
        mCameraFile = new File(PathUtil.getCameraPath(this) + System.currentTimeMillis() + ".jpg");
        mCameraFile.getParentFile().mkdirs();
        // The camera app writes through a content uri from this package's .fileProvider authority.
        // The write-permission flag lets it write there.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", mCameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // resolveActivity is null when no app handles image capture. The user then gets a toast
        // instead of a failed start.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            ToastUtils.showShort(this, R.string.mis_msg_no_camera);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null mCameraFile means this instance made no camera request, so the result is ignored.
        if (requestCode == REQUEST_CAMERA && mCameraFile != null) {
            // Both RESULT_OK and the file on disk are required. Otherwise, whatever file the
            // camera left is deleted.
            if (resultCode == RESULT_OK && mCameraFile.exists()) {
                if (mode == PhotoPicker.MODE_SINGLE) {
                    resultList.clear();
                }
                // In multi mode the shot joins the existing choice. The limit was checked before
                // the camera opened, and the picker returns at once.
                resultList.add(mCameraFile.getAbsolutePath());
                finishWithResult();
            } else {
                mCameraFile.delete();
            }
        }
    }

    private void finishWithResult() {
        // The list goes back under PhotoPicker.EXTRA_RESULT, even when multi mode ends with
        // nothing chosen.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.EXTRA_RESULT, resultList));
        finish();
    }

    /**
     * Grid adapter over mImages plus the camera tile; cells read their paths directly from
     * mImages.
     */
    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra cell for the camera tile; for example, 20 pictures with the camera tile
            // give 21 cells.
            return mImages.size() + (showCamera ? 1 : 0);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so every visibility, image and check mark is set again for each
            // position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_photo_picker, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.image_iv);
            ImageView check = (ImageView) convertView.findViewById(R.id.check_iv);
            View camera = convertView.findViewById(R.id.camera_tv);
            boolean isCamera = showCamera && position == 0;
            camera.setVisibility(isCamera ? View.VISIBLE : View.GONE);
            image.setVisibility(isCamera ? View.GONE : View.VISIBLE);
            // Check marks show only in multi mode, and never on the camera tile.
            check.setVisibility(isCamera || mode == PhotoPicker.MODE_SINGLE ? View.GONE : View.VISIBLE);
            if (!isCamera) {
                String path = mImages.get(showCamera ? position - 1 : position).path;
                // Glide loads a center-cropped thumbnail and cancels any earlier load into this
                // reused image view.
                Glide.with(PhotoPickerActivity.this).load(new File(path)).centerCrop().into(image);
                check.setImageResource(resultList.contains(path) ? R.mipmap.mis_btn_selected : R.mipmap.mis_btn_unselected);
            }
            return convertView;
        }
    }
}
