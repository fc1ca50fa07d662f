package tyrantgit.explosionfield;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Stand-in for the ExplosionField library, which no registry here serves: a transparent layer laid
 * over an activity's content, where the library would draw its explosions. Only the member this
 * app calls; it draws nothing.
 */
public class ExplosionField extends View {

    public ExplosionField(Context context) {
        super(context);
    }

    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup content = activity.findViewById(Window.ID_ANDROID_CONTENT);
        ExplosionField field = new ExplosionField(activity);
        content.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }
}
