package com.belvara.nvshen.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belvara.nvshen.R;
import com.belvara.nvshen.view.ImageViewEx;

/**
 * 聊天图片大图：优先 "imageUrl"（网络地址），否则 "localUrl"（本地文件）；点击关闭。
 */
public class PhotoPreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_preview);
        ImageViewEx image = (ImageViewEx) findViewById(R.id.image);
        String url = getIntent().getStringExtra("imageUrl");
        if (!TextUtils.isEmpty(url)) {
            image.loadImage(url);
        } else {
            String path = getIntent().getStringExtra("localUrl");
            if (!TextUtils.isEmpty(path)) {
                image.setImageBitmap(BitmapFactory.decodeFile(path));
            }
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
