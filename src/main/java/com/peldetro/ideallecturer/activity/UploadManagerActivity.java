/*
 * Shows the current client's upload records and starts new uploads from the intent that opened or
 * re-opened the screen. Records come from the SQLite "Lecture.db" table for the stored client ID.
 * getPresentIntent turns a picture path, a video path or a URL list into Upload records, inserts
 * each one into the database and into mUploadList, then hands it to transferUploadFile. The upload
 * callbacks update the shared counters in MyApplication, the database status, the list rows found
 * by view tag and mUploadProgress, all keyed by the generated upload name. Clearing cancels the
 * transfers, releases the board locations of unfinished uploads and deletes the client's records.
 */
package com.peldetro.ideallecturer.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.adapter.TransferUploadAdapter;
import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.http.HttpListener;
import com.peldetro.ideallecturer.model.FounctionUploadSucc;
import com.peldetro.ideallecturer.model.RequestCancelLocation;
import com.peldetro.ideallecturer.model.Upload;
import com.peldetro.ideallecturer.util.FileUtils;
import com.peldetro.ideallecturer.util.JLogUtils;
import com.peldetro.ideallecturer.util.JsonUtils;
import com.peldetro.ideallecturer.util.SQLiteUtils;
import com.peldetro.ideallecturer.util.ServiceUtils;
import com.peldetro.ideallecturer.util.SharePreferenceUtils;
import com.peldetro.ideallecturer.util.TextUtils;
import com.peldetro.ideallecturer.util.ToastUtil;
import com.yanzhenjie.nohttp.OnUploadListener;
import com.yanzhenjie.nohttp.rest.Response;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/***
 * 上传管理器
 */
@SuppressLint("SimpleDateFormat") public class UploadManagerActivity extends BaseActivity
{
    /**
     * Last reported percent for each upload, keyed by the generated upload name; onProgress writes
     * it and onSucceed sets it to 100.
     */
    public HashMap<String, Integer> mUploadProgress    = new HashMap<String, Integer>();

    private TransferUploadAdapter   mUploadAdapter   = null;
    /**
     * Rows shown by mUploadAdapter. onSucceed replaces this field with a fresh list read from the
     * database, so a reference taken earlier may no longer be the list the adapter shows.
     */
    public List<Upload>             mUploadList      = new ArrayList<Upload>();

    /**
     * File type from the "filetype" extra of the latest intent; it is stored on every new record
     * and passed to each transfer.
     */
    private String                  mTypeString      = null;

    public TextView                 mNoRecords       = null;
    public TextView                 mClearRecords    = null;
    private ListView                mUploadListView  = null;

    /**
     * Most recently built record; getPresentIntent and uploadRequest overwrite it for each new
     * file.
     */
    Upload                          mUplod           = null;

    private TextView                mTvBack          = null;
    private String                  mClientId        = "";

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_manager);

        init();

        // Registration lets onEventMainThread receive FounctionUploadSucc events; the isRegistered
        // check avoids registering twice, and onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(UploadManagerActivity.this);

    }

    @Override protected void onResume()
    {
        super.onResume();
    }

    @Override protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        JLogUtils.d("onNewIntent()");

        // setIntent has to come first, because getPresentIntent reads getIntent(), which would
        // otherwise still return the intent that created the activity and upload its file again.
        setIntent(intent);
        getPresentIntent();
    }

    @Override
    protected void initViews()
    {
        mTvBack = (TextView) findViewById(R.id.tv_back);
        mNoRecords = (TextView) findViewById(R.id.tv_norecord);
        mUploadListView = (ListView) findViewById(R.id.lv_upload);

        mClientId = SharePreferenceUtils.getInstance(UploadManagerActivity.this).getClientID();
        // Only this client's records are loaded, and this happens before initObjs builds the
        // adapter over this list.
        mUploadList = SQLiteUtils.getInstance(MyApplication.getInstance(), "Lecture.db").getUploadList(mClientId);

        mClearRecords = (TextView) findViewById(R.id.tv_clear);
        // The clear button is shown only when there is at least one record to clear.
        if (mUploadList.size() == 0)
        {
            mClearRecords.setVisibility(View.INVISIBLE);
        }
        else
        {
            mClearRecords.setVisibility(View.VISIBLE);
        }

        JLogUtils.d("从数据库获取上传列表" + mUploadList.size());
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void initObjs()
    {
        // Back starts MainActivity instead of finishing this screen, the same as onBackPressed.
        mTvBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UploadManagerActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        mClearRecords.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v)
            {
                // The confirmation dialog is offered only when the list shows rows; otherwise a
                // short toast says there are no records.
                if (mUploadListView.getCount() != 0)
                {
                    final Dialog dialog = new Dialog(UploadManagerActivity.this, R.style.MyDialogTheme);
                    dialog.setContentView(R.layout.dialog_update);
                    dialog.setCanceledOnTouchOutside(true);
                    Window window = dialog.getWindow();
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    TextView mTvUpdate = (TextView) window.findViewById(R.id.tv_update);
                    mTvUpdate.setText(R.string.clear_confirm);
                    TextView mTvUpdateLater = (TextView) window.findViewById(R.id.tv_update_later);
                    mTvUpdateLater.setText(R.string.cancel);
                    mTvUpdateLater.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });

                    TextView mTvUpdateNow = (TextView) window.findViewById(R.id.tv_update_now);
                    mTvUpdateNow.setText(R.string.confirm_ok);
                    mTvUpdateNow.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // 取消上传线程
                            com.peldetro.ideallecturer.http.Upload.getInstance(UploadManagerActivity.this).cancelAll();

                            // For each record with complete == 0, the pending transfer is
                            // cancelled by its local path and a RequestCancelLocation with its
                            // location and client ID is published on "whiteboard_gettopic" so that
                            // location is released; finished records are just dropped.
                            if (null != mUploadAdapter && null != mUploadList)
                            {
                                // 取消上传申请
                                for (int i = 0; i < mUploadList.size(); i++)
                                {
                                    Upload model = mUploadList.get(i);
                                    if (model.getComplete() == 0)
                                    {
                                        com.peldetro.ideallecturer.http.Upload.getInstance(UploadManagerActivity.this).cancle(model.getUrl());

                                        // 回收正在上传的位置资源
                                        RequestCancelLocation requestCancelLocation = new RequestCancelLocation(model.getLocation(), SharePreferenceUtils.getInstance(UploadManagerActivity.this)
                                                .getClientID());
                                        ServiceUtils.publish(new JsonUtils().parse(requestCancelLocation), "whiteboard_gettopic");
                                    }
                                }
                                // The list is emptied in place, so the adapter's list and this
                                // field stay the same object.
                                mUploadList.clear();
                                mUploadAdapter.setList(mUploadList);
                            }
                            // 清空数据库记录
                            SQLiteUtils.getInstance(MyApplication.getInstance(), "Lecture.db").clearUploadRecord(
                                    SharePreferenceUtils.getInstance(UploadManagerActivity.this).getClientID());
                            // With every record gone, the clear button is hidden again, as
                            // initViews does for an empty list.
                            mClearRecords.setVisibility(View.INVISIBLE);

                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                else
                {
                    ToastUtil.toastShort(UploadManagerActivity.this, "暂无记录！");
                }
            }
        });

        // 定义适配器
        mUploadAdapter = new TransferUploadAdapter(UploadManagerActivity.this, mUploadList, UploadManagerActivity.this, mNoRecords);
        // 对mUploadListView设置适配器
        mUploadListView.setAdapter(mUploadAdapter);

        // This runs after the adapter exists, because both upload paths call
        // mUploadAdapter.setList.
        getPresentIntent();
    }

    /**
     * Reads the "flag" extra and picks the source: a camera picture path, a video path or a URL
     * list. A missing flag gives -1, which falls to default and uploads nothing.
     */
    private void getPresentIntent()
    {
        JLogUtils.d("getPresentIntent()");
        // 根据上传的文件类型，与路径，通知服务器
        Intent intent = getIntent();

        mTypeString = intent.getStringExtra("filetype");
        int flag = intent.getIntExtra("flag", -1);
        switch (flag)
        {
            case GlobalConfig.UploadStyleAcReslt.RETURN_TAKE_PIC:
                String camerapath = intent.getStringExtra("picpath");
                uploadRequest(camerapath);
                break;
            case GlobalConfig.UploadStyleAcReslt.RETURN_TAKE_VIDEO:
                String path = intent.getStringExtra("videopath");
                uploadRequest(path);
                break;
            case GlobalConfig.UploadStyleAcReslt.RETURN_URL_LIST:
                // 这里用list方式发过来
                List<String> urllist = intent.getStringArrayListExtra("urllist");
                int listSize = urllist.size();

                // The number of free locations caps the batch. With 5 URLs and 3 free locations, a
                // warning toast is shown and only the first 3 are uploaded; with 0 free, nothing
                // is uploaded and a different toast asks the user to clear first.
                int canUploadNum = MyApplication.getInstance().getCanUploadNum();
                if (canUploadNum > 0)
                {
                    if (listSize > canUploadNum)
                    {
                        ToastUtil.toastShort(UploadManagerActivity.this, "展板位置变化，未能全部上传！");
                    }
                    int number = listSize > canUploadNum ? canUploadNum : listSize;
                    for (int i = 0; i < number; i++)
                    {
                        String url = urllist.get(i);
                        String name = FileUtils.getFileName(url);
                        // The server name is a fresh UUID plus the original extension, so
                        // "clip.mp4" becomes a UUID followed by ".mp4". This name keys the
                        // database record, mUploadProgress and the list row tags, so it must stay
                        // the same for the life of the upload.
                        String uploadName = TextUtils.getUUID() + addFooter(name);

                        // Each record starts at progress 0 and complete 0 and is inserted into the
                        // database before its transfer starts, so the callbacks can find it by
                        // name.
                        mUplod = new Upload();
                        mUplod.setName(uploadName);
                        mUplod.setSender(SharePreferenceUtils.getInstance(UploadManagerActivity.this).getClientID());
                        mUplod.setProgress(0);
                        mUplod.setUrl(url);
                        mUplod.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                        mUplod.setTypeString(mTypeString);
                        mUplod.setLocalName(name);
                        // 完成状态是0
                        mUplod.setComplete(0);

                        SQLiteUtils.getInstance(MyApplication.getInstance(), "Lecture.db").insertUploadRecord(mUplod);

                        mUploadList.add(mUplod);
                        // The loop index i is passed as the location argument.
                        transferUploadFile(mUploadListView, mUplod.getUrl(), mTypeString, i, mUplod.getName());

                        JLogUtils.d(mUplod.getUrl());

                        mUploadAdapter.setList(mUploadList);
                        mClearRecords.setVisibility(View.VISIBLE);
                        // 列表随着最近上传情况更新
                        mUploadListView.setSelection(mUploadListView.getCount() - 1);
                    }
                }
                else
                {
                    ToastUtil.toastShort(UploadManagerActivity.this, "展台位置不足，请清空后再上传！");
                }
                break;

            default:
                break;
        }
    }

    /***
     * 请求上传
     * 
     * @param localUrl
     */
    @SuppressLint("SimpleDateFormat")
    public void uploadRequest(String localUrl)
    {
        // Single-file version of the URL-list branch. It needs at least one free location, builds
        // the record the same way and passes 1 as the location; with none free, only a failure
        // toast is shown.
        int canUploadNum = MyApplication.getInstance().getCanUploadNum();
        if (canUploadNum > 0)
        {
            JLogUtils.d(localUrl);

            String name = FileUtils.getFileName(localUrl);

            // Same naming as the list branch: a UUID plus the extension from addFooter, so
            // "photo.jpg" gives a UUID followed by ".jpg".
            String uploadName = TextUtils.getUUID() + addFooter(name);

            mUplod = new Upload();
            mUplod.setName(uploadName);

            mUplod.setProgress(0);
            mUplod.setUrl(localUrl);
            mUplod.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
            mUplod.setSender(SharePreferenceUtils.getInstance(UploadManagerActivity.this).getClientID());
            mUplod.setTypeString(mTypeString);
            mUplod.setLocalName(name);
            // 完成状态是0
            mUplod.setComplete(0);

            // The record is inserted before the transfer so that the callbacks can update it by
            // name.
            SQLiteUtils.getInstance(MyApplication.getInstance(), "Lecture.db").insertUploadRecord(mUplod);

            mUploadList.add(mUplod);

            transferUploadFile(mUploadListView, mUplod.getUrl(), mTypeString, 1, mUplod.getName());

            JLogUtils.d(mUplod.getUrl());

            mUploadAdapter.setList(mUploadList);
            mClearRecords.setVisibility(View.VISIBLE);
            // 列表随着最近上传情况更新
            mUploadListView.setSelection(mUploadListView.getCount() - 1);
        }
        else
        {
            ToastUtil.toastShort(UploadManagerActivity.this, "展板位置不足，上传失败！");
        }
    }

    @Override
    protected void onDestroy()
    {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread once onCreate has registered the activity; it toasts
     * the location number from the event, so location 3 gives a toast naming file 3.
     */
    public void onEventMainThread(FounctionUploadSucc mFounctionInfo)
    {

        String location = Integer.toString(mFounctionInfo.getLocation());
        ToastUtil.toastShort(UploadManagerActivity.this, "文件" + location + "上传成功！");
    }

    /**
     * 开始上传文件，并在列表中刷新进度
     */
    @SuppressLint("SimpleDateFormat")
    public void transferUploadFile(final ListView listView, final String url, final String type, final int location, final String fileName)
    {
        // 已经提交上传
        MyApplication.getInstance().setRemainUploads(MyApplication.getInstance().getRemainUploads() + 1);

        // url is the local file sent to sUploadUrl. fileName, the generated upload name, is also
        // the last argument and the key every callback below uses for the database, view tags and
        // progress. remainUploads was raised by one just before this call; onSucceed, onFailed and
        // onCancel each lower it again.
        com.peldetro.ideallecturer.http.Upload.getInstance(MyApplication.getInstance()).startFileUpload(GlobalConfig.Http.sUploadUrl, url, new HttpListener<String>()
        {
            @Override
            public void onSucceed(int what, Response<String> response)
            {
                JLogUtils.d("上传成功！");
                // The > 0 check keeps the shared counter from going below zero.
                if (MyApplication.getInstance().getRemainUploads() > 0)
                    MyApplication.getInstance().setRemainUploads(MyApplication.getInstance().getRemainUploads() - 1);
                MyApplication.getInstance().setUploaded(MyApplication.getInstance().getUploaded() + 1);

                // Download address of the stored file, built from sDownUrl and the upload name;
                // here it is only logged.
                String serverUrl = GlobalConfig.Http.sDownUrl + fileName;

                // Drops the finished transfer from the upload manager, keyed by its local path.
                com.peldetro.ideallecturer.http.Upload.getInstance(UploadManagerActivity.this).remove(url);

                JLogUtils.d(serverUrl);

                // 将完成状态置1
                SQLiteUtils.getInstance(MyApplication.getInstance(), "Lecture.db").updateUploadComplete(fileName, 1);

                if (null != mUploadAdapter)
                {
                    // The list is read again from the database rather than edited, so it now shows
                    // complete == 1 for this upload. The no-records text is hidden when rows
                    // remain and shown when none do.
                    mUploadList = SQLiteUtils.getInstance(UploadManagerActivity.this, "Lecture.db").getUploadList(
                            SharePreferenceUtils.getInstance(UploadManagerActivity.this).getClientID());

                    JLogUtils.d("减少列表数据刷新");
                    mUploadAdapter.setList(mUploadList);

                    if (mUploadList.size() != 0)
                    {
                        mNoRecords.setVisibility(View.INVISIBLE);
                    }
                    if (mUploadList.size() == 0)
                    {
                        mNoRecords.setVisibility(View.VISIBLE);
                    }
                }

                // Marks the upload as fully done in the progress map.
                mUploadProgress.put(fileName, 100);

            }

            @Override
            public void onFailed(int what, Response<String> response)
            {
                // 上传失败：不再计为正在上传，行内显示失败，状态置2
                if (MyApplication.getInstance().getRemainUploads() > 0)
                    MyApplication.getInstance().setRemainUploads(MyApplication.getInstance().getRemainUploads() - 1);
                // The inner lookup finds the progress bar tagged with the upload name, and the
                // outer one finds the text tagged with that bar. For rows not on screen both give
                // null, so only the database status changes.
                TextView textview = (TextView) listView.findViewWithTag(listView.findViewWithTag(fileName));
                if (null != textview)
                {
                    textview.setText("上传失败，请重新上传！");
                }
                // The database status becomes TRANSFER_ERROR, while complete stays 0.
                SQLiteUtils.getInstance(MyApplication.getInstance(), "Lecture.db").updateUploadStatus(fileName, GlobalConfig.TransferStatus.TRANSFER_ERROR);
            }

        }, new OnUploadListener()
        {
            @Override
            public void onStart(int what)
            {

                // Sets the no-records text from the current list size when the transfer starts.
                if (null != mUploadAdapter)
                {
                    if (mUploadList.size() != 0)
                    {
                        mNoRecords.setVisibility(View.INVISIBLE);
                    }
                    if (mUploadList.size() == 0)
                    {
                        mNoRecords.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onProgress(int what, int progress)
            {
                // The progress bar is tagged with the upload name, and its percent text is tagged
                // with the bar itself. When the row is not on screen both lookups return null and
                // only mUploadProgress changes.
                ProgressBar uploadProgress = (ProgressBar) listView.findViewWithTag(fileName);
                if (null != uploadProgress)
                {
                    uploadProgress.setProgress(progress);
                }

                TextView tvProgress = (TextView) listView.findViewWithTag(uploadProgress);
                if (null != tvProgress)
                {
                    tvProgress.setText(progress + "%");
                }

                mUploadProgress.put(fileName, progress);
            }

            @Override
            public void onFinish(int what)
            {
            }

            @Override
            public void onError(int what, Exception exception)
            {

                // Same two-step tag lookup as onFailed, but the message reports a timeout.
                ProgressBar uploadProgress = (ProgressBar) listView.findViewWithTag(fileName);
                TextView textview = (TextView) listView.findViewWithTag(uploadProgress);
                if (null != textview)
                {
                    textview.setText("上传超时，请重新上传！");
                }

                // 将状态置2
                SQLiteUtils.getInstance(MyApplication.getInstance(), "Lecture.db").updateUploadStatus(fileName, GlobalConfig.TransferStatus.TRANSFER_ERROR);

                // 修改上传列表中该文件的状态
                int size = mUploadList.size();
                // Besides the database, every in-memory record whose name matches is marked
                // TRANSFER_ERROR, so the adapter redraws it without a database reload.
                for (int i = 0; i < size; i++)
                {
                    if (mUploadList.get(i).getName().equals(fileName))
                    {
                        Upload model = mUploadList.get(i);
                        model.setStatus(GlobalConfig.TransferStatus.TRANSFER_ERROR);
                        mUploadList.set(i, model);
                    }
                }

                if (null != mUploadAdapter)
                    mUploadAdapter.setList(mUploadList);

            }

            @Override
            public void onCancel(int what)
            {
                JLogUtils.d("取消+1");
                // Lowers the shared counter, again never below zero, and tells the user the upload
                // was cancelled.
                if (MyApplication.getInstance().getRemainUploads() > 0)
                    MyApplication.getInstance().setRemainUploads(MyApplication.getInstance().getRemainUploads() - 1);
                ToastUtil.toastShort(UploadManagerActivity.this, R.string.transfer_upload_cancel);

            }
        }, fileName);
    }

    /**
     * 设置返回键功能
     */
    @Override
    public void onBackPressed()
    {
        // Back returns to MainActivity by starting it, without calling finish or
        // super.onBackPressed.
        Intent intent = new Intent(UploadManagerActivity.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Returns the extension with its dot, taken after the last dot: "clip.mp4" gives ".mp4",
     * "a.tar.gz" gives ".gz", "notes." gives "." and a name with no dot gives an empty string.
     */
    public String addFooter(String fileName)
    {
        String footer = "";
        if (fileName.lastIndexOf(".") >= 0)
        {
            footer = "." + fileName.substring(fileName.lastIndexOf(".") + 1);
        }

        return footer;
    }

}
