/*
 * Shows a list of images full screen in a swipeable pager, in one of two modes chosen by
 * EXTRA_FLAG: browsing, or choosing up to a limit with the picks returned to the caller. In choose
 * mode the list arrives as serialized PhotoPickerImage objects. In browse mode it arrives as plain
 * paths that are wrapped here. The checkbox and commit button follow resultList for the visible
 * page through updateDoneStatus, which runs at creation, on every page change and after every
 * selection change. In browse mode with EXTRA_IMAGE_SAVE set, the commit button turns into a save
 * button; the download result is posted to MyHandler, which shows a toast and adds the file to the
 * media store.
 */
package com.lanvano.health.android.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.PhotoPagerAdapter;
import com.lanvano.health.android.entity.PhotoPickerImage;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.HackyViewPager;
import com.lanvofen.commcenter.utils.downloadutil.DownladManager;
import com.lanvofen.ifit.android.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PhotoPagerActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener,
        PhotoPagerAdapter.onPagerItemClickListener,
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "PhotoPagerActivity";

    /**
     * The extra type must match the mode: a Serializable list of PhotoPickerImage under
     * FLAG_CHOOSE, and a String ArrayList of paths otherwise.
     */
    public static final String EXTRA_IMAGE_LIST = "image_list";
    public static final String EXTRA_CURRENT_ITEM = "current_item";
    public static final String EXTRA_DEFAULT_COUNT = "default_count";
    public static final String EXTRA_FLAG = "_flag";
    public static final String EXTRA_SELECT_LIST = "select_list";
    public static final String EXTRA_IMAGE_SAVE = "extra_image_save";

    /**
     * Any flag other than these two leaves the commit button and select bar as the layout defines
     * them.
     */
    public final static int FLAG_BROWSE = 0;
    public final static int FLAG_CHOOSE = 1;

    private List<PhotoPickerImage> mImages;
    private HackyViewPager mViewPager;
    private PhotoPagerAdapter mAdapter;
    private View titleLayout;
    private View selectLayout;
    private Button btnCommit;
    private CheckBox cboxSelect;
    private TextView tvSerialNumber;

    /**
     * Maximum number of selections, overridden by EXTRA_DEFAULT_COUNT with the same fallback of 9.
     */
    private int mDefaultCount = 9;
    private int mFlag = 0;
    /**
     * Paths the user has selected, seeded from EXTRA_SELECT_LIST and returned whole under
     * "select_result".
     */
    private ArrayList<String> resultList = new ArrayList<String>();
    private boolean isSvaePhoto = false;

    /**
     * Index of the image the save button downloads; updated in onPageSelected only when mImages is
     * non-null.
     */
    private int CurrentImagePostion = 0;
    private MyHandler mHandler = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivyt_photo_pager);
        setStatusBarHeight();

        mFlag = getIntent().getIntExtra(EXTRA_FLAG, FLAG_BROWSE);
        isSvaePhoto = getIntent().getBooleanExtra(EXTRA_IMAGE_SAVE,false);

        if (mFlag == FLAG_CHOOSE) {
            mImages = (List<PhotoPickerImage>) getIntent().getSerializableExtra(
                    EXTRA_IMAGE_LIST);
        } else {
            List<String> dirs = getIntent().getStringArrayListExtra(
                    EXTRA_IMAGE_LIST);
            if (dirs != null) {
                List<PhotoPickerImage> images = new ArrayList<>();
                for (String str : dirs) {
                    // Each browse path is used for both of the first two constructor arguments,
                    // with 0 as the third.
                    PhotoPickerImage image = new PhotoPickerImage(str, str, 0);
                    images.add(image);
                }
                mImages = images;
            }
        }

        int currentItem = getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);
        // The initial page does not trigger onPageSelected
        CurrentImagePostion = currentItem;

        mDefaultCount = getIntent().getIntExtra(EXTRA_DEFAULT_COUNT, 9);

        ArrayList<String> tmp = getIntent().getStringArrayListExtra(
                EXTRA_SELECT_LIST);
        if (tmp != null && tmp.size() > 0) {
            resultList.addAll(tmp);
        }

        titleLayout = findViewById(R.id.title_layout);
        selectLayout = findViewById(R.id.selected_layout);
        titleLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        findViewById(R.id.back_iv).setOnClickListener(this);

        tvSerialNumber = (TextView) findViewById(R.id.serial_number_tv);
        if (mImages!=null) {
            // The addition happens before string concatenation, so the counter is 1-based:
            // currentItem 0 in a list of 5 shows "1/5".
            tvSerialNumber.setText(currentItem + 1 + "/" + mImages.size());
        }
        btnCommit = (Button) findViewById(R.id.commit_btn);
        btnCommit.setOnClickListener(this);
        cboxSelect = (CheckBox) findViewById(R.id.selected_cbox);
        cboxSelect.setOnCheckedChangeListener(this);

        // In browse mode the button is hidden here, but updateDoneStatus may show it again as a
        // save button.
        if (mFlag == FLAG_BROWSE) {
            btnCommit.setVisibility(View.GONE);
            selectLayout.setVisibility(View.GONE);
        } else if (mFlag == FLAG_CHOOSE) {
            btnCommit.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
        }

        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
        mAdapter = new PhotoPagerAdapter(Glide.with(this), mImages);
        mAdapter.setListener(this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(currentItem);
        mViewPager.addOnPageChangeListener(this);

        // Called directly because no page-selected callback fires for the start page, so the
        // checkbox and button would otherwise keep their layout state.
        updateDoneStatus(currentItem);
        // Download callbacks check this field for null before they post, so a result that arrives
        // before this assignment is dropped.
        mHandler = new MyHandler();
    }

    /**
     * Syncs the checkbox with whether this page's path is in resultList and sets the button to
     * "done" with the count and limit, for example arguments (done, 3, 9) when 3 of 9 are picked.
     * The setChecked calls fire onCheckedChanged again, but that call finds the path already in
     * the state being set and does nothing.
     */
    private void updateDoneStatus(int position) {
        String path = mImages.get(position).path;
        if (resultList != null && resultList.size() > 0) {
            cboxSelect.setChecked(resultList.contains(path));
            int cc = resultList.size();
            btnCommit.setText(getString(R.string.mis_action_button_string,
                    getString(R.string.mis_action_done),
                    cc,
                    mDefaultCount));
        } else {
            btnCommit.setText(R.string.mis_action_done);
            cboxSelect.setChecked(false);
        }

        // This overrides the text set above, and onClick uses that text to tell a save from a
        // commit.
        if (isSvaePhoto && mFlag == FLAG_BROWSE){
            btnCommit.setVisibility(View.VISIBLE);
            btnCommit.setText(R.string.save);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (mImages!=null) {
            tvSerialNumber.setText(position + 1 + "/" + mImages.size());
            CurrentImagePostion = position;
        }

        updateDoneStatus(position);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_iv) {
            finish();
        } else if (id == R.id.commit_btn) {
            // The button's action is chosen by comparing its label with the save string, not by
            // the mode flag.
            String btnText = ((Button) view).getText().toString();
            if (!TextUtils.isEmpty(btnText) && btnText.equals(getString(R.string.save))) {
                downloadImagePhoto(mImages.get(CurrentImagePostion).path);
            } else {
                Intent intent = new Intent();
                // Returns the whole selection, including paths passed in through
                // EXTRA_SELECT_LIST, with RESULT_OK.
                intent.putStringArrayListExtra("select_result", resultList);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onItemClick(ViewGroup container, View view, int position) {
        if (titleLayout.getVisibility() == View.VISIBLE) {
            titleLayout.setVisibility(View.GONE);
            selectLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            if (mFlag == FLAG_CHOOSE) {
                selectLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
        int position = mViewPager.getCurrentItem();
        String path = mImages.get(position).path;
        if (b) {
            if (!resultList.contains(path)) {
                if (resultList.size() < mDefaultCount) {
                    resultList.add(path);
                    updateDoneStatus(position);
                } else {
                    cboxSelect.setChecked(false);
                }
            }
        } else {
            if (resultList.contains(path)) {
                resultList.remove(path);
                updateDoneStatus(position);
            }
        }
    }


    /**
     * Download success is sent as arg1 0 with the cached file path in obj, and failure as arg1 1.
     * The UI work then runs on the handler's thread, which is the main thread that created it in
     * onCreate.
     */
    private void downloadImagePhoto(final String imagePath){
        DownladManager.getInstance(mContext).downloadFile(imagePath, new DownladManager.FileCacheManagerDownLoadListener() {
            @Override
            public void onDonwLoading(int progress) {

            }

            @Override
            public void onDownLoadSucceed(String cacheFilePath) {
                if (mHandler!=null){
                    Message message = new Message();
                    message.arg1 = 0;
                    message.obj = cacheFilePath;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onDownLoadFailure() {
                if (mHandler!=null){
                    Message message = new Message();
                    message.arg1 = 1;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0){
                ToastUtils.showShort(mContext,R.string.download_success);
                ContentResolver cr = getContentResolver();
                String filePath = (String)msg.obj;
                try {
                    // The file is copied into the media store. A FileNotFoundException is only
                    // logged, and the scan broadcast below is still sent.
                    MediaStore.Images.Media.insertImage(cr, filePath, null, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
            }else {
                ToastUtils.showShort(mContext,R.string.download_fail);
            }
        }
    }

}
