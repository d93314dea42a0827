/*
 * Starts a gallery pick for a video and, on success, opens the editor with the picked file's path.
 */
package com.rallador.videopephotosetphotoonvideo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

/**
 * The launcher: picks a video from the gallery and opens the editor on it.
 */
public class STULGHT_MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stulght_main);
        findViewById(R.id.btn_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 111 is matched in onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 111);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick does nothing, so the main screen stays.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            // The editor takes the file's path from the MediaStore DATA column, as its getPath does.
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            // Column 0 of the first row is DATA, the only column asked for.
            cursor.moveToFirst();
            Intent intent = new Intent(this, STULGHT_video_editor.class);
            intent.putExtra("path", cursor.getString(0));
            // Closed before the editor starts, once the path has been read.
            cursor.close();
            startActivity(intent);
        }
    }
}
