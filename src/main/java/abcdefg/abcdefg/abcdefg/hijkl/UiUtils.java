/*
 * Static helpers for UI code: converting dp to pixels, building solid rounded-rectangle drawables,
 * loading a drawable from assets, and checking whether any switch in a SpeedBean is on.
 */
package abcdefg.abcdefg.abcdefg.hijkl;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;

import com.obrevex.speedlib.bean.SpeedBean;

import java.io.IOException;
import java.io.InputStream;

public class UiUtils {

    public static int dp2px(Context context, float dp) {
        // applyDimension multiplies dp by the display density and the cast truncates, so 10dp at
        // density 2.75 gives 27.5 and returns 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 创建圆角矩形背景图片
     * @param color 矩形颜色
     * @param topLeft 左上角圆角半径
     * @param bottomLeft 左下角圆角半径
     * @param topRight 右上角圆角半径
     * @param bottomRight 右下角圆角半径
     */
    public static Drawable createRoundRectDrawable(int color, float topLeft, float bottomLeft, float topRight,
            float bottomRight) {
        // RoundRectShape takes eight radii as x,y pairs going clockwise from top-left, so each
        // corner value is repeated and the order is top-left, top-right, bottom-right,
        // bottom-left. The null inset leaves the shape solid.
        float[] roundArray = {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        RoundRectShape roundRectShape = new RoundRectShape(roundArray, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);

        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

        return shapeDrawable;
    }

    /**
     * 从asset中加载drawable资源
     */
    public static Drawable loadAssetDrawable(Context context, String drawableName) {
        AssetManager assetManager = context.getResources().getAssets();
        Drawable drawable = null;
        try {
            InputStream inputStream = assetManager.open(drawableName);
            drawable = Drawable.createFromStream(inputStream, null);
            inputStream.close();
        } catch (IOException e) {
            // On an IOException the error is printed and null is returned.
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * 检测bean中是否有任一开关开启
     */
    public static boolean isAnySpeedOpen(SpeedBean bean){
        // A null bean counts as every switch being off.
        if (bean == null){
            return false;
        }

        return bean.isEngineOpen() || bean.isDayTimeOpen() || bean.isClockTimeOpen();
    }
}
