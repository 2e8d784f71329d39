/*
 * Starts the app on its launcher screen at a fixed 360x640dp mdpi size, prints every visible text,
 * checks that both login fields are shown and renders the window to a PNG. Native graphics mode
 * makes drawing produce real pixels rather than a blank bitmap.
 */
package br.com.jc.android.amigosecreto;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (README): the launcher on the API server replacement, its texts printed and a
 * screenshot saved to target/screenshots/login.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartTest extends AppTest {

    @Test
    public void opensOnTheLoginScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();

        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        // Prints the server address alongside the texts so the output shows which backend the
        // screen was started against.
        System.out.println("Login screen, API server at " + server.baseUrl() + ": " + texts);

        assertTrue(activity.findViewById(R.id.et_login).isShown());
        assertTrue(activity.findViewById(R.id.et_password).isShown());

        // The bitmap takes the decor view's laid-out size, which at mdpi is 360x640 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/login.png");
        // Creates target/screenshots when missing so the stream below can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden TextViews are skipped so only what a user sees is printed.
        if (view instanceof TextView && view.isShown()) {
            TextView textView = (TextView) view;
            // An empty field is reported by its hint in brackets, so an empty login field appears
            // as its hint text.
            texts.add(textView.getText().length() > 0 ? textView.getText().toString() : "[" + textView.getHint() + "]");
        }
        // Walks children depth-first, so texts come out in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
