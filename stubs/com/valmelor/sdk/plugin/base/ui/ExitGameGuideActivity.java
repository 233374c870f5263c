// Stand-in for the base plugin's exit guide (com.valmelor.sdk.plugin.base.ui.ExitGameGuideActivity),
// which ships only in its maker's plugin APK. It asks whether to leave the game; confirming calls
// the host's onExitGame (reached through PluginHostFactory, as a plugin does), and either answer
// finishes the screen.
package com.valmelor.sdk.plugin.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.valmelor.sdk.internal.PluginHostFactory;

public class ExitGameGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PluginHostFactory.newInstance().create().onExitGame();
                        finish();
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
