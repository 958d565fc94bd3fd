package com.mellenia.oem.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.mellenia.oem.R;

import io.github.xudaojie.qrcodelib.CaptureActivity;

public class SimpleCaptureActivity extends CaptureActivity {
    /**
     * Set again in onCreate before super.onCreate runs.
     */
    private Activity activity = this;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleResult(String result){
        // A null or empty scan result shows a toast and calls restartPreview(). Otherwise the text goes back as
        // "result_string" with result code 0 and the screen closes.
        if(TextUtils.isEmpty(result)){
            Toast.makeText(activity, R.string.str_scan_failed, Toast.LENGTH_SHORT).show();
            restartPreview();
        } else {
            Intent intent = new Intent();
            intent.putExtra("result_string", result);
            setResult(0,intent);
            finish();
        }
    }
}
