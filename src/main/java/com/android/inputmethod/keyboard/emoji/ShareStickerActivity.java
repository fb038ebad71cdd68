/*
 * Turns an incoming intent that names a sticker or GIF into an ACTION_SEND share with read
 * permission on the URI. The share goes to the requested app when one is named, and the activity
 * then closes without showing anything.
 */
package com.android.inputmethod.keyboard.emoji;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;

/** Shares a sticker or GIF file with an app (extras package_name, extra_gif or extra_png), then closes. */
public class ShareStickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String gif = in.getStringExtra("extra_gif");
        String png = in.getStringExtra("extra_png");
        // extra_gif wins when both extras are present, and the MIME type on the next line follows
        // the same choice.
        String path = gif != null ? gif : png;
        if (path != null) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(gif != null ? "image/gif" : "image/png");
            // A value that already has a scheme is parsed as is. A plain file path is wrapped
            // through the FileProvider authority instead.
            send.putExtra(Intent.EXTRA_STREAM, path.contains("://") ? Uri.parse(path) : FileProvider.getUriForFile(this, "com.zenrelio.keyboard.externalfiles", new File(path)));
            String pkg = in.getStringExtra("package_name");
            if (pkg != null) {
                send.setPackage(pkg);
            }
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(send);
            } catch (RuntimeException ex) {
                startActivity(Intent.createChooser(send, null));
            }
        }
        // In the normal path finish is reached whether or not a path was given, so the activity
        // does not stay on screen.
        finish();
    }
}
