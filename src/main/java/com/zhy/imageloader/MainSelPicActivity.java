/*
 * Lets the user pick gallery images up to a limit, or take one photo, and returns the chosen paths
 * as the "select_result" string list. initViews reads the limit, builds the grid, starts a
 * worker-thread MediaStore scan and builds the folder popup, in that order. The scan fills allDirs
 * and dirs, then posts to the main-thread handler, whose refreshImageList lists the files for the
 * folder at currentDirIndex. Selections live in the static CameraGridAdapter.selectedPaths, and a
 * confirmed preview or a captured photo also ends this activity with a result.
 */
package com.zhy.imageloader;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.PermissionRequester;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ViewUtils;
import com.zhy.model.ImageDir;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainSelPicActivity extends BaseActivity implements
        ImageDirPopup.OnDirSelectedListener {
    private GridView gridView;
    /**
     * Paths shown by the grid adapter; in the all-images view it starts with an empty placeholder
     * at position 0.
     */
    private List<String> imagePaths = new ArrayList<>();
    private CameraGridAdapter gridAdapter;
    private RelativeLayout bottomLayout;
    private TextView dirNameView;
    private int screenHeight;

    /**
     * 图片数量最多的文件夹
     */
    private File largestDirectory;
    /**
     * Image count of largestDirectory. It is replaced only on a strictly larger count, so of two
     * equal folders the one met first in the newest-first scan is kept.
     */
    private int maxDirImageCount;

    private ProgressDialog progressDialog;
    /**
     * Sum of image counts over every distinct folder seen by the scan, stored on the all-images
     * entry once the scan ends.
     */
    int totalImageCount = 0;
    /**
     * Entries of allDirs whose folders refreshImageList lists for the current selection.
     */
    List<ImageDir> currentDirImages = new ArrayList<>();
    /**
     * Holds folder paths already seen while scanning, then is cleared and reused to hold merged
     * folder names, where name i matches dirs entry i + 1.
     */
    private List<String> dirPaths = new ArrayList<>();
    /**
     * Index 0 is the synthetic all-images entry; the rest are one per distinct folder with at
     * least one image, in order of each folder's newest image.
     */
    private List<ImageDir> allDirs = new ArrayList<>();
    /**
     * allDirs merged by name; these are the entries the popup shows and currentDirIndex indexes.
     */
    private List<ImageDir> dirs=new ArrayList<>() ;
    /**
     * Index into dirs; 0 selects the all-images entry.
     */
    private int currentDirIndex;
    private File cameraFile;
    private ImageView backButton;
    private Button commitButton;
    private int maxSelect;

    /**
     * Holds file data read once per file, so sorting compares stored times instead of reading them
     * from disk again.
     */
    private class ImageFileInfo {
        private long lastModified;
        private String path;
        private String name;
    }

    private class ModifiedTimeComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            ImageFileInfo i1 = (ImageFileInfo) object1;
            ImageFileInfo i2 = (ImageFileInfo) object2;
            return compareByModifiedTime(i1, i2);
        }

        public int compareByModifiedTime(ImageFileInfo i1, ImageFileInfo i2) {
            // Orders newer files first: times 200 and 100 give -1, so the file with time 200 sorts
            // ahead.
            return i1.lastModified > i2.lastModified ? -1 : (i1.lastModified == i2.lastModified ? 0 : 1);
        }

    }

    /**
     * Rebuilds imagePaths for the folder at currentDirIndex and tells the adapter. It must run on
     * the main thread, which is why the scan reaches it through the handler. A null
     * largestDirectory means the scan found no folder with images, so only a toast is shown.
     */
    private void refreshImageList() {
        if (largestDirectory == null) {
            Toast.makeText(getApplicationContext(), "您的图库没有图片",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        imagePaths.clear();
        currentDirImages.clear();
        int start = 0;
        // For the all-images view every allDirs entry is used except index 0, which repeats the
        // first real folder's path and would list its files twice; the empty string reserves grid
        // position 0.
        if(currentDirIndex==0){
            start=1;
            currentDirImages.addAll(allDirs);
            imagePaths.add("");
        }else{
            ImageDir dir= dirs.get(currentDirIndex);
            String path= dir.getName();
            // A merged dirs entry may stand for several folders with the same name, so every
            // allDirs entry with that name is collected.
            for (ImageDir imageDir:allDirs){
                if(imageDir.getName().equals(path)){
                    currentDirImages.add(imageDir);
                }
            }
        }

        int len= currentDirImages.size();
        for(int i=start;i<len;i++){
            String path= currentDirImages.get(i).getDir();
            File dir=new File(path);
            File[] files = dir.listFiles(imageFilter);
            // listFiles returns null when the folder cannot be read, for example if it was removed
            // after the scan.
            if (files == null) {
                continue;
            }
            List<ImageFileInfo> fileList = new ArrayList<>();
            for (int i1 = 0; i1 < files.length; i1++) {
                File file = files[i1];
                ImageFileInfo fileInfo = new ImageFileInfo();
                fileInfo.name = file.getName();
                fileInfo.path = file.getPath();
                fileInfo.lastModified = file.lastModified();
                fileList.add(fileInfo);
            }
            // 按照文件的最后修改时间的降序排列
            Collections.sort(fileList,new ModifiedTimeComparator());
            for (int i2 = 0; i2 < fileList.size(); i2++) {
                imagePaths.add(fileList.get(i2).path);
            }
        }
        gridAdapter.notifyDataSetChanged();

    }

    /**
     * The check is made on the lowercased name, so "A.JPG" is accepted too.
     */
    private FileFilter imageFilter = new FileFilter() {

        @Override
        public boolean accept(File file) {
            String name = file.getName().toLowerCase();
            if (name.endsWith(".jpg")
                    || name.endsWith(".png")
                    || name.endsWith(".jpeg")) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Created on the thread that constructs the activity, so handleMessage runs there. The
     * message's what value isn't checked, so any message triggers a refresh.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // When onDirSelected posts the message, the dialog was already dismissed after the
            // scan.
            progressDialog.dismiss();
            refreshImageList();
        }
    };

    private ImageDirPopup dirPopup;

    /**
     * Height is 70% of the screen, e.g. 1344 pixels on a 1920-pixel screen, so screenHeight must
     * be set before this runs. The dirs list given here is filled later by the scan thread.
     */
    private void initDirPopup() {
        dirPopup = new ImageDirPopup(LayoutParams.MATCH_PARENT,
                (int) (screenHeight * 0.7),dirs,
                LayoutInflater.from(getApplicationContext()).inflate(R.layout.selpic_list_dir, null));
        dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming applied when the popup is shown.
                ViewUtils.setWindowAlpha(MainSelPicActivity.this, 1.0f);
            }
        });
        dirPopup.setDirSelectedListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.selpic_activity_main;
    }

    @Override
    public void initViews() {
        // Read before initGridViews because the adapter's limit is copied from it; defaults to 9.
        maxSelect=getIntent().getIntExtra("maxSel",9);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        screenHeight = outMetrics.heightPixels;

        // The grid and its adapter must exist before loadImages starts, since the scan ends in
        // gridAdapter.notifyDataSetChanged. setupBottomClick also needs bottomLayout from
        // initGridViews.
        initGridViews();
        loadImages();
        setupBottomClick();
        initDirPopup();
        PermissionRequester.requestPermissions(this, Manifest.permission.CAMERA);
    }

    /**
     * Scans MediaStore on a worker thread for JPEG and PNG images, newest first, and groups them
     * by parent folder. Without mounted external storage it only shows a toast and leaves every
     * list empty.
     */
    private void loadImages() {
        // 判断SD卡是否存在
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示进度条
        progressDialog = ProgressDialog.show(this, null, "正在加载...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = MainSelPicActivity.this
                        .getContentResolver();

                Cursor cursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[] { "image/jpg", "image/png", "image/jpeg" },
                        MediaStore.Images.Media.DATE_MODIFIED + " DESC ");

                Log.e("TAG", cursor.getCount() + "");

                String firstImage = null;
                boolean first=true;
                while (cursor.moveToNext()) {
                    // 获取图片的路径
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));

                    Log.e("TAG", "path:" + path);
                    // 拿到第一张图片的路径
                    if(firstImage==null){
                        firstImage=path;
                    }

                    // 获取该图片的父路径名
                    File parentFile = new File(path).getParentFile();
                    if(parentFile==null){
                        continue;
                    }
                    String dirPath=parentFile.getAbsolutePath();
                    Log.e("TAG", "dirPath:" + dirPath);
                    if(dirPath.equals("/storage/emulated/0")){
                        Log.e("TAG","mDirPaths.size():"+dirPaths.size());
                        Log.e("TAG","mDirPaths.contains(dirPath):"+dirPaths.contains(dirPath));

                    }
                    // Rows come newest first, so the first row of each folder decides that
                    // folder's position and cover image; later rows of the same folder are
                    // skipped.
                    if (dirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        dirPaths.add(dirPath);
                    }

                    int picSize = 0;
                    try {
                        // Counts the folder's files on disk rather than MediaStore rows, and the
                        // extension match here is case-sensitive. If list returns null, the
                        // exception is caught and picSize stays 0.
                        picSize = parentFile.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                if (filename.endsWith(".jpg")
                                        || filename.endsWith(".png")
                                        || filename.endsWith(".jpeg"))
                                    return true;
                                return false;
                            }
                        }).length;
                        totalImageCount += picSize;
                    } catch (Exception e) {

                    }
                    // Folders with no matching files get no entry, though their path stays in
                    // dirPaths so they aren't counted again.
                    if(picSize==0){
                        continue ;
                    }
                    // 初始化imageFolder
                    ImageDir imageDir= new ImageDir();
                    imageDir.setDir(dirPath);
                    imageDir.setFirstImagePath(path);
                    imageDir.setCount(picSize);
                    // The all-images entry is created once, from the first non-empty folder, with
                    // count 0 until totalImageCount is known.
                    if(first){
                        ImageDir allDir=new ImageDir();
                        allDir.setDir(imageDir.getDir());
                        allDir.setFirstImagePath(imageDir.getFirstImagePath());
                        allDir.setName("所有图片");
                        allDir.setCount(0);
                        allDirs.add(allDir);
                        first=false;
                    }
                    allDirs.add(imageDir);

                    if (picSize > maxDirImageCount) {
                        maxDirImageCount = picSize;
                        largestDirectory = parentFile;
                    }

                }
                if(allDirs.size()>0){
                    // Done after the loop because the total is only complete then.
                    allDirs.get(0).setCount(totalImageCount);
                }
                cursor.close();

                // 扫描完成，清空辅助列表，下面用它按名称合并文件夹
                dirPaths.clear();
                dirs.clear();
                if(allDirs.size()>0){
                    dirs.add(allDirs.get(0));
                }else{
                    imagePaths.add("");
                }
                // 同名文件夹合并为一项，图片数量相加
                for(int i=1;i<allDirs.size();i++){
                    ImageDir imageDir= allDirs.get(i);
                    int index2= dirPaths.indexOf(imageDir.getName());
                    if(index2==-1){
                        dirs.add(imageDir);
                        dirPaths.add(imageDir.getName());
                    }else{
                        ImageDir dir= dirs.get(index2+1);
                        int sum= dirs.get(index2+1).getCount();
                        dir.setCount(imageDir.getCount()+sum);

                    }
                }
                dirPaths=null;
                // Hands control back to the main thread, where handleMessage dismisses the
                // progress dialog and fills the grid.
                handler.sendEmptyMessage(0x0110);
            }
        }).start();

    }

    private void initGridViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        commitButton = (Button) findViewById(R.id.commit);

        gridView = (GridView) findViewById(R.id.id_gridView);
        dirNameView = (TextView) findViewById(R.id.id_choose_dir);

        bottomLayout = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainSelPicActivity.this.finish();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Copies the static selection so later changes to it don't alter the returned
                // list.
                intent.putStringArrayListExtra("select_result", new ArrayList<String>(CameraGridAdapter.selectedPaths));
                MainSelPicActivity.this.setResult(Activity.RESULT_OK, intent);
                MainSelPicActivity.this.finish();
            }
        });

        gridAdapter = new CameraGridAdapter(this, imagePaths,
                R.layout.selpic_grid_item);

        gridAdapter.maxCount = maxSelect;
        gridView.setAdapter(gridAdapter);
        // 每次进入选择图片界面时
        CameraGridAdapter.selectedPaths.clear();
        gridAdapter.setSelectionListener(new CameraGridAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                updateCommitText();
            }
        });
        gridAdapter.setCameraListener(new CameraGridAdapter.OnCameraClickListener() {
            @Override
            public void onCameraClick() {
                openCamera();
            }
        });
        gridAdapter
                .setImageClickListener(new CameraGridAdapter.OnImageClickListener() {
                    @Override
                    public void onImageClick(int position) {
                        Intent intent = new Intent(MainSelPicActivity.this,
                                PicPreViewActivity.class);
                        // In the all-images view position 0 is the placeholder, so it is removed
                        // and the tapped position shifted down: tapping grid cell 3 opens preview
                        // page 2.
                        ArrayList<String> imagePaths2=new ArrayList<String>(imagePaths);
                        if(currentDirIndex==0){
                            imagePaths2.remove(0);
                            position--;
                        }
                        intent.putExtra("maxSel",maxSelect);
                        intent.putExtra("position",position);
                        intent.putStringArrayListExtra("resultList",imagePaths2);

                        // Request code 101 is handled in onActivityResult, which forwards a
                        // confirmed preview result as this activity's own.
                        startActivityForResult(intent,101);
                    }

                });
        updateCommitText();
    }

    /**
     * Shows the count against the limit, e.g. 2 picked with a limit of 9 gives "完成(2/9)"; with
     * none picked it shows just "完成".
     */
    private void updateCommitText() {
        int count = CameraGridAdapter.selectedPaths.size();
        if (count > 0) {
            commitButton.setText("完成(" + CameraGridAdapter.selectedPaths.size() + "/" + gridAdapter.maxCount+")");
        } else {
            commitButton.setText("完成");
        }
    }

    private void setupBottomClick() {

        bottomLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dirPopup.setAnimationStyle(R.style.anim_popup_dir);
                // Shown anchored below the bottom bar with the window dimmed to 40% opacity; the
                // popup's dismiss listener restores full opacity.
                dirPopup.showAsDropDown(bottomLayout, 0, 0);

                // 设置背景颜色变暗
                ViewUtils.setWindowAlpha(MainSelPicActivity.this, .4f);

            }
        });
    }

    @Override
    public void initData() {
    }

    /**
     * Called by the popup with an index into dirs. The refresh is posted rather than called, so it
     * runs after this method returns; dismissing the popup also triggers the opacity reset.
     */
    @Override
    public void onDirSelected(int dirIndex) {
        // 回到第一条数据
        gridView.setSelection(0);
        currentDirIndex=dirIndex;
        handler.sendEmptyMessage(0x0110);
        dirNameView.setText(dirs.get(dirIndex).getName());
        dirPopup.dismiss();
    }

    /**
     * Launches the camera with request code 100, writing to a file made beforehand by
     * CameraFileUtil. It shows a toast instead when no camera app resolves the intent or the file
     * is missing.
     */
    private void openCamera() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (openCameraIntent.resolveActivity(getPackageManager()) != null) {

            // Create the File where the photo should go
            try {
                cameraFile = CameraFileUtil.createImageFile(MainSelPicActivity.this);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (cameraFile != null&& cameraFile.exists()) {
                // EXTRA_OUTPUT makes the camera app save the full picture into cameraFile, which
                // handleCapturedImage later returns.
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(openCameraIntent, 100);
            } else {
                Toast.makeText(MainSelPicActivity.this, "图片错误" , Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "没有系统相机", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (cameraFile != null) {
                    handleCapturedImage(cameraFile);
                }
            } else {
                // On cancel, the pre-created empty file is removed with a single delete
                // attempt.
                if(cameraFile != null && cameraFile.exists()){
                    boolean success = cameraFile.delete();
                    if(success){
                        // cameraFile is cleared only when the delete worked.
                        cameraFile=null;
                    }
                }

            }
        } else if(requestCode==101){
            if (resultCode == RESULT_OK) {
                // Passes the preview's intent through unchanged, so its "select_result" list
                // reaches this activity's caller; a cancelled preview leaves this screen open.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Returns just the captured photo, discarding any grid selection, and finishes.
     */
    private void handleCapturedImage(File imageFile) {
        if(imageFile==null){
            return ;
        }
        // Asks the media scanner to index the new file so it appears in MediaStore queries such as
        // the one in loadImages.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
        Intent intent = new Intent();

        CameraGridAdapter.selectedPaths.clear();
        CameraGridAdapter.selectedPaths.add(imageFile.getAbsolutePath());

        intent.putStringArrayListExtra("select_result", new ArrayList<String>(CameraGridAdapter.selectedPaths));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


}
