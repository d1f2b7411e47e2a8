/*
 * Sends a file or bitmap to other apps with an ACTION_SEND intent, granting read access to a URI
 * from Files.uri. The share methods open the system chooser for any app, while the whatsapp
 * methods restrict the intent to the package from App.getInstance().getShorcutPackage(). When
 * App.isPicker() is true, the whatsapp methods start nothing and hand the file and its MIME type
 * to the registered onResultListener instead. The bitmap variants first write a JPEG at quality 80
 * to App.DOWNLOAD_PATH/share.jpg, replacing any earlier one.
 */
package com.syrotra.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.syrotra.App;
import com.zueiraswhatsapp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Share
{

    private Context context;
    private onResultListener resultListener;
    /**
     * A non-static inner abstract class, so an instance has to be created through a Share object,
     * e.g. share.new onResultListener() { ... }.
     */
    public abstract class onResultListener {
        public abstract void onResult(File file,String mimeType);
    }

    public onResultListener getResultListener() {
        return resultListener;
    }

    public void setResultListener(onResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public Share(Context context){
        setContext(context);

    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * Does nothing if the file is missing; the MIME type comes from getFileType and can be null
     * for an extension with no mapping.
     */
    public void share(File file){

        if (!file.exists())
            return;


        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType(getFileType(file));
        i.putExtra(Intent.EXTRA_STREAM, Files.uri(getContext(), file));
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.txt_share));
        i.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.txt_share));
        i.putExtra(Intent.EXTRA_TITLE, getContext().getString(R.string.txt_share));
        getContext().startActivity(Intent.createChooser(i, "Send"));



    }

    public void whatsapp(File file){
        Log.e("FILE",file.getAbsolutePath());
        Log.e("TYPE",getFileType(file)+"");
        // Picker mode is checked before the existence test, so the listener can receive a path
        // that does not exist; with no listener set the call does nothing at all.
        if (App.isPicker()){
            if (getResultListener()!=null){
                getResultListener().onResult(file,getFileType(file));
            }

            return;
        }


        if (!file.exists())
            return;

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType(getFileType(file));
        // Limits the intent to a single package; if starting it throws ActivityNotFoundException,
        // the catch below shows a toast instead.
        i.setPackage(App.getInstance().getShorcutPackage());
        i.putExtra(Intent.EXTRA_STREAM, Files.uri(getContext(), file));
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.txt_share));
        i.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.txt_share));
        i.putExtra(Intent.EXTRA_TITLE, getContext().getString(R.string.txt_share));

        try {
            getContext().startActivity(Intent.createChooser(i, "Send"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), getContext().getString(R.string.txt_whatsapp_not_faund), Toast.LENGTH_LONG).show();

        }

    }





    /**
     * Both bitmap methods write the same share.jpg, so each call overwrites the image from the
     * previous one; an IOException from creating or writing the file propagates to the caller.
     */
    public void share(Bitmap bitmap) throws IOException {


        // Compresses the whole image into memory first, then writes the bytes to the file in one
        // call.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);

        new File(App.DOWNLOAD_PATH).mkdirs();

        File myFile = new File(App.DOWNLOAD_PATH+ File.separator+"share.jpg");
        try {
            // Deleting first and then calling createNewFile gives an empty file under the same
            // name before writing.
            myFile.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
        myFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(myFile);
        fos.write(bytes.toByteArray());
        fos.close();




            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/*");
            i.putExtra(Intent.EXTRA_STREAM, Files.uri(getContext(), myFile));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.txt_share));
            i.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.txt_share));
            i.putExtra(Intent.EXTRA_TITLE, getContext().getString(R.string.txt_share));
            getContext().startActivity(Intent.createChooser(i, "Send"));

    }

    public void whatsapp(Bitmap bitmap) throws IOException {


        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);

        new File(App.DOWNLOAD_PATH).mkdirs();

        File myFile = new File(App.DOWNLOAD_PATH+ File.separator+"share.jpg");
        try {
            myFile.delete();
        }catch (Exception e){

        }
        myFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(myFile);
        fos.write(bytes.toByteArray());
        fos.close();

        Log.e("Picker",App.isPicker()+"");

            if (App.isPicker()){
                if (getResultListener()!=null){
                    getResultListener().onResult(myFile,"image/*");
                }

                return;
            }



            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/*");
            i.setPackage(App.getInstance().getShorcutPackage());
            i.putExtra(Intent.EXTRA_STREAM, Files.uri(getContext(), myFile));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.txt_share));
            i.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.txt_share));
            i.putExtra(Intent.EXTRA_TITLE, getContext().getString(R.string.txt_share));
            try {
                getContext().startActivity(Intent.createChooser(i, "Send"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), getContext().getString(R.string.txt_whatsapp_not_faund), Toast.LENGTH_LONG).show();

            }


    }

    /**
     * Takes the extension from the absolute path and maps it with the platform MimeTypeMap, e.g.
     * /dir/clip.mp4 gives mp4 and then video/mp4; returns null when the extension has no mapping.
     */
    public static String getFileType(File file) {
        String type = null;
        String filename=file.getAbsolutePath();

        type = MimeTypeMap.getFileExtensionFromUrl(filename);
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        return type;
    }



}
