// Stand-in for a Toast helper library under its renamed name pf.c_2, which the app uses on
// Android 7.1 only: hands on to the platform Toast.
package pf;

import android.content.Context;
import android.widget.Toast;

public class c_2 {
    public static Toast a(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
