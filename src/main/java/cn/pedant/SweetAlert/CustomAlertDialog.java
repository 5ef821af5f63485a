/*
 * Replaces the stock alert dialog with one that shows full screen with the navigation bar hidden
 * and drops touches for two seconds after hideTimeFlag. Builder.create reads the parent builder's
 * private settings through ReflectUtil and applies them to a new CustomAlertDialog, falling back
 * to a plain dialog if any step throws.
 */
package cn.pedant.SweetAlert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.renleno.www.common.utils.ReflectUtil;

/**
 *  将 AlertDialog 替换为 CustomAlertDialog
 */
public class CustomAlertDialog extends AlertDialog
{
    /**
     * Shared by all instances; unless reassigned it holds the time the class was loaded, so
     * touches are blocked for the first 2000 ms after that.
     */
    public static long hideTimeFlag = System.currentTimeMillis();
    public CustomAlertDialog(Context context)
    {
        super(context);
    }

    public CustomAlertDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    public CustomAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }


    /**
     *  修改AlertDialog展现方法，使其全屏
     */
    @Override
    public void show()
    {
        // Set the dialog to not focusable
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The window is added while unfocusable, and the immersive flags are set on its decor view
        // before focus is allowed again; clearing the flag afterwards lets the dialog receive
        // input.
        super.show();
        // Show the dialog with NavBar hidden
        fullScreenImmersive( getWindow().getDecorView() );
        // Set the dialog to focusable again
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     *  添加2秒的触屏屏蔽
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        long now = System.currentTimeMillis();
        // For example, hideTimeFlag 10000 and now 11500 give 1500, so the touch is swallowed and
        // false returned; now 12000 gives 2000 and the event reaches normal handling.
        return now - hideTimeFlag >= 2_000? super.onTouchEvent(ev) : false;
    }

    /**
     *  设定全屏并隐藏虚拟按键
     */
    private void fullScreenImmersive(View v)
    {
        // Below KitKat no flags are set and the system bars stay as they are.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
        {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            else
                uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;

            v.setSystemUiVisibility(uiOptions);
        }
    }


    public static class Builder extends AlertDialog.Builder
    {

        public Builder(Context context)
        {
            super(context);
        }

        public Builder(Context context, int themeResId)
        {
            super(context, themeResId);
        }

        @Override
        public AlertDialog create()
        {
            AlertDialog dialog = null;

            try {

                // P holds the settings collected by the parent AlertDialog.Builder; it is looked
                // up on the superclass because the field is declared there and not on this
                // subclass.
                Object P = ReflectUtil.getObject(this.getClass().getSuperclass(),  this, "P" );

                Object mContext = ReflectUtil.getObject(P.getClass(),   P, "mContext" );

                //  替换对象为CustomAlertDialog
                dialog = new CustomAlertDialog( (Context)mContext );

                Object mAlert = ReflectUtil.getObject(dialog.getClass(),  dialog, "mAlert" );

                // Calling apply on P with the new dialog's mAlert copies the collected builder
                // settings into it, in place of super.create.
                ReflectUtil.invoke(P, "apply", mAlert );

                Object mCancelable = ReflectUtil.getObject(P.getClass(),  P, "mCancelable" );

                dialog.setCancelable( (Boolean) mCancelable );
                // A cancelable dialog is also made to close on a touch outside it.
                if( (Boolean) mCancelable )
                {
                    dialog.setCanceledOnTouchOutside(true);
                }

                Object mOnCancelListener = ReflectUtil.getObject(P.getClass(),  P, "mOnCancelListener" );
                dialog.setOnCancelListener( (OnCancelListener)mOnCancelListener);

                Object mOnDismissListener = ReflectUtil.getObject(P.getClass(),  P, "mOnDismissListener" );
                dialog.setOnDismissListener( (OnDismissListener) mOnDismissListener );

                Object mOnKeyListener = ReflectUtil.getObject(P.getClass(),  P, "mOnKeyListener" );

                // The key listener is set only when one was given; the cancel and dismiss
                // listeners are passed on even when null.
                if( mOnKeyListener != null )
                dialog.setOnKeyListener((DialogInterface.OnKeyListener)mOnKeyListener);

                System.out.println("=====71");
            } catch (Exception e) {
                // Any failure, such as a field that cannot be read or a null P, yields a plain
                // AlertDialog from super.create, without the full-screen show or the touch block.
                e.printStackTrace();
                // 避免因为置换而发生错误，此处做降级处理，保证程序继续执行。
                dialog = super.create();
            }
            return dialog;
        }
    }
}
