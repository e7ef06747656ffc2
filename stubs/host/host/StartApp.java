/*
 * The start of the app in its host, Robolectric (the device stand-in): starts the API server
 * stand-in, launches MainActivity with nothing saved, prints the locating screen, feeds the GPS
 * fix given as -Dlat and -Dlon (central Moscow by default), waits for the address and the
 * services, prints what the screen shows and writes a PNG of the window.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privatix.socialcard.R;
import com.privatix.socialcard.TestSupport;
import com.privatix.socialcard.activity.MainActivity;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiServer.start(activity.getString(R.string.host));
        print(activity, "locating");

        TestSupport.fix(activity, Double.parseDouble(System.getProperty("lat", "55.7612")),
                Double.parseDouble(System.getProperty("lon", "37.6094")), System.currentTimeMillis());
        // The geocoder and the API requests run on background threads; their results come back
        // through the main looper.
        for (int i = 0; i < 150 && !loaded(activity); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(activity, "loaded");

        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + png);
    }

    /** Services listed, or an error screen other than the locating one. */
    private static boolean loaded(MainActivity activity) {
        String text = ((TextView) activity.findViewById(R.id.error_text)).getText().toString();
        return TestSupport.loaded(activity.getWindow().getDecorView())
                || activity.findViewById(R.id.error_container).getVisibility() == View.VISIBLE
                && !text.equals(activity.getString(R.string.locating_message));
    }

    private static void print(MainActivity activity, String stage) {
        StringBuilder out = new StringBuilder("=== MainActivity (" + stage + ")\n");
        out.append("address: ").append(((TextView) activity.findViewById(R.id.current_address)).getText()).append('\n');
        ViewGroup sections = (ViewGroup) activity.findViewById(R.id.section_switch);
        for (int i = 0; i < sections.getChildCount(); i++) {
            out.append("section button ").append(i + 1)
                    .append(((RadioButton) sections.getChildAt(i)).isChecked() ? " (checked)" : "").append('\n');
        }
        if (activity.findViewById(R.id.error_container).getVisibility() == View.VISIBLE) {
            out.append("screen: ").append(((TextView) activity.findViewById(R.id.error_text)).getText()).append('\n');
        }
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        if (list.getVisibility() == View.VISIBLE && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                out.append("row: ").append(texts(list.getAdapter().getView(i, null, list))).append('\n');
            }
        }
        System.out.print(out);
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " | ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
