/*
 * Lists finished uploads held in MyApplication and lets the user switch between the picture list
 * and the video list with two radio buttons. initViews starts on the picture list. getDate falls
 * back to the video list when the picture list is empty and hides the switcher when both are
 * empty. initObjs wires the buttons so that each one swaps the list given to a single
 * UploadedAdapter. A clear action cancels transfers and deletes the shown records from the
 * database, but its button starts hidden.
 */
package com.peldetro.ideallecturer.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.adapter.UploadedAdapter;
import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.model.Upload;
import com.peldetro.ideallecturer.util.JLogUtils;
import com.peldetro.ideallecturer.util.SQLiteUtils;
import com.peldetro.ideallecturer.util.SharePreferenceUtils;
import com.peldetro.ideallecturer.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 上传管理器
 */
@SuppressLint("SimpleDateFormat") public class UploadedActivity extends BaseActivity
{
    public HashMap<String, Integer> mUploadProgress  = new HashMap<String, Integer>();

    private UploadedAdapter         mUploadAdapter = null;
    public List<Upload>             mUploadList    = new ArrayList<Upload>();

    private String                  mTypeString    = null;

    public TextView                 mNoRecords     = null;
    public TextView                 mClearRecords  = null;
    private ListView                mUploadListView = null;

    Upload                          mUplod         = null;

    private TextView                mTvBack        = null;
    private String                  mClientId      = "";
    private RadioButton             mRbPic;
    private RadioButton             mRbVedio;
    private RadioGroup              mRgRoot;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_upload);

        init();
    }

    @Override protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void initViews()
    {
        mTvBack = (TextView) findViewById(R.id.tv_back);
        mNoRecords = (TextView) findViewById(R.id.tv_norecord);
        mUploadListView = (ListView) findViewById(R.id.lv_upload);
        mClientId = SharePreferenceUtils.getInstance(UploadedActivity.this).getClientID();
        mRbPic = (RadioButton) findViewById(R.id.rb_pic);
        mRbVedio = (RadioButton) findViewById(R.id.rb_video);
        // Starts with the picture list; getDate may replace it before initObjs builds the adapter.
        mUploadList = MyApplication.getInstance().getmUploadedList();

        mClearRecords = (TextView) findViewById(R.id.tv_clear);
        mClearRecords.setVisibility(View.INVISIBLE);
        mRgRoot = (RadioGroup) findViewById(R.id.rg_root);

        getDate();
        JLogUtils.d("从数据库获取上传列表" + mUploadList.size());
    }

    /**
     * Chooses the opening list. If there are pictures, the no-records text is hidden. If there are
     * no pictures but there are videos, the video list is used and its button checked. If there
     * are neither, the radio group is hidden.
     */
    private void getDate()
    {
        if (mUploadList.size() == 0)
        {
            mUploadList = MyApplication.getInstance().getmUploadedVedioList();
            if (mUploadList.size() == 0)
            {
                mRgRoot.setVisibility(View.INVISIBLE);
            }
            else
            {
                mRbVedio.setChecked(true);
            }
        }
        else
        {
            mNoRecords.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void initObjs()
    {
        mTvBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mRbPic.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Each button swaps the list the adapter shows instead of reading again; the check
                // ignores clicks that leave the button unchecked.
                if (mRbPic.isChecked())
                {
                    mUploadList = MyApplication.getInstance().getmUploadedList();
                    mUploadAdapter.setList(mUploadList);
                }

            }
        });
        mRbVedio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mRbVedio.isChecked())
                {
                    mUploadList = MyApplication.getInstance().getmUploadedVedioList();
                    mUploadAdapter.setList(mUploadList);
                }

            }
        });

        mClearRecords.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v)
            {
                if (mUploadListView.getCount() != 0)
                {
                    final Dialog dialog = new Dialog(UploadedActivity.this, R.style.MyDialogTheme);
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
                            com.peldetro.ideallecturer.http.Upload.getInstance(UploadedActivity.this).cancelAll();

                            // Each shown record is deleted by its local path, then the list is
                            // cleared in place and every record for this client is also removed.
                            if (null != mUploadAdapter && null != mUploadList)
                            {
                                for (int i = 0; i < mUploadList.size(); i++)
                                {
                                    Upload model = mUploadList.get(i);

                                    // 删除数据库记录
                                    SQLiteUtils.getInstance(MyApplication.getInstance(), "Lecture.db").deleteUploadRecord(model.getUrl()); 
                                }
                                mUploadList.clear();
                                mUploadAdapter.setList(mUploadList);
                            }
                            // 清空数据库记录
                            SQLiteUtils.getInstance(UploadedActivity.this, "Lecture.db").clearUploadRecord(
                                    SharePreferenceUtils.getInstance(UploadedActivity.this).getClientID());

                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                else
                {
                    ToastUtil.toastShort(UploadedActivity.this, "暂无记录！");
                }
            }
        });

        // 定义适配器
        mUploadAdapter = new UploadedAdapter(UploadedActivity.this, mUploadList, mNoRecords);
        // 对mUploadListView设置适配器
        mUploadListView.setAdapter(mUploadAdapter);
    }

    @Override
    protected void onDestroy()
    {
        removeLatest();
        super.onDestroy();
    }

    /**
     * 设置返回键功能
     */
    @Override
    public void onBackPressed()
    {
        // Back only closes this screen, unlike UploadManagerActivity, which starts MainActivity.
        finish();
    }

    /**
     * Returns the extension with its dot, taken after the last dot: "clip.mp4" gives ".mp4" and a
     * name with no dot gives an empty string.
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
