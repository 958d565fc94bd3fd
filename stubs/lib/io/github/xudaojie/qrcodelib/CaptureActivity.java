// Stand-in for qrcodelib's CaptureActivity (io.github.xudaojie.qrcodelib), the camera screen that
// decodes a QR code. This host has no camera, so the screen only shows a line of text and scans
// nothing: it returns no scan (Back leaves it with RESULT_CANCELED) unless one is handed in with the
// intent extra "scan_result", which then goes to handleResult as a decoded code would.
package io.github.xudaojie.qrcodelib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    public static final String EXTRA_SCAN_RESULT = "scan_result";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText("No camera");
        setContentView(view);
        String scan = getIntent().getStringExtra(EXTRA_SCAN_RESULT);
        if (scan != null) {
            handleResult(scan);
        }
    }

    /** Called with each decoded text; the library's default returns it as "result" and closes. */
    protected void handleResult(String resultString) {
        Intent data = new Intent();
        data.putExtra("result", resultString);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Starts decoding again after a rejected result; there is no preview to restart here. */
    protected void restartPreview() {
    }
}
