/*
 * Landscape screen that hosts a SignatureView with clear, cancel and save buttons and returns the
 * drawing to its caller as a result Intent. Saving has the view write a temporary image file named
 * from the current date and time. That file is decoded, re-encoded as JPEG at quality 100 and
 * returned as a base64 data URI in the "signature" extra, then deleted. The view's onDraw calls
 * setClearButton, so the clear button shows only while strokes exist.
 */
package com.ai.ipu.mobile.common.signature;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ai.ipu.mobile.extend.R;
import com.ai.ipu.mobile.util.IpuMobileLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SignatureActivity extends Activity {

    /**
     * Directory name under external storage where save writes its temporary image.
     */
    private final String APP_DIR = "com.signature.view";

    private Button bt_clear;
    private SignatureView sv;
    private Button bt_save;
    private Button bt_cancle;
    private Bitmap bitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature_layout );
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        init();
    }

    private void init() {
        String path= Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+APP_DIR
                +File.separator;
        // If this directory cannot be created, the FileOutputStream in SignatureView.save throws,
        // the IOException is caught there and save returns false, so no result is sent.
        final File fileDir=new File(path);
        if (!fileDir.exists()){
            fileDir.mkdirs();
        }
        bt_clear=(Button) findViewById( R.id.bt_clear_main_activity );
        sv=(SignatureView) findViewById( R.id.sv_main_activity );
        bt_clear.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sv.clear();
            }
        } );

        bt_cancle=(Button) findViewById( R.id.bt_clear_main_eliminate_activity );
        bt_cancle.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel finishes with RESULT_OK and an Intent that carries no "signature" extra.
                Intent result = new Intent();
                setResult(RESULT_OK, result);
                finish();
            }
        } );

        bt_save=(Button) findViewById( R.id.bt_save_main_activity );
        bt_save.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(fileDir);
            }
        } );

    }

    /**
     * The key "signature" must match what Signature.onActivityResult reads; finish hands this
     * Intent back to it.
     */
    private void callback(String base64){
        Intent result = new Intent();
        result.putExtra("signature", base64);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Called from SignatureView.onDraw on every redraw; GONE also removes the button from the
     * layout.
     */
    public void setClearButton(boolean state){
        bt_clear.setVisibility(state?View.VISIBLE:View.GONE);
    }

    private void save(final File fileDir) {
        // When the view holds no strokes, sv.save returns false and the tap does nothing.
        String fileName=getFilePath( fileDir );
        if (sv.save( fileName )) {
            Intent intent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
            intent.setData( Uri.fromFile( new File( fileName ) ) );
            sendBroadcast( intent );
            // The file is decoded and compressed again instead of sent as raw bytes, so the
            // returned data is JPEG at quality 100 whatever quality compressBmpFileSize picked.
            bitmap = BitmapFactory.decodeFile( fileName );

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress( Bitmap.CompressFormat.JPEG, 100, baos );
            // NO_WRAP keeps the base64 text on one line without newline characters.
            callback("data:image/jpg;base64,"+ Base64.encodeToString( baos.toByteArray(), Base64.NO_WRAP));
            if(new File( fileName ).exists()){
                new File( fileName ).delete();
            }
        }
    }

    private String getFilePath(final File fileDir){
        DateFormat df= SimpleDateFormat.getDateTimeInstance();
        // Slashes, backslashes and colons in the locale's date-time text become underscores, so
        // the text forms one file name rather than nested path segments.
        String date=df.format( new Date() ).replaceAll( "[/\\\\:]", "_" );
        String filename=date+".png";
        Log.e( "filenme","---"+filename );
        File file=new File( fileDir,filename );
        return file.getAbsolutePath();
    }

    /**
     * Reads the whole file in 4096-byte chunks and returns its base64 text, or null if opening or
     * reading fails; the stream is closed in finally either way.
     */
    private String FileToBase64(String fileName){
        String base64 = null;
        InputStream in = null;
        try {
            in = new FileInputStream(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            byte[] image = bos.toByteArray();
            base64 = com.ai.ipu.basic.string.Base64.encode(image);
        } catch (FileNotFoundException e) {
            IpuMobileLog.e(this.getClass().getSimpleName(), e.getMessage());
        }catch (IOException e) {
            IpuMobileLog.e(this.getClass().getSimpleName(), e.getMessage());
        } finally {
            if (in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    IpuMobileLog.e(this.getClass().getSimpleName(), e.getMessage());
                }
            }
        }
        return base64;
    }

}
