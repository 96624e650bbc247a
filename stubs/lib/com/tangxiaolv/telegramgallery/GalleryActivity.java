// Stand-in for the gallery picker library com.tangxiaolv.telegramgallery (not served):
// lists the picture files (or the files with the configured video extensions) found on
// external storage, lets the user tick up to the limit, and returns their paths as the
// ArrayList<String> extra "urllist" with RESULT_OK. Views are built in code.
package com.tangxiaolv.telegramgallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GalleryActivity extends Activity {

    private static final String CONFIG = "gallery_config";
    private static final String[] PICTURE_TYPES = { ".jpg", ".jpeg", ".png", ".bmp", ".gif", ".webp" };

    private final List<String> paths = new ArrayList<>();
    private GalleryConfig config;
    private ListView list;

    /** extra and flags are accepted as callers pass them (null, 0 or 1) and not used here. */
    public static void openActivity(Activity activity, int requestCode, GalleryConfig config, Object extra, int flags) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra(CONFIG, config);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitiesManager.getInstance().open.add(this);
        config = (GalleryConfig) getIntent().getSerializableExtra(CONFIG);
        String[] types = config.filterMimeTypes != null && config.filterMimeTypes.length > 0
                ? config.filterMimeTypes : PICTURE_TYPES;
        collect(Environment.getExternalStorageDirectory(), types);
        Collections.sort(paths);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView hint = new TextView(this);
        hint.setText(config.hintOfPick);
        root.addView(hint);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPicked();
            }
        });
        root.addView(done);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.getCheckedItemCount() > config.limitPickPhoto) {
                    list.setItemChecked(position, false);
                    Toast.makeText(GalleryActivity.this, config.hintOfPick, Toast.LENGTH_SHORT).show();
                } else if (config.singlePhoto) {
                    returnPicked();
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void collect(File dir, String[] types) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, types);
                continue;
            }
            for (String type : types) {
                if (name.endsWith(type.toLowerCase(Locale.ROOT))) {
                    paths.add(file.getAbsolutePath());
                    break;
                }
            }
        }
    }

    private void returnPicked() {
        ArrayList<String> picked = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (list.isItemChecked(i)) {
                picked.add(paths.get(i));
            }
        }
        if (!picked.isEmpty()) {
            setResult(RESULT_OK, new Intent().putExtra("urllist", picked));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        ActivitiesManager.getInstance().open.remove(this);
        super.onDestroy();
    }
}
