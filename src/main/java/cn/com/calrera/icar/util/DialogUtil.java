/*
 * Static helper that builds and shows a two-button alert dialog in one call.
 */
package cn.com.calrera.icar.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
    /*
     * Prevent from instantiation.
     */
    private DialogUtil(){};
    
    /**
     * Show a confirmation dialog.
     */
    public static void showConfirmDialog(Context parent, String message, String title
            , DialogInterface.OnClickListener onClick, DialogInterface.OnClickListener onCancel) {
        // The confirm button runs onClick and the cancel button runs onCancel; with
        // AlertDialog.Builder, a null listener just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(parent)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("确认", onClick)
        .setNegativeButton("取消", onCancel);
        builder.show();
    }

}
