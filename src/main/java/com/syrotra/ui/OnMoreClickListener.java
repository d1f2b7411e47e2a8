/*
 * Gives each post a popup menu, opened by a click or a long press, with two share actions and a
 * report action. The action methods are static and take the post's view holder, so the menu needs
 * no listener instance. Both share actions first run a write-permission check on the hosting
 * PermissionActivity and then share from its callback: the downloaded file for videos and GIFs, or
 * the bitmap on screen for images. Report asks for confirmation and then opens an email chooser
 * about the post.
 */
package com.syrotra.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.syrotra.App;
import com.syrotra.adapter.PostViewHolders;
import com.syrotra.entity.Post;
import com.syrotra.permission.PermissionListener;
import com.syrotra.permission.WritePermissionCheck;
import com.syrotra.utils.Share;
import com.zueiraswhatsapp.R;

import java.io.IOException;

public class OnMoreClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnLongClickListener {

    /**
     * Holder of the post that the menu acts on; the constructor also takes its context from it.
     */
    private PostViewHolders view;
    private Context context;

    public OnMoreClickListener(PostViewHolders view) {
        setContext(view.getContext());
        setView(view);
    }

    public static void createMenu(final PostViewHolders view) {
        // A new menu is built on every call, anchored to the post's item view.
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view.itemView);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_share: {
                        actionShare(view);
                    }
                    break;
                    case R.id.action_whatsapp: {
                        actionWhatsapp(view);
                    }
                    break;
                    case R.id.action_report: {
                        actionReport(view);
                    }
                    break;
                }
                return false;
            }
        });
        // Inflated after the listener is set; items other than the three handled ids do nothing.
        popupMenu.inflate(R.menu.actions);
        popupMenu.show();
    }

    @Override
    public void onClick(View v) {
        createMenu(getView());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        createMenu(getView());
        // Returning true consumes the long press, so no further long-click handling runs.
        return true;
    }

    public static void actionWhatsapp(final PostViewHolders view) {
        // The holder's context must be a PermissionActivity, or the cast throws
        // ClassCastException. Sharing happens inside the listener and may run after this method
        // returns, while App.bitShare runs right after execute, before the permission outcome is
        // known.
        WritePermissionCheck permissionCheck = new WritePermissionCheck((PermissionActivity) view.getContext());
        permissionCheck.setListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Post post = view.getPost();
                Share share = new Share(view.getContext());
                // Videos and GIFs can be shared only once downloaded, and then the local file is
                // sent; otherwise a toast asks the user to download first.
                if (post.isVideo() || post.isGIF()) {
                    if (post.isDownloaded())
                        share.whatsapp(post.getDownloadedFile());
                    else
                        Toast.makeText(view.getContext(), view.getContext().getString(R.string.notice_download_before_share), Toast.LENGTH_LONG).show();
                } else {
                    // Images are shared from what is on screen, so the post image must hold a
                    // BitmapDrawable by the time permission is granted.
                    Bitmap bitmap = ((BitmapDrawable) view.postImage.getDrawable()).getBitmap();
                    try {
                        share.whatsapp(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPermissionDenied() {
                Toast.makeText(view.getContext(), R.string.notice_permission, Toast.LENGTH_LONG).show();
            }
        });
        permissionCheck.execute();
        App.bitShare(view.getPost().getId());
    }

    public static void actionShare(final PostViewHolders view) {
        // Follows the same steps as actionWhatsapp, but hands the file or bitmap to Share.share
        // instead of Share.whatsapp.
        WritePermissionCheck permissionCheck = new WritePermissionCheck((PermissionActivity) view.getContext());
        permissionCheck.setListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Post post = view.getPost();
                Share share = new Share(view.getContext());
                if (post.isVideo() || post.isGIF()) {
                    if (post.isDownloaded())
                        share.share(post.getDownloadedFile());
                    else
                        Toast.makeText(view.getContext(), view.getContext().getString(R.string.notice_download_before_share), Toast.LENGTH_LONG).show();
                } else {
                    Bitmap bitmap = ((BitmapDrawable) view.postImage.getDrawable()).getBitmap();
                    try {
                        share.share(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPermissionDenied() {
                Toast.makeText(view.getContext(), R.string.notice_permission, Toast.LENGTH_LONG).show();
            }
        });
        permissionCheck.execute();
        App.bitShare(view.getPost().getId());
    }

    public static void actionReport(final PostViewHolders view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());
        alertDialogBuilder.setTitle(R.string.action_report);
        // The message, and on confirmation the email subject, both carry the post id; the negative
        // button only dismisses the dialog.
        alertDialogBuilder.setMessage(view.getContext().getString(R.string.notice_report, String.valueOf(view.getPost().getId())));
        alertDialogBuilder.setNegativeButton(R.string.str_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setPositiveButton(R.string.str_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the
                        // subject names the post and the body is a fixed string.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "report@mail.example", null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, view.getContext().getString(R.string.title_report, String.valueOf(view.getPost().getId())));
                        intent.putExtra(Intent.EXTRA_TEXT, view.getContext().getString(R.string.act_send_email));
                        view.getContext().startActivity(Intent.createChooser(intent,
                                view.getContext().getString(R.string.act_send_email)));
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setIcon(R.drawable.ic_launcher);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    public void setContext(Context context) {
        this.context = context;
    }

    public PostViewHolders getView() {
        return view;
    }

    /**
     * Replaces the holder that later clicks and long presses act on.
     */
    public void setView(PostViewHolders view) {
        this.view = view;
    }
}
