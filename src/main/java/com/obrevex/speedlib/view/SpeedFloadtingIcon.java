/*
 * Shows a small borderless, non-focusable dialog as a draggable floating icon over the activity,
 * and swaps it for the speed menu when tapped. AiShouYou.mCacheDialog records the current icon, so
 * a new instance first removes any previous one. Drags reported by IconLayout move the window so
 * its centre follows the finger. A tap calls change2Menu, which shows the menu and hides the icon;
 * the menu's dismiss listener brings the icon back.
 */
package com.obrevex.speedlib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrevex.speedlib.AiShouYou;

import java.io.IOException;
import java.io.InputStream;

public class SpeedFloadtingIcon {
    private final Activity mActivity;
    private final Dialog mDialog;
    private final int mDialogSize;

    private SpeedFloatingMenu mFloatingMenu;

    public SpeedFloadtingIcon(Activity activity) {
        // Dismiss a floating icon left over from an earlier instance
        if (AiShouYou.mCacheDialog != null && AiShouYou.mCacheDialog.isShowing()) {
            AiShouYou.mCacheDialog.dismiss();
            AiShouYou.mCacheDialog = null;
        }
        this.mActivity = activity;
        mDialog = new Dialog(mActivity);
        // The size must be known before setContentView, which uses it for the image and later for
        // centring during drags.
        mDialogSize = getFloatingDialogSize();
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setCancelable(false);
        // Gravity is set to TOP|LEFT in there, so the x and y below are offsets from the top-left
        // corner.
        setContentView();
        mDialog.show();
        AiShouYou.mCacheDialog = mDialog;
        ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
        mDialog.getWindow().setBackgroundDrawable(transparent);
        WindowManager.LayoutParams mLayoutParams = mDialog.getWindow().getAttributes();
        mLayoutParams.width = mDialogSize;
        mLayoutParams.height = mDialogSize;
        mLayoutParams.x = 0;
        // With that gravity the icon starts at the left edge, 350 px down.
        mLayoutParams.y = 350;

        mDialog.getWindow().setAttributes(mLayoutParams);

    }

    private void change2Menu() {
        if (mFloatingMenu == null) {
            // Built once and reused; its dismiss listener reshows the icon while it is still the
            // current one, so icon and menu alternate.
            mFloatingMenu = new SpeedFloatingMenu(mActivity, di -> {
                if (mDialog == AiShouYou.mCacheDialog) {
                    mDialog.show();
                }
            });
        }
        // The menu is shown before the icon is dismissed; the icon dialog itself is kept and shown
        // again by the dismiss listener.
        mFloatingMenu.show();
        mDialog.dismiss();
    }

    public void setContentView() {

        IconLayout iconLayout = new IconLayout(mActivity);
        iconLayout.setOnIconMoveListener(new IconLayout.OnIconMoveListener() {
            WindowManager.LayoutParams windowLayoutParams;

            @Override
            public void onClick() {
                change2Menu();
            }

            @Override
            public void onMove(float x, float y) {
                windowLayoutParams = mDialog.getWindow().getAttributes();
                // Subtracting half the size centres the square on the finger: with size 100 and a
                // touch at (500, 800), the window goes to (450, 750).
                windowLayoutParams.x = (int) (x - mDialogSize / 2f);
                windowLayoutParams.y = (int) (y - mDialogSize / 2f);
                mDialog.getWindow().setAttributes(windowLayoutParams);
            }
        });

        iconLayout.setOrientation(LinearLayout.VERTICAL);
        iconLayout.setBackgroundColor(Color.TRANSPARENT);
        ImageView imageView = new ImageView(mActivity);
        imageView.setClickable(false);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mDialogSize, mDialogSize);
        iconLayout.addView(imageView, layoutParams);
        AssetManager assetManager = mActivity.getResources().getAssets();
        Bitmap bitmap = null;
        try {
            // If opening or decoding fails, bitmap stays null and the icon is drawn empty but
            // still responds to touches.
            InputStream inputStream = assetManager.open("speed_up_icon.png"); // 加载assets中的png图片
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageView.setImageBitmap(bitmap);
        mDialog.setContentView(iconLayout);
        mDialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        // A non-focusable window does not take key focus, so input keeps going to the activity
        // behind.
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // A dim amount of 0 leaves the activity behind undarkened.
        mDialog.getWindow().setDimAmount(0);

    }


    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Takes the screen diagonal divided by 19: on 1080x1920 the diagonal is about 2202.9, which
     * gives 115 px.
     */
    public int getFloatingDialogSize() {
        Point point = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        return (int) (Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight) / 19);
    }

}
