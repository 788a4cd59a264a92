package insight.streeteagle.m.customSpinner.tools;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Static helper that tints an EditText cursor by writing private TextView and Editor fields
 * through reflection.
 */
public class EditCursorColor {

    private EditCursorColor() {
        // this class are not intended to be instantiated
    }

    /**
     * Change color of EditText cursor.
     * @param editText EditText object.
     * @param color color value.
     */
    public static void setCursorColor(EditText editText, int color) {
        Object target = editText;
        // Any reflection failure is swallowed, so where these private fields do not exist the
        // cursor keeps its default look.
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(editText);

            // Gets the drawable for the cursor
            Drawable drawable = getDrawable(editText.getContext(), drawableResId);
            if (drawable == null) {
                return;
            }
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // Both cursor slots get the same tinted drawable.
            Drawable[] drawables = {drawable , drawable};

            // Before API 16 the cursor drawables belong to the TextView, later to its editor
            Class<?> holderClass;
            // From API 16 the cursor drawables are held by the TextView's mEditor object, so the
            // field is looked up on that object's class.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holderClass = TextView.class;
            } else {
                field = TextView.class.getDeclaredField("mEditor");
                field.setAccessible(true);
                target = field.get(editText);
                holderClass = target.getClass();
            }

            // Set the drawables
            field = holderClass.getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(target, drawables);
        } catch (Exception ignored) {
        }
    }

    private static Drawable getDrawable(Context context, int textCursorDrawable) {
        // Context.getDrawable only exists from API 21, so older versions go through Resources.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
            return context.getResources().getDrawable(textCursorDrawable);
        return context.getDrawable(textCursorDrawable);
    }


}
