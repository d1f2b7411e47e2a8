/*
 * Broadcasts a login event carrying the user. On receipt, it rebuilds the drawer header of the
 * MainActivity instance.
 */
package com.syrotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrotra.App;
import com.syrotra.entity.User;
import com.syrotra.ui.MainActivity;

public class LoginReceiver extends BroadcastReceiver
{
    public static String ACTION_LOGIN = "com.syrotra.ACTION_LOGIN";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any other action is ignored, and the comparison ignores case.
        if (!intent.getAction().equalsIgnoreCase(ACTION_LOGIN)) return;
        MainActivity.getInstance().createDrawerHeader();
    }

    public static void sendLoginBroadcast(User user)
    {
        Intent intent = new Intent(ACTION_LOGIN);
        // onReceive never reads this extra.
        intent.putExtra("user",user);
        App.getInstance().sendBroadcast(intent);
    }
}
